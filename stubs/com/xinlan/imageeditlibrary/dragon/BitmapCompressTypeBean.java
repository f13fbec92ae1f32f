// Stand-in for com.xinlan.imageeditlibrary.dragon.BitmapCompressTypeBean (image-edit library, not served):
// one output format offered by the save screen - its label, Bitmap.CompressFormat and file suffix.
package com.xinlan.imageeditlibrary.dragon;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BitmapCompressTypeBean implements Serializable {
    private String type;
    private Bitmap.CompressFormat format;
    private String suffix;

    public BitmapCompressTypeBean(String type, Bitmap.CompressFormat format, String suffix) {
        this.type = type;
        this.format = format;
        this.suffix = suffix;
    }

    public String getType() {
        return type;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public String getSuffix() {
        return suffix;
    }
}
