/*
 * Pooled drop item spawned when an extra-drop roll succeeds. dropProp rolls against the bean's
 * probability, then takes one instance per picture from the pool and initialises it. Each item is
 * placed either at a shape offset with a straight constant fall or at the drop point with a random
 * scatter. init chooses a coin animation, a per-item Spine animation or a static icon, and act and
 * draw play whichever is active. Touching the player credits the item count, and the prop then
 * removes itself.
 */
package com.quavivex.objects.baseObject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.unityUtils.ExtraDropBean;
import com.quavivex.utils.zlibgdx.BaseAnimation;

/**
 * Pools.obtain builds instances through the no-arg constructor, which inherits BaseCollectProp's
 * setup; init must run before each use.
 */
public class ExtraDropProp extends BaseCollectProp implements Pool.Poolable {
    /**
     * Maps item ids to animation file names under animations/. An id with no entry falls back to
     * its icon.
     */
    private static final IntMap<String> ANI_NAMES = new IntMap<>();
    private BaseAnimation coinAnimation;
    private boolean hasItemAnimation;
    private int propId;
    private BaseAnimation itemAnimation;
    private int aniId;
    private int itemAnimationId;
    private int obtainCount;
    private TextureRegion propRegion;
    private boolean freed;

    public void init(int propId, int aniId, int obtainCount) {
        alive = true;
        freed = false;
        this.propId = propId;
        this.obtainCount = obtainCount;
        this.aniId = aniId;
        // In poor configuration a coin skips its animation and shows the icon, because
        // setupItemAnimation also returns false.
        if (propId == 1 && !Configuration.poor) {
            setupCoinAnimation(aniId);
            hasItemAnimation = false;
        } else {
            if (setupItemAnimation(propId)) {
                hasItemAnimation = true;
            } else {
                hasItemAnimation = false;
                String iconAddress = Assets.instance.itemBeans.get(propId).getIcon_address(false);
                propRegion = Assets.instance.ui.findRegion(iconAddress);
            }
        }
        resetSpeed();
        noDrawTexture = true;
    }

    private boolean setupItemAnimation(int propId) {
        if (Configuration.poor) return false;
        String path = ANI_NAMES.get(propId);
        if (path == null) return false;
        // Pooled instances keep their last item animation and rebuild it only when the item id
        // changes; the loop restarts either way.
        if (propId != itemAnimationId) {
            itemAnimationId = propId;
            itemAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/" + path, SkeletonData.class));
        }
        itemAnimation.setAnimation(0, "animation", true);
        return true;
    }


    protected void setupCoinAnimation(int aniId) {
        if (coinAnimation == null) {
            coinAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/xzjb12.json", SkeletonData.class));
        }
        // aniId 0 selects animation2 and any other value selects animation1. getPlayerPropType
        // maps the same choice to 3 or 4.
        if (aniId == 0) coinAnimation.setAnimation(0, "animation2", true);
        else coinAnimation.setAnimation(0, "animation1", true);
    }

    @Override
    protected void resetSpeed() {
        setConstantSpeed(false);
    }

    @Override
    public void act(float deltaTime) {
        // coinAnimation survives pool reuse, so the propId check keeps a leftover coin animation
        // from playing on a non-coin item.
        if (coinAnimation != null && propId == 1)
            coinAnimation.act(deltaTime);
        if (hasItemAnimation && itemAnimation != null)
            itemAnimation.act(deltaTime);
        super.act(deltaTime);
    }

    @Override
    public void doCollision(BaseCollision collision) {
        super.doCollision(collision);
        if (collision instanceof PlayerPlane) {
            ((PlayerPlane) collision).onEatProp(getPlayerPropType());
            // Adds obtainCount to the tally for propId, starting from 0 when the id has no entry
            // yet.
            GameInfo.collectedItems.getAndIncrement(propId, 0, obtainCount);
            Gdx.app.log("ExtraDropProp", "collected");
        }
        GameScreen.getGamePanel().removeObject(this);
    }

    private int getPlayerPropType() {
        if(propId == 1) {
            return aniId == 0 ? 3 : 4;
        }
        return 5;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (coinAnimation != null && propId == 1) {
            coinAnimation.setPosition(getX(Align.center), getY(Align.center));
            coinAnimation.draw(batch, parentAlpha);
        } else if (itemAnimation != null && hasItemAnimation) {
            itemAnimation.setPosition(getX(Align.center), getY(Align.center));
            itemAnimation.draw(batch, parentAlpha);
        } else {
            Color color = getColor();
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
            batch.draw(propRegion, getX(Align.center), getY(Align.center));
        }
    }

    @Override
    public void reset() {
        freed = true;
    }

    public static void dropProp(ExtraDropBean dropBean, float posX, float posY) {
        if (dropBean == null) return;
        float probability = dropBean.getProbability();
        float diceResult = MathUtils.random();
        Gdx.app.log("ExtraDrop", "dice result " + diceResult + "/" + probability);
        // MathUtils.random() returns a value in [0, 1). With probability 0.3, a roll of 0.25 drops
        // but a roll of 0.3 does not; probability 0 never drops and 1 always does.
        if (diceResult >= probability) return;
        int picNum = dropBean.getPicNum();
        int[] shape = Constant.getDropShape(dropBean.getDropShape());
        for (int i = 0; i < picNum; ++i) {
            ExtraDropProp prop = Pools.obtain(ExtraDropProp.class);
            prop.init(dropBean.getItemId(), dropBean.getAniId(), dropBean.getItemPerPic());
            // shape holds x,y offset pairs. With shape {0,0,40,0} and picNum 3, items go to +0 and
            // +40, and the third has no pair so it scatters from the drop point.
            if (shape != null && i * 2 + 1 < shape.length) {
                prop.setPosition(shape[i * 2] + posX, shape[i * 2 + 1] + posY, Align.center);
                prop.setConstantSpeed(true);
            } else {
                prop.setPosition(posX, posY, Align.center);
                prop.setConstantSpeed(false);
            }
            GameScreen.getGamePanel().addExtraDropProp(prop);
        }
    }

    private void setConstantSpeed(boolean constantSpeed) {
        if (constantSpeed) {
            // Constant mode falls straight down at 200 with no acceleration. Otherwise a random
            // upward launch with accel -400 arcs before falling.
            speed.set(0, -200);
            accel = 0;
        } else {
            float x = MathUtils.random(-100f, 100f);
            float y = MathUtils.random(50f, 200f);
            speed.set(x, y);
            accel = -400;
        }
    }
}
