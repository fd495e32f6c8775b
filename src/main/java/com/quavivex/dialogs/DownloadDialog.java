/*
 * Drives the waiting UI for one asset package. Field initializers copy the static taskId and
 * onDownloaded before the constructor body runs. The constructor then starts the download only
 * when needed and draws the first frame of progress. After that, act polls Assets every frame for
 * the loaded package and PackageDownloadManager for the percent and failure state. The retry
 * button calls the same download entry point again.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.assets.Assets;
import com.quavivex.download.PackageDownloadManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.SoundButtonListener;

/**
 * Waits for an asset package: shows the download progress of PackageDownloadManager, offers
 * "retry" when the download failed, and once the package is loaded closes and runs onDownloaded.
 * Closing it earlier drops the callback. Callers set taskId and onDownloaded just before showing it.
 */
public class DownloadDialog extends BaseDialog {
  public static int taskId;
  public static Runnable onDownloaded;

  /**
   * These initializers run after super(group, screen) but before the constructor body, so the
   * static values are captured before onDownloaded is cleared below.
   */
  private final int mTaskId = taskId;
  private final Runnable mOnDownloaded = onDownloaded;

  private final Label percent;
  private final Actor barFill;
  private final float barWidth;
  private final Actor btnRetry;
  private final Actor failedHint;

  public DownloadDialog(Group group, BaseScreen screen) {
    super(group, screen);
    // Clearing the static keeps a later DownloadDialog from running this dialog's callback; this
    // instance already holds it in mOnDownloaded.
    onDownloaded = null;
    percent = group.findActor("percent");
    barFill = group.findActor("bar_fill");
    // The bar's width in the layout is taken as 100 %; showProgress scales from this stored value,
    // not from the current width.
    barWidth = barFill.getWidth();
    failedHint = group.findActor("failed");
    btnRetry = CocosUtil.findActor(group, "btn_retry", Touchable.enabled);
    btnRetry.addListener(new SoundButtonListener() {
      @Override
      public void touchUpEffect() {
        super.touchUpEffect();
        PackageDownloadManager.getInstance().download(mTaskId);
      }
    });
    PackageDownloadManager manager = PackageDownloadManager.getInstance();
    // A task that is already running is left alone; only an unstarted or failed one is started
    // again.
    if (!manager.isTaskStarted(mTaskId) || manager.isTaskFailed(mTaskId)) {
      manager.download(mTaskId);
    }
    showProgress();
  }

  @Override
  public void act(float dt) {
    super.act(dt);
    if (isClosed()) {
      return;
    }
    // Loading is judged by Assets, not by the download state, so the dialog stays open until the
    // package is actually usable.
    if (Assets.instance.isPackageLoaded(mTaskId)) {
      // close() runs first, so the callback runs with the dialog already closed; any later act
      // returns at the isClosed check.
      close();
      if (mOnDownloaded != null) {
        mOnDownloaded.run();
      }
      return;
    }
    showProgress();
  }

  private void showProgress() {
    PackageDownloadManager manager = PackageDownloadManager.getInstance();
    int progress = manager.getProgress(mTaskId);
    boolean failed = manager.isTaskFailed(mTaskId);
    percent.setText(progress + "%");
    // For example, with barWidth 300 and progress 40, the fill becomes 300 * 40 / 100 = 120.
    barFill.setWidth(barWidth * progress / 100f);
    btnRetry.setVisible(failed);
    failedHint.setVisible(failed);
  }
}
