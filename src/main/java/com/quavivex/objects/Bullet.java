/*
 * A pooled projectile that moves along its rotation at a set speed, with per-skin extras taken
 * from static tables: spin rate, level-based or growing scale, a Spine light animation, a trail
 * actor and a hidden texture. Each reuse calls initBullet and initRegion, and reset clears the
 * shooter, spin and tail when the bullet goes back to its pool. Each act frame moves, spins and
 * scales the bullet and places its tail along its heading. It also queues the bullet for removal
 * through the game panel once it leaves the enlarged screen area, and after any collision.
 */
package com.quavivex.objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.collisionUtils.CollideType;
import com.quavivex.constants.Constant;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.bulletTail.BulletTail262;
import com.quavivex.objects.bulletTail.BulletTail62;
import com.quavivex.objects.bulletTail.BulletTailBoss34Missile;
import com.quavivex.objects.bulletTail.BulletTailEnemy;
import com.quavivex.objects.bulletTail.BulletTailGreen;
import com.quavivex.objects.bulletTail.BulletTailPink;
import com.quavivex.objects.bulletTail.BulletTailPurple;
import com.quavivex.objects.bulletTail.BulletTrail;
import com.quavivex.objects.playerBullet.utils.BulletAniPools;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.IntObjPair;
import com.quavivex.utils.zlibgdx.BaseAnimation;

import java.util.HashMap;
import java.util.Map;

public class Bullet extends BaseCollision implements Pool.Poolable {
    /**
     * Shooter type codes stored through setShooterType; reset returns a pooled bullet to
     * SHOOTER_TYPE_UNKNOWN.
     */
    public static final int SHOOTER_TYPE_UNKNOWN = 0;
    public static final int SHOOTER_TYPE_MOB = 1;
    public static final int SHOOTER_TYPE_STONE = 2;
    public static final int SHOOTER_TYPE_MINI_BOSS = 3;
    public static final int SHOOTER_TYPE_BOSS = 4;
    public static final int SHOOTER_TYPE_GLOBAL_MISSILE = 5;

    /**
     * Skins in SCALE_UP_ANIMATION_SET start at 0.1 scale and grow linearly to 1.5 over 0.6
     * seconds; at 0.3 seconds the scale is 0.1 + 1.4 * 0.5 = 0.8.
     */
    private static final float SELF_SCALE_UP_ANIMATION_DURATION = 0.6f;
    public static final float SELF_SCALE_UP_ANIMATION_FINAL_SCALE = 1.5f;
    private static final float SELF_SCALE_UP_ANIMATION_INIT_SCALE = 0.1f;

    /**
     * Skins listed here use inScreenBounds(700f) in inBigScreen instead of the base check, which
     * decides when they are queued for removal.
     */
    private static final IntSet OUT_SCREEN_BULLET_SKIN_ID = new IntSet();
    /**
     * Spin rate per skin, applied as rotationSpeed * delta each frame, so 720 means two full turns
     * a second.
     */
    private static Map<Integer, Integer> rotationMap = new HashMap<>();
    /**
     * Skins whose scale follows the player plane's level instead of a fixed value; see initScale.
     */
    private static ObjectSet<Integer> scaleSet;
    /**
     * Skins whose own texture region is not drawn, leaving any light animation as their only
     * visible part.
     */
    private static IntSet NO_TEXTURE_SET;
    /**
     * Skins whose light animation is restarted when initRegion is called with the region the
     * bullet already has.
     */
    private static IntSet RESET_LIGHT_BULLET_IDS;
    /**
     * Maps a skin to a light file number and a Spine skin name, so skin 227 loads bullet27.json
     * and switches it to skin "2"; unmapped skins use their own number and the default Spine skin.
     */
    private static final IntMap<IntObjPair<String>> LIGHT_SKIN_MAP;

