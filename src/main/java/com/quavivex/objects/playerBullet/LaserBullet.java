/*
 * Draws a continuous player laser beam from three visual layers: the beam's Spine animation, a
 * hit-flash animation ("fire") at the beam's far end, and a particle effect ("sparks") at the same
 * point. The constructor uses the skin id to choose the beam asset, its Spine skin and the
 * matching hit-flash skin. Each frame, act advances the three layers, and draw places fire and
 * sparks at the tip computed from the actor's width and rotation. It then resizes the beam's
 * "clip" clipping polygon so the visible beam ends at that width. Contact does no damage through
 * doCollision here; showLaserHit adds a pooled hit effect only for a few skins.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.attachments.ClippingAttachment;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.animations.ThroughLaserHitAnimation;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.assets.Configuration;
import com.quavivex.handle.CollideHandle;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.IntObjPair;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.BaseParticleAnimation;

public class LaserBullet extends PlayerBullet {

    /**
     * Skin ids whose hits spawn a ThroughLaserHitAnimation in showLaserHit; the constructor checks
     * this list once and stores the result in showThroughMobHit.
     */
    private final static int SHOW_THROUGH_MOB_HIT_ANIMATION_SKIN[] = {6, 7, 206, 207};
    /**
     * Maps a skin id to the laser asset number and Spine skin name. Each id N and its partner
     * 200+N share the asset laserN.json and differ only in skin "1" or "2"; ids not in the map
     * load laser<skin>.json with its default skin.
     */
    public final static IntMap<IntObjPair<String>> LASER_ANIMATION_SKIN_MAP = new IntMap<>();

    BaseAnimation laser;
    BaseAnimation fire;
    BaseParticleAnimation sparks;

    static {
        LASER_ANIMATION_SKIN_MAP.put(1, new IntObjPair<>(1, "1"));
        LASER_ANIMATION_SKIN_MAP.put(201, new IntObjPair<>(1, "2"));
        LASER_ANIMATION_SKIN_MAP.put(4, new IntObjPair<>(4, "1"));
        LASER_ANIMATION_SKIN_MAP.put(204, new IntObjPair<>(4, "2"));
        LASER_ANIMATION_SKIN_MAP.put(5, new IntObjPair<>(5, "1"));
        LASER_ANIMATION_SKIN_MAP.put(205, new IntObjPair<>(5, "2"));
        LASER_ANIMATION_SKIN_MAP.put(6, new IntObjPair<>(6, "1"));
        LASER_ANIMATION_SKIN_MAP.put(206, new IntObjPair<>(6, "2"));
        LASER_ANIMATION_SKIN_MAP.put(7, new IntObjPair<>(7, "1"));
        LASER_ANIMATION_SKIN_MAP.put(207, new IntObjPair<>(7, "2"));
        LASER_ANIMATION_SKIN_MAP.put(9, new IntObjPair<>(9, "1"));
        LASER_ANIMATION_SKIN_MAP.put(209, new IntObjPair<>(9, "2"));
        LASER_ANIMATION_SKIN_MAP.put(11, new IntObjPair<>(11, "1"));
        LASER_ANIMATION_SKIN_MAP.put(211, new IntObjPair<>(11, "2"));
        LASER_ANIMATION_SKIN_MAP.put(12, new IntObjPair<>(12, "1"));
        LASER_ANIMATION_SKIN_MAP.put(212, new IntObjPair<>(12, "2"));
    }

    /**
     * Copied onto the laser skeleton's flipX at the start of every act.
     */
    private boolean filpX = false;

    private int skin;

    public LaserBullet(int skin, String animationName) {
        this.skin = skin;
        setCollideType(CollideAssets.playerLaser);

        // Example: skin 209 maps to (9, "2"), so laser9.json loads with skin "2" and the switch
        // below picks laser_hit skin "11". Skin 3 is not mapped, so laser3.json loads unskinned
        // and fire falls back to jiguanggj.json.
        IntObjPair<String> animationSkin = LASER_ANIMATION_SKIN_MAP.get(skin);

        int skinNum = animationSkin != null ? animationSkin.num : skin;
        laser = new BaseAnimation(Assets.instance.assetManager.get("animations/laser" + skinNum + ".json", SkeletonData.class));
        if (animationSkin != null)
            laser.setSkin(animationSkin.str);


        // An animation name the skeleton lacks falls back to the looping animation "1" rather than
        // failing.
        if (laser.checkAnimation(animationName))
            laser.setAnimation(0, animationName, true);
        else
            laser.setAnimation(0, "1", true);

        // Switches on the asset number, not the raw skin, so N and 200+N share a case; only the 9
        // and 11 cases look at the raw skin to choose a second flash skin.
        switch (skinNum) {
            case 1:
                fire = new BaseAnimation(Assets.instance.assetManager.get("animations/laser_hit.json", SkeletonData.class));
                fire.setSkin("5");
                break;
            case 4:
                fire = new BaseAnimation(Assets.instance.assetManager.get("animations/laser_hit.json", SkeletonData.class));
                fire.setSkin("7");
                break;
            case 9:
                fire = new BaseAnimation(Assets.instance.assetManager.get("animations/laser_hit.json", SkeletonData.class));
                if (skin == 209)
                    fire.setSkin("11");
                else
                    fire.setSkin("10");
                break;
            case 11:
                fire = new BaseAnimation(Assets.instance.assetManager.get("animations/laser_hit.json", SkeletonData.class));
                if (skin == 211)
                    fire.setSkin("13");
                else
                    fire.setSkin("12");
                break;
            case 6:
            case 7:
                fire = new BaseAnimation(Assets.instance.assetManager.get("animations/laser_hit.json", SkeletonData.class));
                fire.setSkin("9");
                break;
            default:
                fire = new BaseAnimation(Assets.instance.assetManager.get("animations/jiguanggj.json", SkeletonData.class));
        }
        fire.setAnimation(0, "animation", true);

        sparks = new BaseParticleAnimation("animations/particle/jiguanggongjilizi", Assets.instance.game);

        noDrawTexture = true;

        // Linear scan of the four listed skins; a match sets the flag and stops.
        showThroughMobHit = false;
        for (int i : SHOW_THROUGH_MOB_HIT_ANIMATION_SKIN) {
            if (i == skin) {
                showThroughMobHit = true;
                break;
            }
        }
    }

    /**
     * Clip polygon as x,y pairs: (-200,-130), (-200,0), (200,0), (200,-130). draw overwrites the y
     * of the second and third vertex every frame, so it stays a 400-wide rectangle whose far edge
     * tracks the beam length.
     */
    private float clippingVertices[] = new float[]{
            -200, -130,
            -200, 0,
            200, 0,
            200, -130
    };

    @Override
    public void initBullet(float originDamage, float x, float y) {
        super.initBullet(originDamage, x, y);

        // Pivots rotation on the left-middle point, which draw treats as the beam's start, with
        // getWidth() as the beam's length.
        setOrigin(Align.left);
    }

    @Override
    public void act(float delta) {
        // super.act is not called, so only the three animations advance here.
        laser.getSkeleton().setFlipX(filpX);
        laser.act(delta);
        fire.act(delta);
        sparks.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        laser.setPosition(getX(), getY());
        // Tip = start + width along the rotation; for example, width 500 at rotation 90 puts fire
        // and sparks at (x, y+500).
        fire.setPosition(getX() + getWidth() * MathUtils.cosDeg(getRotation()), getY() + getWidth() * MathUtils.sinDeg(getRotation()));
        sparks.setPosition(getX() + getWidth() * MathUtils.cosDeg(getRotation()), getY() + getWidth() * MathUtils.sinDeg(getRotation()));

        // The beam runs along the skeleton's local y axis, as the clip's y extent shows, so
        // subtracting 90 maps actor rotation 90 (pointing up) to skeleton rotation 0.
        laser.setRotation(getRotation() - 90);
        fire.setRotation(getRotation() - 90);
        sparks.setRotation(getRotation() - 90);

        super.draw(batch, parentAlpha);

        // Requires the laser skeleton to have a slot named "clip" holding a ClippingAttachment;
        // the cast fails otherwise.
        ClippingAttachment clippingAttachment = (ClippingAttachment) laser.getSkeleton().findSlot("clip").getAttachment();

        float offset = laser.getSkeleton().findSlot("clip").getBone().getY();

        // Indices 3 and 5 are the y values of the far edge. Subtracting the clip bone's y keeps
        // the edge at getWidth() in beam space: width 600 with bone y 50 puts it at 550.
        clippingVertices[3] = getWidth() - offset;
        clippingVertices[5] = getWidth() - offset;

        clippingAttachment.setVertices(clippingVertices);
        // Eight floats, meaning four x,y vertices, matching the array above.
        clippingAttachment.setWorldVerticesLength(8);

        laser.draw(batch, parentAlpha);
        fire.draw(batch, parentAlpha);
        sparks.draw(batch, parentAlpha);

        if (Configuration.objectDebug)
            debugDraw(batch);
    }

    protected void debugDraw(Batch batch) {
        // The sprite batch has to be ended before the ShapeRenderer begins and reopened
        // afterwards, because both cannot draw at once.
        batch.end();

        ShapeRenderer shape = GalaxyAttackGame.getShaperRender();
        shape.begin();
        shape.setProjectionMatrix(batch.getProjectionMatrix());
        shape.setTransformMatrix(batch.getTransformMatrix());
        shape.rectLine(getX(), getY(), getX() + 1000 * MathUtils.cosDeg(getRotation()), getY() + 1000 * MathUtils.sinDeg(getRotation()), 0.1f, Color.GREEN, Color.GREEN);
        shape.end();

        batch.begin();
    }

    @Override
    public void removeBullet() {
        GameScreen.getGamePanel().removeObject(this);
    }

    @Override
    public void doCollision(BaseCollision baseCollision) {
    }

    public BaseAnimation getLaser() {
        return laser;
    }

    public void setFilpX(boolean filpX) {
        this.filpX = filpX;
    }

    @Override
    public int getSkin() {
        return skin;
    }


    private boolean showThroughMobHit;

    /**
     * Draws nothing and deals no damage unless the constructor matched the skin against the list;
     * the effect is pooled, shown at half scale, played once at p, and handed to the game panel.
     */
    public void showLaserHit(BaseCollision aliveEnemy, CollideHandle.PointWithOffset p) {
        if (showThroughMobHit) {
            ThroughLaserHitAnimation s = Pools.obtain(ThroughLaserHitAnimation.class);
            s.setSkin("9");
            s.setScale(0.5f);
            s.setAnimation(0, "animation", false);
            s.setPosition(p.x, p.y);
            GameScreen.getGamePanel().addHitAnimation(s);
        }
    }


    /**
     * 跳过激光随机的进场动画时间
     */
    public void skipRandomAniDuration() {
        // Advances the beam animation by a random time between 0 and its full duration, so each
        // beam starts at a random phase; it returns silently if track 0 has no entry or no
        // animation.
        AnimationState.TrackEntry current = laser.getState().getCurrent(0);
        if (current == null)
            return;
        Animation animation = current.getAnimation();
        if (animation == null)
            return;
        float duration = animation.getDuration();
        laser.act(MathUtils.random(0, duration));
    }
}
