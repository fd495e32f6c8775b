/*
 * Adds chain lightning to the laser beam. The constructor turns animationName into lightNum, the
 * number of jumps a chain makes, and initBullet applies a stand-still effect for debuffTime. Each
 * collision with an enemy plane starts a list containing that enemy and schedules lightNum actAni
 * calls 0.05 s apart. Each call extends the chain from its last enemy to a random nearby one and
 * plays a LightningAnimation between them. The damage and stand-still debuff land only when that
 * animation completes, and only if the target is still alive.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.AnimationState;
import com.quavivex.animations.LightningAnimation;
import com.quavivex.animations.MobLightningAnimation;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BaseEnemyPlane;
import com.quavivex.objects.playerObject.PlayerLaserGun;
import com.quavivex.screen.GameScreen;

public class LaserLightingBullet extends LaserBullet {

    /**
     * Number of chain jumps per hit. It stays 1 when a non-full-level animation name matches no
     * case.
     */
    private int lightNum = 1;
    private float debuffTime;

    public LaserLightingBullet(int skin, String animationName, float debuffTime) {
        super(skin, animationName);
        this.debuffTime = debuffTime;
        // Full-level skins count two names per step: for example "9" or "10" gives 5 jumps, "11"
        // to "14" give 6, and any other name gives 7.
        if (PlayerLaserGun.FULL_LEVEL_LASER_SKIN_IDS.contains(skin)) {
            switch (animationName) {
                case "1":
                case "2":
                    lightNum = 1;
                    break;
                case "3":
                case "4":
                    lightNum = 2;
                    break;
                case "5":
                case "6":
                    lightNum = 3;
                    break;
                case "7":
                case "8":
                    lightNum = 4;
                    break;
                case "9":
                case "10":
                    lightNum = 5;
                    break;
                case "11":
                case "12":
                case "13":
                case "14":
                    lightNum = 6;
                    break;
                default:
                    lightNum = 7;
            }
        } else {
            // This switch has no default, so unlisted names leave lightNum at its initial 1.
            switch (animationName) {
                case "1":
                    lightNum = 1;
                    break;
                case "2":
                    lightNum = 2;
                    break;
                case "3":
                    lightNum = 3;
                    break;
                case "4":
                    lightNum = 4;
                    break;
                case "5":
                    lightNum = 5;
                    break;
                case "6":
                case "7":
                    lightNum = 6;
                    break;
                case "max":
                    lightNum = 7;
            }
        }
    }

    @Override
    public void initBullet(float originDamage, float x, float y) {
        super.initBullet(originDamage, x, y);
        setStandStill(true, debuffTime);
    }

    @Override
    public void doCollision(BaseCollision baseCollision) {
        if (baseCollision instanceof BaseEnemyPlane) {
            Array<BaseEnemyPlane> effectList = new Array<>();
            effectList.add((BaseEnemyPlane) baseCollision);
            // Each jump deals 30% of this bullet's damage; for example, damage 100 gives 30 per
            // chained enemy.
            actElectricShock(effectList, damage * 0.3f);
        }
    }

    private void actElectricShock(final Array<BaseEnemyPlane> nearEnemys, final float damage) {
        float delayTime = 0;
        // With lightNum 3, calls run at 0, 0.05 and 0.10 s. All of them share nearEnemys, so each
        // one starts from the enemy the previous call appended.
        for (int i = 0; i < lightNum; i++) {
            GameScreen.getGamePanel().runDelay(delayTime, () -> {
                actAni(damage, nearEnemys);
            });
            delayTime += 0.05f;
        }
    }

    private void actAni(float damage, Array<BaseEnemyPlane> nearEnemys) {
        // The chain's newest enemy is the source of the jump; the list is never empty because
        // doCollision seeds it with the struck plane.
        BaseEnemyPlane now = nearEnemys.get(nearEnemys.size - 1);
        // The whole chain list is passed along with 140; a null result ends this jump with nothing
        // added, so a later call retries from the same last enemy.
        final BaseEnemyPlane baseEnemyPlane = GameScreen.getGamePanel().getCollideHandle().getRandomEnemy(now, 140f, nearEnemys);
        if (baseEnemyPlane == null)
            return;

        nearEnemys.add(baseEnemyPlane);

        LightningAnimation baseAnimation = Pools.obtain(LightningAnimation.class);
        baseAnimation.setEnemy(now, baseEnemyPlane);
        GameScreen.getGamePanel().addAnimationAdd(baseAnimation);
        // Damage is deferred to the completion of the lightning animation, so the alive check
        // guards against a target that died during the delay.
        baseAnimation.addStateListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry trackEntry) {
                super.complete(trackEntry);
                if (baseEnemyPlane.alive) {
                    baseEnemyPlane.bloodLoss(damage);
                    baseEnemyPlane.addDebuff(BaseEnemyPlane.Debuff.standStill, LaserLightingBullet.this.debuffTime);

                    MobLightningAnimation mobLightningAni = Pools.obtain(MobLightningAnimation.class);
                    mobLightningAni.setBaseLoop(false);
                    mobLightningAni.setBaseObject(baseEnemyPlane);

                }
                if (baseAnimation.isUpgradeColor()) {
                    baseAnimation.setAnimation(0, "chixu", false);
                } else {
                    baseAnimation.setAnimation(0, "chixu2", false);
                }
                // Clears the outer listener before adding the follow-up one, so finishing
                // "chixu"/"chixu2" only removes the animation and does not apply damage a second
                // time.
                baseAnimation.clearStateListener();
                baseAnimation.addStateListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(AnimationState.TrackEntry trackEntry) {
                        super.complete(trackEntry);
                        baseAnimation.remove();
                    }
                });
            }
        });

        // Sets the z-index only after the animation has been handed to the game panel.
        baseAnimation.setZIndex(999);
    }
}
