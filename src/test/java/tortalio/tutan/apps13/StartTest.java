/*
 * Launches the home screen and checks its title. It checks that the list holds four rows whose
 * titles come from the "Gallery<id>_activity_title" strings in GALLERIES order. It checks that
 * tapping row g starts the class "Gallery<id>", and that home shows no Up.
 */
package tortalio.tutan.apps13;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherListsTheGalleriesAndATapOpensOne() throws Exception {
        Dashboard home = Screens.home().get();
        assertEquals("Wallpapers", home.getSupportActionBar().getTitle());
        ListView list = (ListView) home.findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getCount());
        for (int g = 0; g < 4; g++) {
            // The string is looked up by a name built from the gallery id, so a missing resource
            // makes getString throw.
            String title = home.getString(home.getResources().getIdentifier(
                    "Gallery" + Screens.GALLERIES[g] + "_activity_title", "string", home.getPackageName()));
            assertEquals(title, list.getAdapter().getItem(g));
            shadowOf(list).performItemClick(g);
            // nextStarted consumes the intent from this tap, so each pass checks only its own row.
            Screens.assertStarted(Class.forName("tortalio.tutan.apps13.Gallery" + Screens.GALLERIES[g]),
                    Screens.nextStarted(home));
        }
        // The home screen is its own parent, so it shows no Up.
        assertEquals(0, home.getSupportActionBar().getDisplayOptions()
                & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP);
    }
}
