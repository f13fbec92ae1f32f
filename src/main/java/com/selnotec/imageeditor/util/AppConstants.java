/*
 * Gathers shared constants: mode codes 1 to 4, editing type codes 100 to 105, request codes,
 * string keys and line-break sequences. All of them are compile-time constants, which Java inlines
 * where they are used, so changing one means recompiling the code that uses it.
 */
package com.selnotec.imageeditor.util;

public final class AppConstants {

    public static final String AUTHORITY = "com.sampledev.imageeditor.fileprovider";
    public static final int REQUEST_CODE_PICK = 1001;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    public static final int MODE_CROP = 3;
    public static final int MODE_ROTATE = 4;
    public static final int TYPE_FILTER = 100;
    public static final int TYPE_ADJUST = 101;
    public static final int TYPE_CROP = 102;
    public static final int TYPE_TEXT = 103;
    public static final int TYPE_STICKER = 104;
    public static final int TYPE_FRAME = 105;
    public static final int REQUEST_CAMERA = 200;
    public static final int REQUEST_CROP = 201;
    public static final String IMAGE_PATH_KEY = "image_path";
    public static final String IMAGE_ID_KEY = "image_id";
    public static final String TYPE_KEY = "type";
    public static final String POS_KEY = "pos";
    /**
     * Carriage return plus line feed; the doubled form puts two of them back to back, the blank
     * line that ends a header block in HTTP-style text.
     */
    public static final String CRLF = "\r\n";
    public static final String DOUBLE_CRLF = "\r\n\r\n";
    public static final String SIGNATURE_SALT = "CHANGE_ME_SECRET";
}
