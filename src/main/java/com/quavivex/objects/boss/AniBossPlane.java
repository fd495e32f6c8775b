/*
 * A Spine-driven boss. The constructor loads the skeleton for the skin, sizes the actor to the
 * skeleton's setup bounds, stores each launcher's starting bone angle, and builds either hittable
 * parts or, when there are none, a body polygon. Each act call runs the base movement, puts the
 * skeleton on the actor's centre, rotation and colour, advances it, moves the launchers with their
 * bones, ticks the per-launcher no-gun animations, and then checks for a phase change. Skill code
 * calls shootAnimation to queue the attack animations and learn how long to wait before firing. A
 * phase change holds the boss in phaseAdvance until its transform animation ends, then switches
 * the skill manager and the movement path.
 */
package com.quavivex.objects.boss;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.constants.BossTotalSkillAction;
import com.quavivex.constants.Constant;
import com.quavivex.unityUtils.boss.BossBean;
import com.quavivex.unityUtils.boss.BossPartBean;
import com.quavivex.unityUtils.boss.BossPhaseBean;
import com.quavivex.unityUtils.boss.BossSkillGroup;
import com.quavivex.unityUtils.boss.BossTimeEvent;
import com.quavivex.utils.zlibgdx.BaseAnimation;

/**
 * A boss drawn with Spine: animations/boss_{skin+1}.json, or freak_{skin-19}.json for the freaks
 * (skins 20 to 29). Its size is the skeleton's setup bounds. Weapons from boss_weapon.json are
 * drawn below or above the body, launchers sit on bones, and the hittable areas are BossParts;
 * with parts, the body itself is not hit, and without them its polygon is the collider
 * boss{N}_body, or a box of 60% of its size.
 * <p>
 * Animations: "appear" (optional) while arriving, then the phase's idle ("idle" by default); a
 * skill group plays "atk_{id}", or "atk_{id}a", "atk_{id}b" held for the skill, "atk_{id}c" when
 * the skeleton has them. When every part a later phase needs broken is broken, the boss stops,
 * plays that phase's transform animation, and goes on with the phase's skills and path.
 */
public class AniBossPlane extends BossPlane {
    private static final String DEFAULT_IDLE = "idle";
    /**
     * shootAnimation returns this lead time when the skeleton has neither atk_{id} nor the a/b/c
     * trio, so the caller still waits briefly before firing.
     */
    private static final float NO_ANIMATION_LEAD_TIME = 0.2f;
    /**
     * The fallback body polygon is built from the actor size scaled by this ratio when no body
     * collider is found for the skin.
     */
    private static final float BODY_COLLIDE_RATIO = 0.6f;

    BaseAnimation bossAnimation;
    private final BossPieceManager pieceManager;
    private final Array<BossPart> parts = new Array<>();
    private final Array<BossNoGunAnimation> noGunAnimations = new Array<>();
    /**
     * These angles are captured once, after the first launcher positioning, so getLauncherTurn can
     * report rotation relative to the setup. The array length is the launcher count and bounds the
     * valid 1-based launcher ids.
     */
    private final float[] launcherSetupAngles;
    /**
     * The same builder is reused for every overlap message, so getSkillOverlapInfo hands out one
     * object whose text is replaced each time.
     */
    private final StringBuilder skillOverlapInfo = new StringBuilder();
    private int skillOverlaps;
    /**
     * This is an index into the bean's phase array. It starts at 0 and is raised only by
     * checkPhase.
     */
    private int phase;

