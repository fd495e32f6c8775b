/*
 * Screen-wide bomb that plays the boom_10b animation once and damages through boom() rather than
 * collisions, since canTouch is false and doCollision is empty. At half the animation's duration
 * it hits every object on screen. Mob planes take 500–600 damage. BossPlanes whose bean is not a
 * boss also take 500–600, while BossParts and true bosses are skipped. Bullets whose collide type
 * is 8 are removed. The bullet removes itself when the full duration has elapsed.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.objects.Bullet;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.boss.BossPart;
import com.quavivex.objects.boss.BossPlane;
import com.quavivex.objects.mobObject.MobPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class PlayerBigBoomBullet extends Bullet {

    private final BaseAnimation baseAnimation;
    private float duration;
    private float boomDuration;
    private float time;

    public PlayerBigBoomBullet() {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.playerBullet);
        this.baseAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/boom_10b.json", SkeletonData.class));
        noDrawTexture = true;
        canTouch=false;
    }

    @Override
    public void initBullet(float originDamage, float x, float y) {
        super.initBullet(originDamage, x, y);
        // Read on every initBullet, and time is reset there too, so a reused instance restarts its
        // schedule. With a zero duration neither trigger in act can fire, because time starts at
        // 0.
        duration = baseAnimation.getAnimationDuration("animation");
        boomDuration = duration * 0.5f;

        baseAnimation.setAnimation(0, "animation", false);
        time = 0;
    }

    public void setSkin(String skin) {
        baseAnimation.setSkin(skin);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        baseAnimation.act(delta);
        // Fires on the single frame where time crosses the threshold: with boomDuration 1.0, time
        // 0.98 and delta 0.033, 0.98 < 1.0 ≤ 1.013, so boom runs once.
        if (time < boomDuration && time + delta >= boomDuration)
            boom();
        if (time < duration && time + delta >= duration)
            removeBullet();
        time += delta;
    }

    @Override
    public void doCollision(BaseCollision plane) {
    }

    private void boom() {
        DelayedRemovalArray<BaseCollision> objects = GameScreen.getGamePanel().getObjects();
        // begin/end on DelayedRemovalArray defer removals made during the loop, such as
        // removeBullet or deaths, until end, so iteration stays valid.
        objects.begin();
        for (BaseCollision collideObject : objects) {
            if (!collideObject.inScreen())
                continue;

            if (collideObject instanceof BossPart) {
                continue;
            }

            // silenceDead is set only around this bloodLoss call and cleared right after.
            if (collideObject instanceof MobPlane) {
                ((MobPlane) collideObject).setSilenceDead(true);
                ((MobPlane) collideObject).bloodLoss(MathUtils.random(500, 600));
                ((MobPlane) collideObject).setSilenceDead(false);
            } else if (collideObject instanceof BossPlane) {
                // Only BossPlanes whose bean reports isBoss() false take damage.
                if (!((BossPlane) collideObject).getBossBean().isBoss()) {
                    ((BossPlane) collideObject).bloodLoss(MathUtils.random(500, 600));
                }
            } else if (collideObject instanceof Bullet && collideObject.getCollideType().getType() == 8) {
                ((Bullet) collideObject).removeBullet();
            }
        }
        objects.end();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Align value 1 is libGDX's center, so the animation is centered on the actor's center.
        baseAnimation.setPosition(getX(1), getY(1), 1);
        baseAnimation.draw(batch, parentAlpha);
    }

}