    static {
        rotationMap.put(106, 720);
        rotationMap.put(109, 720);
        rotationMap.put(110, 720);
        rotationMap.put(111, 720);
        rotationMap.put(10005, 720);
        rotationMap.put(10018, 720);
        rotationMap.put(10021, 720);
        rotationMap.put(10036, 720);
        rotationMap.put(10042, 720);
        rotationMap.put(10045, 720);

        scaleSet = new ObjectSet<>();
        scaleSet.add(33);
        scaleSet.add(41);
        scaleSet.add(233);
        scaleSet.add(241);

        NO_TEXTURE_SET = new IntSet(6);
        NO_TEXTURE_SET.addAll(22, 103, 108, 62, 262, 44);

        RESET_LIGHT_BULLET_IDS = new IntSet();
        RESET_LIGHT_BULLET_IDS.addAll(new int[]{44});

        LIGHT_SKIN_MAP = new IntMap<>();
        LIGHT_SKIN_MAP.put(27, new IntObjPair<>(27, "1"));
        LIGHT_SKIN_MAP.put(227, new IntObjPair<>(27, "2"));
        LIGHT_SKIN_MAP.put(33, new IntObjPair<>(33, "1"));
        LIGHT_SKIN_MAP.put(233, new IntObjPair<>(33, "2"));

        OUT_SCREEN_BULLET_SKIN_ID.add(10074);
    }

    /**
     * Every bullet starts with the light for skin 1; initRegion swaps it out when a different
     * region is given.
     */
    public Bullet(TextureRegion textureRegion, Polygon polygon, CollideType collideType) {
        super(textureRegion, polygon, collideType);
        initLight(1);
    }

    public Bullet(TextureRegion textureRegion, CollideType collideType) {
        // The polygon is built for skin 1, matching the initial value of the skin field.
        this(textureRegion, new Polygon(Constant.createBulletPolygonByUnity(1)), collideType);
    }

    /**
     * Called on each reuse; the origin is set first so the rotation, in degrees, pivots on the
     * centre, and speed is in units per second.
     */
    public void initBullet(float damage, float speed, float rotation) {
        this.alive = true;
        this.damage = damage;
        this.speed = speed;
        setOrigin(Align.center);
        setRotation(rotation);
    }

    public int getShooterType() {
        return shooterType;
    }

    public void setShooterType(int shooterType) {
        this.shooterType = shooterType;
    }

    /**
     * Tail, spin and scale are set up on every call. The region, the skin field, the polygon and
     * the light change only when the region differs from the current one; with the same region,
     * only skin 44 gets its light animation restarted.
     */
    public void initRegion(TextureRegion textureRegion, int skin) {
        if (!Configuration.poor) initTail(skin, textureRegion);

        initSelfRotation(skin);

        initScale(skin);

        if (textureRegion.equals(this.textureRegion)) {
            if (RESET_LIGHT_BULLET_IDS.contains(skin)) {
                if (light != null) {
                    light.setAnimation(0, "animation", true);
                }
            }
            return;
        }

        // update region
        this.textureRegion = textureRegion;
        this.skin = skin;
        // update polygon
        float[] vertex = Constant.createBulletPolygonByUnity(skin);
        polygon.setVertices(vertex);
        init();
        initLight(skin);
    }

    /**
     * For scaleSet skins the scale is 1 in max plane state, otherwise lerp(0.5, 0.9, level / 14):
     * level 7 gives 0.5 + 0.4 * 0.5 = 0.7, and since lerp does not clamp, levels above 14 give
     * more than 0.9.
     */
    private void initScale(int skin) {
        if (scaleSet.contains(skin)) {
            if (GameScreen.getGamePanel().getPlayerPlane().getPlayerPlaneState() == PlayerPlane.PlayerPlaneState.max) {
                setScale(1);
            } else {
                setScale(MathUtils.lerp(0.5f, 0.9f, GameScreen.getGamePanel().getPlayerPlane().getLevel() / 14f));
            }
        } else if (SCALE_UP_ANIMATION_SET.contains(skin)) {
            setScale(SELF_SCALE_UP_ANIMATION_INIT_SCALE);
        } else {
            setScale(1f);
        }
        // Restarts the grow-in timer used by updateScale.
        scaleUpTime = 0f;
    }

