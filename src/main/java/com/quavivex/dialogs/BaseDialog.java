/*
 * Base for every dialog. It manages the dim layer, the dialog group and a black overlay, plus its
 * own top resource display. Input is paused in the constructor and resumed only when the open
 * animation ends. `close` pauses input again, animates out, resumes input, and then disposes and
 * removes the group. Subclasses hook in through overridable methods such as `isBigDialog`,
 * `shouldRescale`, `initButtons` and `disposeResources`.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.IntIntMap;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.PendingAction;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.managers.SoundManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.ui.ItemFlyGroupV2;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.LayerUtils;
import com.quavivex.utils.TopResourceDisplayManager;
import com.quavivex.utils.listeners.SoundButtonListener;

import java.util.Stack;

import org.freyja.libgdx.cocostudio.ui.parser.group.CCScene;

public class BaseDialog {

  protected String TAG = "";

  public static final float DIALOG_SHOW_DURATION = 0.1f;
  public static final float NORMAL_DIALOG_SHOW_DURATION = 0.3f;
  public static final float NORMAL_DIALOG_HIDE_DURATION = 0.3f;

  protected BaseScreen screen;
  protected Group group;
  protected Actor layer;
  /**
   * Full-opacity overlay added above the group. It is used only for the big-dialog fade.
   */
  private final Image blackLayer;
  private TopResourceDisplayManager topResourceDisplayManager;

  protected float actTime = 0;

  /**
   * Guards `close` so repeated calls, such as a button press plus back, run the closing steps
   * once.
   */
  private boolean closed;
  private boolean resourcesDisposed = false;

  public BaseDialog(Group container, BaseScreen screen) {
    group = container;
    this.screen = screen;

    layer = LayerUtils.createLayer();
    layer.setName("layer");

    blackLayer = LayerUtils.createLayer(1f);
    blackLayer.setVisible(false);

    // Kept paused until `showAnimation`'s final `Actions.run` resumes it.
    GalaxyAttackGame.pauseInputProcessor();

    topResourceDisplayManager = TopResourceDisplayManager.create(group);

    // Runs inside the constructor, before any subclass constructor body, so overrides of
    // `initButtons`, `layout` and `shouldRescale` cannot rely on subclass fields.
    initButtons();

    layout();

    closed = false;
  }

  protected boolean shouldRescale() {
    return false;
  }

  /**
   * Offsets "top" and "bottom" by half the height difference from 1280. For example, an adjusted
   * height of 1440 puts top at y=80 and bottom at y=-80.
   */
  protected void layout() {
    if (group.findActor("top") != null) {
      group
          .findActor("top")
          .setY((Configuration.adjustScreenHeight - 1280f) / 2f);
    }
    if (group.findActor("bottom") != null) {
      group
          .findActor("bottom")
          .setY(-(Configuration.adjustScreenHeight - 1280f) / 2f);
    }
    if (shouldRescale()) {
      // Only shrinks, never enlarges. An adjusted height of 90% of BASE_HEIGHT gives scale 0.9.
      if (Configuration.adjustScreenHeight < Constant.BASE_HEIGHT) {
        float scale = Configuration.adjustScreenHeight / Constant.BASE_HEIGHT;
        group.setScale(scale);
      }
    }
  }

  public void show(Group container) {
    syncLoad();
    // Add order sets draw order: dim layer, then dialog, then black overlay on top.
    container.addActor(layer);
    container.addActor(this.group);
    container.addActor(blackLayer);
    showAnimation();
    playDialogOpenSE();
  }

  protected void playDialogOpenSE() {
    SoundManager.getInstance().onDialogOpened();
  }

  public boolean isBigDialog() {
    return false;
  }

  public void showAnimation() {
    // Big dialogs: the overlay fades in over 0.3 s and out over 0.3 s. Group and layer appear at
    // 0.3 s, while the overlay is fully opaque, and input resumes at 0.6 s.
    if (isBigDialog()) {
      blackLayer.setVisible(true);
      blackLayer.setColor(0, 0, 0, 0);
      blackLayer.addAction(
          Actions.sequence(
              Actions.fadeIn(NORMAL_DIALOG_SHOW_DURATION),
              Actions.fadeOut(NORMAL_DIALOG_HIDE_DURATION),
              Actions.hide(),
              Actions.run(GalaxyAttackGame::resumeInputProcessor)));

      group.setOrigin(Constant.BASE_WIDTH / 2, Constant.BASE_HEIGHT / 2);
      group.setVisible(false);
      layer.setVisible(false);
      group.addAction(Actions.delay(NORMAL_DIALOG_SHOW_DURATION, Actions.show()));
      layer.addAction(Actions.delay(NORMAL_DIALOG_SHOW_DURATION, Actions.show()));
    } else {
      blackLayer.setVisible(false);
      // Starts one screen height above its place and slides down by the same amount, so it ends at
      // y=0.
      group.setY(Configuration.adjustScreenHeight);
      group.setOrigin(Constant.BASE_WIDTH / 2, Constant.BASE_HEIGHT / 2);
      group.setTouchable(Touchable.childrenOnly);
      group.addAction(
          Actions.sequence(
              Actions.moveBy(0f, -Configuration.adjustScreenHeight, 0.3f, Interpolation.swingOut),
              Actions.run(GalaxyAttackGame::resumeInputProcessor)));
    }
  }

  public void setVisible(boolean visible) {
    group.setVisible(visible);
  }

  public void update() {

    topResourceDisplayManager.update(
        Configuration.settingData.getProp(1),
        Configuration.settingData.getProp(2));
  }

  public TopResourceDisplayManager getTopResourceDisplayManager() {
    return topResourceDisplayManager;
  }

  /**
   * Pairs the updater for this item id from this dialog's display with the screen's fly animation.
   */
  public void itemFly(int id, int amount, float srcX, float tX, Actor target) {
    ItemFlyGroupV2.Updater updater = topResourceDisplayManager.newUpdater(id);
    screen.itemFly(id, amount, srcX, tX, target, updater);
  }

  public void itemFly(int id, int amount, float srcX, float tX, Actor target, float duration) {
    ItemFlyGroupV2.Updater updater = topResourceDisplayManager.newUpdater(id);
    screen.itemFly(id, amount, srcX, tX, target, updater, duration);
  }

  protected BaseDialog findItemFlyDialog() {
    Stack<BaseDialog> dialogs = screen.getDialogs();
    // Walks the dialog stack from top to bottom and returns the topmost dialog whose resource
    // display is not empty, or null if none is.
    for (int i = dialogs.size() - 1; i >= 0; i--) {
      BaseDialog dialog = dialogs.get(i);
      if (!dialog.getTopResourceDisplayManager().isEmpty()) {
        return dialog;
      }
    }
    return null;
  }

  public void act(float dt) {
    actTime += dt;

    if (topResourceDisplayManager != null) topResourceDisplayManager.act(dt);
  }

  protected boolean isClosed() {
    return closed;
  }

  public void onBack() {
    close();
  }

  public void close() {
    if (!closed) {
      // `hideAnimation` registers this dialog as closing before `removeDialog` is called.
      hideAnimation();

      playDialogCloseSE();

      screen.removeDialog(this);

      closed = true;
    }
  }

  protected void playDialogCloseSE() {
    SoundManager.getInstance().onDialogClosed();
  }

  protected void hideAnimation() {
    onDialogStartClosing();
    GalaxyAttackGame.pauseInputProcessor();
    // The layer fades over 0.1 s for big dialogs and 0.3 s otherwise, then removes itself.
    layer.addAction(Actions.sequence(Actions.alpha(0, isBigDialog() ? DIALOG_SHOW_DURATION : NORMAL_DIALOG_HIDE_DURATION), Actions.removeActor()));
    if (isBigDialog()) {
      group.addAction(
          Actions.sequence(
              Actions.parallel(Actions.alpha(0, DIALOG_SHOW_DURATION), Actions.scaleTo(0.5f, 0.5f, DIALOG_SHOW_DURATION)),
              Actions.run(GalaxyAttackGame::resumeInputProcessor),
              Actions.run(this::removeDialogGroup)));
    } else {
      group.addAction(
          Actions.sequence(
              Actions.moveBy(0f, Configuration.adjustScreenHeight, 0.3f, Interpolation.swingIn),
              Actions.run(GalaxyAttackGame::resumeInputProcessor),
              Actions.run(this::removeDialogGroup)));
    }
  }

  protected void onDialogStartClosing() {
    screen.addClosingDialog(this);
  }

  protected void syncLoad() {}

  protected void initButtons() {
    // Wires "btn_close" to `close` only when the actor exists. Subclasses may clear this listener.
    Actor btnClose = CocosUtil.findActor(group, "btn_close", Touchable.enabled);
    if (btnClose != null) {
      btnClose.addListener(
          new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
              super.touchUpEffect();
              close();
            }
          });
    }
  }

  public Group parseScene(String mCocos) {
    return CCScene.parse(GalaxyAttackGame.getCocoStudioUIEditor(), mCocos);
  }

  public void handleVideoSkippedAction(PendingAction pendingAction) {}

  public void handleVideoPendingAction(PendingAction pendingAction) {}

  public void handleRechargePendingAction(int productId, IntIntMap additionalData) {}

  public void dispose() {
    disposeResourcesInternal();
  }

  protected void removeDialogGroup() {
    // Disposal runs before the group leaves the stage, and the screen drops this dialog from its
    // closing list.
    disposeResourcesInternal();
    screen.removeClosingDialog(this);
    group.remove();
  }

  private void disposeResourcesInternal() {
    // Makes disposal idempotent, so `dispose()` and `removeDialogGroup` together run
    // `disposeResources` at most once.
    if (resourcesDisposed) {
      return;
    }
    resourcesDisposed = true;
    disposeResources();
  }

  protected void disposeResources() {}

  public void onPurchaseSuccess() {}

  public void onPurchaseFailed(String msg) {}
}
