/*
 * Shows a grid or list of bundled photo thumbnails, opens a detail screen on tap, and on long
 * press offers a context menu to set a photo as wallpaper or share it. The nested adapter reads
 * file names from a string-array resource, prefixes the asset folder, and loads thumbnails through
 * BitmapCache. Taps reach openPhotoDetail through PhotoClickListener, and menu picks reach
 * onContextItemSelected. Setting a wallpaper first needs the storage-write permission, so the
 * chosen position is kept in selectedPosition until onRequestPermissionsResult can finish. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy turns wallpaperPending
 * into a success toast.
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
import android.support.v7.app.AlertDialog;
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

public class Gallery182059 extends AndromoActivity implements PhotoClickListener {

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Set to 2 before asking for the storage permission; the rationale dialog passes this value to
     * requestPermissions, and onRequestPermissionsResult only acts on code 2.
     */
    int permissionRequestCode;

	/**
	 * Static, so shared by every instance; PhotoViewHolder reads both flags to decide whether to
	 * attach a context menu and which entries to put in it.
	 */
	private static boolean shareAllowed = true;
	private static boolean wallpaperAllowed;
	private static AndromoActivity.ParentReachability activityHelper = new AndromoActivity.ParentReachability();

	/**
	 * -1 means not yet computed; onCreate fills it from ColumnCalculator only while it still holds
	 * -1.
	 */
	int layoutStyle = -1;

	PhotoAdapter photoAdapter;

	protected RecyclerView recyclerView;

    /**
     * Holds the long-pressed adapter position across the asynchronous permission request so the
     * result callback knows which photo to use.
     */
    private int selectedPosition;
	private int pendingIndex = -1;

	static {
		// Runs once when the class loads, so a change to the feature flag afterwards is not seen
		// by existing menus.
		wallpaperAllowed = !FeatureFlags.isWallpaperDisabled();
	}

	/**
	 * Supplies one square thumbnail per entry of the index file array, each bound to an asset path
	 * under the gallery folder.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;
			private PhotoClickListener clickListener;

			/**
			 * Clicks are always wired, but the context menu listener is attached only when
			 * wallpaper or share is allowed; with both off a long press shows nothing. The
			 * thumbnail is forced to columnWidth by columnWidth so the grid cells stay square.
			 */
			public PhotoViewHolder(View itemView, int columnWidth, PhotoClickListener clickListener) {
				super(itemView);
				this.clickListener = clickListener;
				itemView.setOnClickListener(this);
				if (Gallery182059.wallpaperAllowed || Gallery182059.shareAllowed) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));
				}
			}

			@Override public final void onClick(View view) {
				if (this.clickListener != null) {
					// The adapter position is also the index into the photo arrays, so the detail
					// screen receives the same number the grid shows.
					int position = this.getAdapterPosition();
					this.clickListener.openPhotoDetail(position);
				}
			}

			@Override public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				int position = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (Gallery182059.wallpaperAllowed) {
					// The group id encodes the action (1 wallpaper, 3 share) and the item id
					// carries the adapter position, so onContextItemSelected recovers both from
					// the MenuItem alone; for example, long-pressing the fifth thumbnail yields
					// item id 4.
					menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
				}
				if (Gallery182059.shareAllowed) {
					menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
				}
			}
		}

		Resources resources;
		String[] photoFiles;
		/**
		 * Thumbnails come from this index array while getPhotoAssetPath reads the photo_files
		 * array; both are indexed by the same position, so they must list photos in the same
		 * order.
		 */
		int photoArrayId = R.array.Gallery182059_photo_index_files;
		private int columnWidth;
		private final LayoutInflater inflater;
		private PhotoClickListener clickListener;

		private BitmapCache imageLoader = null;

		public PhotoAdapter(Context context, int columnWidth, PhotoClickListener clickListener) {
			inflater = LayoutInflater.from(context);

			imageLoader = BitmapCache.getInstance(context);
			this.resources = context.getResources();
			this.photoFiles = resources.getStringArray(photoArrayId);
			this.columnWidth = columnWidth;
			this.clickListener = clickListener;
		}

		@Override public final int getItemCount() {
			// The array is read once in the constructor, so the count is fixed for the adapter's
			// lifetime.
			return this.photoFiles.length;
		}

		@Override public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			final PhotoViewHolder photoViewHolder = (PhotoViewHolder)holder;
			if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
				String photoFile = this.photoFiles[position];
				String assetPath = "Gallery182059/gallery_881260_182190_182059/" + photoFile;

				final ImageLoadCallback callback = new ImageLoadCallback(photoViewHolder.thumbnail, assetPath);
				// The tag records which asset the view is waiting for; if the cache already holds
				// the drawable it is shown at once and the tag is cleared, otherwise loading is
				// left to the callback built with the same view and path.
				photoViewHolder.thumbnail.setTag(assetPath);
				final BitmapDrawable imageDrawable = imageLoader.loadDrawable(assetPath, callback);
				if (imageDrawable != null) {
					photoViewHolder.thumbnail.setImageDrawable(imageDrawable);
					photoViewHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(view, this.columnWidth, this.clickListener);
		}
	}

	@Override protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery182059_activity_title);
	}

	@Override protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override protected boolean isDetailActivity() {
		return false;
	}
	@Override protected boolean isParentReachable() {
		return activityHelper.isParentReachable(this, "material");
	}
	@Override protected boolean isToolbarEnabled() {
		return true;
	}
	@Override public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The item id is the adapter position, so -1 goes straight to the superclass. Group 1 handles
	 * wallpaper, group 3 share, group 2 is consumed with no action, and any other group goes to
	 * the superclass.
	 */
	@Override public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id != -1) {
			int group = item.getGroupId();
			switch (group) {
				case 1:
				{
					if (Gallery182059.wallpaperAllowed) {
						// request code for the storage permission
						this.permissionRequestCode = 2;
						this.selectedPosition = id;
						// Without the permission the method returns true right away, and the
						// wallpaper is set later from onRequestPermissionsResult; with it already
						// granted, the wallpaper is set now.
						if (ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {

							// Should we show an explanation?
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								// Show an explanation to the user *asynchronously* -- don't block
								// this thread waiting for the user's response! After the user
								// sees the explanation, try again to request the permission.
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialogInterface, int which) {
										// Both dialog buttons share this listener, and only the
										// positive button asks for the permission; cancel just
										// closes the dialog.
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery182059.this,
														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														Gallery182059.this.permissionRequestCode);
												break;
										}
									}
								};
								// The rationale is shown when the user has refused before; the
								// request follows only after the user confirms.
								new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
							} else {
								ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									2);
							}
							return true;
						}
						else {
							this.setAsWallpaper(this.selectedPosition);
						}
					}
					break;
				}
				case 2:
				{
					break;
				}
				case 3:
				{
					if (shareAllowed) {
						Uri resourceUri;
						Intent shareIntent = null;

						if (shareAllowed) {
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg"); // this example is sharing jpeg images

							String assetPath = this.getPhotoAssetPath(id);
							// The share URI is the provider authority followed by the asset path,
							// for example item 0 becomes the provider prefix plus the gallery
							// folder plus the first entry of photo_files.
							if (assetPath != "") {
								resourceUri = Uri.parse("content://tortalio.tutan.apps13.provider.FileAssetProvider/" + assetPath);

								shareIntent.putExtra(Intent.EXTRA_STREAM, resourceUri);
								// Wrapping in a chooser makes the system list every app that
								// accepts a JPEG stream under the share title.
								shareIntent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));

							}
							else {
								shareIntent = null;
							}
						}
						if (shareIntent != null) {
							this.startActivity(shareIntent);
							return true;
						}
					}
					break;
				}
				default:
				{
					return super.onContextItemSelected(item);
				}
			}
			// Groups handled above report the event as consumed even when no share intent was
			// started.
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// The receiver must be unregistered in onDestroy; registering here and in no other place
		// keeps that pairing one to one.
		this.registerReceiver(wallpaperReceiver, filter);

		if (this.layoutStyle == -1) {
			this.layoutStyle = ColumnCalculator.calculate(this);
		}

		this.setToolbarTitle(R.string.Gallery182059_activity_title);

		this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
		if (this.recyclerView != null) {
			// Size the thumbnails so that the columns fill the screen width
			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// The width starts at a third of the shorter side, and the span count is rounded up so
			// the columns fill the width. For 1080x1920: min(360, 640) = 360, 1080/360 = 3
			// exactly, so 3 columns of 360. For 1000x1800: min(333, 600) = 333, 1000/333 = 3 but 3
			// is less than 3.003, so 4 columns, then width 1000/4 = 250.
			columnWidth = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
			spanCount = display.getWidth() / columnWidth;
			if (spanCount < (double)display.getWidth() / columnWidth) {
				spanCount++;
			}
			columnWidth = display.getWidth() / spanCount;

			this.recyclerView.setHasFixedSize(true);

			layoutManager = null;

			// layoutMode starts at 1, giving a grid with spanCount columns; 0 or any other value
			// gives a single-column list.
			switch (layoutMode) {
				default:
				case 0: {
					layoutManager = new LinearLayoutManager(this);
					break;
				}
				case 1: {
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				}
			}

            recyclerView.setLayoutManager(layoutManager);

			this.photoAdapter = new PhotoAdapter(this, columnWidth, this);

			if (layoutMode == 1) {
				// Spacing is added only in grid mode, since the list layout has no columns to
				// separate.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(photoAdapter);
		}

		LinearLayout contentAdFrame = (LinearLayout)findViewById(R.id.contentAdLayout);
		// onDelayedAdLoad repeats this same load into the same frame.
		AdLoader.loadAd(this, contentAdFrame);
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentAdFrame = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdFrame);
	}

	@Override public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(this.wallpaperReceiver);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override protected void onPause() {
		super.onPause();
	}

	/**
	 * The stored selectedPosition is used only on a grant; a denial or an empty result array from
	 * a cancelled request leaves the wallpaper unchanged.
	 */
	@Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.setAsWallpaper(this.selectedPosition);
				}
				return;
			}
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
			}
		}
	}

	@Override protected void onResume() {
		super.onResume();
	}

	@Override protected void onStart() {
		super.onStart();
	}

	@Override protected void onStop() {
		super.onStop();
	}

	/**
	 * The detail activity is looked up by class name; if it cannot be found the tap does nothing.
	 * FLAG_ACTIVITY_CLEAR_TOP lets the system reuse an existing detail screen in the task and drop
	 * activities above it.
	 */
	@Override public final void openPhotoDetail(int index) {
		String className = "tortalio.tutan.apps13.Gallery182059_Content";

		try {
			Class galleryContentClass = Class.forName(className);
			Intent launchIntent = new Intent(this, galleryContentClass);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			launchIntent.putExtra("index_position", index);
			ActivityLauncher.launch(this, launchIntent);
		}
		catch (ClassNotFoundException ex) {
		}
	}

	@Override protected void setContentView() {
		this.setContentView(R.layout.photo_index_main);
	}

	/**
	 * Picks one of three routes: writing the asset straight to WallpaperManager, or copying it to
	 * shared storage and offering a "set as" chooser, which itself falls back to a wallpaper
	 * picker or the direct write.
	 */
	private void setAsWallpaper(int index) {
		if (wallpaperAllowed) {
			// Old devices without "set as" support get the wallpaper set directly
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD
					&& !WallpaperHelper.isSetAsSupported()) {
				// wallpaperPending is raised before the write so the wallpaper-changed broadcast
				// shows the success toast; on IOException it is cleared and a failure toast
				// appears instead.
				String photoFile = this.getPhotoAssetPath(index);
				if (photoFile != "") {
					try {
						this.wallpaperPending = true;
						InputStream ins = this.getResources().getAssets().open(photoFile);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						try {
							manager.setStream(ins);
						}
						finally {
							ins.close();
						}
						this.getActivityTitleForAnalytics();
						return;
					}
					catch (IOException e) {
						this.wallpaperPending = false;
						Toast msg = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
						msg.show();
						return;
					}
				}
				return;
			}
			if (wallpaperAllowed) {
				String photoFile = this.getPhotoAssetPath(index);
				if (photoFile != "") {
					// The copied file is looked up in MediaStore by its path; an existing row is
					// reused, and a new row is inserted only if the file exists, so a failed copy
					// yields no URI and no chooser.
					Uri copiedUri = this.copyPhotoToStorage(index, wallpaperAllowed);
					File copiedFile = new File(copiedUri.getPath());
					String outputPath = copiedFile.getAbsolutePath();
					Uri storageUri = null;

					Cursor cursor = this.getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",
							new String[]{outputPath}, null);
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						storageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					}
					else if (copiedFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.ImageColumns.DATA, outputPath);
						storageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) {
						cursor.close();
					}

					if (storageUri != null) {
						// ACTION_ATTACH_DATA with an image type lets any "set as" handler take the
						// photo; the grant flags let that app open the MediaStore URI.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(storageUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooserIntent = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
						// The chooser starts in a new task, separate from this gallery's back
						// stack.
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						this.getActivityTitleForAnalytics();
						try {
							this.startActivity(chooserIntent);
							return;
						}
						catch (ActivityNotFoundException ex) {
							// When no app handles the chooser, the wallpaper picker is tried first
							// and the direct stream write comes last.
							if (WallpaperHelper.isWallpaperPickerAvailable()) {
								WallpaperHelper.openWallpaperPicker(this);
								return;
							}
							// No "set as" handler: set the wallpaper directly
							try {
								if (photoFile != "") {
									try {
										this.wallpaperPending = true;
										InputStream ins = this.getResources().getAssets().open(photoFile);
										WallpaperManager manager = WallpaperManager.getInstance(this);
										try {
											manager.setStream(ins);
										}
										finally {
											ins.close();
										}
										this.getActivityTitleForAnalytics();
										return;
									}
									catch (IOException e) {
										this.wallpaperPending = false;
										Toast msg = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
										msg.show();
										return;
									}
								}
								return;
							}
							catch (NullPointerException e) {
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Listens for ACTION_WALLPAPER_CHANGED while the activity exists.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	/**
	 * Raised only by the direct WallpaperManager paths; the chooser route leaves it false, so no
	 * success toast follows a wallpaper set through another app.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Filled in onCreate from the display size and passed to the adapter for square thumbnails.
	 */
	private int columnWidth = 0;
	private int spanCount = 0;
	private int layoutMode = 1;

	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override public final void onReceive(Context context, Intent intent) {
			// The toast appears only for a change this activity started, and clearing the flag
			// means a second broadcast stays silent.
			if (Gallery182059.this.wallpaperPending) {
				Toast msg = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				msg.show();
				Gallery182059.this.wallpaperPending = false;
			}
		}
	}

	/**
	 * The index must lie within the photo_files array or the lookup throws; an empty entry yields
	 * an empty path, which callers treat as no photo.
	 */
	private String getPhotoAssetPath(int index) {
		String[] photoFiles = this.getResources().getStringArray(R.array.Gallery182059_photo_files);
		String photoFile = photoFiles[index];
		String assetPath = "Gallery182059/gallery_881260_182190_182059/" + photoFile;
		if (!"".equals(photoFile)) {
			return assetPath;
		}
		return "";
	}

	/**
	 * Copies in 8 KB chunks until read returns -1; both streams are closed in the finally block,
	 * and any IOException is printed and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			byte[] buffer = new byte[8192];
			inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

			for (int length; (length = inputStream.read(buffer)) != -1;) {
				outputStream.write(buffer, 0, length);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if (inputStream != null) { inputStream.close(); }
				if (outputStream != null) { outputStream.close(); }
			}
			catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Counts upward until a free name is found: if wallpaper.jpg and wallpaper1.jpg exist, the
	 * result ends in wallpaper2.jpg. The return value is a file URI string, not a plain path.
	 */
	private static String uniqueFileUri(String path, String name, String extension) {
		int extraIndex = 0;
		String imagePath = name + extension;
		File imageFile = new File(path, imagePath);
		while (imageFile.exists()) {
			extraIndex++;
			imagePath = name + extraIndex + extension;
			imageFile = new File(path, imagePath);
		}
		return "file://" + path + File.separator + imagePath;
	}

	/**
	 * Returns the file URI of the copy in the public pictures folder, or null when the asset path
	 * is empty.
	 */
	private Uri copyPhotoToStorage(int index, boolean isWallpaper) {
		Uri outputUri = null;
		String photoFile = this.getPhotoAssetPath(index);
		if (photoFile != "") {
			Uri sourceUri = Uri.parse(photoFile);
			if (sourceUri != null) {
				String fileName = sourceUri.getLastPathSegment();
				// The extension runs from the last dot, so photo_01.jpg gives .jpg.
				String extension = fileName.substring(fileName.lastIndexOf("."));
				String baseName = fileName;
				// Wallpaper copies are named wallpaper plus the original extension, so repeated
				// copies become wallpaper.jpg, wallpaper1.jpg and so on.
				if (isWallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						baseName = "wallpaper";
						extension = fileName.substring(fileName.lastIndexOf("."));
					}
					else {
						baseName = "wallpaper";
						extension = ".jpg";
					}
				}
				else if (fileName == null || "".equals(fileName)) {
					baseName = "image";
					extension = ".jpg";
				}

				File dstDir;

				// On API 8 and above the standard public Pictures folder is used; older devices
				// build the same location by hand from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dstDir = new File(
							Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Ford Focus ST RS Wallpapers");
				} else {
					dstDir = new File(Environment.getExternalStorageDirectory() +
							File.separator + "Pictures" +
							File.separator + "Ford Focus ST RS Wallpapers");
				}

				// The whole folder chain is created when missing so the copy has a place to land.
				if (!dstDir.exists()) {
					dstDir.mkdirs();
				}
				String outputPath = dstDir.getAbsolutePath();
				if (outputPath != null) {
					outputPath = uniqueFileUri(outputPath, baseName, extension);
					outputUri = Uri.parse(outputPath);
				}
				File outputFile = null;
				if (outputUri != null) {
					outputFile = new File(outputUri.getPath());
				}
				if (outputFile != null) {
					try {
						// openFd only works for assets stored uncompressed. Otherwise it throws an
						// IOException, nothing is copied, the failure toast shows, and the URI is
						// still returned.
						AssetFileDescriptor afd = this.getResources().getAssets().openFd(photoFile);
						// Copying goes through a file descriptor on the asset, which needs openFd
						// to succeed first.
						copyAssetToFile(afd, outputFile);
						// Tell the media scanner about the new file so that it is
						// immediately available to the user.
						this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
					}
					catch (IOException e) {
						e.printStackTrace();
						outputFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return outputUri;
	}

}
