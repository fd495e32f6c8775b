/*
 * Runs a boss's attack timeline each frame and turns timeline events into scheduled bullets,
 * lasers, area shots and mob spawns. act advances a looping clock for the current phase and fires
 * each event whose time falls inside the last frame step and whose HP window holds. For each such
 * event it picks one eligible skill group at random, may move the boss to a fixed spot first, then
 * expands the group into per-skill waves queued on bossGun. A counter of running skills and an
 * optional SpecialSkill share this state; while a special skill is set, timeline events are
 * skipped.
 */
package com.quavivex.objects.boss;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quavivex.constants.BossSpecialSkill;
import com.quavivex.objects.EnemyBullet.EnemyBullet;
import com.quavivex.objects.baseObject.BaseEnemyPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.unityUtils.boss.BossLauncherBean;
import com.quavivex.unityUtils.boss.BossSkill;
import com.quavivex.unityUtils.boss.BossSkillGroup;
import com.quavivex.unityUtils.boss.BossSkillTotal;
import com.quavivex.unityUtils.boss.BossTimeAxis;
import com.quavivex.unityUtils.boss.BossTimeEvent;
import com.quavivex.utils.zlibgdx.ZInfoRunnable;

import java.util.HashMap;
import java.util.Map;

public class BossSkillManager {
    private BaseEnemyPlane bossPlane;
    /** 随机技能组下标缓存 */
    Array<Integer> groupIds = new Array<Integer>();

    /**
     * Number of started skills whose end has not yet been reported through onSkillEnded; it never
     * drops below zero.
     */
    private int currentOperatingSkills;

    /**
     * boss时间轴
     */
    private BossTimeAxis bossTimeAxis;
    /**
     * nowTime and preTime bound the half-open step of the current frame; an event fires only when
     * preTime < event time < nowTime.
     */
    private float nowTime;
    private float preTime;
    private float totalTime;
    private BossGun bossGun;
    /**
     * Grace time, in seconds, added to both the skill length and the end-of-skill delay.
     */
    private static final float EXTRA_SKILL_TIME = 0.1f;

    // 当前 boss 阶段
    private int phase;

    public BossSkillManager(BaseEnemyPlane bossPlane, BossTimeAxis bossTimeAxis) {
        this.bossPlane = bossPlane;
        this.bossTimeAxis = bossTimeAxis;
        bossGun = new BossGun(bossPlane);
        this.skillAngleMap = new HashMap<BossSkill, Float>();

        phase = 0;
        updateTotalTime();
    }

    /**
     * Takes the latest event time of the current phase as the loop length. If the phase has no
     * events, totalTime stays 0 and the clock resets every frame.
     */
    private void updateTotalTime() {
        totalTime = 0;

        BossTimeEvent[] bossTimeEvents = bossTimeAxis.getBossTimeEvents();
        for (int i = 0; i < bossTimeEvents.length; i++) {
            if (bossTimeEvents[i].getPhase() == phase) { // 相同阶段才能计算
                totalTime = Math.max(totalTime, bossTimeEvents[i].getTime());
            }
        }
    }

    /**
     * 时间推进
     *
     * @param delta
     */
    private void actTime(float delta) {
        // Loops the timeline. Example: totalTime 10, nowTime 9.9, delta 0.2 gives preTime 9.9 and
        // nowTime 10.1, so an event at 10 fires; on the next frame nowTime >= 10 resets it to 0.
        if (nowTime >= totalTime) {
            nowTime = 0;
        }
        preTime = nowTime;
        nowTime += delta;
    }

