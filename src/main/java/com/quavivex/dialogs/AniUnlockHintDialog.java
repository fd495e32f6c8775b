/*
 * Replaces the unlock hint's static title, icon, name and button with two Spine animations, then
 * reveals the icon, name and buttons one after another. Each reveal is a delayed scene2d action
 * chain built by `showAnimation`.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class AniUnlockHintDialog extends UnlockHintDialog {

  public AniUnlockHintDialog(Group scene, BaseScreen screen) {
    super(scene, screen);
  }

  @Override
  public void show(Group scene) {
    super.show(scene);

    Actor titleActor = group.findActor("title");
    // The title stays hidden for good. The others are revealed later by `showAnimation`.
    titleActor.setVisible(false);

    Actor iconPlaceholderActor = group.findActor("icon");
    iconPlaceholderActor.setVisible(false);

    Actor namePlaceholderActor = group.findActor("name");
    namePlaceholderActor.setVisible(false);

    Actor closeActor = group.findActor("btn_close");
    // Drops any actions already queued on the close button so only the delayed fade-in below
    // drives it.
    closeActor.clearActions();

    Actor getActor = group.findActor("btn_getNow");
    getActor.setVisible(false);

    SkeletonData skeletonData1 =
        Assets.instance.assetManager.get("animations/unlocked1.json", SkeletonData.class);
    BaseAnimation animation1 = new BaseAnimation(skeletonData1);
    // Added last, so it draws above everything in the group.
    group.addActor(animation1);
    animation1.setAnimation(0, "animation1", false);
    animation1.setPosition(group.getWidth() / 2f, group.getHeight() / 2f);

    SkeletonData skeletonData2 =
        Assets.instance.assetManager.get("animations/unlocked2.json", SkeletonData.class);
    BaseAnimation animation2 = new BaseAnimation(skeletonData2);
    animation2.setAnimation(0, "animation1", false);
    animation2.addAnimation(0, "animation2", true, 0f);
    Actor baseAnchor = group.findActor("bg");
    // Inserted right after "bg", so it draws above the background but under the rest of the
    // dialog.
    group.addActorAfter(baseAnchor, animation2);
    animation2.setPosition(group.getWidth() / 2f, group.getHeight() / 2f);

    // Order: icon and name at 0.7 s over 0.23 s, get button at 1.5 s over 0.5 s, close at 2.0 s
    // over 0.5 s. The close button only fades in and does not scale.
    showAnimation(iconPlaceholderActor, 0.7f, 0.23f, true);
    showAnimation(namePlaceholderActor, 0.7f, 0.23f, true);
    showAnimation(getActor, 1.5f, 0.5f, true);
    showAnimation(closeActor, 2.0f, 0.5f, false);
  }

  private void showAnimation(Actor actor, float delay, float animDuration, boolean scale) {
    Action setupAction;
    Action fadeInAction;
    if (scale) {
      setupAction = Actions.parallel(Actions.show(), Actions.alpha(0), Actions.scaleTo(0, 0));
      fadeInAction =
          Actions.parallel(
              Actions.alpha(1f, animDuration),
              Actions.scaleTo(1f, 1f, animDuration, Interpolation.pow2Out));
    } else {
      setupAction = Actions.parallel(Actions.show(), Actions.alpha(0));
      fadeInAction = Actions.alpha(1f, animDuration);
    }
    // The setup step runs after the delay, so an actor hidden beforehand stays hidden until its
    // turn. It is then forced to alpha 0, and scale 0 when scaling, before easing back to 1.
    actor.addAction(Actions.sequence(Actions.delay(delay), setupAction, fadeInAction));
  }
}
