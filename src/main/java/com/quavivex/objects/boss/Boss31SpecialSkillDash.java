/*
 * Runs a stage machine, prepare, dash, back, done, stepped by update. Construction records the
 * boss centre as the start, pauses the path movement, starts the attack animation held for the
 * longest dash, and puts a target mark on the player for the prepare time. During prepare the
 * target follows the player. The dash moves the boss straight at the last target at a fixed speed.
 * On arrival or timeout, the path mover gets the offset back to the start and is resumed. After
 * RETURN_TIME the skill reports done, and it ends early if the boss dies.
 */
package com.quavivex.objects.boss;

import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.unityUtils.boss.BossSkillGroup;

/**
 * Boss 32's dash. The boss leaves its path and plays the group's attack animation while a target
 * mark sits on the player; then it rushes to where the player was, and glides back to its path
 * over a second. It hurts the player by touching it on the way.
 */
public class Boss31SpecialSkillDash implements BossSkillManager.SpecialSkill {
    /**
     * Prepare lasts at least this long, even when the attack wind-up is shorter.
     */
    private static final float MIN_PREPARE = 0.6f;
    private static final float DASH_SPEED = 1400f;
    /**
     * This caps the dash and is also the hold time passed to shootAnimation.
     */
    private static final float MAX_DASH_TIME = 1.2f;
    private static final float RETURN_TIME = 1f;

    private enum Stage {prepare, dash, back, done}

    private final AniBossPlane boss;
    /**
     * The start centre is used to compute the offset handed to the path mover after the dash.
     */
    private final float startX, startY;
    private final float prepareTime;
    private Stage stage = Stage.prepare;
    private float stageTime;
    private float targetX, targetY;

    public Boss31SpecialSkillDash(AniBossPlane boss, BossSkillGroup group) {
        this.boss = boss;
        startX = boss.getX(Align.center);
        startY = boss.getY(Align.center);
        boss.getBossMove().bossMovePause();
        // For example, a 0.4 s wind-up gives 0.6 s, and a 1.0 s wind-up stays 1.0 s.
        prepareTime = Math.max(MIN_PREPARE, boss.shootAnimation(group.getAnimationID(), MAX_DASH_TIME));
        PlayerPlane player = GameScreen.getGamePanel().getPlayerPlane();
        if (player != null) {
            // The mark lives exactly prepareTime and removes itself when the dash begins.
            Boss13EarlyWarningAnimation mark = new Boss13EarlyWarningAnimation(
                    Assets.instance.assetManager.get("animations/yujing.json", SkeletonData.class), player, prepareTime);
            mark.setAnimation(0, "animation", true);
            GameScreen.getGamePanel().addAnimation(mark);
        }
    }

    @Override
    public boolean isFinished() {
        return stage == Stage.done || !boss.alive;
    }

    @Override
    public void update(float delta) {
        stageTime += delta;
        switch (stage) {
            case prepare:
                PlayerPlane player = GameScreen.getGamePanel().getPlayerPlane();
                // The target is updated until the last prepare frame. Without a player, the last
                // target is kept, starting at (0, 0).
                if (player != null) {
                    targetX = player.getX(Align.center);
                    targetY = player.getY(Align.center);
                }
                if (stageTime >= prepareTime) {
                    next(Stage.dash);
                }
                break;
            case dash:
                float dx = targetX - boss.getX(Align.center);
                float dy = targetY - boss.getY(Align.center);
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                float step = DASH_SPEED * delta;
                // The dash ends when the remaining distance fits in one step or time runs out. It
                // snaps onto the target only on arrival; on timeout the boss stops where it is.
                if (distance <= step || stageTime >= MAX_DASH_TIME) {
                    if (distance <= step) {
                        boss.moveBy(dx, dy);
                    }
                    // The offset runs from where the boss stopped to where it started.
                    boss.getBossMove().addPauseOffset(startX - boss.getX(Align.center), startY - boss.getY(Align.center));
                    boss.getBossMove().bossMoveResume(1);
                    next(Stage.back);
                } else {
                    // Here distance is greater than step, which is at least 0, so the division is
                    // never by zero.
                    boss.moveBy(dx / distance * step, dy / distance * step);
                }
                break;
            case back:
                if (stageTime >= RETURN_TIME) {
                    next(Stage.done);
                }
                break;
            default:
                break;
        }
    }

    private void next(Stage stage) {
        this.stage = stage;
        // stageTime is reset so each stage measures its own duration.
        stageTime = 0;
    }
}
