/*
 * Decodes images from assets or files into bitmaps and turns the result upright by its EXIF
 * orientation tag, downsampling by powers of two when a target size is given. getExifRotation maps
 * the tag to 0, 90, 180 or 270 degrees and rotateBitmap applies it. getImageSize reports the
 * upright dimensions without decoding pixels, and saveBitmap writes a bitmap out through compress.
 */
package com.selnotec.imageeditor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Doubles the sample size while both half-dimensions divided by it still reach the request, so
     * the decoded image stays at least as large as asked. For 4000x3000 with a 1000x1000 request,
     * the halves are 2000 and 1500, so 2 is accepted; at 2 they give 1000 and 750, which stops the
     * loop and returns 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeAssetBitmap(Context context, String assetPath) {
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        CommonUtils.closeQuietly(is);
        return bitmap;
    }


    /**
     * Decodes at full resolution and rotates upright; returns null when the file cannot be read or
     * decoded.
     */
    public static Bitmap decodeFileBitmap(String localFilePath) {

        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(localFilePath)) {
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int orientation = getExifRotation(localFilePath);
        if (bitmap != null && orientation > 0) {
            bitmap = rotateBitmap(orientation, bitmap);
        }
        return bitmap;
    }


    public static int[] getImageSize(String filePath) {
        int orientation = getExifRotation(filePath);
        int[] size = new int[2];
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(filePath, opts);
        // Quarter turns swap the sides, so a 4000x3000 file tagged 90 degrees reports width 3000
        // and height 4000.
        if (orientation == 90 || orientation == 270) {
            size[0] = opts.outHeight;
            size[1] = opts.outWidth;
        } else {
            size[0] = opts.outWidth;
            size[1] = opts.outHeight;
        }
        return size;
    }

    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the bounds, so the sample size is chosen before any pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        int orientation = getExifRotation(filePath);

        if (bitmap != null && orientation > 0) {
            bitmap = rotateBitmap(orientation, bitmap);
        }

        return bitmap;
    }

    public static int getExifRotation(String filepath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            // Only the three pure rotations are mapped; a missing tag, flips and any other value
            // leave 0, and so does an unreadable file.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * On success the source bitmap is recycled and must not be used again; if memory runs out, the
     * source comes back unrotated and stays valid.
     */
    public static Bitmap rotateBitmap(int rotateDegree, Bitmap bm) {
        Bitmap rotated = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);

        try {
            rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        if (rotated == null) {
            rotated = bm;
        }
        if (bm != rotated) {
            bm.recycle();
        }

        return rotated;
    }

    public static boolean saveAsPng(String outPath, Bitmap bitmap) {
        return saveBitmap(outPath, bitmap, Bitmap.CompressFormat.PNG, 100);
    }


    public static boolean saveBitmap(String outPath, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        File file = new File(outPath);
        // Missing parent folders are created first so the output stream can open.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        boolean result = false;
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(format, quality, bos);
            bos.flush();
            bos.close();
            // True once the stream is flushed and closed; an IOException leaves false.
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
