/*
 * Contract for a view that is given a bitmap, collects ImageOperation steps, shows them and
 * resets.
 */
package com.selnotec.imageeditor.modules.edit.operate;

import android.graphics.Bitmap;

/**
 * 抽象操作的 view
 */
public interface OperateView {
    void setBitmap(Bitmap bitmap);
    void addOperation(ImageOperation operation);
    void show();
    void reset();
}
