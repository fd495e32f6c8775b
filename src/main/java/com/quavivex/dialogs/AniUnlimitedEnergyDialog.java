/*
 * Adds a looping Spine animation to the unlimited energy dialog, placed at the dialog's
 * "animation_placeholder" actor.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class AniUnlimitedEnergyDialog extends UnlimitedEnergyDialog {

  public AniUnlimitedEnergyDialog(Group scene, BaseScreen screen) {
    super(scene, screen);
  }

  @Override
  public void show(Group scene) {
    super.show(scene);

    Actor animPlaceholder = group.findActor("animation_placeholder");

    SkeletonData skeletonData =
        Assets.instance.assetManager.get("animations/unlocked2.json", SkeletonData.class);
    BaseAnimation animation = new BaseAnimation(skeletonData);
    animation.setAnimation(0, "animation2", true);
    // `addActorAfter` puts the animation just above the placeholder in child order. Only the
    // placeholder's x and y are copied, not its size or scale.
    group.addActorAfter(animPlaceholder, animation);
    animation.setPosition(animPlaceholder.getX(), animPlaceholder.getY());
  }
}
