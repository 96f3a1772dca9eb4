/*
 * Shows a grid of thumbnails from a bundled asset folder and lets the user open one, set one as
 * wallpaper or share one. onCreate sizes square cells from the display and wires a RecyclerView to
 * PhotoGridAdapter, whose holders report taps to openPhotoDetail and build a long-press menu whose
 * group id names the action and whose item id is the grid position. onContextItemSelected
 * dispatches that menu. The wallpaper action first needs external-storage write permission, so the
 * position is parked in pendingItemId until onRequestPermissionsResult resumes setAsWallpaper. The
 * wallpaperPending flag is shared with a receiver registered in onCreate and removed in onDestroy,
 * which shows a success toast when the system reports a wallpaper change.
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

/*
    A screen to display multiple images in the form of a grid.
*/

public class Gallery182056 extends AndromoActivity implements PhotoClickListener {

    // Feature configuration
    private static boolean shareEnabled = true;
    /**
     * Read once from FeatureFlags when the class is initialized; together with shareEnabled it
     * decides whether thumbnails get a context menu at all, and it also gates setAsWallpaper and
     * the menu handler.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

    /**
     * Static, so one helper serves every instance; isParentReachable passes this activity to it.
     */
    private static AndromoActivity.ParentReachability navigationHelper = new AndromoActivity.ParentReachability();

