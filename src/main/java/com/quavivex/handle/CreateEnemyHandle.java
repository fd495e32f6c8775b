/*
 * Builds every wave's planes up front from GameInfo.stageBean, keeping one mob, boss and ally list
 * per wave index plus a map of mob templates by id. nextWave advances GameInfo.wave and points the
 * current lists at that wave's prebuilt ones. act watches until no live, non-looping mob is still
 * appearing, then starts the wave's shake once. checkWavePass decides when a wave is cleared.
 * checkBegDrop may set GameInfo.begDrop on waves 1, 3 and 5, using the level band and the last
 * level's lose count.
 */
package com.quavivex.handle;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quavivex.GameInfo;
import com.quavivex.assets.Configuration;
import com.quavivex.gameGroup.DebugGroup;
import com.quavivex.objects.AllyPlane;
import com.quavivex.objects.boss.AniBossPlane;
import com.quavivex.objects.boss.AniFreak1BossPlane;
import com.quavivex.objects.boss.BossPlane;
import com.quavivex.objects.mobObject.AniMobPlane;
import com.quavivex.objects.mobObject.MobPlane;
import com.quavivex.objects.mobObject.MobStone;
import com.quavivex.unityUtils.StageBean;
import com.quavivex.unityUtils.WaveBean;
import com.quavivex.unityUtils.boss.BossBean;
import com.quavivex.unityUtils.mob.MobBean;

public class CreateEnemyHandle {
    /**
     * One row per level band; columns give the lose-count thresholds checked on waves 1, 3 and 5.
     */
    private static int[][] loseCondition = {{1, 2, 3}, {2, 4, 6}, {4, 6, 8}, {7, 10, 13}, {12, 15, 19}, {16, 21, 26}};
    /**
     * Upper bounds of the level bands. Example: level 20 is first below 35, so i = 2 and the
     * thresholds are {4, 6, 8}.
     */
    private static int[] loseLimit = {5, 15, 35, 65, 105, 155};
    private WaveBean currentWaveBean;
    private boolean shake;
    private StageBean stageBean;
    /**
     * After nextWave these fields alias the lists stored in allMobPlanes and the others, so adding
     * to mobPlanes also changes the stored wave list.
     */
    private Array<MobPlane> mobPlanes = new Array<MobPlane>();
    private Array<BossPlane> bossPlanes = new Array<BossPlane>();
    private Array<AllyPlane> allyPlanes = new Array<AllyPlane>();
    private boolean currentWaveContainBosses = false;
    private boolean stageHasBoss = false;
    /**
     * Indexed by wave number, with one entry per wave bean even when the bean is null.
     */
    private Array<Array<MobPlane>> allMobPlanes = new Array<Array<MobPlane>>();
    private Array<Array<BossPlane>> allBossPlanes = new Array<Array<BossPlane>>();
    private Array<Array<AllyPlane>> allAllyPlanes = new Array<Array<AllyPlane>>();
    /**
     * Mob beans with templateId > 0 are not spawned at load but kept here for createTemplateMob. A
     * later bean with the same id replaces the earlier one.
     */
    private final IntMap<MobBean> mobTemplates = new IntMap<MobBean>();
    private final boolean useAniMob;

    public CreateEnemyHandle(boolean useAniMob) {
        this.useAniMob = useAniMob;
        createAllEnemyUnity();
    }

    /**
     * Once a bean flagged isBoss sets stageHasBoss, later waves skip the boss scan, but every wave
     * is still built.
     */
    private void createAllEnemyUnity() {
        stageBean = GameInfo.stageBean;

        for (int i = 0; i < stageBean.getWaveBeans().length; i++) {
            WaveBean waveBean = stageBean.getWaveBeans()[i];
            if (!stageHasBoss && waveBean != null) {
                BossBean[] bossBeans = waveBean.getBossBeans();
                for (BossBean bossBean : bossBeans) {
                    if (bossBean.isBoss()) {
                        stageHasBoss = true;
                        break;
                    }
                }
            }
            createWaveUnity(waveBean);
        }
    }

    public boolean isStageHasBoss() {
        return stageHasBoss;
    }

