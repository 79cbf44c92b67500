package lorlerio.myphotovideocollage.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import biznified.myphotovideocollage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers (load, scale, blur, merge, save) and the app's folders under external storage:
 * Collages (saved collages), Images (the video's frames IMG_nnn.jpg) and Videos (VID_n.mp4).
 */
public class BitmapUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Side of the square collage canvas: the screen width.
     */
    public static int getCanvasSize(Context context) {
        return getScreenWidth(context);
    }

    /**
     * Decodes the file, subsampled by a power of two so it is about the canvas size. Returns null
     * when the file cannot be decoded.
     */
    public static Bitmap loadBitmap(String path, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int size = getCanvasSize(context);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Blurs by shrinking to an eighth, averaging each pixel with its neighbours, and scaling back
     * up to the source size.
     */
    public static Bitmap blurBitmap(Bitmap source, Context context, Activity activity) {
        int width = Math.max(1, source.getWidth() / 8);
        int height = Math.max(1, source.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] blurred = new int[width * height];
        int radius = 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dx = -radius; dx <= radius; dx++) {
                        int px = x + dx, py = y + dy;
                        if (px < 0 || py < 0 || px >= width || py >= height)
                            continue;
                        int c = pixels[py * width + px];
                        a += Color.alpha(c);
                        r += Color.red(c);
                        g += Color.green(c);
                        b += Color.blue(c);
                        n++;
                    }
                }
                blurred[y * width + x] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(blurred, 0, width, 0, 0, width, height);
        return Bitmap.createScaledBitmap(result, source.getWidth(), source.getHeight(), true);
    }

    /**
     * Scales so the longer side is a fifth of the screen width, keeping the aspect.
     */
    public static Bitmap createThumbnail(Bitmap bitmap, Context context) {
        return scaleToFit(bitmap, getScreenWidth(context) / 5);
    }

    /**
     * The largest size, keeping the aspect, that fits the screen-width square.
     */
    public static Bitmap fitToPreview(Bitmap bitmap, Context context, Activity activity) {
        return scaleToFit(bitmap, getScreenWidth(context));
    }

    public static Bitmap scaleToScreen(Bitmap bitmap, Context context) {
        int size = getScreenWidth(context);
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    private static Bitmap scaleToFit(Bitmap bitmap, int size) {
        float scale = Math.min((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * One video frame at the sticker layer's size: black background, the photo centred and scaled
     * to fit, then filter and frame stretched over the whole frame, then the sticker layer. Null
     * layers are skipped.
     */
    public static Bitmap mergeLayers(Bitmap photo, Bitmap filter, Bitmap frame, Bitmap stickerLayer) {
        int width = stickerLayer.getWidth();
        int height = stickerLayer.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Rect full = new Rect(0, 0, width, height);
        if (photo != null) {
            float scale = Math.min((float) width / photo.getWidth(), (float) height / photo.getHeight());
            int w = Math.round(photo.getWidth() * scale);
            int h = Math.round(photo.getHeight() * scale);
            int left = (width - w) / 2;
            int top = (height - h) / 2;
            canvas.drawBitmap(photo, null, new Rect(left, top, left + w, top + h), paint);
        }
        if (filter != null)
            canvas.drawBitmap(filter, null, full, paint);
        if (frame != null)
            canvas.drawBitmap(frame, null, full, paint);
        canvas.drawBitmap(stickerLayer, 0, 0, paint);
        return result;
    }

    /**
     * Saves a collage as COLLAGE_<time>.jpg in the collage folder.
     */
    public static void saveBitmap(Context context, Bitmap bitmap) {
        writeJpeg(bitmap, new File(getCollageFolder(context), "COLLAGE_" + System.currentTimeMillis() + ".jpg"));
    }

    /**
     * Saves a video frame as IMG_<index>.jpg in the image folder.
     */
    public static void saveImage(Bitmap bitmap, String index, Context context) {
        writeJpeg(bitmap, new File(getImageFolder(context), "IMG_" + index + ".jpg"));
    }

    private static void writeJpeg(Bitmap bitmap, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getCollageFolder(Context context) {
        return getFolder(context, "Collages");
    }

    public static String getImageFolder(Context context) {
        return getFolder(context, "Images");
    }

    public static String getVideoFolder(Context context) {
        return getFolder(context, "Videos");
    }

    private static String getFolder(Context context, String name) {
        File appFolder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        File folder = new File(appFolder, name);
        if (!folder.exists())
            folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * Creates the image folder and deletes every file in it, so no stale frame is encoded.
     */
    public static void prepareImageFolder(Context context) {
        for (File file : new File(getImageFolder(context)).listFiles()) {
            file.delete();
        }
    }

    public static int getVideoCount(Context context) {
        return new File(getVideoFolder(context)).listFiles().length;
    }
}