    public AniBossPlane(BossBean bossBean) {
        super(bossBean);
        noDrawTexture = true;
        bossAnimation = new BaseAnimation(Assets.instance.assetManager.get(getSkeletonPath(bossBean.getSkinId()), SkeletonData.class));
        // Phase is still 0 here, so the idle comes from the first phase or is the default "idle".
        playIdle();
        fitSizeToSkeleton();
        syncAnimation();
        // The skeleton is placed and advanced by zero time before the piece manager below reads
        // launcher positions from it.
        bossAnimation.act(0);

        pieceManager = new BossPieceManager(this);
        // Launchers are positioned before their angles are read, so the stored setup angles match
        // the placed skeleton.
        pieceManager.actLauncherPosition();
        launcherSetupAngles = new float[pieceManager.getLauncherNum()];
        for (int i = 0; i < launcherSetupAngles.length; i++) {
            launcherSetupAngles[i] = pieceManager.getLauncherAngle(i);
        }

        BossPartBean[] partBeans = bossBean.getBossPartBeans();
        // A null part array is treated like an empty one.
        if (partBeans != null) {
            for (int i = 0; i < partBeans.length; i++) {
                parts.add(new BossPart(this, partBeans[i], i));
            }
        }
        // Once any part exists the body cannot be touched, so all damage must go through the
        // parts.
        if (parts.size > 0) {
            canTouch = false;
        } else {
            initBodyPolygon();
        }
    }

    static String getSkeletonPath(int skinId) {
        // Skin 20 gives freak_1 and skin 29 gives freak_10. Every other skin maps to
        // boss_{skin+1}, so skin 5 gives boss_6.
        if (skinId >= 20 && skinId <= 29) {
            return "animations/freak_" + (skinId - 19) + ".json";
        }
        return "animations/boss_" + (skinId + 1) + ".json";
    }

    private void fitSizeToSkeleton() {
        // Resetting to the setup pose and updating world transforms first makes getBounds measure
        // the unanimated skeleton, not a frame in the middle of an animation.
        bossAnimation.getSkeleton().setToSetupPose();
        bossAnimation.getSkeleton().updateWorldTransform();
        Vector2 offset = new Vector2(), size = new Vector2();
        bossAnimation.getSkeleton().getBounds(offset, size, new FloatArray());
        // Empty bounds leave the size unchanged. Otherwise the centre is saved before resizing and
        // restored after it, so the boss grows around where it stands rather than from its
        // bottom-left corner.
        if (size.x > 0 && size.y > 0) {
            float cx = getX(Align.center), cy = getY(Align.center);
            setSize(size.x, size.y);
            setPosition(cx, cy, Align.center);
            setOrigin(Align.center);
        }
    }

    private void initBodyPolygon() {
        // The collider is looked up by skin+1, the same boss number the skeleton path uses. A null
        // result means there is no collider and selects the fallback.
        float[] vertices = Constant.createBossPolygonByUnity(bossBean.getSkinId() + 1, "body", 1, 1);
        if (vertices != null) {
            // The collider is around the centre, the polygon around the bottom-left corner.
            for (int i = 0; i < vertices.length; i += 2) {
                // For example, with a width of 300 and a height of 200, a collider vertex at (-50,
                // 20) becomes (100, 120).
                vertices[i] += getWidth() / 2;
                vertices[i + 1] += getHeight() / 2;
            }
        } else {
            vertices = Constant.createPolygon(getWidth(), getHeight(), BODY_COLLIDE_RATIO).getVertices();
        }
        polygon.setVertices(vertices);
    }

    private void syncAnimation() {
        // The skeleton root sits at the actor's centre, while the actor's own position is its
        // bottom-left corner.
        bossAnimation.setPosition(getX(Align.center), getY(Align.center));
        bossAnimation.setRotation(getRotation());
        bossAnimation.setColor(getColor());
    }

    private String getIdleName() {
        BossPhaseBean[] phases = bossBean.getBossPhaseBeans();
        // A phase's own idle is used only if it is a non-empty name the skeleton actually has;
        // otherwise the default "idle" is returned, even if the skeleton lacks it.
        if (phases != null && phase < phases.length) {
            String idle = phases[phase].getIdleAnimation();
            if (idle != null && !idle.isEmpty() && bossAnimation.checkAnimation(idle)) {
                return idle;
            }
        }
        return DEFAULT_IDLE;
    }

    private void playIdle() {
        String idle = getIdleName();
        // When even the default idle is missing, track 0 is left playing whatever it had.
        if (bossAnimation.checkAnimation(idle)) {
            bossAnimation.setAnimation(0, idle, true);
        }
    }

