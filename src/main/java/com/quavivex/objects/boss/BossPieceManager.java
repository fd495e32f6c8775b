/*
 * Manages the weapon pieces mounted on an animated boss, one slot per launcher bean. The
 * constructor builds parallel lists of piece animations, Spine bones, alive flags and bone angles,
 * all indexed by launcher index. When the boss bean has no launcher beans, it builds them from
 * per-skin constants. Each frame, act advances the pieces and actLauncherPosition recomputes
 * launcher offsets and bone angles. The two draw passes then place living pieces below or above
 * the boss body, while skill code aims and fires through 1-based launcher ids.
 */
package com.quavivex.objects.boss;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.quavivex.assets.Assets;
import com.quavivex.constants.BossConstant;
import com.quavivex.unityUtils.boss.BossLauncherBean;

public class BossPieceManager {

	private AniBossPlane boss;
	/**
	 * Piece animation per launcher index; an entry stays null when no animation was named or
	 * loading failed, so indices keep matching launcherBeans.
	 */
	private Array<BossPieceAnimation> animations;
	/**
	 * Spine bone per launcher index, or null when the bean names no bone; actLauncherPosition
	 * reads it to fill boneAngles.
	 */
	private Bone[] bones;
	/**
	 * World rotation per launcher bone, refreshed by actLauncherPosition; launchers without a bone
	 * keep 0.
	 */
	private float[] boneAngles;
	/**
	 * Alive flag per launcher index; the draw passes skip false entries.
	 */
	private Array<Boolean> alives;
	/**
	 * Per launcher: x and y offset from the skeleton origin, then the boss rotation.
	 * actLauncherPosition allocates this lazily, so it must run before getLauncherById reads it.
	 */
	float[][] gunBoneInfo;
	private BossLauncherBean[] launcherBeans;
	/**
	 * Returned for out-of-range launcher ids: zero offset and the boss rotation as captured at
	 * construction, never refreshed.
	 */
	private float[] defaultLauncher;

	public BossPieceManager(AniBossPlane boss) {
		this.boss = boss;

		// 默认标点
		defaultLauncher = new float[3];
		defaultLauncher[0] = 0;
		defaultLauncher[1] = 0;
		defaultLauncher[2] = boss.getRotation();

		launcherBeans = boss.getBossBean().getBossLauncherBeans();
		// A boss whose bean carries no launcher list gets one built from the per-skin constant
		// tables.
		if(launcherBeans == null){
			launcherBeans = createCompatibilityLauncherBeans();
		}

		animations = new Array<>();
		alives = new Array<>();
		bones = new Bone[launcherBeans.length];
		boneAngles = new float[launcherBeans.length];
		// 加载动画文件
		for (int i = 0; i < launcherBeans.length; i++) {
			BossPieceAnimation animation = null;
			String aniName = launcherBeans[i].getAnimationName();
			String boneName = launcherBeans[i].getBoneName();
			// The bone is resolved even when no animation is named, so bones[i] is set for every
			// launcher that has a bone name.
			Bone visualBone = boneName != null ? getBoneByName(boneName) : null;
			if (aniName != null && !aniName.equals("")) {
				try {
					// 暂时为 "action:up"两种，分别表示动作名称和层次
					String [] mapping = aniName.split(":");
					// The action part is prefixed with the 1-based skin: skinId 2 and "fire:up"
					// give "boss3_fire", drawn in the upper pass; any other second part draws
					// below.
					animation = new BossPieceAnimation((SkeletonData) Assets.instance.assetManager.get("animations/boss_weapon.json"),
							"boss" + (boss.getBossBean().getSkinId() + 1) + "_" + mapping[0], mapping[1].equals("up"),getSlotByBoneName(boneName),visualBone);
				} catch (Exception e) {
					// Any failure, such as a name without a colon leaving mapping[1] out of
					// bounds, is printed and leaves this launcher's animation null.
					e.printStackTrace();
				}
			}
			// One entry per iteration, even a null one, keeps animations and alives aligned with
			// launcherBeans.
			animations.add(animation);
			bones[i] = visualBone;
			alives.add(true);
		}
	}

