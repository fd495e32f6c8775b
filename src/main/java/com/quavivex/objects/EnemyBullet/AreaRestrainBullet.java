package com.quavivex.objects.EnemyBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.constants.Constant;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.utils.zlibgdx.BaseAnimation;

/**
 * The binding field an EnemyRestrainBullet leaves behind. It stays where it is for LIFE_TIME
 * seconds and pulls a player plane inside it towards its centre; it hurts nothing and nothing
 * removes it early.
 */
public class AreaRestrainBullet extends EnemyBullet {
    private static final String ANIMATION = "animations/shufu.json";
    private static final float RADIUS = 110f;
    private static final float DEFAULT_LIFE_TIME = 4f;

    private float LIFE_TIME = DEFAULT_LIFE_TIME;
    private float lifeTime;
    private final BaseAnimation animation;

    public AreaRestrainBullet() {
        polygon.setVertices(Constant.createBoomArea(textureRegion, RADIUS));
        entity = false;
        // The binding skeleton comes with the extra assets; without them the bullet texture shows.
        if (Assets.instance.assetManager.isLoaded(ANIMATION)) {
            animation = new BaseAnimation(Assets.instance.assetManager.get(ANIMATION, SkeletonData.class));
            animation.setAnimation(0, "animation", true);
            noDrawTexture = true;
        } else {
            animation = null;
        }
    }

    @Override
    public void initBullet(float scale, float speed, float angle) {
        super.initBullet(scale, speed, angle);
        LIFE_TIME = DEFAULT_LIFE_TIME;
        lifeTime = 0;
    }

    /**
     * Call after initBullet, which restores the default.
     */
    public void setLIFE_TIME(float LIFE_TIME) {
        this.LIFE_TIME = LIFE_TIME;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (animation != null) animation.act(delta);
        lifeTime += delta;
        if (lifeTime >= LIFE_TIME) {
            removeBullet();
        }
    }

    /**
     * Other objects never react to the field.
     */
    @Override
    public boolean touchAnother(BaseCollision collision) {
        return false;
    }

    @Override
    public void doCollision(BaseCollision collision) {
        if (collision instanceof PlayerPlane) {
            ((PlayerPlane) collision).planeRestrain(getX(Align.center), getY(Align.center));
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (animation != null) {
            animation.setPosition(getX(Align.center), getY(Align.center));
            animation.draw(batch, parentAlpha);
        }
    }
}
