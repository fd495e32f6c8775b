/*
 * Maps animated bosses to scripted special skills. Each entry point first requires an AniBossPlane
 * and takes the boss id as skin id plus one, then matches it with a skill type or animation id in
 * one shared table: boss 13 with 1 and 5, boss 31 with 5 and 10, and boss 32 with 6.
 * isBossSpecialSkill answers only membership, and CheckBossSpecialSkillCanLauncher adds a piece
 * check for boss 13. bossSpecialSkill starts the skill, either by scheduling timed actions on boss
 * 13 itself or by handing a skill object to the skill manager of boss 31 or 32.
 */
package com.quavivex.constants;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.objects.EnemyBullet.EnemyBullet;
import com.quavivex.objects.baseObject.BasePlane;
import com.quavivex.objects.boss.AniBossPlane;
import com.quavivex.objects.boss.Boss13EarlyWarningAnimation;
import com.quavivex.objects.boss.Boss30SpecialSkillThrowKnife;
import com.quavivex.objects.boss.Boss31SpecialSkillDash;
import com.quavivex.objects.boss.BossGun;
import com.quavivex.objects.boss.BossPart;
import com.quavivex.screen.GameScreen;
import com.quavivex.unityUtils.boss.BossSkillGroup;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

public class BossSpecialSkill {
    /**
     * Returns true only for the boss and type pairs in the table, whatever the boss's current
     * state; any other plane class, boss id or type gives false. Example: skin id 12 gives boss id
     * 13, so types 1 and 5 match.
     */
    public static boolean isBossSpecialSkill(BasePlane bossPlane, int type) {
        if (!(bossPlane instanceof AniBossPlane)) {
            return false;
        }
        int bossID = ((AniBossPlane) bossPlane).getBossBean().getSkinId() + 1;
        switch (bossID) {
            case 13:
                if (type == 1) {
                    return true;
                }
                if (type == 5) {
                    return true;
                }
                break;
            case 31:
                if (type == 5) {
                    return true;
                }
                if (type == 10) {
                    return true;
                }
                break;
            case 32:
                if (type == 6) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Uses the same table as isBossSpecialSkill, but boss 13's skills pass only while piece 1 or
     * piece 2 is alive; bosses 31 and 32 always pass for their listed types.
     */
    public static boolean CheckBossSpecialSkillCanLauncher(BasePlane bossPlane, int type) {
        if (!(bossPlane instanceof AniBossPlane)) {
            return false;
        }
        AniBossPlane aniBossPlane = (AniBossPlane) bossPlane;
        int bossID = aniBossPlane.getBossBean().getSkinId() + 1;
        switch (bossID) {
            case 13:
                if (type == 1) {
                    return checkBoss13_1(aniBossPlane);
                }
                if (type == 5) {
                    return checkBoss13_5(aniBossPlane);
                }
                break;
            case 31:
                if (type == 5) {
                    return true;
                }
                if (type == 10) {
                    return true;
                }
                break;
            case 32:
                if (type == 6) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Starts the skill and returns true when the pair is handled; otherwise it returns false and
     * schedules nothing. The animation id is read before the plane class check, so skillGroup must
     * be non-null even for planes that are not AniBossPlane.
     */
    public static boolean bossSpecialSkill(BasePlane bossPlane, BossSkillGroup skillGroup) {
        int animationID = skillGroup.getAnimationID();
        if (!(bossPlane instanceof AniBossPlane)) {
            return false;
        }

        AniBossPlane aniBossPlane = (AniBossPlane) bossPlane;
        int bossID = aniBossPlane.getBossBean().getSkinId() + 1;
        switch (bossID) {
            case 13:
                if (animationID == 1) {
                    boss13_1(aniBossPlane);
                    return true;
                }
                if (animationID == 5) {
                    boss13_5(aniBossPlane);
                    return true;
                }
                break;
            case 31:
                // Boss id 31 is skin id 30; animation ids 5 and 10 both install the same
                // Boss30SpecialSkillThrowKnife, built from this skill group.
                if (animationID == 5 || animationID == 10) {
                    Boss30SpecialSkillThrowKnife specialSkill = new Boss30SpecialSkillThrowKnife(aniBossPlane, skillGroup);
                    aniBossPlane.getSkillManager().setSpecialSkill(specialSkill);
                    return true;
                }
                break;
            case 32:
                if (animationID == 6) {
                    Boss31SpecialSkillDash specialSkill = new Boss31SpecialSkillDash(aniBossPlane, skillGroup);
                    aniBossPlane.getSkillManager().setSpecialSkill(specialSkill);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Both boss 13 checks apply the same rule: at least one of pieces 1 and 2 must still be alive.
     */
    private static boolean checkBoss13_1(AniBossPlane bossPlane) {
        return bossPlane.getPieceManager().getAlive(1) || bossPlane.getPieceManager().getAlive(2);
    }

    private static boolean checkBoss13_5(AniBossPlane bossPlane) {
        return bossPlane.getPieceManager().getAlive(1) || bossPlane.getPieceManager().getAlive(2);
    }

    /**
     * Plays the atk_1a, atk_1b, atk_1c, idle chain and shows the warning animation. It then pauses
     * path movement, and the second scheduled step resumes it.
     */
    private static void boss13_1(AniBossPlane bossPlane) {
        BaseAnimation bossAnimation = bossPlane.getBossAnimation();
        // The length of atk_1a is used both as the warning animation's time argument and as the
        // delay before the jump.
        float idle1TimeS = bossAnimation.getAnimationDuration("atk_1a");
        ZGame.instance.orderAnimtaionLoop(bossAnimation, "atk_1a", "atk_1b", "atk_1c", "idle");

        Boss13EarlyWarningAnimation beforeStart = new Boss13EarlyWarningAnimation(Assets.instance.assetManager.get("animations/yujing.json", SkeletonData.class), GameScreen.getGamePanel().getPlayerPlane(), idle1TimeS);
        beforeStart.setAnimation(0, "animation", true);
        GameScreen.getGamePanel().addAnimation(beforeStart);

        // Movement stays paused for atk_1a plus atk_1b seconds in all, because the sequence runs
        // its two delays one after the other.
        bossPlane.getBossMove().bossMovePause();
        // v is shared by both runnables: the first stores the jump offset and the second negates
        // it, so their order in the sequence must be kept.
        Vector2 v = new Vector2();
        // Jump to just above the player, then return to the paused movement path
        bossPlane.addAction(Actions.sequence(Actions.delay(idle1TimeS, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Offset from the boss to 200 units above the player. Example: player at (300,
                // 100) and boss at (350, 800) give v = (-50, -500), which moves the boss to (300,
                // 300).
                v.set(GameScreen.getGamePanel().getPlayerPlane().getX(1) - bossPlane.getX(1), GameScreen.getGamePanel().getPlayerPlane().getY(1) + 200 - bossPlane.getY(1));
                bossPlane.moveBy(v.x, v.y);
                // Rotation is zeroed and locked during atk_1b, then unlocked in the second step.
                bossPlane.setRotation(0);
                bossPlane.setNoRotation(true);
            }
        })), Actions.delay(bossAnimation.getAnimationDuration("atk_1b"), Actions.run(new Runnable() {
            @Override
            public void run() {
                // The pause offset gets the negated jump, (50, 500) in the example above, and is
                // set before movement resumes.
                bossPlane.getBossMove().addPauseOffset(-v.x, -v.y);
                bossPlane.getBossMove().bossMoveResume(0);
                bossPlane.setNoRotation(false);
            }
        }))));

    }

    /**
     * Plays the atk_5 chain. On a timed sequence, part 5 and then part 6 each become untouchable
     * and invisible as a tracking bullet is fired, and both parts are restored at the end.
     */
    private static void boss13_5(AniBossPlane bossPlane) {
        BaseAnimation bossAnimation = bossPlane.getBossAnimation();
        ZGame.instance.orderAnimtaionLoop(bossAnimation, "atk_5a", "atk_5b", "atk_5c", "idle");
        // Sequence delays add up, so part 6 fires 2.5 s after part 5, and restoring happens at
        // atk_5a + atk_5b + atk_5c in total.
        bossPlane.addAction(Actions.sequence(Actions.delay(bossAnimation.getAnimationDuration("atk_5a"), Actions.run(
                new Runnable() {
                    @Override
                    public void run() {
                        BossGun bossGun = bossPlane.getSkillManager().getBossGun();
                        // Parts 5 and 6 must exist.
                        BossPart part = bossPlane.getParts().get(5);
                        part.canTouch = false;
                        part.setBaseColorAlpha(0);
                        // cosDeg(90) and sinDeg(90) give about (0, 1), the upward unit direction,
                        // for the recoil.
                        bossPlane.bossRecoil(MathUtils.cosDeg(90), MathUtils.sinDeg(90));
                        // The two shots differ only in the -135 versus -45 argument and the 2
                        // versus 3 argument.
                        bossGun.shootBullet(10062, 350, 0, 0, 0, 3.5f, -135, 2, true, 0, 0, 0, true, EnemyBullet.State.track, 25, 700, 10, null,false);
                    }
                })),
                Actions.delay(2.5f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        BossGun bossGun = bossPlane.getSkillManager().getBossGun();
                        BossPart part = bossPlane.getParts().get(6);
                        part.canTouch = false;
                        part.setBaseColorAlpha(0);
                        bossPlane.bossRecoil(MathUtils.cosDeg(90), MathUtils.sinDeg(90));
                        bossGun.shootBullet(10062, 350, 0, 0, 0, 3.5f, -45, 3, true, 0, 0, 0, true, EnemyBullet.State.track, 25, 700, 10,null, false);
                    }
                })),
                Actions.delay(bossAnimation.getAnimationDuration("atk_5b") + bossAnimation.getAnimationDuration("atk_5c") - 2.5f,
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                BossPart part = bossPlane.getParts().get(5);
                                BossPart part2 = bossPlane.getParts().get(6);
                                // Both parts are restored together, so part 5 stays hidden 2.5 s
                                // longer than part 6.
                                part.canTouch = true;
                                part2.canTouch = true;
                                part.setBaseColorAlpha(1);
                                part2.setBaseColorAlpha(1);
                            }
                        }))));
    }


}