	/**
	 * Builds as many beans as the longer of the bone-name and position tables, leaving missing
	 * parts null: 2 bone names and 3 positions give 3 beans, the third with only a position.
	 * Animation names are read at bone indices, so that table must be at least as long as the
	 * bone-name table.
	 */
	private BossLauncherBean[] createCompatibilityLauncherBeans() {
		int skinId = boss.getBossBean().getSkinId();
		
		String [] boneAnimations = BossConstant.boneAnimationName[skinId];
		String [] boneNames = BossConstant.boneName[skinId];
		float [][] launcherPositions = BossConstant.baseLauncherPosition[skinId];
		int maxLength = Math.max(boneNames.length, launcherPositions.length);
		BossLauncherBean[] launcherBeans = new BossLauncherBean[maxLength];
		for(int i = 0; i < maxLength; i++){
			float[] launcherPosition = launcherPositions.length > i ? launcherPositions[i] : null;
			String name = null;
			String animationName = null;
			if (boneNames.length > i) {
				name = boneNames[i];
				animationName = boneAnimations[i];
			}
			BossLauncherBean bean = new BossLauncherBean(name, animationName, launcherPosition);
			launcherBeans[i] = bean;
		}
		return launcherBeans;
	}

	public int getLauncherNum() {
		return launcherBeans.length;
	}

	/**
	 * Returns the first skeleton slot attached to the parent of the named bone, or null when no
	 * slot uses that parent.
	 */
	private Slot getSlotByBoneName(String boneName) {
		if (boss instanceof AniBossPlane) {
			Skeleton skeleton = boss.getBossAnimation().getSkeleton();
			Bone bone = skeleton.findBone(boneName).getParent();
			for (Slot slot : skeleton.getSlots()) {
				if (slot.getBone() == bone) {
					return slot;
				}
			}
		}
		return null;
	}

	private Bone getBoneByName(String name) {
		if (boss instanceof AniBossPlane) {
			Skeleton skeleton = boss.getBossAnimation().getSkeleton();
			return skeleton.findBone(name);
		}
		return null;
	}

	/**
	 * The current boss rotation is pushed into each piece before it advances, so the pieces turn
	 * with the body.
	 */
	public void act(float deltaTime) {
		for (BossPieceAnimation animation : animations) {
			if(animation != null){
				animation.setBaseRotation(boss.getRotation());
				animation.act(deltaTime);
			}
		}
	}

	/**
	 * First pass, for living pieces not marked upper. Each is placed at the boss centre (alignment
	 * 1 is centre in libGDX) plus the offset the boss reports for 1-based id i + 1. Together with
	 * drawUpper, this lets the caller draw the body between the two passes.
	 */
	public void drawBelow(Batch batch, float parentAlpha) {
		for (int i = 0; i < animations.size; i++) {
			if (alives.get(i)) {
				BossPieceAnimation animation = animations.get(i);
				if (animation != null && !animation.isDrawUpper()) {
					float[] launch = boss.getLauncherById(i + 1);
					animation.setPosition(boss.getX(1) + launch[0], boss.getY(1) + launch[1]);
					animation.draw(batch, parentAlpha);
				}
			}
		}
	}

	/**
	 * Second pass, same placement rule, for living pieces marked upper.
	 */
	public void drawUpper(Batch batch, float parentAlpha) {
		for (int i = 0; i < animations.size; i++) {
			if (alives.get(i)) {
				BossPieceAnimation animation = animations.get(i);
				if (animation != null && animation.isDrawUpper()) {
					float[] launch = boss.getLauncherById(i + 1);
					animation.setPosition(boss.getX(1) + launch[0], boss.getY(1) + launch[1]);
					animation.draw(batch, parentAlpha);
				}
			}
		}
	}

	/**
	 * Ids are 1-based, and angles get 90 degrees added before reaching the piece. noDraw,
	 * out-of-range ids and launchers without an animation are ignored; shootAngle and shootAni
	 * follow the same rules.
	 */
	public void prepareAngle(int id, boolean noDraw, float angle, float time, int type) {
		angle = angle + 90;
		id = id - 1;
		if (noDraw) {
			return;
		}
		if (id >= animations.size || id < 0) {
			return;
		}
		BossPieceAnimation animation = animations.get(id);
		if (animation != null) {
			animation.prepareAngle(angle, time, type);
		}
	}

	public void shootAngle(int id, boolean noDraw, float angle, float re) {
		angle = angle + 90;
		id = id - 1;
		if (noDraw) {
			return;
		}
		if (id >= animations.size || id < 0) {
			return;
		}
		BossPieceAnimation animation = animations.get(id);
		if (animation != null) {
			animation.shootAngle(angle, re);
		}
	}

