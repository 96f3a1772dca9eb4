/*
 * Checks the content provider that serves app assets under BASE followed by an asset path. For a
 * real JPEG asset, the type, both descriptor opens and the single query row must match the asset's
 * bytes and name. For a missing asset, the query still returns one row but with no size column,
 * and both opens throw FileNotFoundException.
 */
package tortalio.tutan.apps13;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    /**
     * The asset path is appended after this authority.
     */
    private static final String BASE = "content://tortalio.tutan.apps13.provider.FileAssetProvider/";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void aRealAssetYieldsItsBytesLengthAndOneRow() throws Exception {
        // The test uses photo_1.jpg of the gallery at index 2.
        String path = Screens.assetPath(2, "photo_1.jpg");
        byte[] bytes = Screens.asset(path);
        Uri uri = Uri.parse(BASE + path);
        // The type is expected to be "image/jpeg" for this .jpg asset.
        assertEquals("image/jpeg", resolver.getType(uri));

        AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(uri, "r");
        // The reported length must equal the asset's size, and the stream must give the same
        // bytes.
        assertEquals(bytes.length, descriptor.getLength());
        assertArrayEquals(bytes, Screens.read(descriptor.createInputStream()));
        descriptor = resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
        assertArrayEquals(bytes, Screens.read(descriptor.createInputStream()));

        Cursor row = resolver.query(uri, null, null, null, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("photo_1.jpg", row.getString(row.getColumnIndex("_display_name")));
        assertEquals(bytes.length, row.getLong(row.getColumnIndex("_size")));
        assertEquals("image/jpeg", row.getString(row.getColumnIndex("mime_type")));
        // _data holds just the file name, not the full asset path.
        assertEquals("photo_1.jpg", row.getString(row.getColumnIndex("_data")));
        row.close();
    }

    @Test
    public void aMissingAssetHasARowWithoutSizeAndCannotBeOpened() {
        // A path that names no asset is used here.
        Uri uri = Uri.parse(BASE + "Gallery182056/missing.jpg");
        Cursor row = resolver.query(uri, null, null, null, null);
        assertEquals(1, row.getCount());
        // getColumnIndex gives -1 when the row has no _size column.
        assertEquals(-1, row.getColumnIndex("_size"));
        row.moveToFirst();
        assertEquals("missing.jpg", row.getString(row.getColumnIndex("_display_name")));
        row.close();
        try {
            resolver.openAssetFileDescriptor(uri, "r");
            fail();
        } catch (FileNotFoundException exception) {
            // The plain open must give this exact message, while the typed open below only needs
            // to end with the URI.
            assertEquals("Unable to open file: " + uri, exception.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
            fail();
        } catch (FileNotFoundException exception) {
            assertTrue(exception.getMessage().endsWith(uri.toString()));
        }
    }
}
