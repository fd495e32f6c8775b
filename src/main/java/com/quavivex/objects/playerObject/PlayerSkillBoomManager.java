/*
 * Runs the player's bomb skill. It schedules explosion animations with a bomb sound at random
 * points of the visible area within 1.5 seconds. It also schedules one hit, after a random delay
 * of up to a second, on every on-screen plane the player bullet type can hit. Boss planes lose 5%
 * of max HP, boss parts lose nothing, and other planes take 1000 damage.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.animations.PlayerBoomAnimation;
import com.quavivex.assets.CollideAssets;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.SoundManager;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BasePlane;
import com.quavivex.objects.boss.BossPart;
import com.quavivex.objects.boss.BossPlane;
import com.quavivex.objects.mobObject.MobPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.zlibgdx.BaseParticleAnimation;

public class PlayerSkillBoomManager
{
    public static void boom()
    {
        // Poor-quality configuration cuts the effect from 30 to 3 animations.
        int animationCount = Configuration.poor ? 3 : 30;
        for (int i = 0; i < animationCount; i++) {
            GameScreen.getGamePanel().runDelay(MathUtils.random(0f, 1.5f), new Runnable() {
                @Override
                public void run()
                {
                    BaseParticleAnimation animation = Pools.obtain(PlayerBoomAnimation.class);
                    // Bounds are read when each runnable fires, not when it is scheduled, so the
                    // explosions follow any camera movement in between.
                    Rectangle visibleBounds = GameScreen.getGamePanel().getVisibleBounds();
                    animation.setPosition(MathUtils.random(visibleBounds.x, visibleBounds.x + visibleBounds.width),
                            MathUtils.random(visibleBounds.y, visibleBounds.y + visibleBounds.height));
                    GameScreen.getGamePanel().addAnimation(animation);
                    SoundManager.getInstance().onPlayerUseBomb();
                }
            });
        }

        for (BaseCollision baseCollision : GameScreen.getGamePanel().getObjects()) {
            // Both masks must match: the player bullet must fear the object's type and the object
            // must fear the player bullet type. Off-screen objects and anything that is not a
            // BasePlane are skipped.
            if (!baseCollision.inScreen() || ((CollideAssets.playerBullet.getFear() & baseCollision.collideType.getType()) == 0)
                    || (CollideAssets.playerBullet.getType() & baseCollision.collideType.getFear()) == 0 || !(baseCollision instanceof BasePlane)) {
                continue;
            }
            GameScreen.getGamePanel().runDelay(MathUtils.random(1f), new Runnable()
            {
                @Override
                public void run()
                {
                    if (baseCollision instanceof BossPlane) {
                        ((BossPlane)baseCollision).bloodLoss(((BossPlane)baseCollision).getMaxHp() * 0.05f);
                    } else if (baseCollision instanceof BossPart) {
                        // boss parts take no damage from the bomb
                    } else if (baseCollision instanceof MobPlane) {
                        MobPlane mobPlane = (MobPlane) baseCollision;
                        // The silence-dead flag is set only around this one bloodLoss call and
                        // cleared straight after it.
                        mobPlane.setSilenceDead(true);
                        ((BasePlane)baseCollision).bloodLoss(1000);
                        mobPlane.setSilenceDead(false);
                    } else {
                        ((BasePlane)baseCollision).bloodLoss(1000);
                    }
                }
            });
        }

    }
}
