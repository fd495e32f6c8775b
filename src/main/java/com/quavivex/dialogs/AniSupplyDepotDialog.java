/*
 * Plays Spine pig animations on top of the supply depot dialog. `show` builds the animation and
 * starts its idle loop. `showOpenAnimation` swaps in a one-shot clip followed by a looping clip,
 * so it needs `show` to have run first.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

public class AniSupplyDepotDialog extends SupplyDepotDialog {

  /**
   * Null until `show` creates it.
   */
  private BaseAnimation mPigAnimation;
  /**
   * Measured once in `show`. It is the length of the non-full "animation2" clip, even when the
   * full variant is the one played.
   */
  private float mBreakAnimationDuration;

  public AniSupplyDepotDialog(Group scene, BaseScreen screen) {
    super(scene, screen);
  }

  @Override
  public void show(Group scene) {
    super.show(scene);

    SkeletonData skeletonData =
        Assets.instance.assetManager.get("animations/pig2.json");
    mPigAnimation = new BaseAnimation(skeletonData);

    mBreakAnimationDuration = mPigAnimation.getAnimationDuration("animation2");

    // The `isFull()` state picks between the normal and "_full" clip sets here and again in
    // `showOpenAnimation`.
    String anim1 = isFull() ? "animation_full" : "animation";
    ZGame.instance.changeToAnimation(group.findActor("pig"), mPigAnimation, anim1, 1);
  }

  @Override
  protected void showOpenAnimation(int type) {
    super.showOpenAnimation(type);

    boolean isFull = isFull();
    String anim2 = isFull ? "animation2_full" : "animation2";
    String anim3 = isFull ? "animation3__full" : "animation3";
    // Track 0 plays the open clip once. `addAnimation` with delay 0 then queues the looping clip
    // to start when it ends.
    mPigAnimation.setAnimation(0, anim2, false);
    mPigAnimation.addAnimation(0, anim3, true, 0f);
  }

  @Override
  protected float getBrokenGroupShowDelay() {
    // Feeds the parent the clip length measured in `show`, so this must not be read before `show`.
    return mBreakAnimationDuration;
  }
}