	public void shootAni(int id, boolean noDraw) {
		id = id - 1;
		if (noDraw) {
			return;
		}
		if (id >= animations.size || id < 0) {
			return;
		}
		BossPieceAnimation animation = animations.get(id);
		if (animation != null) {
			animation.shootAni();
		}
	}

	public void setAnimation(int index, String animName, boolean loop) {
	}

	public Array<BossPieceAnimation> getAnimations() {
		return animations;
	}

	/**
	 * Takes a 0-based index, unlike the 1-based ids of prepareAngle.
	 */
	public void setAlive(boolean alive, int index) {
		alives.set(index, alive);
	}

	/**
	 * Out-of-range indices count as alive.
	 */
	public boolean getAlive(int index) {
		if (index < 0 || index >= alives.size) {
			return true;
		}
		return alives.get(index);
	}

	public void actLauncherPosition() {
		if (gunBoneInfo == null) {
			gunBoneInfo = new float[getLauncherNum()][3];
		}
		for (int i = 0; i < gunBoneInfo.length; i++) {
			// x and y are copied out at once because getBoneZPosition reuses a single vector.
			Vector2 position = getBoneZPosition(i);
			gunBoneInfo[i][0] = position.x;
			gunBoneInfo[i][1] = position.y;
			gunBoneInfo[i][2] = boss.getRotation();
		}

		for (int i = 0; i < boneAngles.length; i++){
			Bone bone = bones[i];
			if (bone != null){
				// World rotation of the bone's local zero-degree direction.
				boneAngles[i] = bone.localToWorldRotation(0f);
			}
		}
	}

	/**
	 * Takes a 0-based index; anything outside gunBoneInfo yields the shared defaultLauncher array.
	 */
	public float[] getLauncherById(int id) {
		if (id > gunBoneInfo.length - 1 || id < 0) {
			return defaultLauncher;
		}
		return gunBoneInfo[id];
	}

	/**
	 * Shared result of getBoneZPosition; each call overwrites it.
	 */
	private Vector2 zPosition = new Vector2();

	/**
	 * Resolves a launcher's offset from the skeleton origin. It uses the named bone's world
	 * position first, then the bean's percentage position, else (0, 0).
	 */
	private Vector2 getBoneZPosition(int index) {
		Skeleton skeleton = boss.bossAnimation.getSkeleton();
		if (index < launcherBeans.length) {
			BossLauncherBean bean = launcherBeans[index];
			String boneName = bean.getBoneName();
			if (boneName != null) {
				Bone bone = skeleton.findBone(boneName);
				if (bone != null) {
					float x = bone.getWorldX();
					float y = bone.getWorldY();
					// 偏移位置
					float skeletonX = bone.getSkeleton().getX();
					float skeletonY = bone.getSkeleton().getY();

					// Subtracting the skeleton position turns world coordinates into an offset
					// from the skeleton origin.
					x -= skeletonX;
					y -= skeletonY;
					zPosition.set(x, y);

					return zPosition;
				}
			}

			// 如果没有骨骼动画，就找点位设置，格式是百分比*宽度 然后创建向量
			float[] position = bean.getPosition();
			if (position != null) {
				// Position {50, 25} on a 200 x 400 boss gives (100, 100).
				zPosition.set(position[0] / 100 * boss.getWidth(), position[1] / 100 * boss.getHeight());
				return zPosition;
			}

		}
		zPosition.set(0, 0);
		return zPosition;

	}

	/**
	 * True when the bean allows animation and this launcher has no piece animation of its own;
	 * indices outside the beans also give true.
	 */
	public boolean shouldShowGenericAnimation(int index) {
		if(launcherBeans.length > index && index >= 0){
			BossLauncherBean bean = launcherBeans[index];
			if (!bean.isShowAnimation()) {
				return false;
			}
			return animations.size <= index || animations.get(index) == null;
		}
		return true;
	}

	/**
	 * Checks only the configured name, not whether the animation actually loaded.
	 */
	public boolean isLauncherBeanHasAnimation(int index){
		if(index < 0 || index >= launcherBeans.length){
			return false;
		}
		BossLauncherBean bean = launcherBeans[index];
		String animationName = bean.getAnimationName();
		if(animationName == null || animationName.equals("")){
			return false;
		}
		return true;
	}

	public BossLauncherBean getLauncherBean(int index) {
		if(index < 0 || index >= launcherBeans.length){
			return null;
		}
		return launcherBeans[index];
	}

	public float getLauncherAngle(int index) {
		return boneAngles[index];
	}
}
