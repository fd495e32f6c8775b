/*
 * Hosts the boss prepare view and a special event progress panel inside a dialog that rescales on
 * short screens. `show` starts the view at the static `bossLevel` and builds the progress group.
 * `act`, `update` and the video handlers then forward to them. The view drives navigation through
 * the adapter methods here, which show tip or energy dialogs, run video ads, or end the screen for
 * a game or event screen.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.GameInfo;
import com.quavivex.PendingAction;
import com.quavivex.assets.Assets;
import com.quavivex.mvps.bosspreparev2.BossPrepareV2Factory;
import com.quavivex.mvps.bosspreparev2.BossPrepareV2View;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.GameScreen;
import com.quavivex.screen.LevelScreenV2;
import com.quavivex.screen.SpecialEventScreen;
import com.quavivex.specialevents.SpecialEventProgressGroup;
import com.quavivex.utils.EnsurePackage;

public class BossPrepareV2Dialog extends BaseDialog
    implements BossPrepareV2View.Adapter, SpecialEventProgressGroup.Adapter {

  /**
   * Static input read by `show`. It must be set before the dialog is shown.
   */
  public static int bossLevel;

  /**
   * Both are created in `show`. `act`, `update` and the video handlers need `show` to have run.
   */
  private BossPrepareV2View view;
  private SpecialEventProgressGroup specialEventProgress;

  public BossPrepareV2Dialog(Group container, BaseScreen screen) {
    super(container, screen);
  }

  @Override
  public void show(Group container) {
    super.show(container);

    BossPrepareV2Factory factory = new BossPrepareV2Factory();
    view = factory.create(group, this);
    view.start(bossLevel);

    specialEventProgress =
        new SpecialEventProgressGroup(this, (Group) group.findActor("event_progress_group"));
  }

  @Override
  public void act(float dt) {
    super.act(dt);

    // cap the step at 1/30 s
    dt = Math.min(dt, 0.033333335f);
    // Only the view's step is capped, and the base still gets the raw `dt`. A 0.1 s hitch reaches
    // the view as about 0.0333 s.
    view.act(dt);
  }

  @Override
  public void update() {
    super.update();
    specialEventProgress.update();
  }

  @Override
  public void showPassPreviousModeFirst(String message) {
    TipDialog.message = message;
    screen.showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
  }

  @Override
  public void showBuyEnergyDialog() {
    screen.showDialog("cocos/dialogs/buyEnergyDialog.json", BuyEnergyDialog.class);
  }

  @Override
  public boolean showVideoAd(PendingAction action) {
    return GalaxyAttackGame.showVideoAds(action);
  }

  @Override
  public void gotoGame(GameInfo.BattlePrepareInfo prepareInfo) {
    GameScreen.battleInfo = prepareInfo;
    // The prepare info is passed through the static `GameScreen.battleInfo` before the screen
    // switch.
    screen.end(GameScreen.class);
  }

  @Override
  public void gotoEventScreen(int openEventId) {
    SpecialEventScreen.eventId = openEventId;
    // Builds the event screen's return target from the view's current level, with the flag set to
    // true.
    LevelScreenV2.Param param = new LevelScreenV2.Param(view.getCurrentLevelId(), true);
    SpecialEventScreen.returnScreen = new SpecialEventScreen.ReturnLevel(param);
    screen.end(SpecialEventScreen.class);
  }

  @Override
  public void ensureAssetsDownloaded(Runnable callback) {
    EnsurePackage.call(Assets.instance, screen, 0, callback);
  }

  @Override
  public void handleVideoSkippedAction(PendingAction pendingAction) {
    // Every video result is forwarded to the view, which decides from the action whether it
    // applies.
    view.onVideoSkipped(pendingAction);
  }

  @Override
  public void handleVideoPendingAction(PendingAction pendingAction) {
    view.onVideoWatched(pendingAction);
  }

  @Override
  protected boolean shouldRescale() {
    // Lets `layout` shrink the whole group when the adjusted screen height is below BASE_HEIGHT.
    return true;
  }
}
