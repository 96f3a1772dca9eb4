/*
 * Checks the gallery grid screens for all four galleries. Tiles must be square, sized from the
 * display width and ColumnCalculator, and show the right thumbnails. A tap must open the detail
 * screen at that position, and a long press must offer two actions. On destroy, the grid must drop
 * its adapter, with the ad container left hidden and empty.
 */
package tortalio.tutan.apps13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {

    /**
     * Gets the thumbnail view at position i; findViewHolderForAdapterPosition gives null for a
     * position that has no laid-out holder.
     */
    private static ImageView thumbnail(RecyclerView grid, int i) {
        return (ImageView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumbnail);
    }

    @Test
    public void eachGridShowsTheThumbnailsInSquareTilesWithTitle() throws Exception {
        for (int g = 0; g < 4; g++) {
            AndromoActivity gallery = Screens.gallery(g).get();
            assertEquals("Gallery " + (g + 1), gallery.getSupportActionBar().getTitle());
            RecyclerView grid = Screens.grid(gallery);
            // The first decoration on the grid must be the spacing decoration.
            assertTrue(grid.getItemDecorationAt(0) instanceof GridSpacingDecoration);
            String[] thumbnails = Screens.array("Gallery" + Screens.GALLERIES[g] + "_photo_index_files");
            assertEquals(thumbnails.length, grid.getAdapter().getItemCount());
            int columns = ColumnCalculator.calculate(gallery);
            // The expected tile side is the display width split across the columns; for example,
            // width 1080 with 3 columns gives 360.
            int size = gallery.getWindowManager().getDefaultDisplay().getWidth() / columns;
            for (int i = 0; i < thumbnails.length; i++) {
                ImageView view = thumbnail(grid, i);
                assertEquals(size, view.getLayoutParams().width);
                assertEquals(size, view.getLayoutParams().height);
                Bitmap expected = BitmapFactory.decodeStream(gallery.getAssets().open(Screens.assetPath(g, thumbnails[i])));
                Bitmap shown = Screens.loadedBitmap(view);
                assertEquals(expected.getWidth(), shown.getWidth());
                // Matching width and the pixel at (1, 1) show that the decoded thumbnail is the
                // one drawn.
                assertEquals(expected.getPixel(1, 1), shown.getPixel(1, 1));
                // A null tag shows that no load is still pending for this view.
                assertNull(view.getTag());
            }
        }
    }

    @Test
    public void aTapOpensTheDetailScreenOnThatPhoto() throws Exception {
        for (int g = 0; g < 4; g++) {
            AndromoActivity gallery = Screens.gallery(g).get();
            // Tapping the tile at position 2 should start that photo's detail screen.
            Screens.grid(gallery).findViewHolderForAdapterPosition(2).itemView.performClick();
            Intent intent = Screens.nextStarted(gallery);
            // The started class is named "Gallery" followed by the gallery id and "_Content".
            Screens.assertStarted(Class.forName("tortalio.tutan.apps13.Gallery" + Screens.GALLERIES[g] + "_Content"), intent);
            // -1 is the fallback here, so a missing extra fails the check.
            assertEquals(2, intent.getIntExtra("index_position", -1));
            // Launching the captured intent must open the pager on the tapped page, 2.
            PhotoViewPager pager = (PhotoViewPager) Screens.launch(intent).get().findViewById(R.id.pager);
            assertEquals(2, pager.getCurrentItem());
        }
    }

    @Test
    public void aLongPressOffersWallpaperAndShareForThatPosition() {
        for (int g = 0; g < 4; g++) {
            AndromoActivity gallery = Screens.gallery(g).get();
            Screens.grid(gallery).findViewHolderForAdapterPosition(1).itemView.performLongClick();
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Photo", shadowOf(menu).getTitle().toString());
            // The menu must have exactly two items, in this order.
            assertEquals(2, shadowOf(menu).getAdapter().getCount());
            assertEquals("Set as wallpaper", shadowOf(menu).getAdapter().getItem(0).toString());
            assertEquals("Share", shadowOf(menu).getAdapter().getItem(1).toString());
        }
    }

    @Test
    public void theGridDropsItsAdapterWhenDestroyedAndShowsNoAd() {
        ActivityController<AndromoActivity> controller = Screens.gallery(0);
        LinearLayout ad = (LinearLayout) controller.get().findViewById(R.id.contentAdLayout);
        // No ad is shown: the container is GONE and has no children.
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(0, ad.getChildCount());
        RecyclerView grid = Screens.grid(controller.get());
        assertTrue(grid instanceof DetachingRecyclerView);
        // Destroying the activity must leave the grid with a null adapter.
        controller.pause().stop().destroy();
        assertNull(grid.getAdapter());
    }
}