    // Recycler view item adapter class
    public static final class PhotoGridAdapter extends
            RecyclerView.Adapter<PhotoGridAdapter.ThumbnailHolder> {

        // Set this to the content array containing the file names
        int photoIndexArrayId = R.array.Gallery182056_photo_index_files;
        private final LayoutInflater inflater;
        /**
         * When loadDrawable returns null, onBindViewHolder leaves the image unset and the tag in
         * place, having handed an ImageLoadCallback for that path to the cache.
         */
        private BitmapCache imageLoader = null;
        Resources resources;

        // Derived
        String[] photoNames;
        /**
         * Edge length in pixels of each square cell, computed by the activity in onCreate and
         * passed to every holder it creates.
         */
        private int itemSize;
        private PhotoClickListener clickListener;

        public PhotoGridAdapter(Context context, int itemSize, PhotoClickListener photoClickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = BitmapCache.getInstance(context);
            resources = context.getResources();
            // The array length fixes getItemCount; each entry is a file name relative to the
            // gallery asset folder, joined to that folder in onBindViewHolder.
            photoNames = resources.getStringArray(photoIndexArrayId);
            this.itemSize = itemSize;
            clickListener = photoClickListener;
        }

        /**
         * Holds one square thumbnail and forwards taps and long presses; it reads the activity's
         * static feature flags, so it needs no reference to the activity itself.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener  {

            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public ThumbnailHolder (View view, int itemSize, PhotoClickListener photoClickListener) {
                super(view);
                listener = photoClickListener;
                view.setOnClickListener(this);

                // The context menu listener is attached only when at least one action would
                // appear, so with both flags off a long press opens no empty menu.
                if (Gallery182056.wallpaperEnabled || Gallery182056.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square box of itemSize by itemSize, e.g. 360 x 360 px, so every row
                    // of the grid has the same height.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                }
            }

            @Override
            public void onClick(View v) {
                // Get clicked item
                if (listener != null) {
                    // The position is read at click time rather than cached at bind time, so it
                    // matches the row as it stands now; it can be RecyclerView.NO_POSITION (-1) if
                    // the row is no longer bound.
                    int itemIndex = this.getAdapterPosition();
                    listener.openPhotoDetail(itemIndex);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The group id carries the action (1 for wallpaper, 3 for share) and the item id
                // carries the position; onContextItemSelected decodes them the same way, so these
                // numbers must stay in step with its switch.
                int itemIndex = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(0x01, itemIndex, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(0x03, itemIndex, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public int getItemCount() {
            return photoNames.length;
        }

        @Override
        public void onBindViewHolder(ThumbnailHolder holder, int position) {

            if (holder != null && holder.thumbnail != null) {
                // Builds the thumbnail's asset path, e.g. entry a.jpg becomes
                // Gallery182056/gallery_881260_182190_182056/a.jpg; getPhotoPath uses the same
                // folder for full images.
                String path = "Gallery182056/gallery_881260_182190_182056/" + photoNames[position];
                ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, path);
                // The tag is set to the requested path before loading and cleared only when a
                // drawable came back at once, so a non-null tag marks a view still waiting for
                // that path.
                holder.thumbnail.setTag(path);
                BitmapDrawable thumbnail = imageLoader.loadDrawable (path, callback);
                if (thumbnail != null) {
                    holder.thumbnail.setImageDrawable(thumbnail);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public PhotoGridAdapter.ThumbnailHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            Context context = viewGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.index_grid_entry, viewGroup, false);
            // Every holder gets the same cell size and the activity as its click listener.
            ThumbnailHolder holder = new ThumbnailHolder(view, itemSize, clickListener);
            return holder;
        }
    }

    /**
     * -1 means not yet computed; onCreate fills it from ColumnCalculator only in that case.
     */
    int galleryMode = -1;
    PhotoGridAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    // Menu items
    int pendingRequestCode;
    private int selectedIndex = -1;
    /**
     * Set in onContextItemSelected before a permission request and read back in
     * onRequestPermissionsResult, because the permission callback carries only the request code,
     * not the position.
     */
    private int pendingItemId; // Item ID used as index to map to item in list

    /**
     * Opens the detail screen for a grid position, passed as the index_position extra. The target
     * class is looked up by name, so if it cannot be found the ClassNotFoundException is swallowed
     * and the tap does nothing. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
     * instance of that screen instead of stacking another.
     */
    public void openPhotoDetail(int index) {
        try {
            Class<?> contentActivityClass = Class.forName("tortalio.tutan.apps13.Gallery182056_Content");
            Intent intent = new Intent(this, contentActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.launch(this, intent);
        }
        catch (ClassNotFoundException ex) {
        }
    }

    /**
     * Has two routes: streaming the asset straight into WallpaperManager, or copying it to shared
     * storage, finding or creating its MediaStore row and offering it through an
     * ACTION_ATTACH_DATA chooser. The direct route sets wallpaperPending so the receiver can
     * confirm success; it is also the last fallback when no app handles the chooser and no picker
     * is available.
     */
    private void setAsWallpaper (int itemIndex) {

        if (!wallpaperEnabled) {
            return;
        }

        // Attempt to use the improved setAs API provided on Android 2.3 and onward if possible
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isSetAsSupported()) {
            String path = getPhotoPath(itemIndex);
            // An empty path means the array entry is blank, and nothing is done.
            if (!"".equals(path)) {
                try {
                    // Raised before the stream is handed over so the ACTION_WALLPAPER_CHANGED
                    // broadcast that follows finds it set; the catch lowers it again so a later
                    // unrelated change shows no toast.
                    wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(path);
                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    try {
                        manager.setStream(stream);
                    } finally {
                        // Closed in finally so the asset stream is released whether or not
                        // setStream throws.
                        stream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException exception) {
                    wallpaperPending = false;
                    Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
        else if (wallpaperEnabled) {
            String path = getPhotoPath(itemIndex);
            if (!"".equals(path)) {
                Uri fileUri = prepareWallpaperUri (itemIndex, wallpaperEnabled);
                File file = new File(fileUri.getPath());

                String absolutePath = file.getAbsolutePath();
                // Looks for a media row whose DATA column equals the copy's absolute path, so a
                // file already indexed, for example after the scan broadcast in
                // prepareWallpaperUri, is reused rather than inserted twice.
                Cursor cursor = this.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                                MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                        new String[] { absolutePath }, null);

                Uri uri = null;
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    // A found row becomes a content URI built from its id, e.g. id 42 appended to
                    // EXTERNAL_CONTENT_URI, which the receiving app can open with the granted
                    // permission.
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (file.exists()) {
                    // With no row yet but the file on disk, a row is inserted holding just its
                    // path; if the copy failed and was deleted, uri stays null and no chooser is
                    // shown.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, absolutePath);
                    uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (uri != null) {
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(uri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    String activityTitle = this.getString(R.string.set_as_chooser_title);
                    Intent chooserIntent = Intent.createChooser(setAsIntent, activityTitle);
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);

                    } catch (ActivityNotFoundException ex) {
                        // No app answered ACTION_ATTACH_DATA: open the system picker when
                        // WallpaperHelper reports one, otherwise write the asset directly exactly
                        // as the first branch does.
                        if (WallpaperHelper.isWallpaperPickerAvailable()) {
                            WallpaperHelper.openWallpaperPicker(this);
                        }
                        else {
                            try {
                                if (!"".equals(path)) {
                                    try {
                                        wallpaperPending = true;
                                        InputStream stream = getResources().getAssets().open(path);
                                        WallpaperManager manager = WallpaperManager.getInstance(this);
                                        try {
                                            manager.setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    }
                                    catch (IOException exception) {
                                        wallpaperPending = false;
                                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                }
                            }
                            catch (NullPointerException nullException) {
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri prepareWallpaperUri (int itemIndex, boolean forWallpaper) {

        String path = getPhotoPath(itemIndex);

        // Copy the image asset to external storage
        if (!"".equals(path)) {
            Uri assetUri = Uri.parse(path);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // Asset names are expected to carry a dotted extension; photo.jpg yields .jpg, dot
                // included, which uniqueFileUrl appends after the base name.
                String extension = fileName.substring(fileName.lastIndexOf("."));

                if (forWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        extension = ".jpg";
                    }
                    else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    }
                    fileName = "wallpaper";
                }
                else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File picturesDir;
                // From API 8 the public pictures directory comes from Environment; older releases
                // build the same Pictures path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Ford Focus ST RS Wallpapers");
                }
                else {
                    picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + "Ford Focus ST RS Wallpapers");
                }
                if (!picturesDir.exists()) {
                    // Creates the folder and any missing parents on first use.
                    picturesDir.mkdirs();
                }
                String storageUrl = picturesDir.getAbsolutePath();
                String uniqueUrl = null;
                if (storageUrl != null) {
                    uniqueUrl = uniqueFileUrl(storageUrl, fileName, extension);
                }

                Uri fileUri = null;
                File file = null;
                if (uniqueUrl != null) {
                    fileUri = Uri.parse(uniqueUrl);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                }

                if (file != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package; a
                        // compressed asset makes it throw an IOException, which lands in the catch
                        // below.
                        AssetFileDescriptor sourceDescriptor = getResources().getAssets().openFd(path);
                        copyAssetToFile(sourceDescriptor, file);

                        // Asks the media scanner to index the copy so it can appear in MediaStore,
                        // which setAsWallpaper queries next.
                        Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(mediaIntent);
                    } catch (IOException exception) {
                        exception.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    private static String uniqueFileUrl (String outputPath, String name, String extension) {

        File outputFile;
        String uniqueFilename;

        uniqueFilename = name + extension;
        outputFile = new File(outputPath, uniqueFilename);
        String baseFilename = name;
        int uniqueId = 0;
        while (outputFile.exists()) {
            ++uniqueId;
            uniqueFilename = baseFilename + uniqueId + extension;
            outputFile = new File(outputPath, uniqueFilename);
        }

        return "file://" + outputPath + File.separator + uniqueFilename;
    }

    /**
     * Streams the asset into outputFile in 8 KB chunks, writing only the byte count each read
     * returned so the final short chunk is not padded. Errors are logged and rethrown to the
     * caller, and both streams are closed in finally; closing the buffered output flushes its
     * tail, so the file is complete only once close returns.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceFile, File outputFile) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            int bufferSize = 8192; // Bytes
            byte[] buffer = new byte[bufferSize];

            input = new BufferedInputStream(sourceFile.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(outputFile));

            int length;
            // read returns -1 only at the end of the asset, which ends the loop.
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
        } catch (IOException exception) {
            exception.printStackTrace();

            throw exception;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();

                throw exception;
            }
        }
    }

    /**
     * Maps a grid position to the full-size image's asset path from Gallery182056_photo_files, a
     * different array from the thumbnail list the adapter reads. Blank entries come back as an
     * empty string, which each caller here treats as nothing to do; an index past the array end
     * throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath (int index) {
        Resources resources = getResources();
        String[] fileNames = resources.getStringArray(R.array.Gallery182056_photo_files);

        String fileName = fileNames[index];
        if (!"".equals(fileName)) {
            fileName = "Gallery182056/gallery_881260_182190_182056/" + fileNames[index];
        }
        return fileName;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isDetailActivity() {
        return false;
    };

    /**
     * Labels reported for analytics; getActivityTitleForAnalytics is also invoked around each
     * wallpaper action.
     */
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery182056_activity_title);
    }

/////////////////////////////////// Standard activity implementation below this point ////////////////////////////////////

    /* Layout management */
    private int itemSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing; 0 or any other value selects a single-column list.
     */
    private int layoutType = 1;

    /* Receive broadcasted wallpaper change notifications */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Registers the wallpaper receiver right after super so it pairs with the unregister in
     * onDestroy, then sizes cells, builds the layout manager and adapter, and finally loads the
     * ad.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Register to receive wallpaper change notifications
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, filter);

        if (galleryMode == -1) {
            galleryMode = ColumnCalculator.calculate(this);
        }

        // Set toolbar title
        setToolbarTitle(R.string.Gallery182056_activity_title);

        recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the shorter screen side: 1080 x 1920 gives min(360, 640) =
            // 360, and 1920 x 1080 in landscape also gives 360.
            itemSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth()/itemSize;
            // Rounds the column count up when the width does not divide evenly: 1920 / 360 is 5 in
            // integer math but 5.33 exactly, so columnCount becomes 6, while 1080 / 360 stays 3.
            if (columnCount < (double)display.getWidth()/itemSize) {
                ++columnCount;
            }
            // Recomputes the cell so columns fill the width exactly: 1920 / 6 = 320 px, 1080 / 3 =
            // 360 px.
            itemSize = display.getWidth()/columnCount;

            // Item content never changes the RecyclerView's own size, which lets it skip relayout
            // of itself on adapter changes.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoGridAdapter(this, itemSize, this);
            if (layoutType == 1) {
                // Only the grid layout gets the 4.0 spacing decoration between cells.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        // The ad is loaded here and again in onDelayedAdLoad, both into the same contentAdLayout
        // container.
        AdLoader.loadAd (this, adLayout);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd (this, adLayout);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * These lifecycle and menu overrides add nothing beyond the base class.
     */
    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();

        // Unregister the wallpaper change receiver
        this.unregisterReceiver(wallpaperChangeReceiver);
    }

    /* Wallpaper change notification */
    private boolean wallpaperPending = false;

    /**
     * Hears every wallpaper change, not only this screen's; wallpaperPending limits the toast to
     * changes the direct route started and is cleared so the toast appears once. Changes made
     * through the chooser route leave the flag unset and raise no toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }

    protected boolean isParentReachable () {
        // Delegates to the shared helper with this activity and the fixed "material" argument.
        return navigationHelper.isParentReachable(this, "material");
    }

    public String [] getParentClassNamesArray () {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id is the grid position set in ThumbnailHolder; -1 marks an item not built by
        // that menu and goes to the base class.
        int itemIndex = item.getItemId();
        if (itemIndex == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        switch (groupId) {
            case 1: {
                if (!wallpaperEnabled) {
                    break;
                }

                // Set as wallpaper on the current background image
                pendingRequestCode = 2;
                // Kept in a field because a permission request may interrupt the flow before
                // setAsWallpaper can run.
                pendingItemId = itemIndex;

                // Without write permission the copy to the public pictures folder cannot be made,
                // so the action is deferred until the user grants it.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // When the system says an explanation is due, a dialog shows it first and only
                    // its OK button sends the request; Cancel drops the action.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String message = this.getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Request the access permission: the result will be returned in onRequestPermissionsResult
                                        ActivityCompat.requestPermissions(Gallery182056.this,
                                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener).create().show();
                    } else {
                        // Permission not granted; request access: the result will be returned in onRequestPermissionsResult
                        ActivityCompat.requestPermissions(this,
                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                pendingRequestCode);
                    }
                    // Consumes the item now; onRequestPermissionsResult finishes the job if
                    // permission arrives.
                    return true;
                }

                setAsWallpaper(pendingItemId);
                return true;
            }
            case 2: {
                return true;
            }
            case 3: {
                if (!shareEnabled) {
                    break;
                }

                // Generate the intent and start sharing the image
                Intent intent = null;
                if (shareEnabled) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    // The stream URI is the provider's content address with the asset path
                    // appended; a blank entry leaves intent null so nothing starts.
                    String photoPath = getPhotoPath(itemIndex);
                    if (!"".equals(photoPath)) {
                        intent.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse("content://tortalio.tutan.apps13.provider.FileAssetProvider/" + photoPath));
                        intent = Intent.createChooser(intent, getResources().getString(R.string.share_using));
                    } else {
                        intent = null;
                    }
                }
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }

        // Reached only through a break when the chosen feature is disabled, and still reports the
        // item as handled.
        return true;
    }

    /**
     * Resumes the wallpaper action deferred in onContextItemSelected: code 2 matches
     * pendingRequestCode, and an empty grantResults, as on a cancelled request, or a denial drops
     * it silently.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Handle the result for explicit access/permission requests
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper (pendingItemId);
                }
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
