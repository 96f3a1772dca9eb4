/*
 * Checks the photo detail screens of all four galleries. The tests cover each page's title,
 * caption and 96-pixel photo, the page count and margin, the long-press menu, and the captions
 * menu item. That item hides captions on existing and later pages and keeps its state across
 * activity recreation.
 */
package tortalio.tutan.apps13;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * Reads the visibility of the caption panel on page i of the detail screen.
     */
    private static int captionVisibility(AndromoActivity detail, int i) {
        return Screens.page(detail, i).findViewById(R.id.caption_panel).getVisibility();
    }

    @Test
    public void eachPageShowsItsPhotoTitleAndCaption() throws Exception {
        // Galleries are indexed 0 to 3, and their resource names are built from Screens.GALLERIES.
        for (int g = 0; g < 4; g++) {
            String name = "Gallery" + Screens.GALLERIES[g];
            String[] titles = Screens.array(name + "_photo_titles");
            String[] captions = Screens.array(name + "_photo_captions");
            AndromoActivity detail = Screens.detail(g, 0).get();
            PhotoViewPager pager = (PhotoViewPager) detail.findViewById(R.id.pager);
            // There must be one page per photo file.
            assertEquals(Screens.array(name + "_photo_files").length, pager.getAdapter().getCount());
            // The expected margin is 16 dp in whole pixels; at density 1.5 that is 24.
            assertEquals(Math.round(16 * detail.getResources().getDisplayMetrics().density), pager.getPageMargin());
            // Screen titles run from "Gallery 1" to "Gallery 4".
            assertEquals("Gallery " + (g + 1), detail.getSupportActionBar().getTitle());
            for (int i = 0; i < titles.length; i++) {
                // Pages are visited in order, and each one is switched to before it is looked up.
                pager.setCurrentItem(i, false);
                Screens.idle();
                View page = Screens.page(detail, i);
                assertEquals(titles[i], ((TextView) page.findViewById(R.id.title)).getText().toString());
                assertEquals(captions[i], ((TextView) page.findViewById(R.id.caption)).getText().toString());
                ImageView photo = (ImageView) page.findViewById(R.id.photo);
                assertEquals(96, Screens.loadedBitmap(photo).getWidth());
            }
        }
    }

    @Test
    public void aLongPressOnThePhotoOpensTheContextMenu() {
        for (int g = 0; g < 4; g++) {
            AndromoActivity detail = Screens.detail(g, 1).get();
            // The long press opens the activity's menu, because the fragment registers the photo
            // for the activity's context menu.
            Screens.page(detail, 1).findViewById(R.id.photo).performLongClick();
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Photo", shadowOf(menu).getTitle().toString());
            assertEquals("Set as wallpaper", shadowOf(menu).getAdapter().getItem(0).toString());
            assertEquals("Share", shadowOf(menu).getAdapter().getItem(1).toString());
        }
    }

    @Test
    public void theCaptionsItemTogglesCaptionsLaterPagesFollowAndTheStateSurvivesRecreation() {
        for (int g = 0; g < 4; g++) {
            ActivityController<AndromoActivity> controller = Screens.detail(g, 0);
            AndromoActivity detail = controller.get();
            assertEquals(View.VISIBLE, captionVisibility(detail, 0));
            // Hiding applies to page 0 and also to page 1, which already exists beside it.
            shadowOf(detail).clickMenuItem(R.id.captions);
            Screens.idle();
            assertEquals(View.GONE, captionVisibility(detail, 0));
            assertEquals(View.GONE, captionVisibility(detail, 1));
            PhotoViewPager pager = (PhotoViewPager) detail.findViewById(R.id.pager);
            pager.setCurrentItem(2, false);
            Screens.idle();
            // Page 2 is reached after the toggle and still starts hidden, so later pages follow
            // the choice.
            assertEquals(View.GONE, captionVisibility(detail, 2));

            detail = controller.recreate().get();
            Screens.idle();
            // Recreation keeps both the current page and the hidden captions.
            assertEquals(2, ((PhotoViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
            assertEquals(View.GONE, captionVisibility(detail, 2));
            shadowOf(detail).clickMenuItem(R.id.captions);
            Screens.idle();
            assertEquals(View.VISIBLE, captionVisibility(detail, 2));
            assertEquals(View.VISIBLE, captionVisibility(detail, 1));
            // After the toggle, alpha is 1, as setCaptionsVisible leaves it on both the animated
            // and the direct path.
            assertEquals(1f, Screens.page(detail, 2).findViewById(R.id.caption_panel).getAlpha(), 0f);
        }
    }
}