    /**
     * The three lists are added before the null check, so list index stays equal to wave index
     * even for an empty wave.
     */
    private void createWaveUnity(WaveBean waveBean) {
        Array<MobPlane> mobPlanes = new Array<MobPlane>();
        Array<BossPlane> bossPlanes = new Array<BossPlane>();
        Array<AllyPlane> allyPlanes = new Array<AllyPlane>();
        allMobPlanes.add(mobPlanes);
        allBossPlanes.add(bossPlanes);
        allAllyPlanes.add(allyPlanes);
        if (waveBean == null) {
            return;
        }

        if (waveBean.getMobBeans() != null) {
            for (int i = 0; i < waveBean.getMobBeans().length; i++) {
                MobBean mobBean = waveBean.getMobBeans()[i];

                if (mobBean.isAlly()) {
                    allyPlanes.add(new AllyPlane(mobBean));
                } else {
                    if (mobBean.getTemplateId() > 0) {
                        mobTemplates.put(mobBean.getTemplateId(), mobBean);
                    } else {
                        MobPlane mobPlane = createEnemy(mobBean);
                        mobPlane.setAfterAppearDead(mobBean.isAppearDead());
                        mobPlane.setAppearInvincible(mobBean.isAppearInvincible());
                        // Placed 10000 units above the top edge, horizontally centered, before the
                        // appear action is set.
                        mobPlane.setPosition(Configuration.adjustScreenWidth / 2f, Configuration.adjustScreenHeight + 10000f, Align.center);

                        mobPlane.setAppearAction(mobBean.getDelay(), mobBean.getPosition(), mobBean.getSpeed(), mobBean.getCycleType());

                        mobPlanes.add(mobPlane);
                    }
                }
            }
        }

        if (waveBean.getBossBeans() != null) {
            for (int i = 0; i < waveBean.getBossBeans().length; i++) {
                // Skin id 20 (20 + 1 == 21) gets AniFreak1BossPlane; every other skin gets
                // AniBossPlane.
                if (waveBean.getBossBeans()[i].getSkinId() + 1 == 21) {
                    bossPlanes.add(new AniFreak1BossPlane(waveBean.getBossBeans()[i]));
                } else {
                    bossPlanes.add(new AniBossPlane(waveBean.getBossBeans()[i]));
                }
            }
        }
    }

    public boolean nextWave() {
        GameInfo.wave++;
        // Because the fields alias stored wave lists, clear() here empties the previous wave's
        // stored lists too. Once wave reaches totalWave, the method returns false with the current
        // lists left empty.
        mobPlanes.clear();
        bossPlanes.clear();
        allyPlanes.clear();
        shake = false;
        currentWaveBean = null;
        if (GameInfo.wave >= GameInfo.totalWave) {
            return false;
        }
        // Runs after the increment because checkBegDrop reads the new GameInfo.wave.
        checkBegDrop();

        this.currentWaveContainBosses = isWaveContainBosses(currentWaveBean = stageBean.getWaveBeans()[GameInfo.wave]);
        shake = false;
        mobPlanes = allMobPlanes.get(GameInfo.wave);
        bossPlanes = allBossPlanes.get(GameInfo.wave);
        allyPlanes = allAllyPlanes.get(GameInfo.wave);

        return true;
    }

