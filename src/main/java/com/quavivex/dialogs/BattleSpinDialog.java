/*
 * Hosts the battle spin view as a big dialog and routes what happens after it finishes. Callers
 * set the static fields, which the constructor copies, before the screen creates the dialog.
 * `show` builds the view and starts it, and `act`, `onBack` and the ad callbacks forward to it.
 * When the view calls `finish`, the next frame's `finishInternal` closes the dialog, opens a
 * prepare dialog, or ends the screen depending on the next action.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quavivex.GameInfo;
import com.quavivex.PendingAction;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.SoundManager;
import com.quavivex.mvps.battlespin.BattleSpinFactory;
import com.quavivex.mvps.battlespin.BattleSpinView;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.GameScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LevelScreenV2;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.ScreenUtils;
import com.quavivex.utils.listeners.SoundButtonListener;

public class BattleSpinDialog extends BaseDialog implements BattleSpinView.Callback {

  /**
   * Passed to `view.start` as the invoke type.
   */
  public static final int INVOKE_TYPE_NORMAL_FAIL_RETRY = 1;
  public static final int INVOKE_TYPE_NORMAL_SUCCESS_RETRY = 2;
  public static final int INVOKE_TYPE_NORMAL_FAIL_MENU = 3;
  public static final int INVOKE_TYPE_NORMAL_SUCCESS_MENU = 4;
  public static final int INVOKE_TYPE_NORMAL_SUCCESS_NEXT = 5;
  public static final int INVOKE_TYPE_BOSS_FAIL_MENU = 6;
  public static final int INVOKE_TYPE_BOSS_SUCCESS_MENU = 7;
  public static final int INVOKE_TYPE_BOSS_RETRY = 8;
  public static final int INVOKE_TYPE_DAILY_NEXT = 9;

  /**
   * Values for `nextAction`, branched on in `finishInternal`.
   */
  public static final int NEXT_ACTION_RESTART = 0;
  public static final int NEXT_ACTION_MENU = 1;
  public static final int NEXT_ACTION_NEXT = 2;
  public static final int NEXT_ACTION_BOSS_RETURN_LEVEL_SCREEN = 3;
  public static final int NEXT_ACTION_BOSS_RESTART = 4;

  /**
   * Static inputs written before the dialog is shown and snapshotted by the constructor, so later
   * writes for another dialog do not affect this instance.
   */
  public static int nextAction;
  public static GameInfo.BattlePrepareInfo prepareInfo;
  public static int invokeType;
  public static int invokeLevel;
  public static boolean isFirstPass;
  public static boolean invokeLevelFirstPlay;

  private final int mNextAction;
  private final GameInfo.BattlePrepareInfo mPrepareInfo;

  private final int mInvokeType;
  private final int mInvokeLevel;
  private final boolean mInvokeLevelFirstPlay;
  private final boolean mFirstPass;
  private boolean finished;
  private final ABTestManager mABTestManager;
  /**
   * Created in `show`. `act`, `onBack`, `tryClose` and the video handlers use it, so `show` must
   * run first.
   */
  private BattleSpinView view;

  public BattleSpinDialog(Group scene, BaseScreen screen) {
    super(scene, screen);

    mNextAction = nextAction;
    mPrepareInfo = prepareInfo;
    mInvokeType = invokeType;
    mInvokeLevel = invokeLevel;
    mInvokeLevelFirstPlay = invokeLevelFirstPlay;
    mFirstPass = isFirstPass;
    mABTestManager = ABTestManager.getInstance();
  }

  @Override
  public void show(Group container) {
    super.show(container);

    adjustBackground();

    setupBackButton();

    Group centerGroup = (Group) group.findActor("center");
    // The center group is scaled after `super.show`, so `layout` has already positioned "top" and
    // "bottom".
    ScreenUtils.scaleCenterGroup(centerGroup, true);

    BattleSpinFactory factory = new BattleSpinFactory();
    view = factory.createView(group, this);
    view.start(mInvokeType, mInvokeLevel, mInvokeLevelFirstPlay, mFirstPass);

    ScreenUtils.setupCoinAndDiamond((Group) group.findActor("top"), screen);
  }

  private void setupBackButton() {
    Actor btnClose = CocosUtil.findActor(group, "btn_close", Touchable.enabled);
    // Removes the base listener that would close without asking the view, so the close button only
    // finishes when `view.canFinish()` allows it.
    btnClose.clearListeners();
    btnClose.addListener(
        new SoundButtonListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            tryClose();
          }
        });
  }

  private void tryClose() {
    if (view.canFinish()) {
      finish();
    }
  }

  private void adjustBackground() {
    Actor bg = group.findActor("bg");
    bg.setHeight(Configuration.adjustScreenHeight);
    // Stretches "bg" to the adjusted height and centers it. If the adjusted height exceeds
    // BASE_HEIGHT by 160, y becomes -80 and the background overhangs by 80 on each side.
    bg.setY((Constant.BASE_HEIGHT - Configuration.adjustScreenHeight) / 2f);
  }

  @Override
  public void updateScreen() {
    screen.update();
  }

  @Override
  public void reserveItemCountForItemFlyAnimation(int itemId, int amount) {
    // Reserves the count on this dialog's top display ahead of the fly animation that will deliver
    // it.
    getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, amount);
  }

  @Override
  public void playItemFlyAnimation(int itemId, int amount, float x, float y, Group source) {
    itemFly(itemId, amount, x, y, source);
  }

  @Override
  public void finish() {
    // Only the first call schedules `finishInternal`.
    if (finished) {
      return;
    }

    finished = true;
    // Deferred with `postRunnable` to the start of a later frame, so closing and screen changes
    // happen outside the current view callback.
    Gdx.app.postRunnable(this::finishInternal);
  }

  @Override
  public void playSpinSE() {
    SoundManager.getInstance().onSpecialSpinStarted();
  }

  private void finishInternal() {
    // The view is notified before any routing, whatever the next action is.
    view.onFinished();

    switch (mNextAction) {
      case NEXT_ACTION_RESTART:
        {
          close();

          // Restart opens a fresh prepare dialog for `GameInfo.startId` after this one starts
          // closing.
          PrepareV2Dialog.prepareInfo = new GameInfo.BattlePrepareInfo(GameInfo.startId);
          screen.showDialog("cocos/dialogs/prepareDialogV2.json", PrepareV2Dialog.class);
        }
        break;
      case NEXT_ACTION_MENU:
        {
          screen.end(HomeScreen.class);
        }
        break;
      case NEXT_ACTION_BOSS_RESTART:
        {
          // Hands the prepare info to `GameScreen` before ending this screen.
          GameScreen.battleInfo = prepareInfo;
          screen.end(GameScreen.class);
        }
        break;

      // Both cases return to the level screen. A next action outside these five cases only calls
      // `view.onFinished()`.
      case NEXT_ACTION_BOSS_RETURN_LEVEL_SCREEN:
      case NEXT_ACTION_NEXT:
        {
          screen.end(LevelScreenV2.class);
        }
        break;
    }
  }

  @Override
  public void onBack() {
    if (view.canFinish()) {
      finish();
    }
  }

  @Override
  public void handleVideoSkippedAction(PendingAction pendingAction) {
    super.handleVideoSkippedAction(pendingAction);
    // Only the battle-spin ad result reaches the view. Other actions are ignored.
    if (pendingAction == PendingAction.battleSpin) {
      view.onAdSkipped();
    }
  }

  @Override
  public void handleVideoPendingAction(PendingAction pendingAction) {
    super.handleVideoPendingAction(pendingAction);
    if (pendingAction == PendingAction.battleSpin) {
      view.onAdFinished();
    }
  }

  @Override
  public void act(float dt) {
    super.act(dt);
    view.act(dt);
  }

  @Override
  public boolean isBigDialog() {
    return true;
  }
}
