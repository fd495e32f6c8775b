/*
 * Describes one stage download for BaseTask. It builds the remote zip and md5 JSON addresses, the
 * local zip file and the destination directory from the stage id and version numbers, then passes
 * both addresses to startDownload.
 */
package com.quavivex.download.stages;

import com.badlogic.gdx.files.FileHandle;
import com.quavivex.download.BaseTask;
import com.quavivex.download.FileDownloader;
import com.quavivex.utils.Log;

import java.util.Locale;
import java.util.concurrent.Executor;

public class StageTask extends BaseTask {	
	private static final String TAG = "StageTask";

	private static final String STAGE_DOWNLOAD_URL = "https://downloads.example/galaxy/";

	private int stageId;
	private int majorVersion, minorVersion;
	private int maxRetry;
	private boolean useClearText;

	public StageTask(int stageId, int majorVersion, int minorVersion, FileHandle baseDir, boolean useClearText,
	                 Executor executor, Listener listener, int maxRetry, FileDownloader.Factory fileDownloaderFactory) {
		this.stageId = stageId;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.useClearText = useClearText;
		// For example, major 42, minor 3 and stage 1005 give remote paths
		// stages_42_3/zip/stage1005_3.zip and stage1005_3_md5.json, the local file stage1005_3.zip
		// and the directory stages_42_3.
		this.zipUrl = STAGE_DOWNLOAD_URL + String.format(Locale.US, "stages_%d_%d/zip/stage%d_%d.zip", majorVersion,
				minorVersion, stageId, minorVersion);
		this.jsonUrl = STAGE_DOWNLOAD_URL + String.format(Locale.US, "stages_%d_%d/zip/stage%d_%d_md5.json", majorVersion,
				minorVersion, stageId, minorVersion);
		this.zipFile = baseDir.child(String.format(Locale.US, "stage%d_%d.zip", stageId, minorVersion));
		this.dstPath = baseDir.child(String.format(Locale.US, "stages_%d_%d", majorVersion, minorVersion));
		Log.log(TAG, "Task zipUrl " + zipUrl);
		Log.log(TAG, "Task jsonUrl " + jsonUrl);
		this.executor = executor;
		this.listener = listener;
		this.maxRetry = maxRetry;
		this.state = 0;
		this.progress = 0;
		this.fileDownloaderFactory = fileDownloaderFactory;
	}

	@Override
	protected String convertUrl(String url) {
		if (useClearText) {
			// Only the scheme prefix changes; the host and path stay the same.
			return url.replace("https://", "http://");
		} else {
			return url;
		}
	}

	@Override
	protected void checkDownload() {
		startDownload(jsonUrl, zipUrl);
	}


	/**
	 * Read by StageDownloadManager to decide whether a failed task is started again with one retry
	 * fewer.
	 */
	public int getMaxRetry() {
		return maxRetry;
	}
}
