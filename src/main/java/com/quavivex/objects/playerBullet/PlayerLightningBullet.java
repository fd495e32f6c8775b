/*
 * Adds a chain-lightning effect when this bullet hits an enemy plane. Each jump deals 35% of the
 * bullet's damage. actElectricShock schedules three hops 0.05 s apart, all sharing one chain list.
 * Each hop looks for a random enemy within 140 of the chain's last member, plays a lightning
 * animation between them and applies damage when that animation finishes. The normal bullet
 * collision then runs through super.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.AnimationState;
import com.quavivex.animations.LightningAnimation;
import com.quavivex.animations.MobLightningAnimation;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BaseEnemyPlane;
import com.quavivex.screen.GameScreen;

public class PlayerLightningBullet extends PlayerBullet {

    @Override
    public void doCollision(BaseCollision collideObject) {
        if (collideObject instanceof BaseEnemyPlane) {
            // A new list per hit gives each chain its own record of visited planes, starting with
            // the plane that was struck.
            Array<BaseEnemyPlane> array = new Array<>();
            array.add((BaseEnemyPlane) collideObject);
            // With damage 100, each hop deals 35.
            actElectricShock(array, damage * 0.35f);
        }
        super.doCollision(collideObject);
    }

    //damage为伤害量
    private static void actElectricShock(Array<BaseEnemyPlane> baseEnemyPlanes, float damage) {
        float time = 0;
        for (int i = 0; i < 3; i++) {
            // Hops run at delays 0, 0.05 and 0.1. They all capture the same list, so a later hop
            // starts from whatever enemy the earlier hops added.
            GameScreen.getGamePanel().runDelay(time, () -> actAni(damage, baseEnemyPlanes));
            time += 0.05f;
        }
    }

    private static void actAni(float damage, Array<BaseEnemyPlane> chain) {
        BaseEnemyPlane last = chain.get(chain.size - 1);
        BaseEnemyPlane next = GameScreen.getGamePanel().getCollideHandle().getRandomEnemy(last, 140, chain);
        // When no enemy is found, this hop does nothing and the chain is not extended. The next
        // hop then tries again from the same last enemy.
        if (next != null) {
            // Appending makes the next hop start from next.
            chain.add(next);
            LightningAnimation baseAnimation = Pools.obtain(LightningAnimation.class);
            baseAnimation.setEnemy(last, next);
            GameScreen.getGamePanel().addAnimationAdd(baseAnimation);
            baseAnimation.addStateListener(new AnimationState.AnimationStateAdapter() {
                // Damage is applied only when the travel animation completes, and only if the
                // target is still alive. The animation then switches to a one-shot "chixu" or
                // "chixu2" depending on the upgrade colour.
                @Override
                public void complete(AnimationState.TrackEntry trackEntry) {
                    super.complete(trackEntry);
                    if (next.alive) {
                        next.bloodLoss(damage);
                        MobLightningAnimation mobLightningAnimation = Pools.obtain(MobLightningAnimation.class);
                        mobLightningAnimation.setBaseLoop(false);
                        mobLightningAnimation.setBaseObject(next);
                    }
                    if (baseAnimation.isUpgradeColor()) {
                        baseAnimation.setAnimation(0, "chixu", false);
                    } else {
                        baseAnimation.setAnimation(0, "chixu2", false);
                    }
                    // The current listener must be cleared before the new one is added. Otherwise
                    // the second animation's completion would run this code again and deal damage
                    // twice.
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
            // A z-index of 999 puts the lightning in front of its siblings in the draw order.
            baseAnimation.setZIndex(999);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    @Override
    public void reset() {
        super.reset();
    }
}
