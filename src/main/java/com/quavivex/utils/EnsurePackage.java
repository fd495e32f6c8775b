/*
 * Runs the callback at once when the task's package is loaded; otherwise stores task id and
 * callback in DownloadDialog's static fields and opens that dialog.
 */
package com.quavivex.utils;

import com.quavivex.assets.Assets;
import com.quavivex.dialogs.DownloadDialog;
import com.quavivex.screen.BaseScreen;

public interface EnsurePackage {
  public static void call(Assets assets, BaseScreen screen, int taskId, Runnable onDownloaded) {
    if (assets.isPackageLoaded(taskId)) {
      onDownloaded.run();
    } else {
      DownloadDialog.taskId = taskId;
      DownloadDialog.onDownloaded = onDownloaded;
      screen.showDialog("cocos/dialogs/downloadDialog.json", DownloadDialog.class);
    }
  }
}
