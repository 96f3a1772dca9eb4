/*
 * Shows a gallery of photos bundled as app assets in a swipeable pager, where each page is a
 * PhotoViewerFragment built from three parallel string arrays of file names, titles and captions.
 * One caption flag, captionState, is shared by every page: it is toggled from the options menu,
 * pushed to pages as they scroll into view, handed to new fragments, and kept across recreation
 * under the "CaptionState" key. The adapter holds weak references to the fragments it has created
 * so that a caption toggle can reach pages that already exist. Setting a wallpaper runs from a
 * storage permission check to setWallpaper, which copies the asset into a public Pictures
 * subfolder, resolves a MediaStore URI and offers a "set as" chooser, with direct WallpaperManager
 * writes as fallbacks. The wallpaperPending flag links that write to a receiver for
 * wallpaper-change broadcasts, which then shows a success toast.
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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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

/**
 * Acts as the page change listener of its own pager, so that caption visibility follows the pages
 * as the user swipes.
 */
public class Gallery182056_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Created in onCreate before it is attached to viewPager, and read by the caption toggle loop
     * through its fragmentRefs map.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int lastPosition = -1;

    /**
     * Set to 2 just before a permission request, so the rationale dialog asks with the same code
     * that onRequestPermissionsResult handles in its case 2.
     */
    private int permissionRequestCode;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra
     * instead of the first page.
     */
    private boolean useIntentIndex = true;
    /**
     * Read from FeatureFlags once per instance; it decides whether the wallpaper entries are
     * offered in both menus and whether setWallpaper does anything.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    /**
     * Static, so every instance of this activity shares one helper for the parent reachability
     * check.
     */
    private static AndromoActivity.ParentReachability parentHelper = new AndromoActivity.ParentReachability();
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only lives as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before this activity writes a wallpaper and cleared when the change broadcast
     * arrives or the write fails, so the success toast appears only for wallpapers that this
     * activity set.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts as captionsEnabled and is overwritten from saved state in onCreate and
     * onRestoreInstanceState; getItem hands the current value to each new fragment.
     */
    private boolean captionState = captionsEnabled;
    /**
     * Obtained in onCreate and passed to every fragment that getItem creates, so all pages share
     * one bitmap cache.
     */
    private BitmapCache imageCache = null;

    @Override
    public void onPageScrollStateChanged(int state) {

        // nothing to do...
    }

    /**
     * Applies the current caption state to this page and the next one without animation. If the
     * next one is past the last page, updateFragment's range check drops it.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        updateFragment(position, captionState, false);
        // The next page can be partly on screen during a swipe, so it gets the caption state
        // before it settles. instantiateItem returns the fragment already added for that position,
        // or builds one through getItem.
        updateFragment(position + 1, captionState, false);
    }

    /**
     * Re-applies the caption state to the selected page without animation.
     */
    @Override
    public void onPageSelected(int position) {

        viewPager.pendingPage = null;
        updateFragment(position, captionState, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {

        return getString(R.string.Gallery182056_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {

        return "Photo";
    }

    /**
     * Swaps each of the two unpinned detail styles for its pinned counterpart, so the toolbar
     * stays pinned here whether or not a background image is used. Any other style id from the
     * superclass is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {

        int resId = super.getDetailOverridesResId();

        if (resId ==
                R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId ==
                R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        } else {
            return resId;
        }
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

        return parentHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Context menu
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // A current index of -1 means there is no page to act on, so the item is handed to the
        // superclass untouched.
        int currentIndex = viewPager.getCurrentItem();

        if (currentIndex == -1) {
            return super.onContextItemSelected(item);
        }

        // Group ids match those used in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
        // 2 is consumed without any action, and every other group goes to the superclass.
        int groupId = item.getGroupId();
        switch (groupId) {
            case 1:
                // Wallpaper
                if (wallpaperEnabled) {
                    checkPermissionAndSetWallpaper();
                }
                break;

            case 2:
                break;

            case 3:
                if (shareEnabled) {
                    // Null comes back when sharing is off or the page has no photo file, and then
                    // nothing is started.
                    Intent intent = createShareIntent(currentIndex);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery182056_activity_title);

        // Key and default match onSaveInstanceState; on a fresh launch there is no bundle and the
        // flag falls back to captionsEnabled.
        captionState = (savedInstanceState != null) ?
                savedInstanceState.getBoolean("CaptionState", true) :
                captionsEnabled;
        imageCache = BitmapCache.getInstance(this);

        // Set up a BroadcastReceiver to detect wallpaper changes.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Wallpaper changes arrive as a system broadcast, and WallpaperChangeReceiver turns them
        // into a toast only while wallpaperPending is set.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16 dp page gap to pixels for the current screen; for example, at a display
        // density of 2.0 it yields 32 pixels.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16,
                getResources().getDisplayMetrics()
        );
        viewPager.setPageMargin(pageMargin);
        // The adapter has to be attached before setCurrentPage below, or there would be no pages
        // to jump to.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // Set the index based on the intent.
        int selectedIndex = -1;
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing extra gives -1, which leaves the pager on its first page.
                selectedIndex = extras.getInt("index_position", -1);
            }
            if (selectedIndex != -1) {
                // The jump is not animated, so the chosen photo is on screen as soon as the
                // activity opens.
                viewPager.setCurrentPage(selectedIndex, false);
            }
        }

        // Show an ad
        AdLoader.loadAd(
                this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdPlacement.CONTENT);
    }

    // Long press menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group 1 here is the group that onContextItemSelected reads as the wallpaper action.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            // Group 3 is the group that onContextItemSelected reads as the share action.
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Add items via xml
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Remove options if they're not enabled
        if (menu != null) {
            // The inflated menu holds the captions and wallpaper items, so any disabled feature is
            // removed after inflation.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Share is added in code with the R.id.share id, so onOptionsItemSelected handles it
            // in its share case.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            // Make it always show as a special item
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    // Reload the ad into the content layout after a delayed ad load.
    @Override
    public void onDelayedAdLoad() {
        // After the superclass has run its delayed ad handling, the content ad is loaded into the
        // same layout that onCreate used.
        super.onDelayedAdLoad();

        AdLoader.loadAd(
                this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    // Handle options menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.captions:

                // The flipped value also reaches pages created later, because getItem passes
                // captionState to new fragments.
                captionState = !captionState;

                int currentIndex = viewPager.getCurrentItem();
                // Only the visible page animates its change; the loop below updates the other live
                // pages silently.
                updateFragment(currentIndex, captionState, true);

                // Update everything in the cache as well, but only if it's already been
                // created.
                for (int c = 0; c < pagerAdapter.getCount(); c++) {

                    Fragment cached = null;
                    // A position may have no entry yet, or a reference that destroyItem or the
                    // garbage collector has cleared, and in both cases no fragment is updated.
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(c);
                    if (ref != null) {
                        cached = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    // The current page is skipped because it was already updated with animation
                    // above.
                    if ((c != currentIndex) && (fragment != null)) {
                        fragment.setCaptionsVisible(captionState, false);
                    }
                }

                return true;

            case R.id.set_as_wallpaper:
                checkPermissionAndSetWallpaper();
                return true;

            case R.id.share:
                Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Code 2 is the request code used by checkPermissionAndSetWallpaper.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Once permission is granted, the wallpaper is taken from whichever page is
                    // current when the result arrives.
                    setWallpaper(viewPager.getCurrentItem());
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, so the flag matches the state saved by
            // onSaveInstanceState.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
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
            outState.putBoolean("CaptionState", captionState);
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
        setContentView(R.layout.photo_main);
    }

    /**
     * Follows one of three paths. If the storage permission is already held, it sets the wallpaper
     * from the current page at once. If a rationale should be shown, a dialog asks first, and only
     * its OK button requests the permission; the cancel button shares the listener but does
     * nothing. Otherwise the permission is requested directly. In both request cases the outcome
     * comes back through onRequestPermissionsResult, case 2.
     */
    private void checkPermissionAndSetWallpaper() {

        permissionRequestCode = 2;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener okListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(
                                            Gallery182056_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode
                                    );
                                }
                            }
                        };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, okListener)
                        .setNegativeButton(android.R.string.cancel, okListener)
                        .create().show();
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    private Uri copyImageToGallery(int index, boolean forWallpaper) {

        Uri result = null;
        String photoPath = getPhotoPath(index);
        if (photoPath != "") {

            // Get the extension of the current image so we can make a nice
            // default back-up name.
            Uri backupUri = Uri.parse(photoPath);
            if (backupUri != null) {

                // The last segment of the asset path gives the name and extension; for example, a
                // path ending in "sunset.png" gives the extension ".png". For a wallpaper the file
                // is named "wallpaper" with that extension, giving "wallpaper.png".
                String defaultName = backupUri.getLastPathSegment();
                String extension = defaultName.substring(
                        defaultName.lastIndexOf("."));

                if (forWallpaper) {
                    if ((defaultName == null) || ("".equals(defaultName))) {
                        defaultName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = defaultName.substring(
                                defaultName.lastIndexOf("."));
                        defaultName = "wallpaper";
                    }
                } else {
                    if ((defaultName == null) || ("".equals(defaultName))) {
                        defaultName = "image";
                        extension = ".jpg";
                    }
                }

                // Get the folder where we'll put our images.
                String galleryPath;
                File galleryFolder;
                // On Froyo and later the platform supplies the public Pictures directory; on older
                // builds the same location is assembled by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    // A fixed subfolder name, so every copy made by this activity lands in the
                    // same folder.
                    galleryPath = File.separator + "Ford Focus ST RS Wallpapers";
                    galleryFolder = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES), galleryPath);
                } else {
                    galleryPath = Environment.getExternalStorageDirectory() +
                            File.separator + Environment.DIRECTORY_PICTURES +
                            File.separator + "Ford Focus ST RS Wallpapers";
                    galleryFolder = new File(galleryPath);
                }

                // Create the folder if it doesn't exist
                if (!galleryFolder.exists()) {
                    galleryFolder.mkdirs();
                }

                String galleryUriPath = galleryFolder.getAbsolutePath();

                // uniqueFileUrl adds a counter when needed, so an earlier copy is never
                // overwritten.
                String fileUri = (galleryUriPath != null) ?
                        uniqueFileUrl(galleryUriPath, defaultName, extension) :
                        null;

                Uri newImageUri = (fileUri != null) ? Uri.parse(fileUri) : null;
                File imageFile = (newImageUri != null) ? new File(newImageUri.getPath()) : null;
                result = newImageUri;

                // Save a copy. The image will now be scanned and will appear in
                // the gallery.
                if (imageFile != null) {
                    try {
                        // The asset is opened as a file descriptor and streamed into the new file.
                        copyStream(getResources().getAssets().openFd(photoPath), imageFile);

                        // The scan request lets the copy enter MediaStore, which setWallpaper then
                        // queries by file path.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newImageUri);
                        sendBroadcast(scanIntent);

                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy deletes the partly written file before the error toast is
                        // shown.
                        imageFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return result;
    }

    private static String uniqueFileUrl(String baseUrl, String baseFilename, String extension) {

        String targetFilename = baseFilename + extension;
        File targetFile = new File(baseUrl, targetFilename);

        int duplicateCount = 0;
        while (targetFile.exists()) {
            duplicateCount++;
            targetFilename = baseFilename + duplicateCount + extension;
            targetFile = new File(baseUrl, targetFilename);
        }

        return "file://" + baseUrl + File.separator + targetFilename;
    }

    /**
     * Indexes outside 0 to getCount() minus 1 are ignored, which lets callers pass position + 1 on
     * the last page. instantiateItem either reuses the live fragment or creates one, and it
     * refreshes that position's weak reference as a side effect.
     */
    private void updateFragment(int index, boolean showCaptions, boolean animate) {

        if ((index >= 0) && (index < pagerAdapter.getCount())) {

            PhotoViewerFragment fragment =
                    (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaptions, animate);
            }
        }
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. An IOException from the copy or from
     * closing is printed and thrown again to the caller; the input stream is closed before the
     * output stream.
     */
    private final static void copyStream(AssetFileDescriptor assetFd, File tofile)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(tofile));
            while (true) {
                int count = in.read(buf);
                if (count == -1) {
                    break;
                }
                out.write(buf, 0, count);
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

    /**
     * Wraps the plain send intent in a chooser titled with share_using. Returns null when sharing
     * is off or the page has no photo path.
     */
    private Intent createShareIntent(int index) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = getSimpleShareIntent(index);
            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Builds an ACTION_SEND intent of type image/jpeg whose stream is a content URI made from the
     * app's asset provider authority plus the asset path. A page with no photo path yields null.
     */
    private Intent getSimpleShareIntent(int index) {
        Intent shareIntent = null;
        if (shareEnabled) {
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                // Get the image asset name
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {

                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("content://tortalio.tutan.apps13.provider.FileAssetProvider/" +
                                    photoPath));
                } else {
                    shareIntent = null;
                }
            }
        }
        return shareIntent;
    }

    /**
     * Returns "" for an index outside the file array or for an empty array entry; otherwise it
     * returns the file name prefixed with the fixed asset folder that getItem also uses. Callers
     * treat "" as meaning there is no photo.
     */
    private String getPhotoPath(int index) {
        String photoPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery182056_photo_files);
        if ((index >= 0) && (index < photoFiles.length)) {
            String filename = photoFiles[index];
            if (!"".equals(filename)) {
                photoPath = "Gallery182056/gallery_881260_182190_182056/" + filename;
            }
        }
        return photoPath;
    }

    /**
     * Does nothing unless wallpaperEnabled is set. On Gingerbread and later, or when
     * WallpaperHelper reports "set as" support, it copies the image out and offers a "set as"
     * chooser; on other builds it writes the asset straight to the system wallpaper.
     */
    private void setWallpaper(int index) {
        if (wallpaperEnabled) {

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.isSetAsSupported()) {
                if (wallpaperEnabled) {
                    String photoPath = getPhotoPath(index);
                    if (photoPath != "") {

                        // forWallpaper is true in this branch, so the copy is named "wallpaper"
                        // plus the asset's extension.
                        Uri uri = copyImageToGallery(index, wallpaperEnabled);
                        File imageFile = new File(uri.getPath());
                        String fullWallpaperPath = imageFile.getAbsolutePath();
                        // Looks up the MediaStore row whose DATA column equals the copied file's
                        // path and asks only for its _ID.
                        Cursor imageCursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{fullWallpaperPath},
                                null);
                        String imagePath = null;

                        if ((imageCursor != null) && imageCursor.moveToFirst()) {
                            // A matching row gives a content URI ending in its id; for id 42 that
                            // is the external images URI followed by "/42".
                            int id = imageCursor.getInt(
                                    imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            Uri baseUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                            imagePath = baseUri.toString();
                        } else if (imageFile.exists()) {
                            // When the scanner has not indexed the file yet but the file exists, a
                            // row is inserted by path and its returned URI is used instead.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, fullWallpaperPath);
                            Uri newUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            imagePath = (newUri != null) ? newUri.toString() : null;
                        }
                        if (imageCursor != null) {
                            imageCursor.close();
                        }

                        if (imagePath != null) {
                            // ACTION_ATTACH_DATA with read and write grants lets the app chosen by
                            // the user open the MediaStore image in order to set it.
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(Uri.parse(imagePath), "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException anfe) {
                                // With no handler for the chooser, the wallpaper picker is opened
                                // if available; otherwise the asset is written directly below.
                                if (WallpaperHelper.isWallpaperPickerAvailable()) {
                                    WallpaperHelper.openWallpaperPicker(this);
                                } else {
                                    try {
                                        if (photoPath != "") {
                                            try {
                                                // Set before the write so that the broadcast
                                                // triggered by setStream finds it and shows the
                                                // success toast.
                                                wallpaperPending = true;
                                                InputStream photoStream = getResources().getAssets().open(photoPath);
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                try {
                                                    wallpaperManager.setStream(photoStream);
                                                } finally {
                                                    // Closing in finally frees the asset stream even
                                                    // when setStream throws.
                                                    photoStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ioException) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    try {
                        // This branch uses the same direct write as the fallback above, with the
                        // same pending flag handling.
                        wallpaperPending = true;
                        InputStream photoStream = getResources().getAssets().open(photoPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(photoStream);
                        } finally {
                            photoStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ioException) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    // Shows a confirmation once a wallpaper set by this activity has been applied.
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Checking the flag keeps wallpaper changes made by other apps from showing this
            // toast; clearing it limits the toast to one per write.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Supplies one PhotoViewerFragment per entry in the photo file array and remembers the
     * fragment it hands out for each position.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position; weak references keep fragments that the pager has dropped from
         * being held in memory here.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs =
                new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            super.destroyItem(container, position, object);

            // The map entry stays in place, but its reference is cleared, so later lookups get
            // null for this position.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public int getCount() {

            // The page count is the length of the file array, so titles and captions need at least
            // that many entries.
            String[] filenames = getResources().getStringArray(R.array.Gallery182056_photo_files);
            return filenames.length;
        }

        @Override
        public Fragment getItem(int index) {

            String photoPath = null;
            String photoTitle = null;
            String photoCaption = null;
            Resources resources = getResources();

            if (resources != null) {

                String[] photoFiles = resources.getStringArray(R.array.Gallery182056_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery182056_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery182056_photo_captions);

                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {

                    // The three arrays are parallel and are read at the same index for each page.
                    photoPath = "Gallery182056/gallery_881260_182190_182056/" + photoFiles[index];
                    photoTitle = photoTitles[index];
                    photoCaption = photoCaptions[index];
                }
            }

            // The fragment is created with the caption state current at that moment; later toggles
            // reach it through fragmentRefs or updateFragment.
            return (photoPath != null) ?
                    PhotoViewerFragment.newInstance(
                            photoPath, photoTitle,
                            photoCaption, captionState, imageCache) :
                    null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Object o = super.instantiateItem(container, position);
            if (o != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) o;
                // Any earlier reference for this position is cleared before it is replaced, so the
                // map tracks only the newest fragment.
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return o;
        }
    }
}
