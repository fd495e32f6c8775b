package com.quavivex.utils.zlibgdx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Skin;
import com.quavivex.GalaxyAttackGame;

/**
 * Actor that plays one Spine skeleton. The skeleton's root sits at the actor position plus the
 * draw offset; the actor's scale, rotation and colour (alpha included) apply to the skeleton.
 * Pools build it with the no-arg constructor and then call init.
 */
public class BaseAnimation extends Actor implements Pool.Poolable {
	private static final Color tmpColor = new Color();

	protected Skeleton skeleton;
	protected AnimationState state;
	private float drawOffsetX, drawOffsetY;

	public BaseAnimation() {
	}

	public BaseAnimation(SkeletonData skeletonData) {
		init(skeletonData);
	}

	/**
	 * A pooled animation given the skeleton it already has keeps its objects and starts over from
	 * the setup pose.
	 */
	public void init(SkeletonData skeletonData) {
		if (skeleton != null && skeleton.getData() == skeletonData) {
			state.clearTracks();
			skeleton.setToSetupPose();
			return;
		}
		skeleton = new Skeleton(skeletonData);
		state = new AnimationState(new AnimationStateData(skeletonData));
	}

	public void setAnimation(int trackIndex, String name, boolean loop) {
		state.setAnimation(trackIndex, name, loop);
	}

	public void addAnimation(int trackIndex, String name, boolean loop, float delay) {
		state.addAnimation(trackIndex, name, loop, delay);
	}

	/**
	 * The animation playing on track 0, or null.
	 */
	public Animation currentAni() {
		AnimationState.TrackEntry entry = state.getCurrent(0);
		return entry == null ? null : entry.getAnimation();
	}

	public boolean checkAnimation(String name) {
		return skeleton.getData().findAnimation(name) != null;
	}

	public float getAnimationDuration(String name) {
		return skeleton.getData().findAnimation(name).getDuration();
	}

	public void setSkin(String skinName) {
		skeleton.setSkin(skinName);
		skeleton.setSlotsToSetupPose();
	}

	public void setSkin(Skin skin) {
		skeleton.setSkin(skin);
		skeleton.setSlotsToSetupPose();
	}

	public void setFlip(boolean flipX, boolean flipY) {
		skeleton.setFlip(flipX, flipY);
	}

	public void setTimeScale(float timeScale) {
		state.setTimeScale(timeScale);
	}

	public void addStateListener(AnimationState.AnimationStateListener listener) {
		state.addListener(listener);
	}

	public void clearStateListener() {
		state.clearListeners();
	}

	/**
	 * Moves the skeleton by (x, y) from the actor position, keeping the actor's bounds.
	 */
	public void addDrawOffset(float x, float y) {
		drawOffsetX += x;
		drawOffsetY += y;
	}

	public Skeleton getSkeleton() {
		return skeleton;
	}

	public AnimationState getState() {
		return state;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (skeleton == null) return;
		state.update(delta);
		state.apply(skeleton);
		updateWorldTransform();
	}

	/**
	 * Poses the skeleton at the actor's place, scale and rotation. The root bone's own values are
	 * put back afterwards, so animations that key the root keep working; the world transform keeps
	 * the actor's, so bone positions read after act match what is drawn.
	 */
	private void updateWorldTransform() {
		Bone root = skeleton.getRootBone();
		float scaleX = root.getScaleX(), scaleY = root.getScaleY(), rotation = root.getRotation();
		root.setScale(scaleX * getScaleX(), scaleY * getScaleY());
		root.setRotation(rotation + getRotation());
		skeleton.setPosition(getX() + drawOffsetX, getY() + drawOffsetY);
		skeleton.updateWorldTransform();
		root.setScale(scaleX, scaleY);
		root.setRotation(rotation);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (skeleton == null) return;
		updateWorldTransform();
		// The renderer changes the blend function for additive slots; the batch's is put back.
		int src = batch.getBlendSrcFunc();
		int dst = batch.getBlendDstFunc();
		int srcAlpha = batch.getBlendSrcFuncAlpha();
		int dstAlpha = batch.getBlendDstFuncAlpha();
		Color color = skeleton.getColor();
		tmpColor.set(color);
		color.mul(getColor());
		color.a *= parentAlpha;
		SkeletonRenderer renderer = GalaxyAttackGame.getSkeletonRenderer();
		if (batch instanceof PolygonSpriteBatch) {
			renderer.draw((PolygonSpriteBatch) batch, skeleton);
		} else {
			renderer.draw(batch, skeleton);
		}
		color.set(tmpColor);
		batch.setBlendFunctionSeparate(src, dst, srcAlpha, dstAlpha);
	}

	/**
	 * Back to a bare actor for reuse: no tracks, listeners, actions or offset, setup pose, and
	 * the actor's scale, rotation and colour cleared.
	 */
	@Override
	public void reset() {
		if (skeleton != null) {
			state.clearTracks();
			state.clearListeners();
			state.setTimeScale(1f);
			skeleton.setFlip(false, false);
			skeleton.setSkin((Skin) null);
			skeleton.setToSetupPose();
			skeleton.getColor().set(Color.WHITE);
		}
		drawOffsetX = drawOffsetY = 0;
		clearActions();
		clearListeners();
		setScale(1f);
		setRotation(0f);
		setColor(Color.WHITE);
		setVisible(true);
	}
}
