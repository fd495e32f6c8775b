/*
 * Vortex bullet that grows while it flies and explodes once. It explodes on first touching an
 * enemy plane or boss part, or on reaching 82% of the base height. An explosion spawns a boom
 * bullet with a quarter of this bullet's damage plus a fan of tracking missiles set up by
 * setMissileInfo. Its scale starts at 0.5 in initBullet and reaches 1 once it has flown half the
 * visible height.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.constants.Constant;
import com.quavivex.managers.SoundManager;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BaseEnemyPlane;
import com.quavivex.objects.boss.BossPart;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class PlayerWhiteHoleBullet extends PlayerBullet {
    /**
     * The radius used to build the collision polygon around the texture.
     */
    public static final int AREA_RADIUS = 80;
    private BaseAnimation animation;
    private int level;
    private String boomBulletSkin;

    /**
     * Guards the explosion so it happens at most once per use, whether triggered by contact or by
     * height.
     */
    private boolean boomed;
    private float scaleDuration;
    private float scaleTime;

    private int missileCount;
    private float missileDamage;
    private float missileSpeed;

    /**
     * The vortex animation is drawn instead of the texture.
     */
    PlayerWhiteHoleBullet() {
        textureRegion = Assets.instance.game.findRegion("bullet43");
        polygon.setVertices(Constant.createBoomArea(textureRegion, AREA_RADIUS));


        if(shouldUseAnimation()) {
            animation = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/xuanwo.json"));
            animation.setAnimation(0, "animation", true);
            noDrawTexture = true;
        }

        // The polygon is built from bullet43 before init runs.
        init();
    }



    @Override
    public void doCollision(BaseCollision baseCollision) {

        // Collisions with any other kind of object are ignored entirely, with no superclass
        // handling.
        if(baseCollision instanceof BaseEnemyPlane || baseCollision instanceof BossPart) {
            if(!boomed) {
                boom(baseCollision);
            }

             // Later hits still go through normal collision handling after the explosion.
             super.doCollision(baseCollision);
        }
    }

    private void boom(BaseCollision baseCollision) {
        boomed = true;
        shootBoomBullet(baseCollision);
        shootMissiles();
    }


    private void shootBoomBullet(BaseCollision baseCollision) {
        SoundManager.getInstance().onWhiteHoleBoom(level);
        PlayerWhiteHoleBoomBullet boomBullet = Pools.obtain(PlayerWhiteHoleBoomBullet.class);
        if(boomBulletSkin!=null) {
            boomBullet.setSkin(boomBulletSkin);
        }
        // For example, damage 100 gives the explosion 25. Its speed and rotation are 0, so it
        // stays where it was placed.
        boomBullet.initBullet(damage/4f, 0, 0);
        if(baseCollision!=null) {
            // Keeps the explosion from also hitting the object that set it off.
            boomBullet.addDisableObject(baseCollision);//禁止这个怪物再次碰撞
        }
        boomBullet.setPosition(getX(1), getY(1), Align.center);
        GameScreen.getGamePanel().addPlayerBullet(boomBullet, 1);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(shouldUseAnimation()) {
            animation.act(delta);
        }

        scaleTime += delta;

        // For example, with a visible height of 1600 and speed 800, scaleDuration is 1, so scale
        // is 0.75 at 0.5 s and capped at 1 from 1 s on. At speed 0 the duration is infinite and
        // scale stays 0.5.
        float scale = scaleTime*0.5f/scaleDuration+0.5f;
        scale = Math.min(scale, 1);
        updateScale(scale);

        if(getY(Align.center) >= Constant.BASE_HEIGHT*0.82f && !boomed) {
            boom(null);
            // Explodes with no excluded object, then removes itself.
            removeBullet();
        }
    }



    private void shootMissiles() {
        SoundManager.getInstance().onWhiteHoleShootMissile(level);

        // Missiles go out in mirrored pairs around 90 degrees. For example, count 5 gives an
        // interval of 60, angles 150, 30, 120 and 60, plus 90 for the odd one. Count 4 gives the
        // same four angles without 90. All angles lie strictly between 0 and 180.
        int pairCount = missileCount/2;
        float startAngle = 90;
        float angleInterval = 180f/(pairCount+1);
        for(int i = 1; i <=pairCount; i++) {
            float angleOffset = i * angleInterval;
            shootMissile(startAngle+angleOffset );
            shootMissile(startAngle-angleOffset );

        }

        //如果是单数，中间弹头另外
        if( (missileCount&1) == 1) {
            shootMissile(startAngle);
        }
    }

    private void shootMissile(float angle) {
        PlayerTrackBullet bullet = Pools.obtain(PlayerTrackBullet.class);
        bullet.initRegion( Assets.instance.game.findRegion("bullet18"), 18);
        // Position is set before initBullet because the missile's first target search runs inside
        // initBullet from its current center.
        bullet.setPosition(getX(1), getY(1),Align.center);
        bullet.initBullet(missileDamage, missileSpeed, angle);
        GameScreen.getGamePanel().addPlayerBullet(bullet, 1);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if(shouldUseAnimation()) {
            animation.setPosition(getX(1), getY(1));
            animation.draw(batch, parentAlpha);
        }

        super.draw(batch, parentAlpha);
    }

    /**
     * Must be called before the explosion. A count of 0 fires no missiles.
     */
    public void setMissileInfo(int missileCount, float missileDamage, float missileSpeed) {
        this.missileCount = missileCount;
        this.missileDamage = missileDamage;
        this.missileSpeed = missileSpeed;
    }

    @Override
    public void initBullet(float damage, float speed, float rotation) {
        super.initBullet(damage, speed, rotation);
        boomed = false;

        //飞过半个屏幕所用时间
        scaleDuration =GameScreen.getGamePanel().getVisibleBounds().height/speed/2;
        // Scaling restarts from 0.5 on each reuse.
        scaleTime = 0;
        updateScale(0.5f);
    }

    private void updateScale(float scale) {
        setScale(scale);
        if(shouldUseAnimation()) {
            animation.setScale(scale);
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Has no effect when no vortex animation exists.
     */
    public void setAnimationSkin(String name) {
        if(animation!=null)
        animation.setSkin(name);
    }

    public void setBoomBulletSkin(String name) {
        boomBulletSkin = name;
    }


    private boolean shouldUseAnimation() {
        return true;
    }

}
