/*
 * One editing step: it takes a bitmap and returns the bitmap for the next step.
 */
package com.selnotec.imageeditor.modules.edit.operate;

import android.graphics.Bitmap;

/**
 * 编辑操作接口
 */
public interface ImageOperation {
    Bitmap process(Bitmap bitmap);
}
