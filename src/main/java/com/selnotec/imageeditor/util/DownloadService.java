/*
 * Downloads an installer package on a background thread once a client binds with a url extra, and
 * writes it under the external cache directory with a time-stamped name. When the download
 * completes, it opens the system installer for that file. Progress reaches an optional listener,
 * set through the binder, via a main-looper handler: -1 for failure, stepped percentages while
 * reading, and 100 on completion. The static isDownloading flag is raised in onCreate and cleared
 * on success or destroy.
 */
package com.selnotec.imageeditor.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.selnotec.imageeditor.MainApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadService extends Service {

	public static boolean isDownloading = false;
	/**
	 * Resolved once, when the class loads, from the application context.
	 */
	public static final String downloadDir = MainApplication.context.getExternalCacheDir()+File.separator+"my_app_store_path"+File.separator;
	public static String apkFileName;
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSS");

	private DownloadBinder binder;

	private DownloadProgressListener listener;

	/**
	 * Runs on the main thread, so listener callbacks and the install intent are issued there
	 * rather than on the download thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				if(listener!=null)
					listener.onProgress(-1);
				break;
			case 0:
				if(listener!=null)
					listener.onProgress(100);
				installApk();
				break;
			case 1:
				if(listener!=null)
					listener.onProgress(msg.arg1);
				break;
			}
		};
	};

	public class DownloadBinder extends Binder {
		public DownloadService getService(){
			return DownloadService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isDownloading = true;
		apkFileName = "ilikemusiceditor_" + dateFormat.format(new Date()) + ".apk";
		binder = new DownloadBinder();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The download begins when the service is bound, using the url extra of the binding
		// intent.
		startDownload(intent.getStringExtra("url"));
		return binder;
	}

	private void startDownload(final String url) {
		new Thread() {

			public void run() {
				try {
					File downloadDirectory = new File(downloadDir);
					if (!downloadDirectory.exists()) {
						downloadDirectory.mkdirs();
					}else{
						// remove older apk files left from earlier downloads
						File[] files = downloadDirectory.listFiles();
						for (File f : files) {
							if(!f.getName().equals(apkFileName) && f.getName().endsWith(".apk")){
								f.delete();
							}
						}
					}
					File apkFile = new File(downloadDir + apkFileName);
					if (apkFile.exists()) {
						apkFile.delete();
					}
					// Any exception here, including one thrown mid-transfer, reaches the listener
					// as -1.
					downloadToFile(url,apkFile);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}

			};
		}.start();
	}

	private long downloadToFile(String urlString, File outFile)
			throws Exception {
		long totalSize = -1;
		long downloadedBytes = 0;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);

			totalSize = conn.getContentLength();

			// Only a 404 status is rejected up front; other error statuses fail when the input
			// stream is opened.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}

			inputStream = conn.getInputStream();
			outputStream = new FileOutputStream(outFile, false);

			byte[] buffer = new byte[2 * 1024];
			int bytesRead = 0;
			int lastPercent = 0;
			while ((bytesRead = inputStream.read(buffer)) > 0) {

				outputStream.write(buffer, 0, bytesRead);
				downloadedBytes += bytesRead;
				// progress is reported in steps of 4 percent
				int percent = (int) (downloadedBytes * 100 / totalSize);
				// The first chunk always reports 4, and later chunks advance the report by 4 only
				// when the true percentage exceeds the last report by more than 4. With a last
				// report of 8, reaching 13 sends 12.
				if (lastPercent == 0 || percent - 4 > lastPercent) {
					lastPercent += 4;
					Message message = handler.obtainMessage();
					message.what = 1;
					message.arg1 = lastPercent;
					handler.sendMessage(message);
				}

			}
			handler.sendEmptyMessage(0);
			isDownloading = false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			closeQuietly(inputStream, outputStream);
			// The service stops itself whether the transfer succeeded or threw.
			stopSelf();
		}
		return downloadedBytes;
	}

	private void closeQuietly(Closeable...cs){
		if(cs==null || cs.length==0)
			return;
		for (Closeable closeable : cs) {
			try {
				if(closeable != null){
					closeable.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void installApk() {
		File file = new File(downloadDir + apkFileName);
		if (!file.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because the activity is started from a service rather than from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
        // From Android N on, a content URI from the FileProvider with a read grant is used; older
        // releases take a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        	uri = FileProvider.getUriForFile(getApplicationContext(), "com.example.imageeditor.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
	}

	@Override
	public void onDestroy() {
		isDownloading = false;
		super.onDestroy();
	}

	public void setListener(DownloadProgressListener listener) {
		this.listener = listener;
	}

	public interface DownloadProgressListener{
		public void onProgress(int progress);
	}
}
