/*
 * Tests "Set as wallpaper" from three places in every gallery, each on photo_2.jpg: grid context
 * menu, detail menu item and detail photo context menu. Covers the storage request with code 2 and
 * its rationale dialog. Covers copies written to a folder under Pictures and offered through an
 * ACTION_ATTACH_DATA chooser, and the fallback to a wallpaper picker or WallpaperManager. Also
 * covers the user restriction that hides the item, and the failure toast for unreadable assets. A
 * Place's open must run before setAsWallpaper, since open sets the screen it acts on.
 */
package tortalio.tutan.apps13;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.os.UserManager;
import android.provider.MediaStore;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen where "Set as wallpaper" is picked for photo 1 of gallery g, and the picking. */
    private abstract static class Place {
        /**
         * Set by open; read by setAsWallpaper and by the checks for started intents, requests and
         * dialogs.
         */
        Activity screen;

        abstract void open(int g);

        abstract void setAsWallpaper();
    }

    private static Place[] places() {
        // Builds new objects on each call, so every run starts with screen unset. The order is
        // grid, detail menu item, detail page.
        return new Place[]{
                new Place() {
                    void open(int g) {
                        screen = Screens.gallery(g).get();
                    }

                    void setAsWallpaper() {
                        Screens.pickFromContextMenu(Screens.grid(screen).findViewHolderForAdapterPosition(1).itemView,
                                "Set as wallpaper");
                    }
                },
                new Place() {
                    void open(int g) {
                        screen = Screens.detail(g, 1).get();
                    }

                    void setAsWallpaper() {
                        assertTrue(shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper));
                    }
                },
                new Place() {
                    void open(int g) {
                        screen = Screens.detail(g, 1).get();
                    }

                    void setAsWallpaper() {
                        Screens.pickFromContextMenu(Screens.page((AndromoActivity) screen, 1).findViewById(R.id.photo), "Set as wallpaper");
                    }
                },
        };
    }

    /** Opens each of the three places in each gallery and runs the check there. */
    private static void inEachPlace(java.util.function.Consumer<Place> check) {
        for (int g = 0; g < 4; g++) {
            for (Place place : places()) {
                place.open(g);
                // Reset after opening, so toast counts in a check start at zero.
                ShadowToast.reset();
                check.accept(place);
            }
        }
    }

    private static File picturesFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Ford Focus ST RS Wallpapers");
    }

    @Test
    public void withoutPermissionTheStoragePermissionIsRequestedWithCode2() {
        inEachPlace(place -> {
            place.setAsWallpaper();
            assertEquals(2, shadowOf(place.screen).getLastRequestedPermission().requestCode);
            assertArrayEquals(new String[]{STORAGE}, shadowOf(place.screen).getLastRequestedPermission().requestedPermissions);
            // Without the permission nothing is copied: the folder is either absent or empty.
            assertFalse(picturesFolder().exists() && picturesFolder().list().length > 0);
        });
    }

    @Test
    public void theRationaleDialogAsksOnOkAndDropsOnCancel() {
        // With a rationale due, the app must show its own dialog before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        for (int g = 0; g < 4; g++) {
            for (Place place : places()) {
                // Cancel, then OK, each on a freshly opened screen, so a request recorded on one
                // screen cannot show up on the next.
                for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
                    place.open(g);
                    place.setAsWallpaper();
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    assertTrue(dialog instanceof android.support.v7.app.AlertDialog);
                    // No request may be made while the dialog is up.
                    assertNull(shadowOf(place.screen).getLastRequestedPermission());
                    ((android.support.v7.app.AlertDialog) dialog).getButton(button).performClick();
                    Screens.idle();
                    if (button == DialogInterface.BUTTON_POSITIVE) {
                        assertEquals(2, shadowOf(place.screen).getLastRequestedPermission().requestCode);
                    } else {
                        assertNull(shadowOf(place.screen).getLastRequestedPermission());
                    }
                }
            }
        }
    }

    @Test
    public void onceGrantedTheCopyIsOfferedToSetAsApps() throws Exception {
        // All copies land in one folder and are numbered onward across places and galleries:
        // wallpaper.jpg, then wallpaper1.jpg, wallpaper2.jpg, and so on.
        int copies = 0;
        for (int g = 0; g < 4; g++) {
            byte[] photo = Screens.asset(Screens.assetPath(g, "photo_2.jpg"));
            for (Place place : places()) {
                place.open(g);
                place.setAsWallpaper();
                // The first tap only asks for permission. The test expects the granted result and
                // the repeated tap to write one copy each, so the first place checks wallpaper.jpg
                // and wallpaper1.jpg, and the next checks wallpaper2.jpg and wallpaper3.jpg.
                place.screen.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
                shadowOf(app).grantPermissions(STORAGE);
                place.setAsWallpaper();
                for (int n = copies; n < copies + 2; n++) {
                    File copy = new File(picturesFolder(), n == 0 ? "wallpaper.jpg" : "wallpaper" + n + ".jpg");
                    assertArrayEquals(photo, Screens.read(new FileInputStream(copy)));
                    // A scan broadcast must name each copy's path so the media store indexes it.
                    assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(broadcast ->
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())
                                    && copy.getPath().equals(broadcast.getData().getPath())));
                    // Each copy starts its own chooser, and this consumes one per file.
                    Intent chooser = Screens.nextStarted(place.screen);
                    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                    Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                    assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
                    assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
                }
                copies += 2;
                // Denying again makes the next place go through the request path afresh.
                shadowOf(app).denyPermissions(STORAGE);
            }
        }
    }

    @Test
    public void withoutSetAsAppsThePickerOrTheWallpaperManagerTakesIt() {
        shadowOf(app).grantPermissions(STORAGE);
        // With activity checking on, startActivity fails for intents that nothing resolves, as
        // when no set-as app is installed.
        shadowOf(app).checkActivities(true);
        inEachPlace(place -> {
            place.setAsWallpaper();
            // With nothing else to take it, the photo goes straight to the system wallpaper.
            assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            Screens.idle();
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            Screens.idle();
            // Two WALLPAPER_CHANGED broadcasts still give one success toast, so a repeat broadcast
            // adds none.
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        });
        ComponentName picker = new ComponentName("com.example.wallpapers", "Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        // Implicit activity starts only match filters with the DEFAULT category, so the picker
        // needs it to resolve.
        setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, setWallpaper);
        inEachPlace(place -> {
            place.setAsWallpaper();
            assertEquals(Intent.ACTION_SET_WALLPAPER, Screens.nextStarted(place.screen).getAction());
        });
    }

    @Test
    public void whereTheWallpaperIsDisallowedTheMenusLeaveItOut() {
        // Sets DISALLOW_SET_WALLPAPER for the current user, which FeatureFlags.isWallpaperDisabled
        // must then report.
        shadowOf((UserManager) app.getSystemService(android.content.Context.USER_SERVICE))
                .setUserRestriction(Process.myUserHandle(), UserManager.DISALLOW_SET_WALLPAPER, true);
        assertTrue(FeatureFlags.isWallpaperDisabled());
        for (int g = 0; g < 4; g++) {
            Activity detail = Screens.detail(g, 1).get();
            Menu menu = shadowOf(detail).getOptionsMenu();
            assertNull(menu.findItem(R.id.set_as_wallpaper));
            assertNotNull(menu.findItem(R.id.captions));
            Screens.page((AndromoActivity) detail, 1).findViewById(R.id.photo).performLongClick();
            android.app.AlertDialog contextMenu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            // Under the restriction, the photo's context menu shrinks to the Share item alone.
            assertEquals(1, shadowOf(contextMenu).getAdapter().getCount());
            assertEquals("Share", shadowOf(contextMenu).getAdapter().getItem(0).toString());
        }
    }

    /** Assets whose streams cannot be opened, though their descriptors can. */
    @Implements(android.content.res.AssetManager.class)
    public static class UnreadableAssets extends ShadowArscAssetManager14 {
        @Implementation
        protected static long nativeOpenAsset(long pointer, String fileName, int accessMode) throws FileNotFoundException {
            throw new FileNotFoundException(fileName);
        }
    }

    @Test
    @Config(shadows = UnreadableAssets.class)
    public void anAssetThatCannotBeOpenedBringsTheFailureToast() {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        inEachPlace(place -> {
            place.setAsWallpaper();
            // The failure toast appears, and a later WALLPAPER_CHANGED broadcast adds no success
            // toast, so the count stays 1.
            assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            Screens.idle();
            assertEquals(1, ShadowToast.shownToastCount());
        });
    }
}
