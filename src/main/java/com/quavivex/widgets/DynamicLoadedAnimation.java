/*
 * Shows a Spine skeleton animation as a scene2d actor whose skeleton data loads through an
 * AssetManager. Construction can queue the file, and act polls the manager each frame until it is
 * loaded. It then builds the Skeleton and AnimationState and applies the animation, listener and
 * skin the setters stored in the meantime. From then on act advances the state, and draw renders
 * the skeleton at the actor's position with the shared renderer. unload releases the asset and
 * drops the built objects.
 */
package com.quavivex.widgets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.quavivex.GalaxyAttackGame;

public class DynamicLoadedAnimation extends Actor {

    private final AssetManager assetManager;
    private final String aniFileName;

    private String skinName;
    private String aniName;
    private boolean loop;
    private AnimationState.AnimationStateListener listener;

    private final SkeletonRenderer renderer;
    private Skeleton skeleton;
    private AnimationState state;

    /**
     * While false, act returns before polling or updating, so nothing is built or drawn; passing
     * false to the three-argument constructor keeps it false.
     */
    private boolean enabled;

    public DynamicLoadedAnimation(AssetManager assetManager, String aniFileName) {
        this(assetManager, aniFileName, true);
    }

    public DynamicLoadedAnimation(AssetManager assetManager, String aniFileName, boolean load) {
        this.assetManager = assetManager;
        this.aniFileName = aniFileName;
        renderer = GalaxyAttackGame.getSkeletonRenderer();
        if (load) load();
    }

    private void load() {
        assetManager.load(aniFileName, SkeletonData.class);
        enabled = true;
    }


    /**
     * Stored so act can apply it once the data is loaded; if the state already exists, track 0
     * switches at once.
     */
    public void setAnimation(String animationName, boolean loop) {
        this.aniName = animationName;
        this.loop = loop;
        if (state != null) {
            state.setAnimation(0, animationName, loop);
        }
    }

    /**
     * Before loading, only the latest listener is kept and it is added once; after loading, each
     * call adds another listener to the existing state.
     */
    public void setAnimationListener(AnimationState.AnimationStateListener listener) {
        this.listener = listener;
        if (state != null) {
            state.addListener(listener);
        }
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
        if (skeleton != null) {
            setSkin(skinName);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!enabled) {
            return;
        }
        if (skeleton == null) {
            if (assetManager.isLoaded(aniFileName)) {
                SkeletonData skeletonData = assetManager.get(aniFileName, SkeletonData.class);
                skeleton = new Skeleton(skeletonData);
                this.state = new AnimationState(new AnimationStateData(skeletonData));
                if (aniName != null) {
                    state.setAnimation(0, aniName, loop);
                }
                if (listener != null) {
                    state.addListener(listener);
                }
                if (skinName != null) {
                    setSkin(skinName);
                }
            }
        }
        if (skeleton != null) {
            state.update(delta);
            state.apply(skeleton);
        }
    }

    private void setSkin(String skinName) {
        // Skin names missing from the skeleton data are ignored; resetting slots to the setup pose
        // makes the new skin's attachments show.
        if (skeleton.getData().findSkin(skinName) != null) {
            skeleton.setSkin(skinName);
            skeleton.setSlotsToSetupPose();
        }
    }


    public void unload() {
        enabled = false;
        assetManager.unload(aniFileName);
        skeleton = null;
        state = null;
        listener = null;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (skeleton != null) {
            // The renderer can change the batch blend functions per slot, so the four current
            // values are saved here and restored after drawing.
            int src = batch.getBlendSrcFunc();
            int dst = batch.getBlendDstFunc();
            int srcAlpha = batch.getBlendSrcFuncAlpha();
            int dstAlpha = batch.getBlendDstFuncAlpha();

            Color color = skeleton.getColor();
            float oldAlpha = color.a;

            // The skeleton's own alpha is scaled by the parent's and restored after drawing, so
            // fades do not compound: alpha 1 under parentAlpha 0.5 draws at 0.5, then returns to
            // 1.
            skeleton.getColor().a *= parentAlpha;
            skeleton.setPosition(getX(), getY());
            skeleton.updateWorldTransform();

            // The batch must be a PolygonSpriteBatch, or this cast throws.
            renderer.draw((PolygonSpriteBatch) batch, skeleton);

            color.a = oldAlpha;
            batch.setBlendFunctionSeparate(src, dst, srcAlpha, dstAlpha);
        }
    }
}
