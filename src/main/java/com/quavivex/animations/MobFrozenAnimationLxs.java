package com.quavivex.animations;

import com.badlogic.gdx.utils.Align;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BaseObject;

/**
 * The ice over a frozen mob. setBaseObject puts it on the mob's layer, where it follows the mob
 * until end(); every new freezing hit starts it over with reStart(). It ends itself when the mob
 * dies or leaves the panel.
 */
public class MobFrozenAnimationLxs extends BasePoolAnimation {
    private BaseObject baseObject;

    public MobFrozenAnimationLxs() {
        super("animations/mob_frozen.json", false);
    }

    public void setBaseObject(BaseObject object) {
        baseObject = object;
        reStart();
        follow();
        if (object.getParent() != null) {
            object.getParent().addActor(this);
        }
    }

    public void reStart() {
        setAnimation(0, "animation", true);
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
        if (baseObject == null || baseObject.getParent() == null
                || (baseObject instanceof BaseCollision && !((BaseCollision) baseObject).alive)) {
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
    }
}
