/*
 * Manages the Spine animations of the upgrade screen's object inside one container: a looping
 * particle effect, a one-shot upgrade burst and a swappable main animation. In poor-configuration
 * mode the particle and upgrade animations are never created and stay null, and the methods that
 * use them skip them. Subclasses must call setAnimation before showTransformAnimation or
 * showIdleAnimation, which use baseAnimation without a null check.
 */
package com.quavivex.widgets.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.SoundManager;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class UpgradeObjectAnimation {

    /**
     * Multiplying the color by 0.3 on RGB darkens the object to 30% brightness and keeps it fully
     * opaque.
     */
    private static final Color PLANE_DARKEN_COLOR = new Color(0.3f, 0.3f, 0.3f, 1f);

    private final Group container;
    private final SoundManager soundManager;
    private final BaseAnimation particleAnimation;
    protected final BaseAnimation upgradeAnimation;

    protected BaseAnimation baseAnimation;

    public UpgradeObjectAnimation(Group container, SoundManager soundManager, float upgradeAnimationScale) {
        this.container = container;
        this.soundManager = soundManager;
        particleAnimation = createParticleAnimation();
        upgradeAnimation = createUpgradeAnimation(upgradeAnimationScale);
    }

    private BaseAnimation createParticleAnimation() {
        if (Configuration.poor) {
            return null;
        }
        BaseAnimation animation = new BaseAnimation(Assets.instance.assetManager.get("animations/kejilizi.json", SkeletonData.class));
        animation.setAnimation(0, "daiji", true);
        animation.setPosition(0, -120);
        container.addActor(animation);
        return animation;
    }

    private BaseAnimation createUpgradeAnimation(float scale) {
        if (Configuration.poor) {
            return null;
        }
        BaseAnimation ani = new BaseAnimation(Assets.instance.assetManager.get("animations/feijishengji.json",
                SkeletonData.class));
        container.addActor(ani);
        ani.setPosition(-7, -120);
        // The burst hides itself whenever a track entry completes. showUpgradeAnimation makes it
        // visible again before replaying.
        ani.addStateListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                ani.setVisible(false);
            }
        });
        ani.setScale(scale);
        return ani;
    }

    public void showUpgradeAnimation() {
        if (upgradeAnimation == null) {
            return;
        }
        upgradeAnimation.setVisible(true);
        upgradeAnimation.setAnimation(0, "shengji", false);
    }

    protected void setAnimation(BaseAnimation baseAnimation) {
        if (this.baseAnimation != null) {
            this.baseAnimation.remove();
        }
        this.baseAnimation = baseAnimation;
        // The new animation is inserted at index 0 so it draws behind the particle and upgrade
        // overlays added earlier. The particle loop is restarted from its start.
        container.addActorAt(0, baseAnimation);
        if (particleAnimation != null) {
            particleAnimation.setAnimation(0, "daiji", true);
        }
    }

    public void setDarken(boolean darken) {
        if (baseAnimation != null) {
            baseAnimation.setColor(darken ? PLANE_DARKEN_COLOR : Color.WHITE);
        }
    }

    public void showTransformAnimation() {
        soundManager.onUpgradeScreenPlaneTransform();
        // Plays "transform" once and queues "idle" on the same track to loop afterwards, with no
        // delay.
        baseAnimation.setAnimation(0, "transform", false);
        baseAnimation.addAnimation(0, "idle", true, 0);
    }

    protected void showIdleAnimation() {
        baseAnimation.setAnimation(0, "idle", true);
    }
}
