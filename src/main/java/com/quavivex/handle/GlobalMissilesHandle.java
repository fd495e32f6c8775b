package com.quavivex.handle;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.quavivex.animations.GlobalMissileWarningLine;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.objects.Bullet;
import com.quavivex.objects.EnemyBullet.EnemyBullet;
import com.quavivex.objects.mobObject.EnemyGun;
import com.quavivex.unityUtils.GlobalMissileBean;
import com.quavivex.unityUtils.Missile;
import com.quavivex.unityUtils.MissileGroup;

/**
 * Runs the global missiles of the current wave: missiles that cross the screen on their own,
 * each announced by a warning line along its path. The panel feeds it the wave's beans when the
 * wave begins and stops it when the wave is passed.
 */
public class GlobalMissilesHandle {
    private final GamePanel gamePanel;
    private final Array<Runner> runners = new Array<>();

    public GlobalMissilesHandle(GamePanel gamePanel) {
        this.gamePanel = gamePanel;
    }

    /**
     * The wave is over: missiles not yet launched are dropped.
     */
    public void nextWavePrepare() {
        runners.clear();
    }

    public void nextWaveBegin(GlobalMissileBean[] beans) {
        runners.clear();
        if (beans == null) return;
        for (GlobalMissileBean bean : beans) {
            if (bean != null && bean.getGlobalMissile() != null && bean.getGlobalMissile().getMissiles() != null) {
                runners.add(new Runner(bean));
            }
        }
    }

    public void update(float delta) {
        for (int i = runners.size - 1; i >= 0; i--) {
            if (runners.get(i).update(delta)) {
                runners.removeIndex(i);
            }
        }
    }

    /**
     * One bean: waits startTime, then runs its group loopCount times (forever for 0 or less) with
     * a random pause between runs.
     */
    private class Runner {
        private final GlobalMissileBean bean;
        private final MissileGroup group;
        private final boolean[] warned;
        private final boolean[] launched;
        private float time;
        private float runLength;
        private int runs;

        Runner(GlobalMissileBean bean) {
            this.bean = bean;
            this.group = bean.getGlobalMissile();
            this.warned = new boolean[group.getMissiles().length];
            this.launched = new boolean[group.getMissiles().length];
            this.time = -bean.getStartTime();
            startRun();
        }

        private void startRun() {
            float last = 0;
            for (Missile missile : group.getMissiles()) {
                if (missile != null) last = Math.max(last, missile.getDelay() + missile.getWarningTime());
            }
            runLength = last + MathUtils.random(group.getIntervalBegin(), group.getIntervalEnd());
            for (int i = 0; i < warned.length; i++) {
                warned[i] = false;
                launched[i] = false;
            }
        }

        /**
         * Returns true once all runs are done.
         */
        boolean update(float delta) {
            time += delta;
            Missile[] missiles = group.getMissiles();
            for (int i = 0; i < missiles.length; i++) {
                Missile missile = missiles[i];
                if (missile == null) continue;
                if (!warned[i] && time >= missile.getDelay()) {
                    warned[i] = true;
                    if (missile.getWarningTime() > 0) {
                        gamePanel.addGlobalMissileWarningLine(new GlobalMissileWarningLine(missile.getX(), missile.getY(),
                                missile.getAngle(), missile.getWarningTime()));
                    }
                }
                if (!launched[i] && time >= missile.getDelay() + missile.getWarningTime()) {
                    launched[i] = true;
                    EnemyGun.shootSingleByPosition(missile.getSkinId(), missile.getSpeed(), 0, 0, 0, Float.MAX_VALUE,
                            missile.getAngle(), missile.getX(), missile.getY(), EnemyBullet.State.none, 0, 0,
                            Bullet.SHOOTER_TYPE_GLOBAL_MISSILE, null);
                }
            }
            if (time >= runLength) {
                runs++;
                if (bean.getLoopCount() > 0 && runs >= bean.getLoopCount()) {
                    return true;
                }
                time -= runLength;
                startRun();
            }
            return false;
        }
    }
}
