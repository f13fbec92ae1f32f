/*
 * Downloads a URL to a local file on a background thread and reports the result to a listener. The
 * constructor creates the target's parent directories. doInBackground streams the response body
 * into the file in 10 KB chunks and returns true only if the copy finishes. onPostExecute runs on
 * the main thread, shows a toast on failure and calls the listener either way. setCallback must be
 * called before the task completes, because onPostExecute calls the listener directly.
 */
package com.selnotec.imageeditor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.selnotec.imageeditor.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Void, Boolean> {

    private String url;
    private String path;
    private Context context;
    private OnDownloadListener listener;

    public DownloadTask(String url, String path, Context context) {
        this.url = url;
        this.path = path;
        this.context = context;
        // The parent directories are created on the constructing thread so the FileOutputStream in
        // doInBackground can open the path.
        File file = new File(path);
        if (!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Log.d("ServerDownloadTask", url);
        InputStream in = null;
        FileOutputStream out = null;
        HttpURLConnection conn = null;
        try {
            URL urlObj = new URL(url);
            conn = (HttpURLConnection) urlObj.openConnection();
            // Both the connect and each read time out after 15 seconds. The resulting exception is
            // caught below and turns into false.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            in = conn.getInputStream();
            // The file is opened only after the input stream is obtained, so a connection failure
            // does not create or truncate the target file.
            out = new FileOutputStream(new File(path));

            byte[] buffer = new byte[1024 * 10];
            int len;
            // read returns -1 at the end of the stream. Each write copies only the len bytes
            // actually read, not the whole buffer.
            while((len = in.read(buffer)) != -1){
                out.write(buffer, 0, len);
            }
            // The finally block disconnects and closes both streams before this result reaches
            // onPostExecute.
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (conn != null){
                conn.disconnect();
            }
            if (out != null){
                CommonUtils.closeQuietly(out);
            }
            if (in != null){
                CommonUtils.closeQuietly(in);
            }
        }
        // Reached only after an exception, which includes a partially written file.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success){
            // The third argument is always an empty string, and the second is the local path given
            // at construction.
            listener.onDownloaded(true, path, "");
        }else {
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            listener.onDownloaded(false, path, "");
        }
    }

    public void setCallback(OnDownloadListener listener) {
        this.listener = listener;
    }

    public interface OnDownloadListener{
        void onDownloaded(Boolean res, String localAddr, String net);
    }
}
