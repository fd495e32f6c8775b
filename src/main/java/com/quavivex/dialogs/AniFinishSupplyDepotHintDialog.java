/*
 * Plays the pig Spine animation "animation" in place of the pig actor and shows the info once its
 * duration has passed. Closing hides the info first, plays "animation2", and closes after that
 * animation's duration. Both waits are delay actions on the pig animation, timed from the Spine
 * durations.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

public class AniFinishSupplyDepotHintDialog extends FinishSupplyDepotHintDialog {

  private BaseAnimation pigAnimation;

  public AniFinishSupplyDepotHintDialog(Group stage, BaseScreen screen) {
    super(stage, screen);
  }

  @Override
  protected void startAnimation() {
    pigAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/finish_pig_hint.json", SkeletonData.class));
    ZGame.instance.changeToAnimation(
        group.findActor("pig"),
        pigAnimation,
        "animation",
        false,
        1);
    pigAnimation.setScale(1);

    float duration = pigAnimation.getAnimationDuration("animation");

    pigAnimation.addAction(
        Actions.delay(
            duration,
            Actions.run(this::showInfo)
        )
    );
  }

  @Override
  protected void closeAnimation() {
    hideInfo();
    pigAnimation.setAnimation(0, "animation2", false);

    float duration = pigAnimation.getAnimationDuration("animation2");

    // close is posted to run before the next frame instead of being called inside the action, so
    // it happens outside the current stage update.
    pigAnimation.addAction(
        Actions.delay(
            duration,
            Actions.run(
                () -> Gdx.app.postRunnable(this::close)
            )
        )
    );
  }
}
