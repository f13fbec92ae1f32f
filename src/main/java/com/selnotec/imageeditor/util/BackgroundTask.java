/*
 * Runs one job off the main thread in the manner of an async task. The constructor starts a
 * dedicated background HandlerThread, and execute calls onPreExecute on the caller's thread and
 * then posts to that worker, where doInBackground runs. Its result and any progress return through
 * a main-looper handler to onPostExecute and onProgressUpdate. cancel quits and interrupts the
 * worker and then calls onCancelled.
 */
package com.selnotec.imageeditor.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

public abstract class BackgroundTask<Params, Progress, Result> {

	private static final int MSG_BACKGROUND = 0,
							 MSG_RESULT 	= 1,
							 MSG_PROGRESS 	= 2;
	private HandlerThread  workerThread;
	private TaskHandler   workerHandler;
	private TaskHandler     mainHandler;
	private Params[] params;

	/**
	 * Each instance starts its own thread here, even if execute is never called.
	 */
	public BackgroundTask(){
		workerThread  = new HandlerThread("ThreadTask", Process.THREAD_PRIORITY_BACKGROUND);
		workerThread.start();
		workerHandler = new TaskHandler(workerThread.getLooper());
		mainHandler	  = new TaskHandler(Looper.getMainLooper());
	}

	public final void cancel(boolean mayInterruptIfRunning) {
		if(!workerThread.isInterrupted()){
			try {
				workerThread.quit();
				workerThread.interrupt();
			} catch (SecurityException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
        onCancelled();
	}

	public void execute(Params... params) {
		this.params = params;
        onPreExecute();
		workerHandler.sendEmptyMessage(MSG_BACKGROUND);
	}

	public final boolean isCancelled() {
		// Reads the worker thread's interrupt flag, which cancel sets.
		return workerThread.isInterrupted();
	}

	protected void onCancelled() {
	}

	@SuppressWarnings("unchecked")
	protected void onPostExecute(Result result) {

	}

	protected void onPreExecute() {

	}

	protected void onProgressUpdate(Progress... values){

	}

	protected final void publishProgress(Progress... values){
		mainHandler.obtainMessage(MSG_PROGRESS, values).sendToTarget();
	}
	@SuppressWarnings("unchecked")
	protected abstract Result doInBackground(Params... params);

	private class TaskHandler extends Handler {

		public TaskHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BACKGROUND:
				// Runs on the worker thread; the result is handed to the main thread, and the
				// worker quits once the result has been handled there.
				mainHandler.obtainMessage(MSG_RESULT, doInBackground(params)).sendToTarget();
				break;

			case MSG_RESULT:
				if (!isCancelled()) {
					onPostExecute((Result) msg.obj);
				}
				workerThread.quit();
				break;

			case MSG_PROGRESS:
				Progress[] progress = (Progress[]) msg.obj;
				onProgressUpdate(progress);
				break;
			}
		}
	}
}