    /**
     * The gun's queued actions and the clock keep advancing even while a special skill runs, so
     * the timeline position stays in step with real time.
     */
    public void act(float delta) {
        bossGun.act(delta);
        actTime(delta);

        // A running special skill replaces the timeline until it reports finished; it is cleared
        // on the frame it finishes.
        if (specialSkill != null) {
            specialSkill.update(delta);
            if (specialSkill.isFinished()) {
                specialSkill = null;
            }
            return;
        }

        BossTimeEvent[] bossTimeEvents = bossTimeAxis.getBossTimeEvents();
        if (bossTimeEvents == null)
            return;
        for (BossTimeEvent event : bossTimeEvents) {
            if (event != null) {

                // An event applies only while the HP ratio lies in (lower, upper]. Example: limits
                // 0.3 and 0.6 accept a ratio of 0.5 but reject 0.3.
                float hpRatio = bossPlane.getHitPoint() / bossPlane.getMaxHp();
                if (hpRatio <= event.getHpLowerLimit() || hpRatio > event.getHpUpperLimit()) {
                    continue;
                }

                // 任意满足的时间点都生效，这样就能设计每一个阶段都随机只出现一个的技能
                if (event.getPhase() == phase && event.getTime() < nowTime && event.getTime() > preTime) {
                    // 释放技能
                    BossSkillGroup[] bossSkillGroups = event.getBossSkillGroups();
                    // Several events can match in one frame; each one that passes the checks picks
                    // and fires its own group.
                    if (bossSkillGroups == null || bossSkillGroups.length == 0)
                        continue;
                    // Chooses uniformly among the groups whose part and launcher conditions
                    // currently hold.
                    BossSkillGroup randomGroup = getActiveSkillGroup(bossSkillGroups);
                    // Returning here also drops any later events that would have matched in this
                    // frame.
                    if (randomGroup == null) { // 没有可用的技能组 直接 return
                        return;
                    }
                    // Special-skill groups are handed to BossSpecialSkill and never touch the
                    // running-skill counter.
                    if (BossSpecialSkill.bossSpecialSkill(bossPlane, randomGroup)) { // 特殊技能
                        continue;
                    }
                    tryShowSkillOverlapHint(event, randomGroup);
                    // The counter rises now, but for fixed-position groups the matching end is
                    // only registered after the one-second move finishes.
                    onSkillStarted();

                    // Pauses the boss's own movement, slides the plane to the group's configured
                    // point over 1 second, then fires with resumeMove set so the move resumes once
                    // the skills end.
                    if (randomGroup.isFixedPosition() && bossPlane instanceof BossPlane) {
                        final BossMove bm = ((BossPlane) bossPlane).getBossMove();
                        bm.bossMovePause();
                        float offsetX = randomGroup.getSkillPositionX() - bossPlane.getX(1);
                        float offsetY = randomGroup.getSkillPositionY() - bossPlane.getY(1);
                        bossPlane.addAction(Actions.sequence(Actions.moveBy(offsetX, offsetY, 1.0f),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Passes the negated move offset to the paused BossMove
                                        // before firing.
                                        bm.addPauseOffset(-offsetX, -offsetY);
                                        shootRandomGroupSkill(randomGroup, true);
                                    }
                                })));
                    } else {
                        shootRandomGroupSkill(randomGroup, false);
                    }
                }
            }
        }
    }

    /**
     * Every call should be paired with one onSkillEnded, which registerSkillEndTime schedules.
     */
    public void onSkillStarted() {
        if (currentOperatingSkills > 0) {
            Gdx.app.log("BossSkillManager", "new skill is started while pending skills are operating");
        }
        currentOperatingSkills++;
    }

    private void tryShowSkillOverlapHint(BossTimeEvent event, BossSkillGroup group) {
        if (bossPlane instanceof AniBossPlane) {
            ((AniBossPlane) bossPlane).tryShowSkillOverlapHint(event, group);
        }
    }

    /**
     * Extra end calls are logged and ignored rather than driving the count negative.
     */
    public void onSkillEnded() {
        if (currentOperatingSkills > 0) {
            currentOperatingSkills--;
        } else {
            Gdx.app.log("AniBossPlane", "unmatch skill ended call detected.");
        }
    }

    /**
     * True while any timeline skill is counted as running or a special skill is set.
     */
    public boolean isSkillOperating() {
        return currentOperatingSkills > 0 || specialSkill != null;
    }

    /**
     * Schedules onSkillEnded after the animation, the skill length and the grace time. Example:
     * 0.2 + 3.1 + 0.1 ends the skill 3.4 seconds later.
     */
    public void registerSkillEndTime(float shootAnimation, float skillDuration) {
        // 动画和技能时间结束后再稍等一会儿才算技能结束
        bossPlane.addAction(Actions.delay(shootAnimation + skillDuration + EXTRA_SKILL_TIME, Actions.run(this::onSkillEnded)));
    }

    /**
     * The group's length is the latest begin time plus skill time among its entries. Example:
     * entries (0, 3.1) and (1, 2.5) give 3.5, which is passed to the shoot animation and the end
     * timer.
     */
    private void shootRandomGroupSkill(final BossSkillGroup group, final boolean resumeMove) {
        float maxDuration = 0;
        // 计算出最长的时间作为动画的播放时间
        BossSkillTotal[] bossSkillTotals = group.getBossSkillTotals();
        for (BossSkillTotal total : bossSkillTotals) {
            if (total != null)
                maxDuration = Math.max(maxDuration, total.getBeginTime() + getskillTime(total.getBossSkill()));
        }
        float shootAni;
        if (bossPlane instanceof AniBossPlane) {
            shootAni = ((AniBossPlane) bossPlane).shootAnimation(group.getAnimationID(), maxDuration);
        } else {
            // Planes without animations use a fixed 0.2 second wind-up.
            shootAni = 0.2f; // fallback
        }
        // The end timer is registered before any shots are queued, once per group.
        registerSkillEndTime(shootAni, maxDuration);
        for (BossSkillTotal total : group.getBossSkillTotals()) {
            if (total != null)
                shootSkillTotal(total.getBossSkill(), total.getLauncherID(), total.isUnbindLauncher(), total.getBeginTime(), shootAni,
                        resumeMove, group.getRecoilMult());
        }
    }

    /**
     * Base angle per skill for the current round: a fixed -90 for non-aimed skills, or the aim
     * angle toward the player once computed.
     */
    private Map<BossSkill, Float> skillAngleMap;

    /**
     * 单回合技能释放
     *
     * @param bossSkill
     * @param launcherID
     * @param unbindLauncher 是否脱离发射器射击
     * @param delay
     * @param resumeMove 技能结束后是否恢复 boss 移动
     */
    private void shootSkillTotal(BossSkill bossSkill, int launcherID, boolean unbindLauncher, float delay, float animationTime, boolean resumeMove, float recoilMult) {
        // 回合开始算完整的角度
        if (bossSkill.getAimType() == 1
                || bossSkill.getAimType() == 2) {
            // Aim types 1 and 2 drop the cached angle so setAimBySkill computes a fresh aim at the
            // round's first shot; other types get a fixed -90 base.
            skillAngleMap.remove(bossSkill);
        } else {
            skillAngleMap.put(bossSkill, -90f);
        }

        // shoot skill
        shootSkill(bossSkill, launcherID, unbindLauncher, delay, animationTime, recoilMult);
        // Holds the boss still for the skill time plus the delay and animation, using the plane's
        // noMove counter so overlapping skills nest.
        if ((bossSkill.isStopMove() || resumeMove) && bossPlane instanceof BossPlane) {
            float stopTime = getskillTime(bossSkill);
            stopTime += delay + animationTime;
            final BossPlane finalBossPlane = (BossPlane) bossPlane;
            finalBossPlane.addNoMove(1);
            bossPlane.addAction(Actions.sequence(Actions.delay(stopTime), Actions.run(() -> {
                finalBossPlane.addNoMove(-1);
                // Movement resumes only when the last hold has been released and this call came
                // from a fixed-position group.
                if (finalBossPlane.noMove <= 0 && resumeMove) {
                    finalBossPlane.getBossMove().bossMoveResume(1);
                }
            })));
        }
    }

    /**
     * Queues the skill's waves, each offset from the previous by waveDelay. Example: delay 1,
     * waveDelay 0.5 and 3 waves give offsets 1, 1.5 and 2.
     */
    private void shootSkill(BossSkill bossSkill, int launcherID, boolean unbindLauncher, float delay, float animationTime, float recoilMult) {
        float waveTime = 0;
        for (int wave = 0; wave < bossSkill.getWaveNum(); wave++) {
            // Launcher IDs are 1-based here, while the piece manager is indexed from 0.
            if (bossPlane instanceof AniBossPlane && ((AniBossPlane) bossPlane).getPieceManager().shouldShowGenericAnimation(launcherID - 1)) { // 发射器存活并且没有发射器动画的时候显示默认无发射器消波动画
                final BossLauncherBean bean = ((AniBossPlane) bossPlane).getPieceManager().getLauncherBean(launcherID - 1);
                bossPlane.addAction(Actions.delay(Math.min(1.5f, animationTime) + delay,
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                AniBossPlane plane = (AniBossPlane) bossPlane;
                                float skillTime = getskillTime(bossSkill);
                                BossNoGunAnimation animation = new BossNoGunAnimation(plane, bossSkill, launcherID, skillTime);
                                if (bean != null && bean.getColor() > 0) {
                                    animation.setColor(bean.getColor());
                                }
                                ((AniBossPlane) bossPlane).setNoGunAnimations(animation, launcherID);
                            }
                        })));
            }
            // The wave offset is added to the delay passed down, and the same animationTime is
            // used for every wave.
            shootWaveAnimation(bossSkill, launcherID, unbindLauncher, waveTime + delay, animationTime, recoilMult);
            waveTime += bossSkill.getWaveDelay();
        }
    }

    /**
     * The wind-up animation is capped at 1.5 seconds.
     */
    private void shootWaveAnimation(final BossSkill bossSkill, final int launcherID, final boolean unbindLauncher, final float delay, float animationTime, final float recoilMult) {
        final float aniDelay = Math.min(1.5f, animationTime); // boss高射炮动画播放的时间有点长，设个上限
        // Looks up the base angle only when the action runs, so it sees an aim angle that
        // setAimBySkill stored after this call; when none is stored yet, -90 is used.
        bossGun.delayAct(new Runnable() {
            @Override
            public void run() {
                // 按当前角度播放准备动画
                float angle = -90f;
                if (skillAngleMap.get(bossSkill) != null) {
                    angle = skillAngleMap.get(bossSkill);
                }
                shootPrepareAni(bossSkill, launcherID, unbindLauncher, angle, aniDelay);
            }
        }, delay);
        // 子弹在动画播完后发射
        bossGun.delayAct(new Runnable() {
            @Override
            public void run() {
                // The wave's own delay is passed on, and each shoot path applies it through its
                // own delayAct.
                shootWave(bossSkill, launcherID, unbindLauncher, delay, recoilMult);
            }
        }, aniDelay);
    }

    /**
     * Uses the same sequential-or-volley test as shootBulletWave: sequential skills point the
     * launcher at beginAngle plus base, volleys at the spread midpoint from getShotAngle plus
     * base.
     */
    private void shootPrepareAni(BossSkill skill, int launcherID, boolean unbindLauncher, float baseAngle, float animationTime) {
        // 设置准备动画
        if (bossPlane instanceof AniBossPlane) {
            if (skill.getBullPreform() == 0 && skill.getShotTime() > 0) { // 顺序
                // 切换角色动画
                ((AniBossPlane) bossPlane).getPieceManager().prepareAngle(launcherID, unbindLauncher, skill.getBeginAngle() + baseAngle, animationTime, skill.getAimType());
            } else if (skill.getBullPreform() == 1 || skill.getShotTime() <= 0) { // 齐射版本
                float tAngleA = getShotAngle(skill) + baseAngle;
                // 切换角色动画
                ((AniBossPlane) bossPlane).getPieceManager().prepareAngle(launcherID, unbindLauncher, tAngleA, animationTime, skill.getAimType());
            }
        }
    }

    // 根据配置的射出类型不同使用不同的射击方式
    private void shootWave(BossSkill bossSkill, int launcherID, boolean unbindLauncher, float delay, float recoilMult) {
        // Dispatch on bullType: area and spawnMob match EnemyBullet.State ordinals, 3 goes to the
        // laser path, and every other value fires ordinary bullets.
        if (bossSkill.getBullType() == EnemyBullet.State.area.ordinal()) { // 圈圈炮
            shootAreaWave(bossSkill, launcherID, unbindLauncher, delay);
        } else if (bossSkill.getBullType() == EnemyBullet.State.spawnMob.ordinal()) {
            // 召唤小怪
            spawnMob(bossSkill, launcherID, unbindLauncher, delay);
        } else if (bossSkill.getBullType() == 3) { // 激光
            shootLaserWave(bossSkill, launcherID, unbindLauncher, delay);
        } else { // 子弹
            shootBulletWave(bossSkill, launcherID, unbindLauncher, delay, recoilMult);
        }
    }

    private void spawnMob(final BossSkill bossSkill, final int launcherID, boolean unbindLauncher, float delay) {
        bossGun.delayAct(new Runnable() {
            @Override
            public void run() {
                bossGun.spawnMob(bossSkill, launcherID);
            }
        }, delay);
    }

    private void shootAreaWave(final BossSkill bossSkill, final int launcherID, boolean unbindLauncher, final float delay) {
        bossGun.delayAct(new Runnable() {
            @Override
            public void run() {
                bossGun.shootArea(bossSkill);
            }
        }, delay);
    }

    private void shootLaserWave(final BossSkill bossSkill, final int launcherID, boolean unbindLauncher, final float delay) {
        // Lasers fan out symmetrically around the base angle. Example: 3 lines, spacing 10,
        // lineTotal 20 give offsets -10, 0 and 10.
        float lineTotal = (bossSkill.getLineBulletNum() - 1) * bossSkill.getLineBulletDis();
        for (int i = 0; i < bossSkill.getLineBulletNum(); i++) {
            // Each laser also gets its own random jitter within ±randomAngle, added when it fires.
            final float angleB = i * bossSkill.getLineBulletDis() - lineTotal / 2;
            // 延迟发射激光
            bossGun.delayAct(new Runnable() {
                @Override
                public void run() {
                    setAimBySkill(bossSkill, launcherID);
                    bossGun.shootLaser(bossSkill.getSkinId(), bossSkill.getBeginAngle(), bossSkill.getEndAngle(), bossSkill.getShotTime(),
                            angleB + skillAngleMap.get(bossSkill)
                                    + MathUtils.random(-bossSkill.getRandomAngle(), bossSkill.getRandomAngle()),
                            launcherID, unbindLauncher, 0, 0, delay, EnemyBullet.State.values()[bossSkill.getBullType()], bossSkill.getTypeSpeed(),
                            bossSkill.getTypeAngle(), bossSkill.getSpecialEffect(), bossSkill.isFollowBoneAngle());
                }
            }, delay);
        }
    }

    /**
     * Sequential skills (preform 0 with a positive shotTime) queue one action per bullet spread
     * over shotTime; otherwise all bullets fire in one action after preDalay.
     */
    private void shootBulletWave(final BossSkill bossSkill, final int launcherID, final boolean unbindLauncher, final float preDalay, final float recoilMult) {
        float aniTime = bossSkill.getShotTime(); // 顺序版本的动画需要用到这个
        if (bossSkill.getBullPreform() == 0 && bossSkill.getShotTime() > 0) { // 顺序版本
            for (int i = 0; i < bossSkill.getBulletNum(); i++) {
                // 平均角度
                float angleAverage = (float) (bossSkill.getEndAngle() - bossSkill.getBeginAngle()) / bossSkill.getBulletNum();
                // Each bullet takes the centre of its slice of the arc. Example: begin 0, end 90,
                // 3 bullets give a 30-degree slice and angles 15, 45 and 75.
                final float angleA = angleAverage * i + angleAverage / 2 + bossSkill.getBeginAngle();
                // Spreads shots evenly over shotTime. Example: shotTime 2 and 4 bullets fire at 0,
                // 0.5, 1.0 and 1.5 seconds after preDalay.
                float aniDelay = i * aniTime / bossSkill.getBulletNum() + 0;
                float lineTotal = (bossSkill.getLineBulletNum() - 1) * bossSkill.getLineBulletDis();
                // 射速随机 角度随机
                final float randomVel = MathUtils.random(-bossSkill.getRandomSpeed(), bossSkill.getRandomSpeed());
                final float angleC = MathUtils.random(-bossSkill.getRandomAngle(), bossSkill.getRandomAngle());
                for (int j = 0; j < bossSkill.getLineBulletNum(); j++) {
                    // Offset across the firing direction; it is turned into x and y by rotating
                    // the angle by 90 degrees, so parallel lines sit side by side rather than one
                    // behind another.
                    final float angleB = j * bossSkill.getLineBulletDis() - lineTotal / 2;
                    // 按顺序延迟发射每一发子弹
                    bossGun.delayAct(new ZInfoRunnable() {
                        @Override
                        public Object getInfo1() {
                            float startAngle = -90f;
                            if (skillAngleMap.get(bossSkill) != null) {
                                startAngle = skillAngleMap.get(bossSkill);
                            }
                            return angleA + startAngle;
                        }

                        @Override
                        public Object getInfo2() {
                            return launcherID;
                        }

                        @Override
                        public void run() {
                            setAimBySkill(bossSkill, launcherID);
                            // Adds the cached base angle at fire time, so aim type 2 re-aims for
                            // every bullet while type 1 reuses the angle from the round's first
                            // shot.
                            bossGun.shootBullet(bossSkill.getSkinId(), bossSkill.getLineVel() + randomVel, bossSkill.getLineAccel(),
                                    bossSkill.getAngleVel(), bossSkill.getAngleAccel(), bossSkill.getLifeTime(), angleA + angleC + skillAngleMap.get(bossSkill),
                                    launcherID, unbindLauncher, angleB * MathUtils.cosDeg(angleA + skillAngleMap.get(bossSkill) + 90),
                                    angleB * MathUtils.sinDeg(angleA + skillAngleMap.get(bossSkill) + 90), 70, bossSkill.getAimType() == 0,
                                    EnemyBullet.State.values()[bossSkill.getBullType()], bossSkill.getTypeSpeed(), bossSkill.getTypeAngle(), recoilMult,
                                    bossSkill.getBulletEffects(), bossSkill.isFollowBoneAngle());
                        }
                    }, aniDelay + preDalay);
                }
            }
        } else if (bossSkill.getBullPreform() == 1 || bossSkill.getShotTime() <= 0) { // 齐射版本
            // getInfo1 and getInfo2 expose the planned centre angle and the launcher of the queued
            // volley.
            bossGun.delayAct(new ZInfoRunnable() {
                @Override
                public Object getInfo1() {
                    float startAngle = -90f;
                    if (skillAngleMap.get(bossSkill) != null) {
                        startAngle = skillAngleMap.get(bossSkill);
                    }
                    return getShotAngle(bossSkill) + startAngle;
                }

                @Override
                public Object getInfo2() {
                    return launcherID;
                }

                @Override
                public void run() {
                    setAimBySkill(bossSkill, launcherID);
                    for (int i = 0; i < bossSkill.getBulletNum(); i++) {
                        // 平均角度
                        float angleAverage = (float) (bossSkill.getEndAngle() - bossSkill.getBeginAngle()) / bossSkill.getBulletNum();
                        float angleA = angleAverage * i + angleAverage / 2 + bossSkill.getBeginAngle();
                        // In a volley the base angle is read once after the aim is set, and every
                        // bullet and line offset is computed from it.
                        angleA += skillAngleMap.get(bossSkill);
                        float lineTotal = (bossSkill.getLineBulletNum() - 1) * bossSkill.getLineBulletDis();
                        // 射速随机 角度随机
                        float randomVel = MathUtils.random(-bossSkill.getRandomSpeed(), bossSkill.getRandomSpeed());
                        float angleC = MathUtils.random(-bossSkill.getRandomAngle(), bossSkill.getRandomAngle());
                        for (int j = 0; j < bossSkill.getLineBulletNum(); j++) {
                            float angleB = j * bossSkill.getLineBulletDis() - lineTotal / 2;
                            bossGun.shootBullet(bossSkill.getSkinId(), bossSkill.getLineVel() + randomVel, bossSkill.getLineAccel(),
                                    bossSkill.getAngleVel(), bossSkill.getAngleAccel(), bossSkill.getLifeTime(), angleA + angleC, launcherID, unbindLauncher,
                                    angleB * MathUtils.cosDeg(angleA + 90),
                                    angleB * MathUtils.sinDeg(angleA + 90), 70, bossSkill.getAimType() == 0, EnemyBullet.State.values()[bossSkill.getBullType()],
                                    bossSkill.getTypeSpeed(),
                                    bossSkill.getTypeAngle(), recoilMult, bossSkill.getBulletEffects(), bossSkill.isFollowBoneAngle());
                        }
                    }
                }
            }, preDalay);
        }
    }

    // 随机抽取一个技能
    private BossSkillGroup getActiveSkillGroup(BossSkillGroup[] groups) {
        // groupIds is reused between calls to hold the indices of eligible groups;
        // MathUtils.random with two ints includes both ends.
        groupIds.clear();
        for (int i = 0; i < groups.length; i++) {
            if (checkSkillGroup(groups[i])) {
                groupIds.add(i);
            }
        }
        // No eligible group makes act stop handling events for this frame.
        if (0 == groupIds.size) {
            return null;
        }
        // 随机一个
        return groups[groupIds.get(MathUtils.random(0, groupIds.size - 1))];
    }

    // 检查能否使用某技能组
    private boolean checkSkillGroup(BossSkillGroup group) {
        // For animated bosses, every listed broken part must be dead and every listed intact part
        // alive; part IDs are 1-based.
        if (bossPlane instanceof AniBossPlane) {
            AniBossPlane plane = (AniBossPlane) bossPlane;
            int[] prerequisiteBrokenParts = group.getPrerequisiteBrokenParts();
            if (prerequisiteBrokenParts != null) {
                for (int partID : prerequisiteBrokenParts) {
                    if (plane.isPartAlive(partID - 1)) {
                        return false;
                    }
                }
            }
            int[] prerequisiteIntactParts = group.getPrerequisiteIntactParts();
            if (prerequisiteIntactParts != null) {
                for (int partID : prerequisiteIntactParts) {
                    if (!plane.isPartAlive(partID - 1)) {
                        return false;
                    }
                }
            }
        }

        // Special groups are judged only by BossSpecialSkill; ordinary groups on animated bosses
        // pass if at least one non-null entry has a live launcher.
        if (BossSpecialSkill.isBossSpecialSkill(bossPlane, group.getAnimationID())) {
            return BossSpecialSkill.CheckBossSpecialSkillCanLauncher(bossPlane, group.getAnimationID());
        } else {
            if (bossPlane instanceof AniBossPlane) {
                BossSkillTotal[] bossSkillTotals = group.getBossSkillTotals();
                for (BossSkillTotal total : bossSkillTotals) {
                    if (total == null)
                        continue;
                    BossPieceManager pieceManager = ((AniBossPlane) bossPlane).getPieceManager();
                    int launcherID = total.getLauncherID();
                    boolean alive = pieceManager.getAlive(launcherID - 1);
                    if(alive) { // 任意 singleSkill 存在的情况下 放行
                        return true;
                    }
                }
                return false;
            } else { // 非 AniBossPlane 不检查发射器
                return true;
            }
        }
    }

    // 设置按照角色瞄准的角度值
    private void setAimBySkill(BossSkill bossSkill, int launcherID) {
        // Type 2 re-aims on every call; other types aim only when no angle is cached, which after
        // shootSkillTotal means type 1 once per round.
        if (bossSkill.getAimType() == 2) { // 分别算每一发子弹
            skillAngleMap.put(bossSkill, getAimAngle(launcherID));
        } else if (!skillAngleMap.containsKey(bossSkill)) { // 每一轮开始时计算一次瞄准角度
            skillAngleMap.put(bossSkill, getAimAngle(launcherID));
        }
    }

    /**
     * The plane must be an AniBossPlane here, because the cast is not checked.
     */
    public void setLauncherAngle(int launcherID, boolean unbindLauncher, float angle, float extraAniTime) {
        ((AniBossPlane) bossPlane).getPieceManager().shootAngle(launcherID, unbindLauncher, angle, extraAniTime);
    }

    /**
     * 指定发射器角度瞄准
     *
     * @param launcherID
     * @return
     */
    public float getAimAngle(int launcherID) {
        // Aims from the launcher's spot (boss centre plus launcher offset) toward the player's
        // centre and returns the angle in degrees from atan2.
        float[] tLauncher = bossPlane.getLauncherById(launcherID);
        float tPartX = tLauncher[0];
        float tPartY = tLauncher[1];

        float targetX, targetY;
        targetX = bossPlane.getX(Align.center) + tPartX;
        targetY = bossPlane.getY(Align.center) + tPartY;
        float sourceX, sourceY;
        sourceX = GameScreen.getGamePanel().getPlayerPlane().getX(Align.center);
        sourceY = GameScreen.getGamePanel().getPlayerPlane().getY(Align.center);
        return MathUtils.atan2(sourceY - targetY, sourceX - targetX) * MathUtils.radDeg;
    }

    /**
     * Example: preform 0, shotTime 2, 3 waves, waveDelay 0.5 give 2 + 1 + 0.1 = 3.1; bullType 3
     * adds 1 more for 4.1. Preform 1 ignores shotTime.
     */
    private float getskillTime(BossSkill bossSkill) { // 获取技能的时间，从配表读取
        float time = 0;
        if (bossSkill.getBullPreform() == 1) { // 齐射版本
            time = 0;
        } else { // 顺序版本
            time = bossSkill.getShotTime(); // 计算动画时间
        }
        // 加多一点点时间，用来做动画播完之后的处理
        time += (bossSkill.getWaveNum() - 1) * bossSkill.getWaveDelay() + EXTRA_SKILL_TIME;
        if (bossSkill.getBullType() == 3) { // 激光额外加1s
            time += 1;
        }
        return time;
    }

    // 根据技能设置角度
    private float getShotAngle(BossSkill bossSkill) { // 根据起始角度和结束角度生成角度
        float angle = 0;
        // Midpoint of the arc. Example: begin 30, end 90 give 60.
        angle = (bossSkill.getBeginAngle() + bossSkill.getEndAngle()) / 2.0f;
        // A full-circle arc, such as 0 to 360, has no meaningful midpoint, so the offset is 0.
        if (MathUtils.isEqual((bossSkill.getBeginAngle() - bossSkill.getEndAngle()) % 360, 0)) {
            angle = 0;
        }
        return angle;
    }

    public BossGun getBossGun() {
        return bossGun;
    }

    public void dispose() {
        bossGun.distory();
    }

    /**
     * A new phase restarts the clock at 0 and recomputes the loop length from that phase's events.
     */
    public void setPhase(int phase) {
        this.phase = phase;
        nowTime = 0;
        updateTotalTime();
    }

    private SpecialSkill specialSkill;

    /**
     * Only one special skill can be set at a time; a second request while one is active is logged
     * and dropped.
     */
    public void setSpecialSkill(SpecialSkill specialSkill) {
        if (this.specialSkill != null) {
            Gdx.app.log("BossSkillManager", "special skill is not null");
            return;
        }
        this.specialSkill = specialSkill;
    }

    /**
     * Driven by act once per frame with delta until isFinished returns true.
     */
    public interface SpecialSkill {
        boolean isFinished();

        void update(float delta);
    }
}