    private boolean isWaveContainBosses(WaveBean waveBean) {
        if (waveBean == null) {
            return false;
        }
        BossBean[] bossBeans = waveBean.getBossBeans();

        for (BossBean bossBean : bossBeans) {
            if (bossBean.isBoss()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Applies only to start ids from 1000 to 2000 inclusive, and not once that id is passed.
     * Example: 1040 gives level 40, below 65, so i = 3, the thresholds are {7, 10, 13} and the
     * limit is 65.
     */
    private void checkBegDrop() {
        if (GameInfo.startId >= 1000 && GameInfo.startId <= 2000) {
            if (Configuration.settingData.checkPass(GameInfo.startId)) {
                //已通关
                return;
            }

            int level = (GameInfo.startId % 1000);
            int i;
            for (i = 0; i < loseLimit.length; i++) {
                if (level < loseLimit[i]) {
                    break;
                }
            }
            // past the last limit: use the last row
            if (i >= loseLimit.length) {
                i = loseLimit.length - 1;
            }

            DebugGroup.loseCondition = loseCondition[i];
            DebugGroup.loseLimit = loseLimit[i];

            int column = 0;
            // Uses the 1-based wave number. Waves 1, 3 and 5 set begDrop to a random int from 1 to
            // 15 inclusive when the last level's lose count meets the column threshold, and
            // otherwise leave begDrop unchanged. All other waves set it to -1.
            switch (GameInfo.wave + 1) {
                default:
                    GameInfo.begDrop = -1;
                    break;
                case 1:
                    column = 0;
                    if (Configuration.settingData.getLastLevelLoseNum() >= loseCondition[i][column]) {
                        GameInfo.begDrop = MathUtils.random(1, 15);
                    }
                    break;
                case 3:
                    column = 1;
                    if (Configuration.settingData.getLastLevelLoseNum() >= loseCondition[i][column]) {
                        GameInfo.begDrop = MathUtils.random(1, 15);
                    }
                    break;
                case 5:
                    column = 2;
                    if (Configuration.settingData.getLastLevelLoseNum() >= loseCondition[i][column]) {
                        GameInfo.begDrop = MathUtils.random(1, 15);
                    }
                    break;
            }
        }
    }

    public Array<MobPlane> getMobPlanes() {
        return mobPlanes;
    }

    public Array<BossPlane> getBossPlanes() {
        return bossPlanes;
    }

    private MobPlane createEnemy(MobBean mobBean) {
        // Skins 15 to 20 inclusive always become MobStone, whatever useAniMob says.
        if ((mobBean.getSkin() >= 15) && (mobBean.getSkin() <= 20))
            return new MobStone(mobBean);
        else if (useAniMob)
            return new AniMobPlane(mobBean);
        else
            return new MobPlane(mobBean);
    }

    public void act(float delta) {
        checkShake();
    }

    public boolean checkWavePass() {
        // In a wave with a real boss, only beans flagged isBoss must be dead; mobs and non-boss
        // bosses are ignored. Otherwise every mob and boss must be dead. Allies never count.
        if (currentWaveContainBosses) {
            for (BossPlane boss : bossPlanes) {
				if (boss.getBossBean().isBoss()) {
					if (boss.alive) {
						return false;
					}
				}
            }

			return true;
        } else {
			for (MobPlane enemy : mobPlanes) {
				if (enemy.alive) {
					return false;
				}
			}

			for (BossPlane boss : bossPlanes) {
				if (boss.alive) {
					return false;
				}
			}
		}
        return true;
    }

    private void checkShake() {
        // Runs the check only until the shake starts; nextWave clears the flag for the next wave.
        if (shake) {
            return;
        }
        boolean appearOver = true;

        for (MobPlane mobPlane : mobPlanes) {
            if (mobPlane.alive) {
                if (!mobPlane.isLoopAppear()) {
                    if (mobPlane.getEnemyState() == MobPlane.EnemyState.Appear || mobPlane.getEnemyState() == MobPlane.EnemyState.Begin) {
                        appearOver = false;
                        break;
                    }
                }
            }
        }
        if (appearOver) {
            setShake();
        }
    }

    /**
     * Applies the current wave's shake time, location and speed to every live, non-looping mob.
     * Looping mobs never shake.
     */
    private void setShake() {
        shake = true;
        for (MobPlane mobPlane : mobPlanes) {
            if (mobPlane.alive) {
                if (!mobPlane.isLoopAppear()) {
                    mobPlane.setShakeAction(currentWaveBean.getShakeTime(), currentWaveBean.getShakeLocation(), currentWaveBean.getShakeSpeed());
                }
            }
        }
    }

    public boolean isShaking() {
        return shake;
    }

    public Array<AllyPlane> getAllyPlanes() {
        return allyPlanes;
    }

    /**
     * templateId must be one registered while the waves were built. The template's position pairs
     * are copied and shifted. Example: [10, 20, 30, 40] with offset (5, -5) gives [15, 15, 35,
     * 35]. The mob joins the current wave's list, so checkWavePass waits for it.
     */
    public MobPlane createTemplateMob(int templateId, float offsetX, float offsetY) {
        final MobBean mobBean = mobTemplates.get(templateId);
        MobPlane mobPlane = createEnemy(mobBean);
        mobPlane.setAfterAppearDead(mobBean.isAppearDead());
        mobPlane.setAppearInvincible(mobBean.isAppearInvincible());
        mobPlane.setPosition(Configuration.adjustScreenWidth / 2f, Configuration.adjustScreenHeight + 10000f, Align.center);
        float[] ps = mobBean.getPosition();
        float[] result = new float[ps.length];

        for (int i = 0; i < result.length; i += 2) {
            result[i] = ps[i] + offsetX;
            result[i + 1] = ps[i + 1] + offsetY;
        }

        mobPlane.setAppearAction(mobBean.getDelay(), result, mobBean.getSpeed(), mobBean.getCycleType());

        mobPlanes.add(mobPlane);

        return mobPlane;
    }
}