    @Override
    protected void appearAnimation() {
        // "appear" plays once and the idle, if present, is queued after it. A skeleton without
        // "appear" goes straight to its idle.
        if (bossAnimation.checkAnimation("appear")) {
            bossAnimation.setAnimation(0, "appear", false);
            if (bossAnimation.checkAnimation(getIdleName())) {
                bossAnimation.addAnimation(0, getIdleName(), true, 0);
            }
        } else {
            playIdle();
        }
    }

    @Override
    protected void standByAnimation() {
        playIdle();
    }

    @Override
    protected void moveAnimation() {
        playIdle();
    }

    /**
     * Plays the attack animation of a skill group and returns how long it runs before the shots.
     */
    public float shootAnimation(int animationId, float skillDuration) {
        // The skill action is registered first, whatever animations the skeleton has.
        BossTotalSkillAction.addBossSkillAction(this, animationId, skillDuration);
        String name = "atk_" + animationId;
        String idle = getIdleName();
        boolean hasIdle = bossAnimation.checkAnimation(idle);
        // All three parts are required: a plays once, b loops, c is queued with skillDuration as
        // its delay, and the idle follows c. The returned duration of a is the wind-up. With only
        // a and b present, this falls through to the single-animation check.
        if (bossAnimation.checkAnimation(name + "a") && bossAnimation.checkAnimation(name + "b")
                && bossAnimation.checkAnimation(name + "c")) {
            bossAnimation.setAnimation(0, name + "a", false);
            bossAnimation.addAnimation(0, name + "b", true, 0);
            bossAnimation.addAnimation(0, name + "c", false, skillDuration);
            if (hasIdle) {
                bossAnimation.addAnimation(0, idle, true, 0);
            }
            return bossAnimation.getAnimationDuration(name + "a");
        }
        if (bossAnimation.checkAnimation(name)) {
            bossAnimation.setAnimation(0, name, false);
            if (hasIdle) {
                bossAnimation.addAnimation(0, idle, true, 0);
            }
            return bossAnimation.getAnimationDuration(name);
        }
        // With no attack animation at all, no animation is started and the idle keeps playing.
        return NO_ANIMATION_LEAD_TIME;
    }

    @Override
    public void act(float delta) {
        // Base movement runs first so the skeleton follows this frame's position.
        super.act(delta);
        syncAnimation();
        bossAnimation.act(delta);
        // Launchers are repositioned from the just-advanced pose before the pieces act, so the
        // pieces use this frame's launcher positions.
        pieceManager.actLauncherPosition();
        pieceManager.act(delta);
        // The loop runs backwards so removeIndex does not skip the next entry.
        for (int i = noGunAnimations.size - 1; i >= 0; i--) {
            BossNoGunAnimation animation = noGunAnimations.get(i);
            animation.act(delta);
            if (animation.isFinished()) {
                noGunAnimations.removeIndex(i);
            }
        }
        checkPhase();
    }

    /**
     * Moves on to the next phase when every part it needs broken is broken. Part ids in the data
     * start at 1; a phase that needs no part is never reached this way.
     */
    private void checkPhase() {
        BossPhaseBean[] phases = bossBean.getBossPhaseBeans();
        // Phase checks happen only while the boss is alive and in the move state, so they pause
        // during phaseAdvance. The last phase never advances.
        if (!alive || bossState != BossState.move || phases == null || phase + 1 >= phases.length) {
            return;
        }
        final BossPhaseBean next = phases[phase + 1];
        int[] required = next.getPrerequisiteBrokenParts();
        if (required == null || required.length == 0) {
            return;
        }
        for (int part : required) {
            // Data ids are 1-based. isPartAlive treats an index with no part as alive, so a
            // required id beyond the part list blocks the advance. Required {1, 3} needs parts 0
            // and 2 broken.
            if (isPartAlive(part - 1)) {
                return;
            }
        }
        // Phase is raised before the state change, so anything that reads the idle from here on
        // gets the new phase's idle.
        phase++;
        setBossState(BossState.phaseAdvance);
        // A missing or absent transform animation gives a zero delay, and the switch happens on
        // the next action update.
        float duration = 0;
        String transform = next.getTransformAnimation();
        if (transform != null && bossAnimation.checkAnimation(transform)) {
            bossAnimation.setAnimation(0, transform, false);
            duration = bossAnimation.getAnimationDuration(transform);
        }
        // The skill manager and the path change only after the transform animation's duration. The
        // lambda reads the phase field when it runs.
        addAction(Actions.delay(duration, Actions.run(() -> {
            skillManager.setPhase(phase);
            bossMove.setPhasePath(next.getPath(), next.getMoveType());
            setBossState(BossState.move);
        })));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Layering goes pieces below, then the skeleton, then pieces above, then the no-gun
        // animations; the base drawing comes last.
        pieceManager.drawBelow(batch, parentAlpha);
        bossAnimation.draw(batch, parentAlpha);
        pieceManager.drawUpper(batch, parentAlpha);
        for (BossNoGunAnimation animation : noGunAnimations) {
            animation.draw(batch, parentAlpha);
        }
        super.draw(batch, parentAlpha);
    }

