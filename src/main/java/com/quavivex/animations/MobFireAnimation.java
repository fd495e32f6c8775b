package com.quavivex.animations;

import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BaseObject;

/**
 * The flames on a burning mob. setBaseObject puts it on the mob's layer, where it follows the mob
 * until end() takes it off and gives it back to the pool; it ends itself when the mob dies or
 * leaves the panel.
 */
public class MobFireAnimation extends BasePoolParticle {
    private BaseObject baseObject;

    public MobFireAnimation() {
        super("animations/particle/hhy", Assets.instance.game, true);
    }

    public void setBaseObject(BaseObject object) {
        baseObject = object;
        follow();
        if (object.getParent() != null) {
            object.getParent().addActor(this);
        }
    }

    public void end() {
        baseObject = null;
        remove();
    }

    private void follow() {
        if (baseObject != null) {
            setPosition(baseObject.getX(Align.center), baseObject.getY(Align.center));
        }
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
