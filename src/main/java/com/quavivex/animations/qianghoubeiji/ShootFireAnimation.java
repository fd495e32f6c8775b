/*
 * Pooled Spine effect that follows a game object at a fixed offset and removes itself when its
 * animation completes. setBaseObject randomly mirrors it, stores the offsets and registers the
 * completion listener. draw then repositions it every frame from the object's current coordinates.
 * reset clears the object and offsets for the next use.
 */
package com.quavivex.animations.qianghoubeiji;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.animations.BasePoolAnimation;
import com.quavivex.assets.Assets;
import com.quavivex.objects.baseObject.BaseObject;

public class ShootFireAnimation extends BasePoolAnimation {

    BaseObject baseObject;
    private float offsetX, offsetY;
    private AnimationState.AnimationStateListener listener = new AnimationState.AnimationStateAdapter() {
        @Override
        public void complete(AnimationState.TrackEntry entry) {
            super.complete(entry);
            remove();
        }
    };

    public ShootFireAnimation() {
        super((SkeletonData) Assets.instance.assetManager.get("animations/qiangkou.json"));
    }

    public void setBaseObject(BaseObject object, float offsetX, float offsetY) {
        baseObject = object;
        skeleton.setFlipX(MathUtils.randomBoolean());
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // The listener is added here, not in the constructor, so every reuse from the pool needs
        // this call for self-removal.
        addStateListener(listener);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // With no object set, the effect stays where it was last placed.
        if (baseObject != null) {
            setPosition(baseObject.getX() + offsetX, baseObject.getY() + offsetY);
        }
        super.draw(batch, parentAlpha);
    }


    @Override
    public void reset() {
        super.reset();
        baseObject = null;
        offsetX = 0;
        offsetY = 0;

    }
}
