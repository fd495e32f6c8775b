/*
 * A player explosion that grows from nothing and damages each plane at most once per life.
 * initBullet gives the base zero damage, keeps its own boomDamage (10 when the given damage is not
 * positive), clears the hit set and restarts the timer, animation and scale. Each act advances the
 * animation and timer, sets the scale to the elapsed time, and removes the bullet when time
 * crosses LIFE_TIME. A hit takes at least a third of the target's current hit points.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.constants.Constant;
import com.quavivex.objects.Bullet;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BasePlane;
import com.quavivex.objects.mobObject.MobPlane;
import com.quavivex.utils.zlibgdx.BaseAnimation;

import java.util.HashSet;
import java.util.Set;

public class AreaBigBoomBullet extends Bullet {
    /**
     * initBullet resets this to 1.0, so setLIFE_TIME only takes effect if called after initBullet.
     */
    private float LIFE_TIME = 1.0f;
    private float BOOM_SPEED = 1000;
    public float time = 0.0f;
    /**
     * Targets already damaged in this life, so overlapping on later frames does no extra damage.
     */
    protected Set<BaseCollision> hasCollision;
    protected BaseAnimation baseAnimation;
    private float boomDamage;


    public AreaBigBoomBullet() {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.playerBullet);
        polygon.setVertices(Constant.createBoomArea(textureRegion, BOOM_SPEED));
        baseAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/zibao.json", SkeletonData.class));
        this.noDrawTexture = true;
        this.entity = false;
        hasCollision = new HashSet<>();
    }

    @Override
    public void initBullet(float damage, float rotation, float level) {
        // The base gets zero damage; hits deal boomDamage through doCollision instead.
        super.initBullet(0, rotation, level);
        baseAnimation.setAnimation(0, "animation", false);
        if (damage > 0) {
            boomDamage = damage;
        } else {
            boomDamage = 10;
        }
        hasCollision.clear();
        time = 0.0f;
        LIFE_TIME = 1.0f;
        setScale(0.0f);
    }

    public void setLIFE_TIME(float LIFE_TIME) {
        this.LIFE_TIME = LIFE_TIME;
    }

    @Override
    public void doCollision(BaseCollision collision) {
        if (hasCollision.contains(collision)) {
            return;
        }
        hasCollision.add(collision);
        if (collision instanceof BasePlane) {
            BasePlane plane = (BasePlane) collision;
            float hp = plane.getHitPoint();
            if(collision instanceof MobPlane){
                Gdx.app.log("AreaBigBoomBullet","HP "+hp+" "+boomDamage);
            }
            // For example, hp 90 with boomDamage 10 loses 30, while hp 15 loses 10.
            plane.bloodLoss(Math.max(hp / 3.0f, boomDamage));
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        baseAnimation.act(delta);
        // True only on the frame where time crosses LIFE_TIME, so removeBullet runs once even if
        // act keeps being called afterwards.
        if (time + delta >= LIFE_TIME && time < LIFE_TIME) {
            this.canTouch = false;
            removeBullet();
        }
        time += delta;

        actScale(delta);
    }

    private void actScale(float delta) {
        // Scale equals elapsed seconds, for example 0.5 at half a second, reaching about 1 at
        // removal with the default life.
        setScale(time);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        baseAnimation.setPosition(getX(Align.center), getY(Align.center), Align.center);
        baseAnimation.draw(batch, parentAlpha);
    }

    @Override
    public void reset() {
        super.reset();
        canTouch = true;
    }
}
