/*
 * Runs file uploads on a pool of five threads and reports each result to a listener through a
 * handler. upload builds a signed URL, and uploadFile creates a handler bound to the calling
 * thread's looper, so it must be called from a thread that has one, such as the main thread. The
 * pool job runs UploadTask synchronously, and the task's callbacks become messages whose what code
 * selects onSuccess or onError. shutdown stops the pool, and the next upload creates a new one.
 */
package com.altaro.boss.utils.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.altaro.boss.api.SignedUrlBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadManager {

	private static UploadManager instance = null;
	
	ExecutorService executor = null; 

	/**
	 * These codes are used as Message.what values; the task callbacks here only ever send
	 * successCode and errorCode.
	 */
	private int errorCode = 0;

	private int successCode = 1;

	private int cancelCode = 2;

	private int pendingCode = 3;

	private int runningCode = 4;

	private int doneCode = 5;

	public UploadManager() {
		executor = Executors.newFixedThreadPool(5);
	}

	public static UploadManager getInstance() {
		if (instance == null) {
			instance = new UploadManager();
		}
		return instance;
	}
	
	public void upload(Context context, String localPath, boolean hasWaterMark,UploadListener listener) {
		String url = SignedUrlBuilder.uploadFile(context, hasWaterMark, "", "", "");
		uploadFile(url, localPath, listener);
	}

	@SuppressLint("HandlerLeak")
	private void uploadFile(final String uploadUrl, final String filePath, final UploadListener listener) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == successCode) {
					if (listener != null) {
						UploadTask.UploadState state = (UploadTask.UploadState) msg.obj;
						listener.onSuccess(state.filePath, state.token, state.url);
					}
				} else if (msg.what == cancelCode) {
					// cancelled uploads are not reported
				} else if (msg.what == errorCode) {
					if (listener != null) {
						UploadTask.UploadState state = (UploadTask.UploadState) msg.obj;
						listener.onError(state.filePath, state.message);
					}
				} else {
					super.handleMessage(msg);
				}
			}
		};
		// A pool stopped by shutdown cannot take jobs, so it is replaced before submitting.
		if(executor.isShutdown()){
			executor = null;
			executor = Executors.newFixedThreadPool(5);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				UploadTask task = new UploadTask(uploadUrl);
				UploadTask.UploadState state = new UploadTask.UploadState();
				state.filePath = filePath;
				// execute runs the whole upload on this pool thread, so the callbacks fire there
				// and forward their state to the handler as messages.
				task.execute(state, new UploadTask.TaskListener() {
					@Override
					public void onFailure(UploadTask.UploadState newState) {
						Message msg = new Message();
						msg.what = errorCode;
						msg.obj = newState;
						handler.sendMessage(msg);
					}
					@Override
					public void onSuccess(UploadTask.UploadState newState) {
						Message msg = new Message();
						msg.what = successCode;
						msg.obj = newState;
						handler.sendMessage(msg);
					}
				});
			}
		});
	}
	
	/**
	 * shutdownNow interrupts running uploads and drops queued ones; any exception is ignored.
	 */
	public void shutdown(){
		try{
			if(!executor.isShutdown()){
				executor.shutdownNow();
			}
		}catch(Exception e){
			
		}
	}

	public interface UploadListener {
		public void onError(String filePath, String errorMessage);

		public void onSuccess(String filePath, String token, String url);
	}

}
