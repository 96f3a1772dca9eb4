/*
 * Shows the bundled asset photos in a swipeable pager, one fragment per entry of the photo file
 * array, and opens at the index passed in the launching intent. The inner adapter creates the page
 * fragments and keeps a weak reference per position, so the caption toggle and the scroll
 * callbacks can push the shared captionsVisible flag into pages that are still alive. A wallpaper
 * request first passes the storage permission check. It then copies the asset into a public
 * pictures folder, finds or inserts its media store row, and offers a "set as" chooser, falling
 * back to the system picker or to writing the asset stream straight to the wallpaper. Sharing
 * sends a content URI built from the same relative asset path, and the wallpaper receiver reports
 * success only while wallpaperPending is set.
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

public class Gallery182059_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared static helper, consulted in isParentReachable with the "material" key.
     */
    private static AndromoActivity.ParentReachability appHelper = new AndromoActivity.ParentReachability();
    /**
     * Registered in onCreate and unregistered in onDestroy; it reads and clears wallpaperPending.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    int selectedPage = -1;
    private boolean restoreFromIntent = true;
    /**
     * Read once when the activity is constructed; it gates the context menu entry, the options
     * menu entry and the whole of setAsWallpaper.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsAllowed = true;
    /**
     * Set just before a direct WallpaperManager.setStream so that the next wallpaper-changed
     * broadcast shows a success toast; cleared on failure or once the toast is shown.
     */
    private boolean wallpaperPending = false;
    /**
     * Only a starting value: onCreate overwrites it from saved state or captionsAllowed, and
     * getItem copies it into every page created later.
     */
    private boolean captionsVisible = captionsAllowed;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        // The two unpinned detail styles are swapped for their pinned counterparts; any other
        // style id from the base class is returned unchanged.
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        else {
            return resId;
        }
    }
    @Override
    protected boolean getHandleCustomWindowColor() { return false; }
    @Override
    protected String getActivityTypeForAnalytics() { return "Photo"; }
    @Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Gallery182059_activity_title); }
    @Override
    protected boolean isDetailActivity() { return true; }
    @Override
    protected boolean isToolbarEnabled() { return true; }
    @Override
    protected boolean isParentReachable() { return appHelper.isParentReachable(this, "material"); }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery182059_activity_title);
        // On a restart the saved "CaptionState" wins, defaulting to true if the key is absent; on
        // a first launch the flag follows captionsAllowed.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAllowed;
        // Assigned before the adapter is attached, so fragments built by getItem receive the cache
        // instead of null.
        imageCache = BitmapCache.getInstance(this);
        // The receiver listens for the system wallpaper-changed broadcast for the whole life of
        // the activity, not just while it is visible.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current screen density, e.g. 32 px at a density of 2.0,
        // so the gap between pages looks the same on every screen.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(pagerAdapter);
        // The activity itself gets the scroll and selection callbacks, which keep captions in step
        // on pages coming into view.
        viewPager.setOnPageChangeListener(this);
        if (restoreFromIntent) {
            // Check for a selected page number in the intent
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            int selectedPage = -1;
            if (extras != null) {
               // -1 means no index was passed, in which case the pager stays on its default first
               // page.
               selectedPage =  extras.getInt("index_position",-1);
            }
            if (selectedPage != -1) {
                viewPager.setCurrentPage(selectedPage, false);
            }
        }
        LinearLayout adHolder = (LinearLayout) findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this same call into the same holder.
        AdLoader.loadAd(this, adHolder, tortalio.tutan.apps13.ads.AdPlacement.CONTENT);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored before calling super, matching the value onCreate already read from the
            // same bundle.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The key must match the one read in onCreate and onRestoreInstanceState, or the
            // caption state is lost across restarts.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adHolder = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adHolder, tortalio.tutan.apps13.ads.AdPlacement.CONTENT);
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The group id carries the action (1 wallpaper, 3 share) and every item id is 0, because
        // onContextItemSelected switches on getGroupId.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }
    /**
     * Gate before setting the wallpaper: with write storage permission already granted it sets the
     * current page at once; otherwise it asks for the permission, first through a rationale dialog
     * when the system says one should be shown, and onRequestPermissionsResult resumes the flow
     * under request code 2.
     */
    private void checkStoragePermission() {
        // The dialog listener below sends this field as its request code, so it has to equal the
        // case handled in onRequestPermissionsResult.
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Check if we should show an explanation
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (showRationale) {
                String permissionRationale = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener requestPermission = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; nothing is set until the user asks again.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery182059_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // NOOP for negative button case
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(permissionRationale)
                        .setPositiveButton(android.R.string.ok, requestPermission)
                        .setNegativeButton(android.R.string.cancel, requestPermission)
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
        else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both actions apply to the page currently on screen, not to the view that opened the
        // menu.
        int index = viewPager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    return true;
                // onCreateContextMenu adds no group 2 item; the case is consumed without action.
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareIntent(index);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Items for disabled features are removed from the inflated menu, so
            // onOptionsItemSelected never sees them.
            if (!captionsAllowed) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // Added in code with the same R.id.share id that onOptionsItemSelected handles, so it
            // behaves like an inflated item.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.set_as_wallpaper: {
                checkStoragePermission();
                return true;
            }
            case R.id.captions: {
                // The current page is updated with animation; the other pages only get the
                // new state if their fragment is still alive, and pages created later read
                // captionsVisible in getItem.
                captionsVisible = !captionsVisible;
                int currentItem = viewPager.getCurrentItem();
                updatePageAt(currentItem, captionsVisible, true);
                // Positions with no reference or a cleared one give a null fragment and are
                // skipped; those pages pick up the flag through updatePageAt or getItem when next
                // shown.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> reference = pagerAdapter.fragmentsByPosition.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment adjacentFragment = (PhotoViewerFragment) fragment;
                    if (i != currentItem && adjacentFragment != null) {
                        adjacentFragment.setCaptionsVisible(captionsVisible,false);
                    }
                }
                return true;
            }
            case R.id.share:
                Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * On API 9 and later, or when WallpaperHelper reports support, it hands a media store URI for
     * a copied file to an ATTACH_DATA chooser; on other versions it streams the asset straight
     * into WallpaperManager. Both direct paths set wallpaperPending for the receiver.
     */
    private void setAsWallpaper(int index) {
        if (!wallpaperEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isSetAsSupported()) {
            if (wallpaperEnabled) {
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    // The asset lives inside the app package, so it is first copied to a real file
                    // whose path can be matched in, or inserted into, the media store.
                    Uri imageFileUri = copyImageToPictures(index, wallpaperEnabled);
                    File imageFile = new File(imageFileUri.getPath());
                    String imagePath = imageFile.getAbsolutePath();
                    Uri requestUri = null;
                    // Looks for an existing row whose DATA column equals the copied file's
                    // absolute path; a hit with id 42 becomes the images URI with "/42" appended.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? " ,
                            new String[]{imagePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        requestUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));
                    } else if (imageFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imagePath);
                        requestUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (requestUri != null) {
                        Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setAsIntent.setDataAndType(requestUri, "image/*");
                        setAsIntent.putExtra("mimeType", "image/*");
                        // The read and write grants let whichever app the user picks open the
                        // content URI.
                        setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        setAsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        String dialogTitle = getString(R.string.set_as_chooser_title);
                        Intent chooserIntent = Intent.createChooser(setAsIntent, dialogTitle);
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // No wallpaper activity available
                            if (WallpaperHelper.isWallpaperPickerAvailable()) {
                                WallpaperHelper.openWallpaperPicker(this);
                            } else {
                                try {
                                    if (photoPath != "") {
                                        try {
                                            // Set before setStream so that the wallpaper-changed
                                            // broadcast that follows is reported as a success by
                                            // the receiver.
                                            wallpaperPending = true;
                                            InputStream imageStream = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(imageStream);
                                            } finally {
                                                // Closed in finally whether setStream succeeds or
                                                // throws.
                                                imageStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e1) {
                                            // Cleared on failure so that a later, unrelated
                                            // wallpaper change does not show the success toast.
                                            wallpaperPending = false;
                                            Toast.makeText(this,R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException f) {
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Path without a chooser: the asset stream is given straight to WallpaperManager, with
            // the same pending flag and failure toast as the fallback above.
            String photoPath = getPhotoPath(index);
            if (photoPath != "") {
                try {
                    wallpaperPending = true;
                    InputStream imageStream = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(imageStream);
                    } finally {
                        imageStream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e1) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    private Uri copyImageToPictures(int position, boolean forWallpaper) {

        String photoPath = getPhotoPath(position);
        if (photoPath == "") {
            return null;
        }
        Uri imageUri = Uri.parse(photoPath);
        if (imageUri == null) {
            return null;
        }
        String filename = imageUri.getLastPathSegment();
        // The extension keeps its dot, e.g. ".jpg" from "sunset.jpg".
        String fileExtension = filename.substring(filename.lastIndexOf("."));
        if (forWallpaper) {
            if (filename == null || "".equals(filename)) {
                filename = "wallpaper";
                fileExtension = ".jpg";
            } else {
                fileExtension = filename.substring(filename.lastIndexOf("."));
                filename = "wallpaper";
            }
        }
        else {
            if (filename == null || "".equals(filename)) {
                filename = "image";
                fileExtension = ".jpg";
            }
        }
        File publicDirectory = null;
        // FROYO is API 8, where getExternalStoragePublicDirectory first exists; older platforms
        // build the same Pictures path by hand under the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // This is API level 8 or greater, so we use a FroYo SDK call
            publicDirectory =
                    new File(Environment
                            .getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES), File.separator + "Ford Focus ST RS Wallpapers");
        }
        else {
            // This is an older platform version, use the old fixed name
            publicDirectory =
                    new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Ford Focus ST RS Wallpapers");
        }
        if (!publicDirectory.exists()) {
            publicDirectory.mkdirs();
        }

        String absolutePath = publicDirectory.getAbsolutePath();
        if (absolutePath != null) {
            absolutePath = buildUniqueUri(absolutePath,filename,fileExtension);
        }
        Uri imageFileUri = null;
        File imageFile = null;
        if (absolutePath != null) {
            imageFileUri = Uri.parse(absolutePath);
            if (imageFileUri != null) {
                imageFile = new File(imageFileUri.getPath());
            }
        }
        if (imageFile != null) {
            try {
                // openFd only works for assets stored uncompressed in the package; a compressed
                // one throws an IOException, which lands in the catch below.
                AssetFileDescriptor imageAsset = getResources().getAssets().openFd(photoPath);
                copyAssetToFile(imageAsset, imageFile);
                // The scan broadcast lets the media store index the new file, so it can later be
                // found by its path.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        imageFileUri));
            } catch (IOException e) {
                e.printStackTrace();
                // The partly written file is removed and the user is told; the URI is returned in
                // either case.
                imageFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }

        }
        return imageFileUri;
    }
    /**
     * Maps a pager index to an asset path by adding the gallery folder prefix to that entry of the
     * file array; an index out of range or an empty entry gives "". For example, index 0 holding
     * "a.jpg" yields "Gallery182059/gallery_881260_182190_182059/a.jpg".
     */
    private String getPhotoPath(int index) {
        String photoPath = "";
        String[] files = getResources().getStringArray(R.array.Gallery182059_photo_files);
        if (index >= 0 && index < files.length) {
            String file = files[index];
            if (!"".equals(file)) {
                photoPath = "Gallery182059/gallery_881260_182190_182059/" + file;
            }
        }
        return photoPath;
    }
    /**
     * Wraps an ACTION_SEND of type image/jpeg in a chooser, with EXTRA_STREAM set to a content URI
     * whose path is the asset path. It returns null when sharing is off or the index has no photo,
     * and both callers then skip startActivity.
     */
    private Intent createShareIntent(int index) {
        if (!shareEnabled) {
            return null;
        }
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String photoPath = getPhotoPath(index);
            boolean assetOk = true;
            if (photoPath != "") {
                Uri assetUri = Uri.parse(
                        "content://tortalio.tutan.apps13.provider.FileAssetProvider/" + photoPath);
                shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
            } else {
                // Did not find the item's id.  Something is amiss...
                assetOk = false;
            }
            if (assetOk) {
                // There are no request code for this intent.
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }
    private static String buildUniqueUri(String directory, String fileName, String fileExtension) {
        String prefix = "file://";
        String path = directory + File.separator;
        String target = fileName + fileExtension;
        File file = new File(path, target);
        int counter = 0;
        while (file.exists()) {
            counter++;
            target = fileName + counter + fileExtension;
            file = new File(path, target);
        }
        return prefix + path + target;
    }
    /**
     * Copies the asset through buffered streams in 8 KB chunks and closes both streams in finally;
     * any IOException is rethrown so that the caller can delete the destination and show a toast.
     */
    private static void copyAssetToFile(AssetFileDescriptor src,File dest)
            throws IOException {

        InputStream input = null;
        OutputStream output = null;

        try {
            byte[] buf = new byte[8192];
            input = new BufferedInputStream(src.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(dest));

            int len = 0;

            // read returns -1 at the end of the stream, and only len bytes are written because the
            // last chunk may fill only part of the buffer.
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0 , len);

            }
        } catch (IOException e) {
            e.printStackTrace() ;
            throw e;
        }
        finally {
            try {

                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    // Closing the buffered output flushes its remaining bytes, so a write error
                    // can also surface here and is rethrown.
                    output.close();
                }

            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    /**
     * Pushes the caption state into the page at index, asking the adapter for it through
     * instantiateItem, which gives back the existing fragment or builds one and also refreshes the
     * weak reference map. Indices out of range, such as position + 1 on the last page, are
     * ignored.
     */
    private void updatePageAt(int index, boolean captionsVisible, boolean animate) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment pageFragment =
                    (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
            if (pageFragment != null) {
                pageFragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While swiping, both the page being left and the one coming in are synced, so the
        // incoming page shows the right caption state before it settles.
        updatePageAt(position, captionsVisible, false);
        updatePageAt(position+1, captionsVisible, false);
    }
    @Override
    public final void onPageSelected(int position) {
        viewPager.pendingPage = null;
        updatePageAt(position, captionsVisible, false);
    }
    @Override
    public final void onPageScrollStateChanged(int state) {
        // NOOP
    }
    private BitmapCache imageCache = null;
    private int permissionRequestCode;
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the storage request from checkStoragePermission; when granted, the
            // wallpaper flow resumes for whatever page is current now, and a denial or a cancelled
            // request does nothing.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Builds a PhotoViewerFragment for each photo from the file, title and caption arrays, and
     * records the fragment at each position as a weak reference, so the activity can reach live
     * pages without keeping destroyed ones alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by pager position; a cleared reference returns null from get, and callers treat
         * that as no live page.
         */
        Map<Integer, WeakReference<Fragment>> fragmentsByPosition =
                new HashMap<Integer, WeakReference<Fragment>>();
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the entry stops the caption loop from reaching a destroyed fragment before
            // the garbage collector does.
            WeakReference<Fragment> reference = fragmentsByPosition.get(position);
            if (reference != null) {
                reference.clear();
            }
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            PhotoViewerFragment newFragment = (PhotoViewerFragment) item;
            if (newFragment != null) {
                // Replaces any older reference at this position, since the adapter can hand back a
                // recreated fragment for a page it destroyed earlier.
                WeakReference<Fragment> oldFragment = fragmentsByPosition.get(position);
                if (oldFragment != null) {
                    oldFragment.clear();
                }
                fragmentsByPosition.put(position,new WeakReference<Fragment>(newFragment));
            }
            return item;
        }
        /**
         * The title and caption arrays are read at the same index as the file array, which sets
         * getCount, so each must be at least as long. New pages take the current captionsVisible
         * and the shared cache.
         */
        @Override
        public Fragment getItem(int index) {
            Resources resources = getResources();
            if (resources != null) {
                String [] files = resources.getStringArray(R.array.Gallery182059_photo_files);
                String [] titles = resources.getStringArray(R.array.Gallery182059_photo_titles);
                String [] captions = resources.getStringArray(R.array.Gallery182059_photo_captions);
                if (files != null && titles != null && captions != null) {
                    return PhotoViewerFragment.newInstance(
                            "Gallery182059/gallery_881260_182190_182059/" + files[index],
                            titles[index], captions[index], captionsVisible, imageCache);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
        @Override
        public int getCount() {
            return getResources().getStringArray(R.array.Gallery182059_photo_files).length;
        }
    }
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        private WallpaperChangedReceiver() { }
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts that follow a direct setStream from this activity show the toast;
            // changes made through the chooser or by other apps find the flag false.
            if (wallpaperPending) {
                Toast.makeText(context,R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
