// Stand-in for com.xinlan.imageeditlibrary.dragon.BitmapCompressBean (image-edit library, not served):
// the save settings handed from the compression screen to the editor - format, quality, output size.
package com.xinlan.imageeditlibrary.dragon;

import java.io.Serializable;

public class BitmapCompressBean implements Serializable {
    private BitmapCompressTypeBean bitmapCompressTypeBean;
    private int quality;
    private int width;
    private int height;

    public BitmapCompressTypeBean getBitmapCompressTypeBean() {
        return bitmapCompressTypeBean;
    }

    public void setBitmapCompressTypeBean(BitmapCompressTypeBean bitmapCompressTypeBean) {
        this.bitmapCompressTypeBean = bitmapCompressTypeBean;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
