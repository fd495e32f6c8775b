/*
 * A ring that follows a tracked object and is drawn only through its spine animation. start
 * attaches it, plays "in" and then loops "show". act keeps it centred on the object and enables
 * touching once elapsed time reaches the length of "in". stop and remove detach it and turn
 * touching off. Before start it neither follows, draws nor touches.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.constants.Constant;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BaseObject;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class PlayerFireEncircleBullet extends BaseCollision
{
    private static final float RADIUS = 120f;
    public static PlayerFireEncircleBullet create() {
        return new PlayerFireEncircleBullet(Assets.instance.game.findRegion("bullet1"));
    }
    private boolean started = false;

    /**
     * Each instance has its own animation, which the constructor reads for the fade-in length.
     */
    private final BaseAnimation baseAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/xhq.json", SkeletonData.class));
    private final float fadeInDuration;
    private float time;

    private BaseObject trackingObject;

    public PlayerFireEncircleBullet(TextureRegion textureRegion) {
        super(textureRegion, new Polygon(Constant.createBoomArea(textureRegion,RADIUS)), CollideAssets.playerBulletShield);
        noDrawTexture = true;
        entity = false;
        // Touching stays off until start has been called and the fade-in has finished.
        canTouch = false;
        fadeInDuration = baseAnimation.getAnimationDuration("in");
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        baseAnimation.act(delta);

        if (started) {
            updatePosition();

            // Negative deltas are ignored, so time never runs backwards. Example: with "in" 0.5 s
            // long, touching turns on after 30 frames of 1/60 s.
            time += Math.max(0, delta);
            if (time >= fadeInDuration) {
                canTouch = true;
            }
        }
    }

    public void start(BaseObject trackingObject) {
        started = true;
        canTouch = false;
        this.trackingObject = trackingObject;
        time = 0;
        baseAnimation.setAnimation(0, "in", false);
        // Queued with delay 0, "show" follows "in" and then loops.
        baseAnimation.addAnimation(0, "show", true, 0);

        updatePosition();
    }

    protected void updatePosition() {
        // A null object leaves the position unchanged.
        if (trackingObject != null) {
            setPosition(trackingObject.getX(Align.center),trackingObject.getY(Align.center),Align.center);
        }
    }

    @Override
    public void draw(Batch batch, float v) {
        if (started) {
            baseAnimation.setPosition(getX(Align.center), getY(Align.center));
            baseAnimation.draw(batch,v);
            // The parent's draw runs only after the fade-in.
            if (canTouch) {
                super.draw(batch, v);
            }
        }
    }

    public void stop() {
        started = false;
        canTouch = false;
        this.trackingObject = null;
    }

    @Override
    public boolean remove() {
        trackingObject = null;
        started = false;
        return super.remove();
    }
}
