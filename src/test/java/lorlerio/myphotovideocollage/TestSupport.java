package lorlerio.myphotovideocollage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import lorlerio.myphotovideocollage.common.Assets;
import lorlerio.myphotovideocollage.common.AudioHolder;
import lorlerio.myphotovideocollage.common.SelectionLimit;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Files, MediaStore rows and shared state for the tests. */
public class TestSupport {
    /** The app keeps its state in statics, which outlive a test: each test starts from none. */
    public static void reset() {
        Assets.selectedImages.clear();
        Assets.selectedFiles.clear();
        Assets.collageItems.clear();
        Assets.selectedCollages.clear();
        Assets.loadedPhotos.clear();
        Assets.layers.clear();
        Assets.audioChosen = false;
        Assets.currentPath = null;
        Assets.selectedIndex = 0;
        SelectionLimit.selectedCount = 0;
        AudioHolder.getInstance().player = null;
    }

    /** A solid-colour JPEG in the given folder under external storage. */
    public static File jpeg(String folder, String name, int color, int width, int height) throws Exception {
        return write(new File(new File(Environment.getExternalStorageDirectory(), folder), name), color, width, height);
    }

    static File write(File file, int color, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * A photo as the camera saves one: a MediaStore row under Pictures/folder (the provider picks
     * the file name), then a solid-colour JPEG at the row's path.
     */
    public static File image(String folder, int color, long dateTaken) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folder + "/");
        values.put(MediaStore.Images.Media.BUCKET_ID, folder.hashCode());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        return write(new File(dataOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)), color, 40, 30);
    }

    /** Inserts the row and answers the file path that the provider gave it. */
    static String dataOf(Uri table, ContentValues values) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri row = resolver.insert(table, values);
        // The host's provider names the bucket after the top folder; the scanner names it after the file's own folder.
        ContentValues bucket = new ContentValues();
        bucket.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, new File(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)).getName());
        resolver.update(row, bucket, null, null);
        try (Cursor cursor = resolver.query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The view as drawn on screen. */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
