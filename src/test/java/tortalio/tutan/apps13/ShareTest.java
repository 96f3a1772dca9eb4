/*
 * Checks that photo 2 of every gallery can be shared from three places: the grid tile's context
 * menu, the detail screen's share item, and the detail page photo's context menu. Each must start
 * a chooser wrapping an ACTION_SEND of image/jpeg. Its stream URI must name the asset under the
 * app's file asset provider, and reading that URI must give the asset's bytes.
 */
package tortalio.tutan.apps13;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static void assertSharesPhoto1(Activity screen, int g) throws Exception {
        // Consumes one started intent, so the helper must run exactly once after each share.
        Intent chooser = Screens.nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String path = Screens.assetPath(g, "photo_2.jpg");
        assertEquals("content://tortalio.tutan.apps13.provider.FileAssetProvider/" + path, stream.toString());
        // Byte equality shows that the provider serves the asset unchanged, not only that the URI
        // is well formed.
        assertArrayEquals(Screens.asset(path), Screens.read(screen.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void theGridAndBothDetailMenusShareThePhotoThroughTheProvider() throws Exception {
        for (int g = 0; g < 4; g++) {
            AndromoActivity gallery = Screens.gallery(g).get();
            // Adapter position 1 is the tile for photo_2.jpg, the file the helper expects.
            Screens.pickFromContextMenu(Screens.grid(gallery).findViewHolderForAdapterPosition(1).itemView, "Share");
            assertSharesPhoto1(gallery, g);

            AndromoActivity detail = Screens.detail(g, 1).get();
            shadowOf(detail).clickMenuItem(R.id.share);
            assertSharesPhoto1(detail, g);
            Screens.pickFromContextMenu(Screens.page((AndromoActivity) detail, 1).findViewById(R.id.photo), "Share");
            assertSharesPhoto1(detail, g);
        }
    }
}
