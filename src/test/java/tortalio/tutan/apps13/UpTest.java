/*
 * For the gallery screen and the first photo's detail screen of each gallery, checks the
 * following: Up is shown, and pressing it starts Dashboard with FLAG_ACTIVITY_CLEAR_TOP and
 * finishes the current screen.
 */
package tortalio.tutan.apps13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpTest {

    private static void assertUpGoesHome(AndromoActivity screen) {
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // clickMenuItem returns true only when the activity handled the home item.
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        Intent home = Screens.nextStarted(screen);
        Screens.assertStarted(Dashboard.class, home);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void everyGalleryAndDetailScreenGoesUpToTheHomeScreen() {
        for (int g = 0; g < 4; g++) {
            assertUpGoesHome(Screens.gallery(g).get());
            assertUpGoesHome(Screens.detail(g, 0).get());
        }
    }
}
