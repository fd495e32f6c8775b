package com.quavivex.animations;

import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.quavivex.objects.baseObject.BaseEnemyPlane;
import com.quavivex.screen.GameScreen;

/**
 * The electric sparks over a paralysed enemy. setBaseObject adds it to the panel, where it
 * follows the enemy. Looping (the default) it lasts until end(); with setBaseLoop(false) it plays
 * once and removes itself. It also ends when the enemy dies or leaves the panel.
 */
public class MobLightningAnimation extends BasePoolAnimation {
    private BaseEnemyPlane baseObject;
    private boolean baseLoop = true;

    public MobLightningAnimation() {
        super("animations/mob_lightning.json", false);
    }

    public void setBaseLoop(boolean baseLoop) {
        this.baseLoop = baseLoop;
    }

    public void setBaseObject(BaseEnemyPlane object) {
        baseObject = object;
        setAnimation(0, "animation", baseLoop);
        if (!baseLoop) {
            addStateListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    MobLightningAnimation.this.end();
                }
            });
        }
        follow();
        GameScreen.getGamePanel().addAnimationAdd(this);
    }

    public void end() {
        baseObject = null;
        remove();
    }

    private void follow() {
        setPosition(baseObject.getX(Align.center), baseObject.getY(Align.center));
    }

    @Override
    public void act(float delta) {
        if (baseObject == null || baseObject.getParent() == null || !baseObject.alive) {
            end();
            return;
        }
        follow();
        super.act(delta);
    }

    @Override
    public void reset() {
        super.reset();
        baseObject = null;
        baseLoop = true;
    }
}
