// Stand-in for com.xinlan.imageeditlibrary.dragon.FontInfo (image-edit library, not served): one entry
// of the text sticker's font list.
package com.xinlan.imageeditlibrary.dragon;

import android.graphics.Bitmap;
import android.graphics.Typeface;

public class FontInfo {
    public String name;
    /** 0 built in, 1 a file on disk, 2 still on the server. */
    public int sourceType;
    public boolean selected;
    public Typeface typeface;
    /** Preview image, decoded from previewPath. */
    public Bitmap bitmap;
    /** Asset path of the preview image. */
    public String previewPath;
    public String downloadPath;
    /** 0 downloaded, 1 to download, 2 downloading. */
    public int downloadState;
    public String filePath;
}
