/*
 * Shows the photos packaged as app assets in a swipeable pager with one fragment per photo, and
 * offers caption toggling, sharing and setting a photo as the wallpaper from the options and
 * context menus. A string array resource of file names defines the pages, and each name is joined
 * to a fixed asset folder prefix both in getPhotoPath and in the adapter's getItem. A single
 * captionState flag is pushed to pages as they scroll or are selected, flipped by the captions
 * menu item, and saved and restored across activity recreation. A wallpaper request first checks
 * the storage write permission; setWallpaper then copies the asset into the public Pictures
 * folder, finds or inserts its media-store row and offers it through an attach-data chooser, with
 * a wallpaper picker or a direct stream write as fallbacks. A broadcast receiver registered in
 * onCreate and unregistered in onDestroy reports success when the system announces a wallpaper
 * change while a direct write is pending.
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
import android.support.v7.app.AlertDialog;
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
 * Acts as its own page-change listener, set in onCreate, so that it can keep caption visibility in
 * step with the pages as the user swipes.
 */
public class Gallery182057_Content
extends AndromoActivity
implements ViewPager.OnPageChangeListener {
    /**
     * Found in the layout during onCreate; its current item is the page that every menu action
     * works on.
     */
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int selectedIndex = -1;
    /**
     * When true, onCreate opens the pager at the page given by the launching intent's
     * "index_position" extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Set to 2 before a permission request so that the rationale dialog asks with the same code
     * that onRequestPermissionsResult checks for.
     */
    private int permissionRequestCode;
    /**
     * Gates the wallpaper menu entries, the context menu group and setWallpaper itself.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * True only between the start of a direct WallpaperManager stream write and either its failure
     * or the next wallpaper-changed broadcast, so the receiver reports only changes this activity
     * made.
     */
    private boolean wallpaperPending = false;
    /**
     * The caption visibility applied to every page; onCreate and onRestoreInstanceState overwrite
     * this initial value, and the captions menu item flips it.
     */
    private boolean captionState = this.captionsEnabled;
    /**
     * Obtained in onCreate and handed to each page fragment that getItem creates.
     */
    private BitmapCache imageCache = null;
    /**
     * Static, so every instance of this activity shares one helper for the parent reachability
     * check.
     */
    private static ParentReachability helper = new ParentReachability();

    private Uri copyPhotoToPictures(int position, boolean forWallpaper) {
        String assetPath = this.getPhotoPath(position);
        File file = null;
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension runs from the last dot, so "photo.jpg" gives ".jpg".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (forWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                File directory;
                // From FROYO on, the platform's public Pictures directory is used; earlier
                // versions build the same path by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Ford Focus ST RS Wallpapers");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Ford Focus ST RS Wallpapers");
                }
                // Missing parent folders are created too, so the uniqueness check below runs
                // against a real directory.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String path = directory.getAbsolutePath();
                if (path != null) {
                    path = Gallery182057_Content.buildUniqueFileUri(path, fileName, extension);
                }
                Uri fileUri;
                if (path != null) {
                    fileUri = Uri.parse(path);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }
                if (file != null) {
                    try {
                        // The asset is opened as a file descriptor and then streamed into the
                        // target file.
                        Gallery182057_Content.copyAssetToFile(this.getResources().getAssets().openFd(assetPath), file);
                        // The scan request lets the system index the new file; setWallpaper still
                        // inserts a MediaStore row itself when its query finds none.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                        return fileUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return fileUri;
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    // Appends a counter to the base name until no file with that name exists.
    private static String buildUniqueFileUri(String directory, String baseName, String extension) {
        // For base name "wallpaper" and extension ".jpg", the loop tries wallpaper.jpg, then
        // wallpaper1.jpg, wallpaper2.jpg and so on, stopping at the first name that is free.
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int counter = 0;
        while (file.exists()) {
            ++counter;
            fileName = baseName + counter + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Starts the permission flow for a wallpaper. If the permission is already granted it acts at
     * once. Otherwise it either shows a rationale dialog whose OK button requests the permission,
     * or requests it directly, and onRequestPermissionsResult then sets the wallpaper for the
     * current page once code 2 comes back granted.
     */
    private void requestSetWallpaper() {
        this.permissionRequestCode = 2;
        // When storage access is already granted, the current page is set as the wallpaper
        // immediately.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // only the positive button asks for the permission
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery182057_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery182057_Content.this.permissionRequestCode);
                    }
                };
                // Both buttons share one listener; Cancel just dismisses the dialog without asking
                // for the permission.
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        this.setWallpaper(this.pager.getCurrentItem());
    }

    /**
     * Asks the adapter for the fragment at a page and sets its caption visibility. The adapter's
     * instantiateItem also records that fragment in its weak-reference map. Positions outside
     * 0..count-1 are ignored, which covers position+1 when the last page scrolls.
     */
    private void applyCaptionState(int position, boolean visible, boolean animate) {
        if (position < 0 || position >= this.pagerAdapter.getCount()) {
            return;
        }
        PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
        if (photoViewerFragment != null) {
            photoViewerFragment.setCaptionsVisible(visible, animate);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // During a swipe, the page being left and the page coming in both get the current state
        // without animation, so neither shows stale captions. For example, a swipe from page 3
        // toward page 4 refreshes pages 3 and 4.
        this.applyCaptionState(position, this.captionState, false);
        this.applyCaptionState(position + 1, this.captionState, false);
    }

    /**
     * Copies the descriptor's stream into the file in 8 KB chunks. IOExceptions are logged and
     * rethrown so the caller can delete the partial file. The finally block closes the input first
     * and then the buffered output, whose close flushes any remaining bytes.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent whose stream Uri is the app's asset provider authority followed
     * by the asset path, and wraps it in a chooser. It returns null when sharing is disabled or
     * the page has no asset path.
     */
    private Intent createShareIntent(int position) {
        if (this.shareEnabled) {
            Intent intent;
            if (this.shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String photoPath = this.getPhotoPath(position);
                if (photoPath != "") {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://tortalio.tutan.apps13.provider.FileAssetProvider/" + photoPath));
                } else {
                    intent = null;
                }
            } else {
                intent = null;
            }
            if (intent != null) {
                return Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a page index to its path inside the assets, for example entry "a.jpg" becomes
     * "Gallery182057/gallery_881260_182190_182057/a.jpg". An index out of range or a blank entry
     * yields "", which the callers test for.
     */
    private String getPhotoPath(int position) {
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery182057_photo_files);
        if (position < 0 || position >= photoFiles.length || "".equals(photoFiles[position])) {
            return "";
        }
        return "Gallery182057/gallery_881260_182190_182057/" + photoFiles[position];
    }

    @Override
    public final void onPageSelected(int position) {
        this.pager.pendingPage = null;
        this.applyCaptionState(position, this.captionState, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery182057_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return helper.isParentReachable(this, "material");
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
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = this.pager.getCurrentItem();
        if (currentItem != -1) {
            switch (menuItem.getGroupId()) {
                case 1: {
                    if (this.wallpaperEnabled) {
                        this.requestSetWallpaper();
                    }
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    if (this.shareEnabled) {
                        Intent intent = this.createShareIntent(currentItem);
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(menuItem);
                }
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Gallery182057_activity_title);
        if (bundle != null) {
            // A restored bundle without the key defaults to captions shown.
            this.captionState = bundle.getBoolean("CaptionState", true);
        } else {
            this.captionState = this.captionsEnabled;
        }
        this.imageCache = BitmapCache.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregister call in onDestroy; without that call the receiver would
        // outlive the activity.
        this.registerReceiver(this.wallpaperReceiver, intentFilter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = (PhotoViewPager)this.findViewById(R.id.pager);
        // The gap is 16 dp converted to pixels. For example, 32 px at density 2.0.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        if (this.useIntentIndex) {
            Bundle extras = this.getIntent().getExtras();
            int position = -1;
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }
            if (position != -1) {
                // Jumps straight to the requested page without smooth scrolling. A missing extra
                // or -1 leaves the pager on the first page.
                this.pager.setCurrentPage(position, false);
            }
        }
        // Loads an ad into the content ad container; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items for disabled features are removed from the inflated menu, while the share item is
        // added in code.
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (menuItem != null) {
                // SHOW_AS_ACTION_ALWAYS keeps share on the toolbar.
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId != R.id.captions) {
            switch (itemId) {
                case R.id.set_as_wallpaper: {
                    this.requestSetWallpaper();
                    return true;
                }
                case R.id.share: {
                    // Shares the page that is showing now; a null intent means there is nothing to
                    // share, and the item still counts as handled.
                    Intent shareIntent = this.createShareIntent(this.pager.getCurrentItem());
                    if (shareIntent != null) {
                        this.startActivity(shareIntent);
                    }
                    return true;
                }
                default: {
                    return super.onOptionsItemSelected(menuItem);
                }
            }
        }
        this.captionState = !this.captionState;
        int currentItem = this.pager.getCurrentItem();
        this.applyCaptionState(currentItem, this.captionState, true);
        for (int index = 0; index < this.pagerAdapter.getCount(); index++) {
            Fragment fragment = null;
            WeakReference<Fragment> reference = this.pagerAdapter.fragments.get(index);
            if (reference != null) {
                fragment = reference.get();
            }
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)fragment;
            if (index != currentItem && photoViewerFragment != null) {
                photoViewerFragment.setCaptionsVisible(this.captionState, false);
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.setWallpaper(this.pager.getCurrentItem());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // Reads the same key that onSaveInstanceState writes, defaulting to captions shown, before
        // the superclass restores the views.
        if (bundle != null) {
            this.captionState = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Stores the key that onCreate and onRestoreInstanceState read back.
            bundle.putBoolean("CaptionState", this.captionState);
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
        this.setContentView(R.layout.photo_main);
    }

    /**
     * Sets a page as the wallpaper. On devices older than GINGERBREAD without "set as" support it
     * writes the asset stream straight to WallpaperManager. Otherwise it copies the asset to a
     * file, gets a MediaStore Uri for it and starts an attach-data chooser. If no app can take
     * that intent, it opens the wallpaper picker when one is available, and failing that writes
     * the stream directly.
     */
    private void setWallpaper(int position) {
        if (this.wallpaperEnabled) {
            // older devices set the wallpaper straight from the asset
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isSetAsSupported()) {
                String photoPath = this.getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Raised before the write so that the wallpaper-changed broadcast shows
                        // the success toast; a failed write lowers it again and shows an error
                        // toast.
                        this.wallpaperPending = true;
                        InputStream inputStream = this.getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        this.getActivityTitleForAnalytics();
                        return;
                    }
                    catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            }
            if (this.wallpaperEnabled) {
                String photoPath = this.getPhotoPath(position);
                if (photoPath != "") {
                    // wallpaperEnabled is true at this point, so the copy is named "wallpaper",
                    // plus a counter if that name is taken.
                    Uri fileUri = this.copyPhotoToPictures(position, this.wallpaperEnabled);
                    File file = new File(fileUri.getPath());
                    String absolutePath = file.getAbsolutePath();
                    // Looks up an existing MediaStore row by matching the file's absolute path in
                    // the DATA column, so an indexed file reuses its row.
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
                    Uri mediaUri;
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        // The row id is appended to the images content Uri, so id 42 gives that
                        // Uri with "/42" on the end.
                        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        // With no matching row but with the file on disk, a new row holding just
                        // the path is inserted, and its Uri is used. If neither holds, mediaUri
                        // stays null and nothing is launched.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absolutePath);
                        mediaUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        mediaUri = null;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (mediaUri != null) {
                        // ACTION_ATTACH_DATA with an image type lets the user pick an app that can
                        // use the image, such as one that sets the wallpaper.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(mediaUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The receiving app gets read and write permission on the URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();
                        try {
                            this.startActivity(chooser);
                            return;
                        }
                        catch (ActivityNotFoundException activityNotFoundException) {
                            if (WallpaperHelper.isWallpaperPickerAvailable()) {
                                WallpaperHelper.openWallpaperPicker(this);
                                return;
                            }
                            try {
                                if (photoPath != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        InputStream inputStream = this.getResources().getAssets().open(photoPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }
                                        this.getActivityTitleForAnalytics();
                                        return;
                                    }
                                    catch (IOException e) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                                return;
                            }
                            catch (NullPointerException nullPointerException) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED. It shows the success toast only while a direct write
     * is pending, then clears the flag so later changes made by other apps stay silent.
     */
    private final class WallpaperReceiver
    extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery182057_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery182057_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Creates one PhotoViewerFragment per asset and tracks the live ones by position through weak
     * references, so the captions toggle can reach pages other than the current one.
     */
    public final class PhotoPagerAdapter
    extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. Entries are cleared rather than removed when pages go away, so a
         * key can map to an empty reference.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
            super.destroyItem(viewGroup, position, object);
            WeakReference<Fragment> reference = this.fragments.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        @Override
        public final int getCount() {
            return Gallery182057_Content.this.getResources().getStringArray(R.array.Gallery182057_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery182057_Content.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery182057_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery182057_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery182057_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    return PhotoViewerFragment.newInstance("Gallery182057/gallery_881260_182190_182057/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery182057_Content.this.captionState, Gallery182057_Content.this.imageCache);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            Object item = super.instantiateItem(viewGroup, position);
            if (item != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)item;
                WeakReference<Fragment> reference = this.fragments.get(position);
                if (reference != null) {
                    reference.clear();
                }
                this.fragments.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return item;
        }
    }

}
