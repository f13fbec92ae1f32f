/*
 * Saves a filtered copy of a bitmap as a PNG file on a background thread. doInBackground copies
 * the first bitmap passed to execute, runs it through the filter, writes it to the file given at
 * construction, and returns the separate path string. onPostExecute hands that path, or null on
 * failure, to the optional callback on the main thread. Saves are serialized by a lock on
 * String.class.
 */
package com.selnotec.imageeditor.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.selnotec.imageeditor.modules.filter.FilterItemGenerator;
import com.selnotec.imageeditor.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;

public class SaveBitmapTask extends AsyncTask<Bitmap, Void, String> {
    private FilterItemGenerator.FilterEnum filter;
    private String path;
    private OnSaveListener callback;
    private File file;

    public SaveBitmapTask(FilterItemGenerator.FilterEnum filter, String path, File file) {
        this.filter = filter;
        this.path = path;
        this.file = file;
    }

    @Override
    public String doInBackground(Bitmap... params) {
        // The lock is process-wide, so saves from concurrent instances run one at a time.
        synchronized (String.class){
            if (!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                // The copy is made mutable and ARGB_8888, which lets the filter work without
                // changing the caller's bitmap.
                Bitmap bitmap = Bitmap.createBitmap(params[0].copy(Bitmap.Config.ARGB_8888, true));
                bitmap = filter.filterBitmap(bitmap);

                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                // The stream is closed here and again in finally. This relies on CommonUtils.closeQuietly
                // accepting a stream that is already closed.
                CommonUtils.closeQuietly(fileOutputStream);

                // Returns the path field, not file.getPath(), so the caller gets back whatever
                // string it supplied.
                return path;
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if (fileOutputStream != null){
                    CommonUtils.closeQuietly(fileOutputStream);
                }
            }
        }

        // null tells onSaved that the save failed.
        return null;
    }

    @Override
    public void onPostExecute(String path) {
        super.onPostExecute(path);
        if (callback != null){
            callback.onSaved(path);
        }
    }

    public void setCallback(OnSaveListener callback) {
        this.callback = callback;
    }

    public interface OnSaveListener {
        void onSaved(String path);
    }
}
