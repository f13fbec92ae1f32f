package model;

import android.graphics.Bitmap;

/**
 * One texture sticker in the texture list: its asset path and, once picked, the decoded bitmap.
 */
public class TextureItem {
    public String assetPath;
    /**
     * Null from the constructor until a decoded bitmap is set.
     */
    public Bitmap bitmap;

    public TextureItem(String assetPath) {
        this.assetPath = assetPath;
    }
}
