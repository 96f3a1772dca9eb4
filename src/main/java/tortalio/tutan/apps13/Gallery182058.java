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

/**
 * {@link AndromoActivity} subclass that shows an index grid of photos. Each
 * photo can be opened, set as wallpaper or shared from its context menu.
 */
public class Gallery182058 extends AndromoActivity implements PhotoClickListener {
    /* Context menu options */
    private static boolean shareEnabled = true;
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

    private static AndromoActivity.ParentReachability parentNavigator = new AndromoActivity.ParentReachability();

	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

    int pendingPermissionCode;

    private int pendingPosition;

    /** Theme ID, resolved once in {@link #onCreate(Bundle)}. */
    int themeId = -1;

    private int selectedIndex = -1;

    /**
     * Wallpaper set pending flag. Used to track when we have a pending request
     * to set the wallpaper for our {@link BroadcastReceiver} to respond to.
     */
    private boolean wallpaperPending = false;

    /** Wallpaper change intent receiver. */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	private int itemSize = 0;

    private int spanCount = 0;

	/**
	 * Type of layout display for the photo index: 0 for a linear list,
	 * 1 for a grid.
	 */
	private int layoutType = 1;	// Grid layout type

	/**
	 * @param position Index of the photo to apply as the device wallpaper
	 */
    private void applyWallpaper(int position) {
        // Conditionally execute the wallpaper task if wallpaper is enabled
        if (wallpaperEnabled) {
        	
        	// Older API: stream the asset straight to the WallpaperManager
	        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isSetAsSupported()) {
	            String path = assetPath(position);
	            if (path != "") {
	                try {
	                    // Set before the wallpaper changes so that WallpaperChangeReceiver shows
	                    // the success toast only for a change this activity started. It is reset
	                    // on failure so a later change made by something else gives no toast.
	                    wallpaperPending = true;
	
	                    // Open the image from assets and stream to the wallpaper manager
	                    InputStream fis = getResources().getAssets().open(path);
	                    try {
	                        WallpaperManager.getInstance(this).setStream(fis);
	                    } finally {
	                        fis.close();
	                    }
	                    
			            getActivityTitleForAnalytics();
	                    
	                } catch (IOException ioe) {
	                	wallpaperPending = false;
	                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	                }
	            }
	            
        	// Newer API: export the photo and hand it to a Set As handler
        	} else {
	            if (wallpaperEnabled) {
	                String path = assetPath(position);
	                if (path != "") {
				        Uri fileUri = exportPhoto(position, wallpaperEnabled);
				        File wpfile = new File(fileUri.getPath());
				        String filePath = wpfile.getAbsolutePath();
				        
				        /* Look up the exported file in the media store by its path. */
				        Cursor cursor = getContentResolver().query(
					    	MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					    	new String[] { MediaStore.Images.Media._ID }, 
					    	MediaStore.Images.Media.DATA + "=? ",
				            new String[] { filePath }, null);
				        
				        // If the query finds no row, for example because the media scan started in
				        // exportPhoto has not finished, an existing file is inserted into the
				        // media store directly to obtain a content URI.
				        Uri uri = null;
				        if (cursor != null && cursor.moveToFirst()) {
				        	int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				        	uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id) );
				        } else if (wpfile.exists()) {
				        	ContentValues values = new ContentValues();
				        	values.put(MediaStore.MediaColumns.DATA, filePath);
				        	uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				        }
				        if (cursor != null) {
				        	cursor.close();
				        }
			
				        if (uri != null) { 
				        	Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				        	intent.setDataAndType(uri, "image/*");
				        	intent.putExtra("mimeType", "image/*");
				        	// The grant flags let whichever app the user picks open the media
				        	// store URI.
				        	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				        	
				        	// Wrap the Set As intent in the system chooser
				        	Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
				        	chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            
				            getActivityTitleForAnalytics();
				        	
				        	try {
				        		startActivity(chooser);
				        	} catch (ActivityNotFoundException anfe) {
				        		// Reached when no installed app handles ACTION_ATTACH_DATA.
				        		if (WallpaperHelper.isWallpaperPickerAvailable()) {
				        			WallpaperHelper.openWallpaperPicker(this);
				        		} else {
		        	            // Fallback to streaming the asset directly, the same as the
		        	            // pre-API 9 path.
		        	            try {
		        	                if (path != "") {
		        	    	            try {
		        	    	                wallpaperPending = true;
		        	    	
		        	    	                /* Open the image from assets and stream to the wallpaper manager. */
		        	    	                InputStream fis = getResources().getAssets().open(path);
		        	    	                try {
		        	    	                    WallpaperManager.getInstance(this).setStream(fis);
		        	    	                } finally {
		        	    	                    fis.close();
		        	    	                }
		        	    	                
		        					        getActivityTitleForAnalytics();
		        	    	                
		        	    	            } catch (IOException ioe) {
		        	    	            	wallpaperPending = false;
		        	    	                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		        	    	            }
		        	    	        } /* if */
		        	            } catch (NullPointerException npe) {
		        	            }
				        			
				        		}
				        	}
				        } /* if */
	                } /* if */
	            }
        	} /* if */

        } /* if */
    } /* applyWallpaper() */

	/**
	 * Exports the photo asset of the specified index to the public pictures
	 * folder and asks the media scanner to pick it up.
	 * 
	 * @param position Photo index to export
	 * @param wallpaper
	 *            {@code true} to export the photo to use as wallpaper,
	 *            {@code false} to export the photo under its own name
	 * 
	 * @return {@link Uri} of the exported file, or {@code null} if the
	 *         asset was invalid
	 */
	private Uri exportPhoto(int position, boolean wallpaper) {
		File destFile = null;
		Uri fileUri = null;
		String uriString = "";
		String assetPath = assetPath(position);
		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
	
			if (assetUri != null) {
				uriString = assetUri.getLastPathSegment();
				// The extension keeps its leading dot, so "photo.png" gives ".png".
				String ext = uriString.substring(uriString.lastIndexOf("."));
				String baseName;
		
				// Wallpaper exports share the base name "wallpaper", and uniqueFileUri numbers the
				// repeats.
				if (wallpaper) {
					if (uriString == null || "".equals(uriString)) {
						baseName = "wallpaper";
						ext = ".jpg";
					} else {
						baseName = "wallpaper";
						ext = uriString.substring(uriString.lastIndexOf("."));
					} /* if */
				} else {
					if (uriString == null || "".equals(uriString)) {
						baseName = "image";
						ext = ".jpg";
					} else {
						baseName = uriString;
					} /* if */
				} /* if */
		
				File baseDir = null;
		
				// getExternalStoragePublicDirectory exists from API 8. Older devices build the
				// Pictures path by hand.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					baseDir = new File(Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Ford Focus ST RS Wallpapers");
				} else {
					baseDir = new File(Environment.getExternalStorageDirectory()
							+ File.separator + "Pictures" + File.separator
							+ "Ford Focus ST RS Wallpapers");
				} /* if */
		
				// The folder is created on the first export.
				if (!baseDir.exists()) {
					baseDir.mkdirs();
				} /* if */
				
				uriString = baseDir.getAbsolutePath();
				if (uriString != null) {
					uriString = uniqueFileUri(uriString, baseName, ext);
				}
		
				if (uriString != null) {
					fileUri = Uri.parse(uriString);
					if (fileUri != null) {
						destFile = new File(fileUri.getPath());
					}
				} /* if */
		
				if (destFile != null) {
					try {
						// The scan broadcast is sent only after the copy completes, so the media
						// store indexes the finished file. applyWallpaper later looks the file up
						// by this path.
						copyAsset(getResources().getAssets().openFd(assetPath), destFile);
		
						// Send a broadcast to scan the file and ensure media content is updated
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
						sendBroadcast(scanIntent);
						
					} catch (IOException ioe) {
						ioe.printStackTrace();
						destFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				} /* if */
			} /* if */
		} /* if */

		return fileUri;
	} /* exportPhoto() */

	/**
	 * Returns a String representation of a unique URI for a file with the
	 * supplied extension in the desired path.  If a file with the supplied
	 * base name and extension already exists, the base name will be suffixed
	 * with an incrementing value, starting at 1, until a unique filename
	 * is found.
	 * 
	 * @param baseDir Desired base directory for the unique file name
	 * @param baseName Desired base of the unique file name
	 * @param ext Desired file extension for the unique file name
	 * 
	 * @return Absolute path of a string representing a URI for the unique file
	 * 
	 * @see File#getAbsolutePath()
	 */
	private static String uniqueFileUri(String baseDir, String baseName, String ext) {
		int i = 0;
		String attempt = baseName + ext;	// Start with the base without an index
		File path = new File(baseDir, attempt);

		// If "wallpaper.jpg" exists, "wallpaper1.jpg" is tried, then "wallpaper2.jpg", and so on.
		// The first free name is used.
		while (path.exists()) {
			i++;
			attempt = baseName + i + ext;
			path = new File(baseDir, attempt);
		} /* while */

		return "file://" + baseDir + File.separator + attempt;
	} /* uniqueFileUri() */

    /**
     * Utility method to copy a single asset file with an
     * {@link AssetFileDescriptor} to the specified output {@link File}.
     *
     * @param assetFd {@code AssetFileDescriptor} to the asset being copied
     * @param outFile {@code File} representing the final output file
     * @throws IOException
     */
    private static void copyAsset(AssetFileDescriptor assetFd, File outFile) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            // The asset is copied in 8 KB chunks, and only the len bytes actually read are written
            // each time.
            byte[] buffer = new byte[8192];
            int len = 0;
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            } /* while */
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            // Both streams are closed here even when the copy fails, and the copy's own exception
            // is then rethrown.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        } /* try */
    } /* copyAsset() */

	/**
	 * Returns the asset path of the photo at the given index, or an empty
	 * string if the index has no file name.
	 */
	private String assetPath(int position) {
		// The grid lists Gallery182058_photo_index_files, while every action uses
		// Gallery182058_photo_files at the same position. The two arrays must therefore list the
		// photos in the same order and have the same length.
		String[] files = getResources().getStringArray(R.array.Gallery182058_photo_files);
		if (!"".equals(files[position])) {
			// This folder prefix must match the one used in onBindViewHolder.
			return "Gallery182058/gallery_881260_182190_182058/" + files[position];
		}
		return "";
	}

	/** Opens the content activity at the given photo index. */
	@Override
	public final void openPhotoDetail(int position) {
		try {
			Class<?> contentClass = Class.forName("tortalio.tutan.apps13.Gallery182058_Content");
			Intent intent = new Intent(this, contentClass);
			// CLEAR_TOP reuses an existing content activity in the task instead of stacking
			// another one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) {
		}
	}

	/** {@inheritDoc} */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery182058_activity_title);
	}
	
	/** {@inheritDoc} */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	/** {@inheritDoc} */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	/** {@inheritDoc} */
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	protected boolean isParentReachable() {
		return parentNavigator.isParentReachable(this, "material");
	}
	
	/** {@inheritDoc} */
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

    /** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/** {@inheritDoc} */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The item id holds the adapter position, set in onCreateContextMenu, and the group id
		// selects the action. An id of -1 is RecyclerView.NO_POSITION, given when the holder had
		// no position at the time the menu was built.
		int position = item.getItemId();

        //Option not selected.
        if (position == -1) {
        	return super.onContextItemSelected(item);
        } /* if */
        
        switch (item.getGroupId()) {
        case android.view.Menu.FIRST: // Wallpaper
            if (wallpaperEnabled) {
                // Saved in fields because the permission result arrives later, in
                // onRequestPermissionsResult, which uses pendingPosition. The request code 2 here
                // and in the calls below must match case 2 there.
                pendingPermissionCode = 2;
                pendingPosition = position;
                // exportPhoto writes into the public pictures folder, so the storage permission is
                // checked before applyWallpaper is called.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String permission_request = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery182058.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(this)
                                .setMessage(permission_request)
                                .setPositiveButton(android.R.string.ok, click)
                                .setNegativeButton(android.R.string.cancel, click)
                                .create().show();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                } else
                applyWallpaper(pendingPosition);
            }
            break;
        case android.view.Menu.FIRST + 1:
            break;
        case android.view.Menu.FIRST + 2: // Share
            if (shareEnabled) {
                Intent shareIntent = null;
                if (shareEnabled) {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");

                    // Attempt to resolve the asset for the photo index
                    String assetPath = assetPath(position);
                    if (assetPath != "") {
                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("content://tortalio.tutan.apps13.provider.FileAssetProvider/" + assetPath));
                        shareIntent = Intent
                            .createChooser(shareIntent, getString(R.string.share_using));
                    } else {
                        shareIntent = null;
                    }
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                    return true;
                }
            }
			break;
        default:
			return super.onContextItemSelected(item);
        } /* switch */

		return true;
	}

	/** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver is registered in onCreate and unregistered in onDestroy. The two calls must
        // stay paired.
        registerReceiver(wallpaperReceiver, filter);
        
        // A themeId of -1 means the theme has not been resolved yet, so it is looked up only once.
        if (themeId == -1) {
            themeId = ColumnCalculator.calculate(this);
        } /* if */

        setToolbarTitle(R.string.Gallery182058_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
			/* Use a third of the smaller display dimension as the initial icon size. */
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// The smaller third keeps at least three items across in either orientation before the
			// span count is fitted to the width.
			itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

			/* Calculate the span count and fit the icon size to the display width. */
			spanCount = display.getWidth() / itemSize;
			// Rounds the span count up when the width is not an exact multiple of the item size,
			// then shrinks the items so the whole width is used. With a 1000 x 900 display, the
			// thirds are 333 and 300, so itemSize is 300 and 1000 / 300 gives 3. Since 3 < 3.33
			// the span count becomes 4 and itemSize becomes 1000 / 4 = 250. With 1080 x 1920,
			// itemSize is 360, the span count is exactly 3 and nothing changes.
			if (spanCount < 1.0 * display.getWidth() / itemSize) spanCount++;
 			itemSize = display.getWidth() / spanCount;

			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
				case 0: layoutManager = new LinearLayoutManager(this);
					break;
				case 1: layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default: layoutManager = new LinearLayoutManager(this);
					break;
			} /* switch */
			recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, itemSize, this);

			// The spacing decoration is added only for the grid layout.
			if (layoutType == 1) recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));

            recyclerView.setAdapter(adapter);
        } /* if */

        /** Initialize the AdLayout. */
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    /** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
    
    /** {@inheritDoc} */
	@Override
    public void onDelayedAdLoad() {
	    super.onDelayedAdLoad();

		/** Initialize the AdLayout. */
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode)
		{

            case 2: {
                /* The storage permission request result for setting the wallpaper is now received. */
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingPosition);
                }
                return;
            }

			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}

		} /* switch */
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		super.onStop();
	}

	/** {@inheritDoc} */
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	/** Adapter supplying photo thumbnails to the {@link RecyclerView}. */
	public static final class PhotoAdapter extends RecyclerView.Adapter {

		/** Shared image cache reference */
		private BitmapCache imageCache = null;

		/**
		 * Structure containing references to subviews of a single Recyclerview
		 * item.
		 */
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {

			/** Preview image view */
			ImageView thumbnail = null;
            private PhotoClickListener clickListener = null;



            public PhotoViewHolder(View v, int size, PhotoClickListener listener) {
                super(v);
                clickListener = listener;
                v.setOnClickListener(this);

                // The long-press menu is attached only when at least one of its options is
                // enabled. Both flags are static so this static holder can read them.
                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }

				thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
				if (thumbnail != null) {

					// Every thumbnail is a square of the size computed in onCreate, which keeps
					// grid cells even.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
				}
            }

            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can return -1 while the adapter is changing, and the
                    // listener receives that value as given.
                    final int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				final int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled) {
					// The group here must match the wallpaper case in onContextItemSelected, and
					// the item id carries the position.
					menu.add(Menu.FIRST, position, 0, R.string.photo_context_menu_wallpaper);
				} /* if */

				if (shareEnabled) {
					// Menu.FIRST + 1 is skipped, so that case in onContextItemSelected never
					// receives an item from this menu.
					menu.add(Menu.FIRST + 2, position, 0, R.string.photo_context_menu_share);
				}

			} /* onCreateContextMenu() */


		} /* Gallery182058 PhotoViewHolder() */

		/** Layout inflater created from the adapter's context */
		private final LayoutInflater inflater;

		int arrayResId = R.array.Gallery182058_photo_index_files;

		String[] fileNames;

		Resources resources;

		private int thumbSize;

		private PhotoClickListener clickListener;


		/* Constructor. */
		public PhotoAdapter(final Context context, final int _thumbSize, PhotoClickListener _clickListener)
		{
			inflater = LayoutInflater.from(context);
			imageCache = BitmapCache.getInstance(context);
			resources = context.getResources();
			fileNames = resources.getStringArray(arrayResId);
			thumbSize = _thumbSize;
			clickListener = _clickListener;
		} /* PhotoAdapter constructor */

		/* Get the total item count. */
		@Override
		public final int getItemCount()
		{
			return fileNames.length;
		}

		/* Callback method to bind the current data set to the holder. */
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder vh, final int position)
		{
			PhotoViewHolder holder = (PhotoViewHolder) vh;

			if (holder != null && holder.thumbnail != null)
			{
				/* Build the asset path for the image from the array resources. */
				String filePath = "Gallery182058/gallery_881260_182190_182058/" + fileNames[position];

				/* Initialize the callback instance and request the drawable from the cache. */
				ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, filePath);
				// The tag records which asset path the view is waiting for, since recycled views
				// are rebound to other positions.
				holder.thumbnail.setTag(filePath);
				BitmapDrawable thumb = imageCache.loadDrawable(filePath, callback);

				/* Set the drawable right away if it was available from the cache and
				 * clear the tag. */
				if (thumb != null)
				{
					holder.thumbnail.setImageDrawable(thumb);
					// The tag is cleared when the cached drawable is applied right away, so no
					// path is left marked as pending.
					holder.thumbnail.setTag(null);
				}
			}
		}

		/* Called when RecyclerView needs a new {@link PhotoViewHolder} of the given type to represent an item. */
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			PhotoViewHolder holder = new PhotoViewHolder(v, thumbSize, clickListener);
			return holder;
		}

	} /* PhotoAdapter */

    /** Wallpaper change receiver. */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        /** Default no-argument constructor. */
        private WallpaperChangeReceiver() { }

        /** {@inheritDoc} */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the flag after the toast limits it to one message per request.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            } /* if */
        } /* onReceive() */

    } /* WallpaperChangeReceiver() */

}
