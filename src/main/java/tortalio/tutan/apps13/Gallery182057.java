/*
 * Shows a grid of bundled photo thumbnails and opens a detail screen for the tapped photo. A long
 * press opens a context menu that can set the photo as wallpaper or share it. The menu item id
 * carries the adapter position, which is turned into an asset path by getAssetPath. Setting a
 * wallpaper first checks the external storage write permission; the position waits in
 * pendingItemId until the permission result arrives. setAsWallpaper then either streams the asset
 * straight to the system wallpaper, or copies it to the public Pictures folder, registers it with
 * MediaStore and offers an "attach data" chooser. wallpaperPending links a direct set to the
 * wallpaper-changed receiver, which shows a success toast.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery182057 extends AndromoActivity implements PhotoClickListener {

    // change wallpaperEnabled flag to false to disable Set-as-wallpaper functionality
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private static boolean shareEnabled = true;
    /**
     * Shared by every instance of this screen; isParentReachable hands it this activity.
     */
    private static AndromoActivity.ParentReachability activityHelper = new AndromoActivity.ParentReachability();

    /**
     * Request code that the rationale dialog passes to requestPermissions; set to 2 before the
     * permission check so it matches the case handled in onRequestPermissionsResult.
     */
    int pendingRequestCode;
    /**
     * Adapter position of the photo waiting for the storage permission; read back in
     * onRequestPermissionsResult.
     */
    private int pendingItemId;
    PhotoAdapter photoAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Computed once in onCreate while it still holds the -1 sentinel.
     */
    int themeIndex = -1;
    private int lastIndex = -1;
    /**
     * Set only by the direct WallpaperManager paths and cleared on failure or by the receiver, so
     * the success toast is shown once per direct attempt and not for the chooser path.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; those two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Side length in pixels of each square thumbnail; onCreate computes it and the adapter and
     * holders reuse it.
     */
    private int itemSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects the grid layout with spacing decoration; 0 or any other value gives a plain
     * vertical list.
     */
    private int layoutType = 1;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery182057_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isParentReachable() {
        // The reachability check is delegated to the shared helper, with "material" passed through
        // unchanged.
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        // Photo Index
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any other setup so the later unregister in onDestroy always has a
        // matching registration.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (themeIndex == -1) {
            themeIndex = ColumnCalculator.calculate(this);
        }

        setToolbarTitle(R.string.Gallery182057_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            // The thumbnail size comes from the raw display size, not from the RecyclerView's
            // measured width, which is not yet known in onCreate.
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();

            // Three items fit across the shorter screen side
            itemSize = Math.min(screenWidth / 3, screenHeight / 3);

            // Rounds the column count up so the columns cover the full width. For 1920x1080:
            // itemSize = min(640, 360) = 360, 1920/360 = 5, which is less than 5.33, so spanCount
            // becomes 6.
            spanCount = screenWidth / itemSize;
            if (spanCount < (double)screenWidth / itemSize) {
                spanCount++;
            }
            // Shrinks the items so spanCount columns fill the width exactly. In the 1920-wide
            // example itemSize becomes 1920/6 = 320; for 1080x1920 it stays 1080/3 = 360.
            itemSize = screenWidth / spanCount;

            // The grid size does not depend on adapter content, so the RecyclerView can skip
            // relayout when items change.
            recyclerView.setHasFixedSize(true);

            switch(layoutType) {
                // LinearLayoutManager
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                // GridLayoutManager
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            // The activity passes itself as the click listener, so a tap on a thumbnail ends in
            // openPhotoDetail.
            photoAdapter = new PhotoAdapter(this, itemSize, this);
            if (layoutType == 1) {
                // Spacing between grid icons
                RecyclerView.ItemDecoration itemDecoration;
                itemDecoration = new GridSpacingDecoration(this, 4.0f);
                recyclerView.addItemDecoration(itemDecoration);
            }
            recyclerView.setAdapter(photoAdapter);

        }

        // Loaded after the layout is in place, because it looks up the ad container view;
        // onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    /**
     * Copies file to the public Pictures directory and asks the media scanner to index it.
     *
     * @param assetIndex Index of the asset within the assets array
     */
    private Uri copyToGallery(int assetIndex, boolean isWallpaper) {

        // The steps run in order: resolve the asset path, derive a target name, make sure the
        // folder exists, pick a free file name, copy the bytes, then ask the media scanner to
        // index the new file.
        String assetFileName = getAssetPath(assetIndex);
        if (assetFileName == "") {
            return null;
        }
        Uri sourceUri = Uri.parse(assetFileName);
        if (sourceUri == null) {
            return null;
        }
        String fileName = sourceUri.getLastPathSegment();
        // The extension includes the leading dot, for example ".png" for "photo.png"; nextFreePath
        // appends it directly after the base name.
        String fileExtension = fileName.substring(fileName.lastIndexOf("."));

        // Wallpaper copies are saved as "wallpaper"; other photos keep their original file name.
        if (isWallpaper) {
            if (fileName != null && !"".equals(fileName)) {
                fileExtension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            } else {
                fileName = "wallpaper";
                fileExtension = ".jpg";
            }
        } else if (fileName == null || "".equals(fileName)) {
            fileName = "image"; // We need to set a filename no matter what
            fileExtension = ".jpg";
        }

        // Create the contentUri
        Uri contentUri = null;
        // Create the photo-save directory if it doesn't exist
        File destDirectory;
        // From FROYO on, the public Pictures directory comes from the platform; older releases
        // build the same location by hand under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            destDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Ford Focus ST RS Wallpapers");
        } else {
            destDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Ford Focus ST RS Wallpapers");
        }
        // Creates any missing parent folders too; the result is not checked, and a failed creation
        // surfaces later as an IOException from the copy.
        if (!destDirectory.exists()) {
            destDirectory.mkdirs();
        }

        String nextFreePath = destDirectory.getAbsolutePath();
        if (nextFreePath != null) {
            nextFreePath = nextFreePath(nextFreePath, fileName, fileExtension);
        }
        if (nextFreePath != null) {
            contentUri = Uri.parse(nextFreePath);
        }

        File destinationFile = null;
        if (contentUri != null) {
            destinationFile = new File(contentUri.getPath());
        }
        if (destinationFile != null) {
            try {
                AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetFileName);
                copyAsset(assetFd, destinationFile);
                // Asks the media scanner to index the new file so gallery apps can find it; this
                // broadcast is sent only after a successful copy.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
            } catch (IOException e) {
                e.printStackTrace();
                destinationFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        // The URI is returned even when the copy threw, after the partial file is deleted, so
        // callers must check that the file exists.
        return contentUri;
    }

    private static String nextFreePath(String folderName, String fileName, String fileExtension) {
        String path = fileName + fileExtension;
        File f = new File(folderName, path);
        int duplicateNumber = 0;
        while (f.exists()) {
            duplicateNumber++;
            path = fileName + duplicateNumber + fileExtension;
            f = new File(folderName, path);
        }
        return "file://" + folderName + File.separator + path;
    }

    /**
     * Streams the asset through an 8 KB buffer until read returns -1. Errors are printed and
     * rethrown, so the caller decides cleanup.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File destFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;

        try {
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(assetFileDescriptor.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destFile));

            int numBytes;
            while ((numBytes = is.read(buffer)) != -1) {
                os.write(buffer, 0, numBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the output stream flushes its buffered tail to disk, so an error here can
            // still mean an incomplete file and is rethrown.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to an asset path using the full-size photo list, a different string
     * array from the thumbnail list in PhotoAdapter. An empty entry yields an empty string, which
     * callers treat as "no photo".
     */
    private String getAssetPath(int assetIndex) {
        String[] fileList = getResources().getStringArray(R.array.Gallery182057_photo_files);
        if (!"".equals(fileList[assetIndex])) {
            return "Gallery182057/gallery_881260_182190_182057/" + fileList[assetIndex];
        }
        return "";
    }

    /**
     * Takes one of three branches: do nothing when the wallpaper feature is off; on releases
     * before GINGERBREAD without "set as" support, stream the asset to WallpaperManager; otherwise
     * copy it to the gallery and let the user pick an app through a chooser.
     */
    private void setAsWallpaper(int assetIndex) {
        if (!wallpaperEnabled) {
            // If Wallpaper is not enabled, nothing happens here
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isSetAsSupported()) {
            // Older devices: set the wallpaper directly from the asset
            String assetFileName = getAssetPath(assetIndex);
            if (assetFileName != "") {
                try {
                    // Set before the stream is opened, so the wallpaper-changed broadcast that
                    // setStream triggers finds it true and shows the success toast.
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(assetFileName);
                    try {
                        WallpaperManager.getInstance(this).setStream(is);
                    } finally {
                        // The inner finally closes the asset stream even when setStream throws;
                        // the IOException still reaches the outer catch.
                        is.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    // failed to set wallpaper
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else if (wallpaperEnabled) {
            // Copy the photo to the pictures directory and let the user pick a wallpaper app
            String assetFileName = getAssetPath(assetIndex);
            if (assetFileName != "") {
                // For wallpaper the copy is named "wallpaper" plus the source extension, for
                // example wallpaper.png, then wallpaper1.png on the next call.
                Uri newGalleryFileURI = copyToGallery(assetIndex, wallpaperEnabled);
                File f = new File(newGalleryFileURI.getPath());
                String pictureFilePath = f.getAbsolutePath();
                Uri pictureUri;

                // If required, add the copied image to MediaStore
                Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[]{ pictureFilePath }, null);
                if (c != null && c.moveToFirst()) {
                    int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                    pictureUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (f.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, pictureFilePath);
                    pictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    pictureUri = null;
                }
                if (c != null) {
                    c.close();
                }

                if (pictureUri != null) {
                    // Launch picture selector
                    Intent wallpaperChooserIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    // The chooser receives a MediaStore content URI instead of a file URI, along
                    // with read and write grants, so the receiving app can open it.
                    wallpaperChooserIntent.setDataAndType(pictureUri, "image/*");
                    wallpaperChooserIntent.putExtra("mimeType", "image/*");
                    wallpaperChooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(wallpaperChooserIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the picked app run in its own task, apart from this activity's
                    // stack.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        // A successful start does not set wallpaperPending, so the receiver shows
                        // no toast for wallpapers set by another app.
                        this.startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        // No app handles the chooser: fall back to setting the wallpaper directly
                        if (WallpaperHelper.isWallpaperPickerAvailable()) {
                            // When no app answers the chooser, the system wallpaper picker is the
                            // first fallback; the direct stream below is used only if that picker
                            // is missing too.
                            WallpaperHelper.openWallpaperPicker(this);
                        } else {
                            try {
                                if (assetFileName != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream is = getResources().getAssets().open(assetFileName);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(is);
                                        } finally {
                                            is.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        // failed to set wallpaper
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                                // do nothing
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver in onCreate; the receiver holds a reference to this
        // activity, so it must be released here.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the onCreate ad request once the base activity signals that a delayed load is
        // due.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 2 is the request code used in onContextItemSelected for the storage permission. On
            // grant the wallpaper flow resumes with the saved pendingItemId; on denial nothing
            // happens.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setAsWallpaper(pendingItemId);
                } else {
                    // permission denied
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /* Handle photo grid item presses */
    @Override
    public final void openPhotoDetail(int photoIndex) {
        Class<?> klass;
        try {
            // The detail activity is resolved by name at run time; if it cannot be found, the tap
            // is silently ignored.
            klass = Class.forName("tortalio.tutan.apps13.Gallery182057_Content");
            Intent photoIntent = new Intent(this, klass);

            // CLEAR_TOP reuses an existing detail activity already in the stack instead of
            // stacking a second one; "index_position" tells it which photo to show.
            photoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            photoIntent.putExtra("index_position", photoIndex);

            ActivityLauncher.launch(this, photoIntent);
        } catch (ClassNotFoundException e) {
            // DO NOTHING
        }
    }

    // This method is called once the menu is selected
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handle item selection
        int itemPos = item.getItemId();
        // The item id holds the adapter position set in onCreateContextMenu, and -1 means the
        // holder was not bound to a position, so such items go to the base class.
        if (itemPos != -1) {
            // Group 1 is "set as wallpaper" and group 3 is "share", matching the groups used in
            // ThumbnailHolder.onCreateContextMenu; group 2 is accepted but does nothing.
            switch (item.getGroupId()) {
                case 1:
                    // Set as wallpaper
                    if (wallpaperEnabled) {
                        pendingRequestCode = 2;
                        pendingItemId = itemPos;
                        // When the permission is missing, the flow stops here and resumes in
                        // onRequestPermissionsResult; only an already granted permission calls
                        // setAsWallpaper at once.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                // One listener serves both dialog buttons; only the positive
                                // button goes on to the system permission request, while cancel
                                // closes the dialog.
                                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery182057.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingRequestCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };

                                android.support.v7.app.AlertDialog.Builder okDialog =
                                    new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, okListener)
                                        .setNegativeButton(android.R.string.cancel, okListener);
                                okDialog.create().show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                            break;
                        } else {
                            setAsWallpaper(itemPos);
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    // Share
                    if (shareEnabled) {
                        Intent shareIntent;
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");
                        // Sharing uses the same asset path as the wallpaper flow, exposed through
                        // a content URI under the app's file asset provider authority instead of a
                        // copied file.
                        String assetPath = getAssetPath(itemPos);
                        if (assetPath != "") {
                            sendIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://tortalio.tutan.apps13.provider.FileAssetProvider/" + assetPath));
                            shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Every handled group, including the no-op group 2 and a pending permission request,
            // reports the event as consumed.
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

//------------------------------------------------------------------------------
//
//  CLASS  : WallpaperChangeReceiver
//
//-------------------------------------------------------------------------------

  private final class WallpaperChangeReceiver extends BroadcastReceiver {

    /**
     * Fires on every system wallpaper change, including ones made by other apps, but shows the
     * toast only while a direct set from this screen is pending; clearing the flag first limits it
     * to one toast per attempt.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (Gallery182057.this.wallpaperPending) {
            Gallery182057.this.wallpaperPending = false;
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        }
    }
  }
//------------------------------------------------------------------------------
//
//  CLASS  : PhotoAdapter
//
//-------------------------------------------------------------------------------

    public static final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * Inflater is built from the construction context; onCreateViewHolder inflates from the
         * parent's context instead.
         */
        private final LayoutInflater inflater;
        String[] fileNames;
        Resources resources;
        private BitmapCache imageLoader = null;
        /**
         * Thumbnail file list, separate from the full-size list that getAssetPath reads, so the
         * two arrays must stay in the same order for positions to match.
         */
        int fileArrayId = R.array.Gallery182057_photo_index_files;
        private int itemSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(final Context context, int size, PhotoClickListener photoClickListener) {
            inflater = LayoutInflater.from(context);
            this.imageLoader = BitmapCache.getInstance(context);
            this.resources = context.getResources();
            this.fileNames = resources.getStringArray(fileArrayId);
            itemSize = size;
            clickListener = photoClickListener;
        }

        @Override
        public final int getItemCount() {
            // The item count comes from the thumbnail array fixed at construction; later resource
            // changes are not picked up.
            return fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            // Both asset lists are keyed by position, so the thumbnail at position n belongs to
            // the nth full-size photo used for wallpaper and share.
            ThumbnailHolder holder = (ThumbnailHolder) viewHolder;
            if (holder != null && holder.thumbnail != null) {
                String assetPath = "Gallery182057/gallery_881260_182190_182057/" + fileNames[position];
                ImageLoadCallback imageLoadRequest = new ImageLoadCallback(holder.thumbnail, assetPath);
                // The view is tagged with the requested path before the cache is asked; that tag
                // is cleared right away when the cache returns a drawable at once.
                holder.thumbnail.setTag(assetPath);
                final BitmapDrawable existingDrawable = this.imageLoader.loadDrawable(assetPath, imageLoadRequest);

                // A non-null drawable means the bitmap was already cached and is shown now;
                // otherwise the view keeps its tag while the callback built above handles the
                // result.
                if (existingDrawable != null) {
                    holder.thumbnail.setImageDrawable(existingDrawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Each new holder receives the square size from onCreate and the activity's click
         * listener, so all cells match the grid width.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // Create a new view.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Return a new holder instance
            ThumbnailHolder entryHolder = new ThumbnailHolder(v, itemSize, clickListener);
            return entryHolder;
        }

        // Provide a reference to the views for each data item
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            /**
             * Null when the inflated layout has no thumbnail view; binding and sizing then skip
             * it.
             */
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailHolder(View v, int size, PhotoClickListener photoClickListener) {
                super(v);

                clickListener = photoClickListener;
                v.setOnClickListener(this);

                // Long presses open a menu only when at least one of the two features is on, so an
                // empty menu never appears.
                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces each thumbnail into an itemSize by itemSize square; the LinearLayout
                    // params assume the inflated entry's parent is a LinearLayout.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(final View view) {
                if (clickListener != null) {
                    // The position is read at click time, not at binding, so it stays correct
                    // after items move; it can be -1 if the holder has been detached.
                    int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // The adapter position is stored as the menu item id, and the group id selects
                    // the action that onContextItemSelected dispatches on.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

    }
}
