package com.quavivex.download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.quavivex.assets.AssetPackageData;
import com.quavivex.assets.Assets;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Downloads the asset packages of AssetPackageData into the base folder: the upgrade steps from
 * the installed version when they lead to the package version, else the full zip. Each step ends
 * by writing version.txt. When a package is complete it is loaded through Assets on the GL
 * thread. A failed download is tried again by calling download once more; the resumable
 * downloader continues where it stopped.
 */
public class PackageDownloadManager {
  private static final String TAG = "PackageDownloadManager";
  private static final String VERSION_FILE = "version.txt";

  private static PackageDownloadManager instance;

  private final FileHandle basePath;
  private final boolean useClearText;
  private final Executor executor;
  private final Map<Integer, PackageTask> taskMap = new HashMap<>();

  PackageDownloadManager(FileHandle basePath, boolean useClearText) {
    this.basePath = basePath;
    this.useClearText = useClearText;
    executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
      @Override
      public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
      }
    });
  }

  public static void create(File basePath, boolean useClearText) {
    instance = new PackageDownloadManager(Gdx.files.absolute(basePath.getAbsolutePath()), useClearText);
  }

  public static PackageDownloadManager getInstance() {
    return instance;
  }

  /**
   * Starts the download of a package unless it is running or done.
   */
  public synchronized void download(int packageIndex) {
    PackageTask oldTask = taskMap.get(packageIndex);
    if (oldTask != null && !oldTask.isFailed() && !oldTask.isCanceled()) {
      return;
    }
    PackageTask task = new PackageTask(packageIndex);
    taskMap.put(packageIndex, task);
    task.start();
  }

  public synchronized boolean isTaskStarted(int packageIndex) {
    return taskMap.containsKey(packageIndex);
  }

  public synchronized boolean isTaskCompleted(int packageIndex) {
    return taskMap.containsKey(packageIndex) && taskMap.get(packageIndex).isCompleted();
  }

  public synchronized boolean isTaskFailed(int packageIndex) {
    return taskMap.containsKey(packageIndex) && taskMap.get(packageIndex).isFailed();
  }

  public synchronized int getProgress(int packageIndex) {
    return taskMap.containsKey(packageIndex) ? taskMap.get(packageIndex).getProgress() : 0;
  }

  /**
   * Queues the package in Assets. When no other loading pass is running, loads it at once and
   * lets Assets pick up its atlases; otherwise the running pass (the load screen) does that.
   */
  private static void onPackageInstalled(int packageIndex) {
    Assets assets = Assets.instance;
    if (assets == null) {
      return;
    }
    boolean idle = assets.assetManager.isFinished();
    if (assets.tryLoadPackage(packageIndex) && idle) {
      assets.assetManager.finishLoading();
      assets.onExAssetsMaybeLoaded();
    }
  }

  private class PackageTask extends BaseTask {
    private final AssetPackageData.PackageData data;

    PackageTask(final int packageIndex) {
      data = AssetPackageData.PACKAGES_DATA[packageIndex];
      AssetPackageData.DownloadInfo info = data.downloadInfo;
      this.zipUrl = info.zipUrl;
      this.jsonUrl = info.jsonUrl;
      this.zipFile = basePath.child(info.zipPath);
      this.dstPath = basePath.child(info.dstPath);
      this.executor = PackageDownloadManager.this.executor;
      this.fileDownloaderFactory = new ResumeFileDownloader.Factory();
      this.state = STATE_IDLE;
      this.progress = 0;
      this.listener = new Listener() {
        @Override
        public void onCompleted() {
          Gdx.app.log(TAG, "package " + packageIndex + " installed, version " + data.version);
          onPackageInstalled(packageIndex);
        }

        @Override
        public void onFailed(Throwable e) {
          Gdx.app.error(TAG, "package " + packageIndex + " download failed", e);
        }
      };
    }

    @Override
    protected String convertUrl(String url) {
      return useClearText ? url.replace("https://", "http://") : url;
    }

    @Override
    protected void checkDownload() {
      int installed = readInstalledVersion();
      if (installed == data.version) {
        complete();
        return;
      }
      Array<AssetPackageData.DownloadInfo.Upgrade> steps = upgradeSteps(installed);
      if (steps.size == 0) {
        // no way up from what is there: replace it with the full package
        dstPath.child(VERSION_FILE).delete();
        startDownload(jsonUrl, zipUrl);
        return;
      }
      try {
        for (int i = 0; i < steps.size; i++) {
          AssetPackageData.DownloadInfo.Upgrade step = steps.get(i);
          downloadAndUnzip(step.jsonUrl, step.zipUrl, i * 100 / steps.size, (i + 1) * 100 / steps.size);
          writeVersion(step.toVersion);
        }
        complete();
      } catch (Exception e) {
        fail(e);
      }
    }

    @Override
    protected void onUnzipped() throws IOException {
      writeVersion(data.version);
    }

    private int readInstalledVersion() {
      FileHandle versionFile = dstPath.child(VERSION_FILE);
      try {
        return versionFile.exists() ? Integer.parseInt(versionFile.readString()) : -1;
      } catch (NumberFormatException e) {
        return -1;
      }
    }

    /**
     * The chain of upgrades from the installed version, or none when it does not reach the
     * package version.
     */
    private Array<AssetPackageData.DownloadInfo.Upgrade> upgradeSteps(int installed) {
      Array<AssetPackageData.DownloadInfo.Upgrade> steps = new Array<>();
      int version = installed;
      boolean found = true;
      while (found && version != data.version) {
        found = false;
        for (AssetPackageData.DownloadInfo.Upgrade upgrade : data.downloadInfo.upgrades) {
          if (upgrade.fromVersion == version) {
            steps.add(upgrade);
            version = upgrade.toVersion;
            found = true;
            break;
          }
        }
      }
      if (version != data.version) {
        steps.clear();
      }
      return steps;
    }

    /**
     * The bare number: Assets.tryLoadPackage parses the whole file.
     */
    private void writeVersion(int version) {
      dstPath.child(VERSION_FILE).writeString(String.valueOf(version), false, "UTF-8");
    }
  }
}
