/*
 * Decides, for each stage, whether a newer minor version of its content should be downloaded, and
 * runs those downloads with retries. A Preferences store keeps two integers per stage: the minor
 * version last installed and a pending minor taken from a DDNA engagement response.
 * checkStageDownload either downloads a pending minor at once or asks the engagement service. The
 * service's reply arrives in onCompleted and may record pending minors and start a download. Each
 * download is a StageTask kept in taskMap by stage id, and a failure schedules a retry through
 * RetryListener until the task's retry count runs out.
 */
package com.quavivex.download.stages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.download.BaseTask;
import com.quavivex.download.NormalFileDownloader;
import com.quavivex.managers.DDNAManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class StageDownloadManager implements DDNAManager.EngagementListener {

  private static final String PREFKEY_STAGE_MINOR = "minor_";
  private static final String PREFKEY_PENDING_TEST_STAGE = "pending_";

  public static final int CURRENT_MAJOR_VERSION = 42;
  public static final int CURRENT_MINOR_VERSION = 0;

  private static final String DDNA_STAGE_TEST_REQUEST = "levelTest";
  private static final String DDNA_STAGE_TEST_RESP_BOOL = "levelTestBox";
  private static final String DDNA_STAGE_TEST_RESP_MINOR = "levelVersion";
  private static final String DDNA_STAGE_TEST_RESP_TEST_PART = "levelTestpart";

  private static final String DDNA_STAGE_TEST_PARAM_MAJOR = "nowVersion";
  private static final String DDNA_STAGE_TEST_PARAM_MINOR = "levelVersion";
  private static final String DDNA_STAGE_TEST_PARAM_PLAYER_LEVEL = "maxLevel";

  /**
   * Set by create; getInstance returns null until then.
   */
  private static StageDownloadManager instance;

  private final boolean useClearText;
  private final FileHandle basePath;
  private final DDNAManager ddnaManager;
  private final Executor executor;
  private final JsonReader jsonReader;

  /**
   * Entries are replaced on retry but never removed, so a stage id keeps its latest task for the
   * life of this manager.
   */
  private Map<Integer, StageTask> taskMap = new HashMap<>();
  /**
   * Holds the stage from the most recent checkStageDownload call; an engagement reply downloads
   * for this stage even if the request was made for an earlier one.
   */
  private int curStageId = -1;

  private Preferences mPref;

  StageDownloadManager(FileHandle basePath, boolean useClearText,
                       DDNAManager ddnaManager) {
    this.basePath = basePath;
    this.useClearText = useClearText;
    this.ddnaManager = ddnaManager;
    jsonReader = new JsonReader();
    // Every task shares this single thread, so the work they submit to it runs one item at a time.
    executor = Executors.newSingleThreadExecutor();
    mPref = Gdx.app.getPreferences("stages_test");

  }

  public void checkStageDownload(int stageId) {
    curStageId = stageId;
    int minor = getStageMinor(stageId);
    int pendingMinor = getStagePendingMinor(stageId);
    // A pending minor above the installed one is downloaded without asking the service again; when
    // both are at their default of 0, the service is asked.
    if (pendingMinor > minor) {
      download(curStageId, pendingMinor);
    } else {
      DDNAManager.Engagement engagement = ddnaManager.newEngagement(DDNA_STAGE_TEST_REQUEST);
      engagement.putParam(DDNA_STAGE_TEST_PARAM_MAJOR, CURRENT_MAJOR_VERSION);
      engagement.putParam(DDNA_STAGE_TEST_PARAM_MINOR, minor);
      // Sends the stage id modulo 1000; for example, 1005 becomes 5.
      engagement.putParam(DDNA_STAGE_TEST_PARAM_PLAYER_LEVEL, stageId % 1000);
      Gdx.app.log("StageDownloadManager", "checkStageDownload stageId " + stageId + " minor " + minor);
      ddnaManager.requestEngagement(engagement, this);
    }
  }

  @Override
  public void onCompleted(boolean success, String jsonResult) {
    Gdx.app.log("StageDownloadManager", "onCompleted: " + jsonResult);
    if (success) {
      JsonValue result = jsonReader.parse(jsonResult);
      downloadOrNot(result);
      logEvent(result);
    }
  }

  @Override
  public void onError(Throwable throwable) {
    Gdx.app.log("StageDownloadManager", "Error occurred while requesting DDNA stage engagement", throwable);
  }

  private void downloadOrNot(JsonValue result) {
    JsonValue parameters = result.get("parameters");
    if (parameters == null) {
      Gdx.app.log("StageDownloadManager", "result parameters is null");
      return;
    }
    JsonValue isTestJson = parameters.get(DDNA_STAGE_TEST_RESP_BOOL);
    if (isTestJson == null || !isTestJson.isString()) {
      Gdx.app.log("StageDownloadManager", "isTest is null or isTest is not a bool");
      return;
    }
    // Only the exact string "TRUE" enables a download; any other value, lowercase included, stops
    // here.
    if (!isTestJson.asString().equals("TRUE")) {
      Gdx.app.log("StageDownloadManager", "isTest is FALSE");
      return;
    }

    JsonValue minorJson = parameters.get(DDNA_STAGE_TEST_RESP_MINOR);
    if (minorJson == null || !minorJson.isNumber()) {
      return;
    }
    int minor = minorJson.asInt();
    JsonValue parts = parameters.get(DDNA_STAGE_TEST_RESP_TEST_PART);
    if (parts != null && parts.isString()) {
      String partsStr = parts.asString();
      // Each semicolon-separated number is offset by 1000 to form a stage id; for example, "3;7"
      // records the pending minor for stages 1003 and 1007, so later checks for those stages
      // download directly.
      for (String partStr : partsStr.split(";")) {
        int stageId = Integer.parseInt(partStr) + 1000;
        mPref.putInteger(PREFKEY_PENDING_TEST_STAGE + stageId, minor);
      }
      mPref.flush();
    }
    download(curStageId, minor);
  }

  private void logEvent(JsonValue result) {
    JsonValue eventParams = result.get("eventParams");
    if (eventParams != null) {
      String expName = eventParams.getString("responseEngagementName", null);
      String varName = eventParams.getString("responseVariantName", null);
      if (expName != null && varName != null) {
        DDNAManager.getInstance().onABDetermined(expName, varName);
      }
    }
  }

  public void download(int stageId, int minor) {
    // A stage that already has a task, whether running or finished, is not downloaded again here;
    // retries replace the entry through restartTask instead.
    if (taskMap.containsKey(stageId)) {
      return;
    }
    StageTask task = createTask(stageId, minor, 3);
    taskMap.put(stageId, task);
    task.start();
  }

  private StageTask createTask(int stageId, int minor, int maxRetry) {
    // The clear-text flag is read from GalaxyAttackGame.launcherListener on each call, not from
    // this manager's own field.
    return new StageTask(stageId, CURRENT_MAJOR_VERSION, minor, basePath, GalaxyAttackGame.launcherListener.useClearText(),
        executor, new RetryListener(stageId, minor), maxRetry,
        new NormalFileDownloader.Factory());
  }

  private void restartTask(int stageId, int minor) {
    if (!checkTask(stageId)) {
      return;
    }
    StageTask oldTask = taskMap.get(stageId);
    // Each retry gets one fewer retry than the task before it: starting from 3, the new tasks get
    // 2, 1 and 0, so a stage is tried at most four times.
    if ((oldTask.isFailed() || oldTask.isCanceled()) && oldTask.getMaxRetry() > 0) {
      StageTask task = createTask(stageId, minor, oldTask.getMaxRetry() - 1);
      taskMap.put(stageId, task);
      task.start();
    }
  }

  private boolean checkTask(int stageId) {
    if (!taskMap.containsKey(stageId)) {
      return false;
    }
    return true;
  }

  public boolean isTaskCompleted(int stageId) {
    if (!checkTask(stageId)) {
      return false;
    }
    return taskMap.get(stageId).isCompleted();
  }

  public boolean isTaskFailed(int stageId) {
    if (!checkTask(stageId)) {
      return false;
    }
    return taskMap.get(stageId).isFailed();
  }

  /**
   * True for any stage with a recorded task, including one that failed.
   */
  public boolean isTaskStarted(int stageId) {
    return checkTask(stageId);
  }

  public int getProgress(int stageId) {
    if (!checkTask(stageId)) {
      return 0;
    }
    return taskMap.get(stageId).getProgress();
  }

  public static void create(File basePath, boolean useClearText, DDNAManager ddnaManager) {
    instance = new StageDownloadManager(Gdx.files.absolute(basePath.getAbsolutePath()), useClearText, ddnaManager);
  }

  public static StageDownloadManager getInstance() {
    return instance;
  }

  public int getStageMinor(int stageId) {
    return mPref.getInteger(PREFKEY_STAGE_MINOR + stageId, 0);
  }

  public int getStagePendingMinor(int stageId) {
    return mPref.getInteger(PREFKEY_PENDING_TEST_STAGE + stageId, 0);
  }

  class RetryListener implements BaseTask.Listener {

    private final int stageId;
    private final int minor;

    RetryListener(int stageId, int minor) {
      this.stageId = stageId;
      this.minor = minor;
    }

    @Override
    public void onCompleted() {
      // Recording the installed minor makes later checks compare against it, so a pending minor
      // equal to it no longer triggers a download.
      mPref.putInteger(PREFKEY_STAGE_MINOR + stageId, minor).flush();
      Gdx.app.log("StageDownloadManager", "stage:" + stageId + " minor:" + minor + " download complete");
    }

    @Override
    public void onFailed(Throwable e) {
      // Waits 5 seconds before calling restartTask, which does nothing unless the current task has
      // failed or been canceled.
      Timer.schedule(new Timer.Task() {
        @Override
        public void run() {
          restartTask(stageId, minor);
        }
      }, 5);
    }
  }
}
