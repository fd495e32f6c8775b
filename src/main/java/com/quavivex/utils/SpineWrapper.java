/*
 * Pairs one Spine skeleton with an animation state built from the same skeleton data and renders
 * it at a given position. Each draw call poses the skeleton from the state, positions it,
 * optionally tints it, recomputes world transforms and renders. No method here calls update on the
 * state, so time is advanced through the public state field. The second draw overload scales the
 * root bone relative to its scale at construction.
 */
package com.quavivex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

public class SpineWrapper {


    public final Skeleton skeleton;
    public final AnimationState state;

    private final float baseScaleX;
    private final float baseScaleY;

    public SpineWrapper(SkeletonData skeletonData) {
        this.skeleton = new Skeleton(skeletonData);
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        this.state = new AnimationState(stateData);
        // The root bone scale is captured once so later scaling multiplies the original value
        // rather than the previous draw's result; passing 1 and 1 restores it.
        this.baseScaleX = skeleton.getRootBone().getScaleX();
        this.baseScaleY = skeleton.getRootBone().getScaleY();
    }

    public void apply() {
        state.apply(skeleton);
    }

    public void draw(PolygonSpriteBatch cpb,
                     SkeletonRenderer skeletonRenderer,
                     float x, float y,
                     Color color) {
        state.apply(skeleton);
        skeleton.setPosition(x, y);
        // A null color leaves the skeleton's previous tint in place.
        if(color != null){
            skeleton.setColor(color);
        }
        // World transforms must be recomputed after posing and positioning; otherwise the renderer
        // would draw bone positions from the previous update.
        skeleton.updateWorldTransform();
        skeletonRenderer.draw(cpb, skeleton);
    }

    public void draw(PolygonSpriteBatch cpb,
                     SkeletonRenderer skeletonRenderer,
                     float x, float y,
                     Color color,
                     float scaleX,
                     float scaleY) {
        state.apply(skeleton);
        skeleton.setPosition(x, y);
        if(color != null){
            skeleton.setColor(color);
        }
        // The scale stays on the root bone, so a later call to the first overload draws at the
        // last scale used here.
        skeleton.getRootBone().setScale(baseScaleX * scaleX, baseScaleY * scaleY);
        skeleton.updateWorldTransform();
        skeletonRenderer.draw(cpb, skeleton);
    }
}
