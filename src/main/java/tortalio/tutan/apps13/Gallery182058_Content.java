/*
 * Shows the photos bundled as app assets in a swipeable pager, with a title and caption on each
 * page, and lets the user toggle captions, share the current photo or set it as wallpaper. Photo
 * file names, titles and captions come from three parallel string arrays; PhotoPagerAdapter builds
 * a PhotoViewerFragment per index and keeps weak references so caption changes reach live pages.
 * The wallpaper path runs requestWallpaperPermission, then setWallpaper, which copies the asset to
 * the public Pictures folder, registers it in MediaStore and offers a "set as" chooser, or falls
 * back to WallpaperManager. captionsVisible is shared by the adapter, the pager callbacks and the
 * saved instance state, and wallpaperPending links a direct wallpaper change to the success toast
 * from WallpaperSetReceiver.
 */
package tortalio.tutan.apps13;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import tortalio.tutan.apps13.ads.AdPlacement;

public class Gallery182058_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Page margin between child fragments, in dp.
     */
    private static final int MARGIN_SIZE = 16; // dp

    /**
     * Starts at -1 and is not read or written anywhere in this class.
     */
    int lastPosition = -1;

    /**
     * PhotoPagerAdapter reference.
     */
    PhotoPagerAdapter adapter;

    /**
     * Static, so a single helper serves every instance of this activity; isParentReachable passes
     * it the "material" key.
     */
    private static AndromoActivity.ParentReachability sharedHelper = new AndromoActivity.ParentReachability();

    /**
     * PhotoViewPager Reference.
     */
    PhotoViewPager pager;

    private boolean restoreIndexFromExtras = true;

    /**
     * Read once per instance from FeatureFlags; it gates the wallpaper menu entries and is checked
     * again inside setWallpaper.
     */
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();

    private boolean canShare = true;

    private boolean captionsDefault = true;

    /**
     * Set to true just before a direct WallpaperManager.setStream call and back to false on
     * failure or once the change broadcast arrives, so wallpaper changes from elsewhere or through
     * the chooser show no toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Starts from captionsDefault; onCreate and onRestoreInstanceState overwrite it from saved
     * state when there is any.
     */
    private boolean captionsVisible = captionsDefault;

    private BitmapCache imageCache = null;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Set to 2 by requestWallpaperPermission; onRequestPermissionsResult matches the literal 2, so
     * both must change together.
     */
    private int storagePermissionRequestCode;

    // Copy image to Pictures location

    private Uri exportPhotoToPictures(int index, boolean forWallpaper) {
        Uri content = null;
        File path = null;

        String assetPath = getPhotoPath(index);
        if (assetPath != "") {
            Uri source = Uri.parse(assetPath);
            if (source != null) {
                String filename = source.getLastPathSegment();
                // The extension keeps its dot, so "beach.jpg" gives ".jpg".
                String extension = filename.substring(filename.lastIndexOf("."));
                String basename = "image";

                // For a wallpaper copy the base name becomes "wallpaper" but the source extension
                // is kept, so "beach.png" is saved as "wallpaper.png" or a numbered variant.
                if (forWallpaper) {
                    if ((filename != null) && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else if ((filename == null) || "".equals(filename)) {
                    filename = basename;
                    extension = ".jpg";
                }

                // Try to use best location for export directory depending on device's Android capabilities.

                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    // getExternalStoragePublicDirectory exists from API 8 on; older devices get
                    // the same Pictures subfolder built by hand from the storage root.
                    path = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Ford Focus ST RS Wallpapers")
                    ;
                } else {
                    path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File
                            .separator + "Ford Focus ST RS Wallpapers");
                }
                if (!path.exists()) {
                    // Creates the folder and any missing parents so the FileOutputStream in
                    // copyStream can open the target.
                    path.mkdirs();
                }

                String dest = path.getAbsolutePath();
                if (dest != null) {
                    dest = uniqueFilePath(dest, filename, extension);
                }

                if (dest != null) {
                    content = Uri.parse(dest);
                    if (content != null) {
                        path = new File(content.getPath());
                    } else {
                        path = null;
                    }
                } else {
                    path = null;
                }

                if (path != null) {
                    try {
                        // AssetManager.openFd needs the asset stored uncompressed in the package;
                        // a compressed asset makes it throw, and the catch below runs.
                        copyStream(getResources().getAssets().openFd(assetPath), path);
                        // Asks the media scanner to index the new file so gallery apps and the
                        // MediaStore lookup in setWallpaper can find it.
                        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, content);
                        sendBroadcast(scan);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written file; the toast uses the wallpaper failure
                        // text even for a plain export.
                        path.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }

                }
            }
        }
        return content;
    }

    private static String uniqueFilePath(String path, String filename, String extension) {
        int suffix = 0;
        String fullPathString = filename + extension;
        File fullPath = new File(path, fullPathString);

        while (fullPath.exists()) {
            suffix += 1;
            fullPathString = filename + suffix + extension;
            fullPath = new File(path, fullPathString);
        }
        return "file://" + path + File.separator + fullPathString;
    }

    /**
     * Writing the exported copy needs WRITE_EXTERNAL_STORAGE. With it already granted the
     * wallpaper is set at once; otherwise the permission is requested, after a rationale dialog
     * when the system says one is due, and onRequestPermissionsResult finishes the job.
     */
    private void requestWallpaperPermission() {
        storagePermissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // True when the user has denied the permission before without choosing not to be asked
            // again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Only OK requests the permission; Cancel and any other button
                                // close the dialog with no further action.
                                ActivityCompat.requestPermissions(Gallery182058_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        storagePermissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                break;
                        }
                    }
                };

                String message = getString(R.string.file_save_permission_request);

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, dialogListener)
                        .setNegativeButton(android.R.string.cancel, dialogListener).create()
                        .show();
            } else {
                // No need to show a rationale
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // Already have permission, so execute
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * TODO: There might be a Fragment API for this
     */
    private void updateFragmentState(int position, boolean visible, boolean animate) {
        // The bounds check lets onPageScrolled pass position + 1 while on the last page without
        // failing.
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }

        // instantiateItem hands back the page's existing fragment when the adapter holds one,
        // otherwise it builds one through getItem, and either way it refreshes fragmentCache.
        PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);

        if (fragment != null) {
            fragment.setCaptionsVisible(visible, animate);
        }
    }

    /**
     * Copies an asset to the given file.
     */
    private static void copyStream(AssetFileDescriptor source, File destination) throws IOException {
        // Streams the asset in 8 KB chunks; read returns -1 at end of data. Failures are logged
        // and rethrown so exportPhotoToPictures can delete the target, and the finally block
        // closes both streams.
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    // Page change callbacks

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    /**
     * While a swipe is in progress both the page at position and the one entering from the right
     * get the current caption state without animation, so the incoming page already matches.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragmentState(position, captionsVisible, false);
        updateFragmentState(position + 1, captionsVisible, false);
    }

    /**
     * Clears the pager's pendingPage field and then reapplies the caption state to the selected
     * page.
     */
    @Override
    public final void onPageSelected(int position) {
        pager.pendingPage = null;
        // Reapplies the state without animation, since the user did not trigger a caption toggle
        // here.
        updateFragmentState(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery182058_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Use the pinned variants of the unpinned detail styles.
        int parentStyle = super.getDetailOverridesResId();

        // Unpinned detail styles are swapped for their pinned counterparts; any other style passes
        // through unchanged.
        if (parentStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }

        if (parentStyle == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }

        return parentStyle;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return sharedHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Dispatches on the group id given in onCreateContextMenu: 1 is wallpaper and 3 is share.
        // Group 2 is consumed with no action, and any other group falls through to the superclass.
        int selected = pager.getCurrentItem();

        if (selected != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        requestWallpaperPermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (canShare) {
                        Intent shareIntent = createShareIntent(selected);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                default:
                    break;
            }
        }

        return super.onContextItemSelected(item);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery182058_activity_title);

        // The saved value defaults to true if the key is missing; a fresh start uses
        // captionsDefault.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState",
                true) : captionsDefault;

        imageCache = BitmapCache.getInstance(this);

        // Support WallpaperSetReceiver confirmation on successful wallpaper
        // changes.

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(wallpaperReceiver, filter);

        // Initialize UI

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current screen; at a density of 2.0 this gives 32 px
        // between pages.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_SIZE, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        if (restoreIndexFromExtras) {
            int initialIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // "index_position" picks the starting page; -1, or no extras at all, leaves the
                // pager on its first page.
                initialIndex = extras.getInt("index_position", -1);
            }
            if (initialIndex != -1) {
                pager.setCurrentPage(initialIndex, false);
            }
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The same placement loads again in onDelayedAdLoad.
        AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (canSetWallpaper) {
            // Group id 1 here and 3 below are what onContextItemSelected switches on; item id and
            // order are both 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The inflated menu holds the captions and wallpaper items, which are dropped when the
            // feature is off; share is added in code instead.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (canShare) {
            // Added only when sharing is enabled, which is why the R.id.share case in
            // onOptionsItemSelected does not check canShare again.
            MenuItem sharePhotoItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (sharePhotoItem != null) {
                sharePhotoItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (sharePhotoItem != null) {
                    sharePhotoItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    ;
                    sharePhotoItem.setIcon(R.drawable.ic_share_black_24dp);
                }

            }
        }

        // The superclass result decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Reloads the content ad into the same layout that onCreate used.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);

        AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // The current page index drives every action below.
        int currentItem = pager.getCurrentItem();

        switch (itemId) {
            case R.id.share:
                Intent shareIntent = createShareIntent(currentItem);
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            case R.id.captions:
                // The current page changes with animation, and every other cached page changes
                // without it. Pages not in the cache pick up captionsVisible when
                // the adapter creates them in getItem.
                captionsVisible = !captionsVisible;
                updateFragmentState(currentItem, captionsVisible, true);

                // Apply the caption state to the other cached pages as well.
                for (int i = 0; i < adapter.getCount(); i++) {
                    PhotoViewerFragment fragment = null;
                    // Pages never created have no entry, and destroyed ones keep a cleared
                    // reference whose get returns null, so both are skipped.
                    WeakReference<Fragment> ref = adapter.fragmentCache.get(i);
                    if (ref != null) {
                        fragment = (PhotoViewerFragment) ref.get();
                    }
                    if (i != currentItem && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }

                return true;
            case R.id.set_as_wallpaper:
                // Present only when canSetWallpaper is true, and setWallpaper checks the flag
                // again.
                requestWallpaperPermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the storage request started by requestWallpaperPermission is handled; a denial
            // does nothing, and other codes go to the superclass.
            case 2: /* 'write' code */ {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, now retry operation
                    setWallpaper(pager.getCurrentItem());

                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Same key and default as in onCreate, applied before the superclass restores view
            // state.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Written under the key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout must provide the pager and contentAdLayout views that onCreate looks up by
        // id.
        setContentView(R.layout.photo_main);
    }

    /**
     * Pager adapter that creates a PhotoViewerFragment for each photo.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps page index to a weak reference, so the cache never keeps a destroyed fragment
         * alive; the keys remain after destroyItem clears the reference.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clears the reference but leaves the map entry, which caption toggling then sees as a
            // null fragment.
            WeakReference<Fragment> ref = fragmentCache.get(position);

            if (ref != null) {
                ref.clear();
            }

        }

        @Override
        public final int getCount() {
            // Reads the resource array on every call; its length is the page count.
            String[] photos = getResources().getStringArray(R.array.Gallery182058_photo_files);
            return photos.length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                // The three arrays are parallel by index; titles and captions must be at least as
                // long as photos, or a page past their end fails.
                String[] photos = resources.getStringArray(R.array.Gallery182058_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery182058_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery182058_photo_captions);
                if (photos != null && titles != null && captions != null) {
                    // New pages take the current captionsVisible, so pages created after a toggle
                    // match the pages already on screen.
                    return PhotoViewerFragment.newInstance("Gallery182058/gallery_881260_182190_182058/" + photos[position],
                            titles[position], captions[position], captionsVisible, imageCache);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the existing fragment for this position or creates one, so
            // the cache entry is replaced with whichever fragment is now live.
            Object fragment = super.instantiateItem(container, position);
            // Defend against the fragment being null.
            if (fragment != null) {
                PhotoViewerFragment photofrag = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> ref = fragmentCache.get(position);
                if (ref != null) {
                    ref.clear();
                }

                fragmentCache.put(position, new WeakReference<Fragment>(photofrag));
            }
            return fragment;
        }
    }

    /**
     * Runs on every ACTION_WALLPAPER_CHANGED broadcast, but shows the success toast only after a
     * direct set from this activity.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Returns the asset path for index, such as the fixed gallery folder prefix followed by the
     * entry, or "" when the index is out of range or the entry is empty.
     */
    private String getPhotoPath(int index) {
        String path = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery182058_photo_files);
        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
            path = "Gallery182058/gallery_881260_182190_182058/" + photoFiles[index];
        }
        return path;
    }

    private Intent createShareIntent(int index) {
        Intent shareIntent = null;

        if (canShare) {
            if (canShare) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String photo = getPhotoPath(index);
                if (photo != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("content://tortalio.tutan.apps13.provider.FileAssetProvider/" + photo));
                } else {
                    shareIntent = null;
                }
            }
            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    private void setWallpaper(int index) {
        if (canSetWallpaper) {
            // From API 9 on, or when WallpaperHelper reports support, the photo is exported and
            // handed to a "set as" chooser; older devices take the direct branch below.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isSetAsSupported()) {

                if (canSetWallpaper) {
                    String photo = getPhotoPath(index);

                    if (photo != "") {
                        // canSetWallpaper is true here, so the copy is named "wallpaper" plus the
                        // source extension.
                        Uri wallpaperUri = exportPhotoToPictures(index, canSetWallpaper);

                        File wallpaperFile = new File(wallpaperUri.getPath());
                        String path = wallpaperFile.getAbsolutePath();
                        Uri contentURI = null;

                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{path}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // Builds a content Uri from the row id, for example id 42 gives the
                            // external images Uri with "/42" appended.
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            contentURI = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (wallpaperFile.exists()) {
                            // With no row yet but the file on disk, a new MediaStore row is
                            // inserted for that path and its Uri used.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, path);
                            contentURI = getContentResolver()
                                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (contentURI != null) {
                            // ACTION_ATTACH_DATA with an image type and read/write grants lets the
                            // chosen app read the image and apply it.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentURI, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent, getString(R.string
                                    .set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooser);
                            } catch (final ActivityNotFoundException e) {
                                // With no activity to handle the chooser, the system wallpaper
                                // picker is tried first, then a direct set from the asset.
                                if (WallpaperHelper.isWallpaperPickerAvailable()) {
                                    WallpaperHelper.openWallpaperPicker(this);
                                } else try {

                                    String photoPath = getPhotoPath(index);

                                    if (photoPath != "") {
                                        // No activity handles the chooser, so set the wallpaper directly.
                                        try {
                                            // Set before setStream so the change broadcast that
                                            // follows shows the success toast; the catch resets
                                            // it.
                                            wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(Gallery182058_Content.this).setStream(stream);
                                            } finally {
                                                // Closes the asset stream whether or not setStream
                                                // succeeds.
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e2) {
                                            wallpaperPending = false;
                                            Toast.makeText(Gallery182058_Content.this,
                                                    R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }

                                } catch (NullPointerException e1) {
                                    // Ignored.
                                }
                            }
                        }
                    }
                }
            } else {

                // Set the wallpaper directly from the asset.
                String photo = getPhotoPath(index);

                // Streams the asset straight to WallpaperManager without exporting a copy, using
                // wallpaperPending for the toast exactly as in the fallback above.
                if (photo != "") {
                    try {
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(photo);
                        try {
                            WallpaperManager.getInstance(Gallery182058_Content.this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery182058_Content.this, R.string
                                .failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

            }
        }

    }
}
