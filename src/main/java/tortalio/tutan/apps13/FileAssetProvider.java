package tortalio.tutan.apps13;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A ContentProvider for supplying content from file assets within the app.
 *
 * The Uri's path, without its leading slash, is used as the asset file name.
 */
public class FileAssetProvider
        extends ContentProvider
{
    /**
     * Assigned in onCreate and read by every open and query method.
     */
    private AssetManager assetManager;

    /**
     * Centralized message
     * @param uri Uri that caused this error
     * @return A String with the error message
     */
    private static String getOpenErrorMessage( final Uri uri )
    {
        // All open failures share this message, which is formatted with the Uri.
        return AndromoApplication.getInstance().getString ( R.string.unable_to_open_file, uri );
    }

    @Override
    public int delete( final Uri uri, final String selection, final String[] selectionArgs )
    {
        // Not supported. Returns 0 as no changes were made.
        return 0;
    }

    @Override
    public String getType( final Uri uri )
    {
        // Always reports JPEG
        return "image/jpeg";
    }

    @Override
    public Uri insert( final Uri uri, final ContentValues values )
    {
        // Not supported
        return null;
    }

    @Override
    public boolean onCreate()
    {
        // getContext() is available here because onCreate runs after the provider is attached.
        // Returning true reports a successful load.
        this.assetManager = getContext().getAssets();
        return true;
    }

    /**
     * Opens the asset named by the Uri's path.
     *
     * @param uri The Uri of the resource
     * @param mode The mode for opening the file
     * @return An AssetFileDescriptor for the resource
     * @throws FileNotFoundException if the asset cannot be opened
     */
    @Override
    public AssetFileDescriptor openAssetFile( final Uri uri, final String mode )
            throws FileNotFoundException
    {
        // substring(1) drops the leading slash, so a path "/images/a.jpg" opens the asset
        // "images/a.jpg".
        final String assetFileName = (uri.getPath()).substring(1);
        if( assetFileName == null )
        {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
        try {
            // The caller owns the returned descriptor and must close it.
            return assetManager.openFd( assetFileName );
        } catch ( final IOException exception ) {
            // A failure to open an asset simply means no such asset exists, which is treated like a missing file
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    /**
     * Not supported; always returns null.
     * @see #openAssetFile(Uri, String) used for opening assets
     */
    @Override
    public ParcelFileDescriptor openFile( final Uri uri, final String mode )
    {
        // Not needed for assets
        return null;
    }

    /**
     * Opens the asset named by the Uri's path, like {@link #openAssetFile(android.net.Uri, String)}.
     * @return An AssetFileDescriptor for the resource
     * @throws FileNotFoundException if the asset cannot be opened
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile( final Uri uri, final String mimeTypeFilter, final Bundle opts )
            throws FileNotFoundException
    {
        // The name is derived the same way as in openAssetFile. mimeTypeFilter and opts are
        // ignored, so every requested type gets the same asset.
        final String assetFileName = (uri.getPath()).substring(1);
        if( assetFileName == null )
        {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
        try {
            return assetManager.openFd( assetFileName );
        } catch ( final IOException exception ) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    /**
     * Requests a Cursor with information about the file
     *
     * @param uri The Uri of the resource
     * @param projection Not used
     * @param selection Not used
     * @param selectionArgs Not used
     * @param sortOrder Not used
     * @return A Cursor with one row describing the file; the size column is left out when the size is 0
     */
    @Override
    public Cursor query( final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder )
    {
        final String assetFileName = (uri.getPath()).substring(1);
        // Size stays 0 when the asset cannot be opened, so a missing asset and an empty one both
        // produce a row without _size.
        long size = 0;
        // Get the size of the asset file to see if the file exists
        if ( assetFileName != null )
        {
            try {
                // The asset is opened only to read its length and is closed straight away.
                final AssetFileDescriptor assetFile = assetManager.openFd( assetFileName );
                if ( assetFile != null )
                {
                    size = assetFile.getLength();
                    assetFile.close();
                }
            } catch ( final IOException exception ) {
                // A failure to open an asset simply means no such asset exists, which is treated like a missing file
            }
        }
        // If size = 0, it's treated like a non-valid file
        final String[] DOCUMENTS_PROJECTION;
        // Column order must match the addRow values below: four values with _size, three without.
        if ( size == 0 ) {
            DOCUMENTS_PROJECTION = new String[] { "_display_name", "mime_type", "_data" };
        } else {
            DOCUMENTS_PROJECTION = new String[]
                    {
                            "_display_name",
                            "_size",
                            "mime_type",
                            "_data"
                    };
        }

        // The cursor always holds exactly one row, even when the asset does not exist.
        final MatrixCursor matrixCursor = new MatrixCursor(DOCUMENTS_PROJECTION);
        if ( size == 0 ) {
            // Display name and _data both take the last path segment, e.g. "a.jpg" for
            // "/images/a.jpg". The mime type matches getType.
            matrixCursor.addRow(new Object[]{
                    uri.getLastPathSegment(),
                    "image/jpeg",
                    uri.getLastPathSegment()
            });
        } else {
            matrixCursor.addRow(new Object[]{
                    uri.getLastPathSegment(),
                    size,
                    "image/jpeg",
                    uri.getLastPathSegment()
            });
        }

        return matrixCursor;
    }

    /**
     * This method is not used in this Provider
     * @return Always 0 (never made any updates)
     */
    @Override
    public int update( final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs)
    {
        // Not supported. Returns 0 as no changes were made.
        return 0;
    }
}