    @Override
    protected void dead() {
        super.dead();
        // Marking every part dead makes isPartAlive return false for each of them.
        for (BossPart part : parts) {
            part.alive = false;
        }
        noGunAnimations.clear();
    }

    @Override
    public float[] getLauncherById(int id) {
        // Ids are 1-based here and 0-based in the piece manager.
        return pieceManager.getLauncherById(id - 1);
    }

    @Override
    public float getLauncherAngle(int id) {
        // Ids outside 1 to the launcher count fall back to the base class angle.
        if (id < 1 || id > launcherSetupAngles.length) {
            return super.getLauncherAngle(id);
        }
        return pieceManager.getLauncherAngle(id - 1);
    }

    /**
     * How far the launcher's bone has turned from its setup pose, in degrees; 0 without a bone.
     */
    public float getLauncherTurn(int id) {
        if (id < 1 || id > launcherSetupAngles.length) {
            return 0;
        }
        // For example, a bone set up at 90 degrees that is now at 120 gives a turn of 30.
        return pieceManager.getLauncherAngle(id - 1) - launcherSetupAngles[id - 1];
    }

    @Override
    public void shootAni(int index, boolean noDraw) {
        pieceManager.shootAni(index, noDraw);
    }

    public void setNoGunAnimations(BossNoGunAnimation animation, int launcherId) {
        // Only one no-gun animation is kept per launcher: any older ones for the same id are
        // dropped before the new one is added.
        for (int i = noGunAnimations.size - 1; i >= 0; i--) {
            if (noGunAnimations.get(i).getLauncherId() == launcherId) {
                noGunAnimations.removeIndex(i);
            }
        }
        noGunAnimations.add(animation);
    }

    /**
     * Counts skill groups that start while another is still running and keeps the last one for
     * the debug panel.
     */
    public void tryShowSkillOverlapHint(BossTimeEvent event, BossSkillGroup group) {
        // Nothing is counted unless a skill group is already running.
        if (!skillManager.isSkillOperating()) {
            return;
        }
        skillOverlaps++;
        // The builder is cleared first so it holds only the latest overlap.
        skillOverlapInfo.setLength(0);
        skillOverlapInfo.append("boss ").append(bossBean.getSkinId() + 1)
                .append(" skill overlaps: ").append(skillOverlaps)
                .append("\nlast: group atk_").append(group.getAnimationID())
                .append(" at ").append(event.getTime()).append("s, phase ").append(event.getPhase());
        Gdx.app.log("AniBossPlane", skillOverlapInfo.toString());
    }

    public StringBuilder getSkillOverlapInfo() {
        return skillOverlapInfo;
    }

    public boolean isPartAlive(int index) {
        // An index with no part reads as alive, not broken.
        if (index < 0 || index >= parts.size) {
            return true;
        }
        BossPart part = parts.get(index);
        // A part counts as alive only if it is both not dead and not broken.
        return part.alive && !part.isBroken();
    }

    public int getPhase() {
        return phase;
    }

    public BaseAnimation getBossAnimation() {
        return bossAnimation;
    }

    public BossPieceManager getPieceManager() {
        return pieceManager;
    }

    public Array<BossPart> getParts() {
        return parts;
    }
}
