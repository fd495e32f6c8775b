/*
 * Shows the guide dialog only after the "kuang1a" background animation plays once on the bg actor
 * captured in the constructor. The callback is set right away, but the parent's start runs from
 * the completion listener. That listener first removes itself and switches to "kuang1b", so that
 * animation's completion cannot start the dialog again.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

public class AniGuideDialog extends GuideDialog {

  private final Actor mBackground;

  public AniGuideDialog(Group stage, BaseScreen screen) {
    super(stage, screen);
    mBackground = stage.findActor("bg");
  }

  @Override
  public void start(String message, Callback callback) {

    BaseAnimation bg = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/guide_window.json"));

    ZGame.instance.changeToAnimation(
        mBackground,
        bg,
        "kuang1a",
        false,
        1);

    super.setCallback(callback);

    bg.addStateListener(new AnimationState.AnimationStateAdapter() {
      @Override
      public void complete(AnimationState.TrackEntry entry) {
        super.complete(entry);
        bg.clearStateListener();
        bg.setAnimation(0, "kuang1b", false);

        // Calls GuideDialog's start, not this override.
        AniGuideDialog.super.start(message, callback);
      }
    });
  }
}
