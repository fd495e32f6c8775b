/*
 * Plays a one-shot Spine start animation for a daily level and shows a text label pinned to one of
 * its bones. The group removes itself from its parent when the animation completes. The
 * constructor builds the animation through the overridable createAnimation, which picks the clip
 * from the daily stage type, and then creates the label hidden. Each act advances the children
 * first and then moves the label to the bone's current world position.
 */
package com.quavivex.gameGroup;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class DailyLevelStartAnimation extends Group {
    private final Vector2 tmp = new Vector2();
    private final BaseAnimation animation;
    private final Bone bone;
    private final Label label;
    /**
     * True until the first act call, so the label stays hidden for exactly one frame.
     */
    private boolean firstFrame;

    public DailyLevelStartAnimation(String description) {
        animation = createAnimation();
        // The clip is set to play once, so complete fires at its end and removes this whole group,
        // label included.
        animation.addStateListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                remove();
            }
        });
        addActor(animation);

        // Looked up once after the skeleton exists; act reads this bone's world transform every
        // frame.
        bone = animation.getSkeleton().findBone("bone6");
        label = new Label(description, new Label.LabelStyle(Assets.instance.fontMap.get("general"), null));
        label.setFontScale(0.9f);
        label.setVisible(false);
        addActor(label);
        firstFrame = true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Reset each frame because localToWorld overwrites tmp in place: the point 4 units below
        // the bone's origin, in bone space, becomes a world position.
        tmp.set(0, -4);
        bone.localToWorld(tmp);
        // The label follows the bone and only becomes visible from the second frame on.
        label.setPosition(tmp.x, tmp.y, Align.center);
        if (firstFrame) {
            firstFrame = false;
        } else {
            label.setVisible(true);
        }
    }

    /**
     * Called from the constructor before the fields are assigned, so an override must not rely on
     * this object's own fields. Stage type 3 maps to "gem", 2 to "lightning", and any other value
     * (for example 0 or 1) to "coin".
     */
    protected BaseAnimation createAnimation() {
        BaseAnimation animation = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/guaqia.json"));
        int stepType = GameInfo.levelDailyBean.getStageType();
        String animationName;
        switch (stepType) {
            case 3:
                animationName = "gem";
                break;
            case 2:
                animationName = "lightning";
                break;
            default:
                animationName = "coin";
                break;
        }
        // Track 0 with looping off is what lets the completion listener fire once and end the
        // group.
        animation.setAnimation(0, animationName, false);
        return animation;
    }
}
