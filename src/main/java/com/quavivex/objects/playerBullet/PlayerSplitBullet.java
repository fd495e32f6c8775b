/*
 * Bullet that expires after maxTime. If it is removed while its centre is strictly inside the
 * visible bounds, it bursts into ten tracking bullets at 20-degree steps, each with 1/20 of its
 * damage.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.objects.Bullet;
import com.quavivex.screen.GameScreen;

public class PlayerSplitBullet extends Bullet {
    private float maxTime;
    private float time;

    public PlayerSplitBullet() {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.playerBullet);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
        // reset sets maxTime to Float.MAX_VALUE, so unless setMaxTime is called, this timer
        // effectively never expires the bullet.
        if (time > maxTime) {
            removeBullet();
        }
    }

    @Override
    public void removeBullet() {
        super.removeBullet();
        Rectangle rectangle = GameScreen.getGamePanel().getVisibleBounds();
        float x = getX(Align.center);
        float y = getY(Align.center);
        // Removal outside the visible area, or exactly on its edge, produces no burst.
        if (x < rectangle.x + rectangle.width && x > rectangle.x && y < rectangle.y + rectangle.height && y > rectangle.y) {
            split();
        }
    }

    private void split() {
        for (int i = 0; i < 10; i++) {
            Bullet bullet = Pools.obtain(PlayerTrackBullet.class);
            bullet.initRegion(Assets.instance.game.findRegion("bullet16"), 16);
            bullet.setPosition(getX(Align.center), getY(Align.center), Align.center);
            // Angles run 0, 20, …, 180. With damage 100, each child gets 5, so the ten together
            // carry half the parent's damage.
            bullet.initBullet(damage / 20, speed, i * 20);
            GameScreen.getGamePanel().addPlayerBullet(bullet, 1);
        }
    }


    public void setMaxTime(float maxTime) {
        this.maxTime = maxTime;
    }

    @Override
    public void reset() {
        super.reset();
        maxTime = Float.MAX_VALUE;
        time = 0;
    }
}
