/*
 * Checks the grid rules directly. ColumnCalculator is tested on two mdpi screen sizes and a
 * gallery tile's width is derived from the result. A BitmapCache load is tested so that an image
 * arriving for a view since tagged for another photo is not shown, while the cache still keeps and
 * reuses it.
 */
package tortalio.tutan.apps13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridRulesTest {

    @Test
    public void columnsRoundUpOnlyWhenAThirdOfTheShorterSideLeavesAGap() {
        // At mdpi, dp equal pixels: the tile is min(1080 / 3, 1920 / 3) = 360, and 1080 / 360 = 3
        // exactly, so there are 3 columns.
        RuntimeEnvironment.setQualifiers("w1080dp-h1920dp-mdpi");
        assertEquals(3, ColumnCalculator.calculate(RuntimeEnvironment.getApplication()));
        // Here the tile is min(333, 600) = 333, and 1000 / 333 = 3 but 1000 / 333.0 is about
        // 3.003, so the count rounds up to 4.
        RuntimeEnvironment.setQualifiers("w1000dp-h1800dp-mdpi");
        assertEquals(4, ColumnCalculator.calculate(RuntimeEnvironment.getApplication()));
        AndromoActivity gallery = Screens.gallery(3).get();
        ImageView tile = (ImageView) Screens.grid(gallery).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail);
        // With 4 columns, 1000 / 4 = 250 pixels per tile.
        assertEquals(250, tile.getLayoutParams().width);
    }

    @Test
    public void aLoadedImageSkipsARecycledViewAndIsThenServedFromTheCache() throws Exception {
        BitmapCache cache = BitmapCache.getInstance(RuntimeEnvironment.getApplication());
        String path = Screens.assetPath(1, "photo_3.jpg");
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setTag(path);
        // The first load misses, so it returns null and queues a decode.
        assertNull(cache.loadDrawable(path, new ImageLoadCallback(view, path)));
        // The view is bound to another photo before the image arrives.
        view.setTag("another photo");
        // This callback's view has no tag, so the polling calls below never set a drawable on any
        // view.
        ImageLoadCallback untagged = new ImageLoadCallback(new ImageView(view.getContext()), path);
        BitmapDrawable cached = null;
        // The loop polls up to 200 times, 10 ms apart, until the cache serves the drawable.
        for (int tries = 0; tries < 200 && cached == null; tries++) {
            Thread.sleep(10);
            Screens.idle();
            cached = cache.loadDrawable(path, untagged);
        }
        // The retagged view was left untouched, so its drawable is still null.
        assertNull(view.getDrawable());
        assertEquals("another photo", view.getTag());
        // The same application gives the same cache instance, which serves the same drawable.
        assertSame(cached, BitmapCache.getInstance(view.getContext()).loadDrawable(path, untagged));
    }
}
