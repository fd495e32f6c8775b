/*
 * Builds a schedule of throws on construction: one for each group entry that has a skill, due at
 * the attack wind-up plus that entry's begin time. update advances the clock, fires every due
 * throw by adding knives to the game panel, and drops knives that are no longer alive. isFinished
 * is true once nothing is scheduled or in flight, or as soon as the boss dies. Each Knife handles
 * its own slowdown, return and removal.
 */
package com.quavivex.objects.boss;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quavivex.assets.Assets;
import com.quavivex.objects.EnemyBullet.EnemyBullet;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.unityUtils.boss.BossSkill;
import com.quavivex.unityUtils.boss.BossSkillGroup;
import com.quavivex.unityUtils.boss.BossSkillTotal;

/**
 * Boss 31's knife throw. After the group's attack animation, each skill of the group throws
 * bulletNum spinning knives (skin = the skill's skin id) from its launcher, fanned from
 * beginAngle to endAngle around the player's direction. A knife slows down, stops, and flies back
 * into the boss; it hurts the player on the way but is not used up. The skill is over when every
 * knife is back.
 */
public class Boss30SpecialSkillThrowKnife implements BossSkillManager.SpecialSkill {
    /**
     * A skill with a line velocity of zero or less throws at this speed.
     */
    private static final float DEFAULT_SPEED = 600f;

    private final AniBossPlane boss;
    private final Array<Throw> throwsLeft = new Array<>();
    private final Array<Knife> knives = new Array<>();
    private float time;

    public Boss30SpecialSkillThrowKnife(AniBossPlane boss, BossSkillGroup group) {
        this.boss = boss;
        // The skill duration passed is 0 because the knives, not a held animation, decide when the
        // skill ends. The lead is 0.2 s if the skeleton has no attack animation.
        float lead = boss.shootAnimation(group.getAnimationID(), 0);
        BossSkillTotal[] totals = group.getBossSkillTotals();
        if (totals != null) {
            for (BossSkillTotal total : totals) {
                if (total != null && total.getBossSkill() != null) {
                    Throw t = new Throw();
                    // For example, a lead of 0.5 s and a begin time of 0.3 s throw at 0.8 s.
                    t.time = lead + total.getBeginTime();
                    t.launcherId = total.getLauncherID();
                    t.skill = total.getBossSkill();
                    throwsLeft.add(t);
                }
            }
        }
    }

    @Override
    public boolean isFinished() {
        // A dead boss ends the skill at once; its knives then remove themselves.
        if (!boss.alive) {
            return true;
        }
        return throwsLeft.size == 0 && knives.size == 0;
    }

    @Override
    public void update(float delta) {
        time += delta;
        // The loop runs backwards because of removeIndex. Several throws can fire in the same
        // frame.
        for (int i = throwsLeft.size - 1; i >= 0; i--) {
            if (throwsLeft.get(i).time <= time) {
                throwKnives(throwsLeft.removeIndex(i));
            }
        }
        for (int i = knives.size - 1; i >= 0; i--) {
            // Knives removed on their own, by catch, timeout or boss death, are dropped from the
            // list here.
            if (!knives.get(i).alive) {
                knives.removeIndex(i);
            }
        }
    }

    private void throwKnives(Throw t) {
        float[] launcher = boss.getLauncherById(t.launcherId);
        // The launcher entry is an offset from the boss centre.
        float x = boss.getX(Align.center) + launcher[0];
        float y = boss.getY(Align.center) + launcher[1];
        // With no player, the knives aim straight down.
        float aim = -90;
        PlayerPlane player = GameScreen.getGamePanel().getPlayerPlane();
        if (player != null) {
            aim = MathUtils.atan2(player.getY(Align.center) - y, player.getX(Align.center) - x) * MathUtils.radDeg;
        }
        BossSkill skill = t.skill;
        // A bulletNum below 1 still throws one knife.
        int count = Math.max(1, skill.getBulletNum());
        float speed = skill.getLineVel() > 0 ? skill.getLineVel() : DEFAULT_SPEED;
        for (int i = 0; i < count; i++) {
            // The knives fan evenly between the two angles. Begin -30 and end 30 with 3 knives
            // give aim-30, aim and aim+30; a single knife uses the midpoint.
            float angle = aim + (count == 1 ? (skill.getBeginAngle() + skill.getEndAngle()) / 2f
                    : skill.getBeginAngle() + (skill.getEndAngle() - skill.getBeginAngle()) * i / (float) (count - 1));
            Knife knife = new Knife();
            knife.init(boss, skill.getSkinId(), x, y, angle, speed);
            GameScreen.getGamePanel().addBossObject(knife);
            knives.add(knife);
        }
    }

    private static class Throw {
        float time;
        int launcherId;
        BossSkill skill;
    }

    /**
     * A spinning knife that flies out, slows to a stop and comes back into its boss.
     */
    public static class Knife extends EnemyBullet {
        /**
         * This is both the time to slow from outSpeed to zero and the time scale of the return
         * acceleration.
         */
        static final float OUT_TIME = 0.9f;
        /**
         * A knife still out after this many seconds is removed.
         */
        static final float MAX_LIFE = 6f;
        /**
         * A returning knife closer than this to the boss centre is caught.
         */
        static final float CATCH_DISTANCE = 40f;
        /**
         * This is the spin rate, handed to rotationSpeed.
         */
        private static final float SPIN = 720f;

        private AniBossPlane boss;
        private float outSpeed;
        private float life;
        private boolean returning;

        void init(AniBossPlane boss, int skinId, float x, float y, float angle, float speed) {
            this.boss = boss;
            this.outSpeed = speed;
            this.life = 0;
            this.returning = false;
            initBullet(1, speed, angle);
            initRegion(Assets.instance.game.findRegion("bullet" + skinId), skinId);
            setShooterType(boss.getShooterType());
            rotationSpeed = SPIN;
            setPosition(x, y, Align.center);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            life += delta;
            // Boss death or the time limit removes the knife wherever it is.
            if (!boss.alive || life > MAX_LIFE) {
                removeBullet();
                return;
            }
            float dx = boss.getX(Align.center) - getX(Align.center);
            float dy = boss.getY(Align.center) - getY(Align.center);
            if (!returning) {
                // The slowdown is linear. At 600 speed and 0.9 s, it loses about 667 per second
                // and stops after 0.9 s.
                speed -= outSpeed / OUT_TIME * delta;
                if (speed <= 0) {
                    speed = 0;
                    returning = true;
                }
            } else {
                // The distance is compared squared, so no square root is needed.
                if (dx * dx + dy * dy < CATCH_DISTANCE * CATCH_DISTANCE) {
                    removeBullet();
                    return;
                }
                // Each frame the knife's rotation is pointed at the boss centre.
                setRotation(MathUtils.atan2(dy, dx) * MathUtils.radDeg);
                // It speeds up at the same rate it slowed, up to 1.2 times outSpeed (720 for 600).
                speed = Math.min(outSpeed * 1.2f, speed + outSpeed / OUT_TIME * delta);
            }
        }

        /**
         * Kept while it is out, even past the screen edge, since it comes back.
         */
        @Override
        public boolean inBigScreen() {
            // Being kept depends only on being alive, not on the screen bounds.
            return alive;
        }

        @Override
        public void doCollision(BaseCollision another) {
            // A knife is not used up by what it hits.
        }
    }
}
