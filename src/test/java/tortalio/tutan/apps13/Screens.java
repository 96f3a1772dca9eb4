/*
 * Drives the app under Robolectric as a user would. home() resolves the package's launch intent,
 * and launch() builds and sets up whatever activity an intent names. gallery() taps a row on a
 * fresh home screen and launches the intent that tap started; detail() does the same from a
 * gallery's grid tile. Each call builds its own activities, so calls share no screen state. idle()
 * advances the main looper so posted work finishes, and the asset helpers give tests the bytes to
 * compare against.
 */
package tortalio.tutan.apps13;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

/**
 * Walks the app as a person would: from the launcher, through the screens the app starts.
 */
final class Screens {

    /**
     * Indexed by gallery number 0 to 3 in home-list order; each id goes into both the gallery's
     * activity class name "Gallery<id>" and its asset folder in assetPath.
     */
    static final int[] GALLERIES = {182056, 182057, 182058, 182059};

    private Screens() {
    }

    static void idle() {
        // Runs main-looper tasks due within two seconds of simulated time, so work posted by
        // clicks, dialogs or image loads has run before a test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Builds, starts and shows the activity that an intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> launch(Intent intent) {
        try {
            // The component's class name becomes a Class so buildActivity creates that exact
            // activity. The intent is passed along so the activity sees its extras. An intent
            // without a component makes getComponent return null and this line throw.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, so its views
            // and options menu exist when it is returned.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException exception) {
            // Turns the checked exception into a test failure, so callers need no throws clause.
            throw new AssertionError(exception);
        }
    }

    static ActivityController<Dashboard> home() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage picks the manifest's MAIN/LAUNCHER activity, so this follows
        // the manifest; the Dashboard type only holds while that activity is a Dashboard.
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    static Intent nextStarted(Activity activity) {
        // Each call removes one recorded start, so a second call returns the next started intent,
        // or null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens gallery g (0 to 3) from the home screen. */
    static ActivityController<AndromoActivity> gallery(int g) {
        Dashboard home = home().get();
        ListView list = (ListView) home.findViewById(R.id.list);
        // The list's click handler records the startActivity call that nextStarted then reads on
        // the next line.
        shadowOf(list).performItemClick(g);
        return launch(nextStarted(home));
    }

    /** The image's bitmap once the background load has handed it to the view. */
    static android.graphics.Bitmap loadedBitmap(android.widget.ImageView view) throws InterruptedException {
        // Polls at most 200 times. Each try sleeps 10 ms of real time for the background decode,
        // then idles the looper so the result reaches the view. If no BitmapDrawable arrives, the
        // cast below fails.
        for (int tries = 0; tries < 200 && !(view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); tries++) {
            Thread.sleep(10);
            idle();
        }
        return ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static RecyclerView grid(Activity gallery) {
        return (RecyclerView) gallery.findViewById(R.id.recycler);
    }

    /** Opens photo i of gallery g by tapping its tile. */
    static ActivityController<AndromoActivity> detail(int g, int i) {
        AndromoActivity gallery = gallery(g).get();
        // findViewHolderForAdapterPosition returns null for a tile that is not laid out, so i must
        // be a tile visible after setup.
        grid(gallery).findViewHolderForAdapterPosition(i).itemView.performClick();
        return launch(nextStarted(gallery));
    }

    /** The view of the detail screen's page i, once its fragment has one. */
    static View page(AndromoActivity detail, int i) {
        for (android.support.v4.app.Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            // Files count from 1 and pages from 0, so page 1 matches "photo_2.jpg". Fragments
            // without a view yet are skipped.
            if (fragment.getView() != null
                    && fragment.getArguments().getString("assetPath").endsWith("photo_" + (i + 1) + ".jpg")) {
                return fragment.getView();
            }
        }
        throw new AssertionError("page " + i + " has no view");
    }

    /** Long-presses the view and picks the context menu's item that has the title. */
    static void pickFromContextMenu(View view, CharSequence title) {
        view.performLongClick();
        // Robolectric shows the long-press context menu as an AlertDialog, so the latest dialog is
        // the menu just opened.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < shadowOf(menu).getAdapter().getCount(); i++) {
            if (shadowOf(menu).getAdapter().getItem(i).toString().equals(title.toString())) {
                shadowOf(menu).clickOnItem(i);
                // Lets the work posted by the menu click run before the caller checks its result.
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    static String assetPath(int g, String file) {
        // For example, assetPath(0, "photo_2.jpg") gives
        // "Gallery182056/gallery_881260_182190_182056/photo_2.jpg".
        return "Gallery" + GALLERIES[g] + "/gallery_881260_182190_" + GALLERIES[g] + "/" + file;
    }

    static String[] array(String name) {
        android.content.res.Resources resources = RuntimeEnvironment.getApplication().getResources();
        // getIdentifier returns 0 for an unknown name, and getStringArray then throws
        // Resources.NotFoundException.
        return resources.getStringArray(resources.getIdentifier(name, "array", "tortalio.tutan.apps13"));
    }

    static byte[] read(InputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4096-byte chunks until read returns -1 at end of stream.
        for (int n; (n = stream.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        stream.close();
        return bytes.toByteArray();
    }

    static byte[] asset(String path) throws IOException {
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    static void assertStarted(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }
}
