package com.quavivex.animations;

import com.badlogic.gdx.utils.Align;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BaseObject;

/**
 * The glow charging at a mob's muzzle just before it shoots. It follows the mob's centre plus the
 * offset, plays "animation" once and removes itself; it also goes when the mob dies.
 */
public class MobShootPrepareAnimation extends BasePoolAnimation {
    private BaseObject baseObject;
    private float offsetX;
    private float offsetY;

    public MobShootPrepareAnimation() {
        super("animations/mob_shoot_prepare.json", true);
    }

    public void setBaseObject(BaseObject object, float offsetX, float offsetY) {
        this.baseObject = object;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        setAnimation(0, "animation", false);
        follow();
    }

    private void follow() {
        setPosition(baseObject.getX(Align.center) + offsetX, baseObject.getY(Align.center) + offsetY);
    }

    @Override
    public void act(float delta) {
        if (baseObject != null) {
            if (baseObject instanceof BaseCollision && !((BaseCollision) baseObject).alive) {
                remove();
                return;
            }
            follow();
        }
        super.act(delta);
    }

    @Override
    public void reset() {
        super.reset();
        baseObject = null;
        offsetX = 0;
        offsetY = 0;
    }
}
