/*
 * Delays the emergency dialog's normal start behind an opening sequence. The content is made
 * transparent and the "kuang1a" background animation plays once. When it completes, "kuang1b"
 * plays and the content fades in over half a second. Only then is EmergencyDialog's start called
 * with the same message and callback.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

public class AniEmergencyDialog extends EmergencyDialog {

  private static final float ALPHA_ANIMATION_DURATION = 0.5f;

  public AniEmergencyDialog(Group stage, BaseScreen screen) {
    super(stage, screen);
  }

  @Override
  public void start(String message, Callback callback) {
    group.findActor("content").getColor().a = 0;
    BaseAnimation bg = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/guide_window.json"));
    ZGame.instance.changeToAnimation(
        group.findActor("bg"),
        bg,
        "kuang1a",
        false,
        1);

    bg.addStateListener(new AnimationState.AnimationStateAdapter() {
      @Override
      public void complete(AnimationState.TrackEntry entry) {
        super.complete(entry);
        // Removed before "kuang1b" starts so that animation's completion does not run this handler
        // and start the dialog a second time.
        bg.clearStateListener();
        bg.setAnimation(0, "kuang1b", false);

        AniEmergencyDialog.this.startAlphaAnimation(message, callback);
      }
    });
  }

  private void startAlphaAnimation(String message, Callback callback) {
    group.findActor("content").addAction(
        Actions.sequence(
            Actions.alpha(1, ALPHA_ANIMATION_DURATION),
            Actions.run(() -> {
              // Here super refers to the enclosing dialog's EmergencyDialog start.
              super.start(message, callback);
            })
        )
    );
  }
}