    private void initLight(int skin) {
        // The previous light goes back to BulletAniPools before a new one is taken, so a bullet
        // holds at most one light.
        if (light != null) {
            BulletAniPools.free(light);
            light = null;
        }
        if (Configuration.poor) return;
        IntObjPair<String> pair = LIGHT_SKIN_MAP.get(skin);
        int id = (pair != null) ? pair.num : skin;
        String lightPath = "animations/bulletAnimation/bullet" + id + ".json";

        lightPath = lightPath.intern();

        // AssetManager.getAssetType returns null for a path that is not loaded, so skins without a
        // loaded animation get no light.
        if (Assets.instance.assetManager.getAssetType(lightPath) != null) {
            SkeletonData skeletonData = Assets.instance.assetManager.get(lightPath, SkeletonData.class);
            light = BulletAniPools.obtain(skeletonData);
            light.init(skeletonData);
            light.setAnimation(0, "animation", true);
            if (pair != null) {
                light.setSkin(pair.str);
            }
        }
        hideTexture = NO_TEXTURE_SET.contains(skin);
    }


    private boolean hideTexture = false;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Only the texture region is skipped here; the light is drawn separately through
        // lightDraw.
        if (!hideTexture)
            super.draw(batch, parentAlpha);
    }

    /**
     * Only the listed skins take a trail actor from a pool; other skins leave tail as it is. In
     * act the tail sits (width / 2 + tailOffset) units behind the centre along the heading, so
     * width 40 and offset -30 put it 10 units ahead of the centre.
     */
    protected void initTail(int skin, TextureRegion textureRegion) {

        switch (skin) {
            case 850:
                BulletTrail tail850 = Pools.obtain(BulletTrail.class);
                tail850.setRegion(Assets.instance.game.findRegion("bullet_850_trail"));
                tail = tail850;
                tailOffset = -30f;
                break;
            case 50:
                BulletTrail tail50 = Pools.obtain(BulletTrail.class);
                tail50.setRegion(Assets.instance.game.findRegion("bullet_50_trail"));
                tail = tail50;
                tailOffset = -30f;
                break;
            case 261:
                BulletTrail tail261 = Pools.obtain(BulletTrail.class);
                tail261.setRegion(Assets.instance.game.findRegion("bullet261_trail"));
                tail = tail261;
                tailOffset = -22f;
                break;
            case 61:
                BulletTrail tail61 = Pools.obtain(BulletTrail.class);
                tail61.setRegion(Assets.instance.game.findRegion("bullet61_trail"));
                tail = tail61;
                tailOffset = -22f;
                break;



            case 10074:
                tail = Pools.obtain(BulletTailBoss34Missile.class);
                break;
            case 62:
                tail = Pools.obtain(BulletTail62.class);
                // For skins 62 and 262 the offset cancels half the region width, so the tail sits
                // at the centre whenever the actor width equals the region width.
                tailOffset = -textureRegion.getRegionWidth() / 2f;
                break;
            case 262:
                tail = Pools.obtain(BulletTail262.class);
                tailOffset = -textureRegion.getRegionWidth() / 2f;
                break;
            case 6:
                tail = Pools.obtain(BulletTailGreen.class);
                break;
            case 12:
                tail = Pools.obtain(BulletTailPurple.class);
                break;
            case 18:
                tail = Pools.obtain(BulletTailPink.class);
                break;
            case 101:
                tail = Pools.obtain(BulletTailEnemy.class);
                break;


        }
    }

    private void initSelfRotation(int skin) {

        // Only listed skins set a speed; others keep the current value, which reset sets back to 0
        // when the bullet returns to its pool.
        if (rotationMap.get(skin) != null) {
            rotationSpeed = rotationMap.get(skin);
        }

    }

    /**
     * Skin last applied with a new region; updateScale and inBigScreen read it.
     */
    protected int skin = 1;
    protected float tailOffset = 0;
    /**
     * The trail actor lives in the bullet's parent group as a sibling, not as a child of the
     * bullet.
     */
    protected Actor tail;

    /**
     * light
     */
    protected BaseAnimation light;


    /**
     * Degrees per second added to the rotation offset each frame.
     */
    protected float rotationSpeed = 0;

    private int shooterType;
    private float scaleUpTime;
    /**
     * Filled by the static block at the end of the class; static blocks run in textual order, and
     * all of them finish before any instance exists.
     */
    private static final IntSet SCALE_UP_ANIMATION_SET;

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        // The tail joins the same group so that it draws alongside the bullet.
        if (tail != null && parent != null) parent.addActor(tail);
    }

    public boolean remove() {
        // Removing the bullet also detaches its tail from the shared parent.
        if (tail != null) tail.remove();
        return super.remove();
    }

    @Override
    public void doCollision(BaseCollision another) {
        super.doCollision(another);
        // Any collision uses up the bullet, but removal is only queued through the game panel
        // rather than done during the collision pass.
        removeBullet();
    }

    @Override
    public boolean inBigScreen() {
        if (OUT_SCREEN_BULLET_SKIN_ID.contains(skin)) {
            return inScreenBounds(700f);
        }
        return super.inBigScreen();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Leaving the enlarged screen area only queues removal; the rest of this frame's update
        // still runs.
        if (!inBigScreen()) {
            removeBullet();
        }

        addRotationOffset(rotationSpeed * delta);

        updateMove(delta);

        updateScale(delta);

        if (tail != null) {
            tail.setPosition(
                    getX(Align.center) - (getWidth() / 2f + tailOffset) * MathUtils.cos(getRotation() * MathUtils.degreesToRadians),
                    getY(Align.center) - (getWidth() / 2f + tailOffset) * MathUtils.sin(getRotation() * MathUtils.degreesToRadians)
            );
        }

        if (light != null) {
            light.act(delta);
        }
    }

    protected void updateMove(float delta) {
        // Moves speed * delta along the rotation: speed 500, delta 0.02 and rotation 90 give a
        // move of (0, 10).
        moveBy(speed * delta * MathUtils.cosDeg(getRotation()), speed * delta * MathUtils.sinDeg(getRotation()));
    }

    private void updateScale(float delta) {
        // Negative delta is ignored and progress is clamped, so the scale stays at 1.5 once 0.6
        // seconds have passed.
        if (SCALE_UP_ANIMATION_SET.contains(skin)) {
            scaleUpTime += Math.max(0.0f, delta);
            float alpha = MathUtils.clamp(scaleUpTime / SELF_SCALE_UP_ANIMATION_DURATION, 0f, 1f);
            setScale(MathUtils.lerp(SELF_SCALE_UP_ANIMATION_INIT_SCALE, SELF_SCALE_UP_ANIMATION_FINAL_SCALE, alpha));
        }
    }

    /**
     * Called apart from draw; the light copies the bullet's scale and centre, and takes its
     * rotation plus rotationOffset, so it follows spinning skins.
     */
    public void lightDraw(Batch batch, float parentAlpha) {
        if (light != null) {
            light.setScaleX(getScaleX());
            light.setScaleY(getScaleY());
            light.setPosition(getX(Align.center), getY(Align.center));
            light.setRotation(getRotation() + rotationOffset);
            light.draw(batch, parentAlpha);
        }
    }

    public void removeBullet() {
        // Removal is deferred to the next frame through the game panel.
        GameScreen.getGamePanel().removeNextFrame(this);
    }

    /**
     * Public defaults that initBullet overwrites; speed is in units per second.
     */
    public float damage = 1f;
    public float speed = 500;

    public int getSkin() {
        return skin;
    }

    public void initExtra(String newExtra) {

    }

    @Override
    public void reset() {
        shooterType = SHOOTER_TYPE_UNKNOWN;
        rotationSpeed = 0;
        resetRotationOffset();
        if (tail != null) {
            Pools.free(tail);
            tail = null;
            tailOffset = 0;
            setScale(1f);
        }
    }

    static {
        SCALE_UP_ANIMATION_SET = new IntSet();
        SCALE_UP_ANIMATION_SET.addAll(48, 49, 248, 249);
    }
}
