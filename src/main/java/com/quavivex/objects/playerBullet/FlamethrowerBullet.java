/*
 * A player fire weapon that draws two particle flames side by side instead of a texture and takes
 * no part in collisions: touchAnother returns false and doCollision does nothing. Its polygon
 * comes from createFire, with the playerFire collide type and burning flag set. open and close
 * switch every emitter of both flames between continuous and one-shot emission. Both flames are
 * updated each act and drawn at the bullet's position, rotated to its heading.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.constants.Constant;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.utils.zlibgdx.BaseParticleAnimation;

public class FlamethrowerBullet extends PlayerBullet {

    /**
     * Each flame sits this far left or right of the bullet's centre and 10 units below it.
     */
    private final float OFFSET_X = 33;
    private boolean open = true;
    private BaseParticleAnimation flamethrowerL;
    private BaseParticleAnimation flamethrowerR;


    public FlamethrowerBullet() {
        super();
        this.setCollideType(CollideAssets.playerFire);
        this.setBurning(true);
        this.entity = false;
        polygon.setVertices(Constant.createFire(this));
        this.flamethrowerL = new BaseParticleAnimation("animations/particle/mohuhuo1", Assets.instance.game, false);
        this.flamethrowerR = new BaseParticleAnimation("animations/particle/mohuhuo1", Assets.instance.game, false);
        this.noDrawTexture = true;
    }

    public void open() {
        //手动开开玩家喷火
        for (ParticleEmitter emitter : flamethrowerL.getEffect().getEmitters()) {
            // Continuous emitters restart each time their duration ends; close sets this back to
            // false so they stop after the current cycle.
            emitter.setContinuous(true);
        }
        for (ParticleEmitter emitter : flamethrowerR.getEffect().getEmitters()) {
            emitter.setContinuous(true);
        }
    }

    public void close() {
        for (ParticleEmitter emitter : flamethrowerL.getEffect().getEmitters()) {
            emitter.setContinuous(false);
        }
        for (ParticleEmitter emitter : flamethrowerR.getEffect().getEmitters()) {
            emitter.setContinuous(false);
        }
    }

    @Override
    public void doCollision(BaseCollision collision) {
    }

    @Override
    public boolean touchAnother(BaseCollision collision) {
        return false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        flamethrowerL.act(delta);
        flamethrowerR.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!open) {
            return;
        }
        super.draw(batch, parentAlpha);
        // Positions are set just before drawing on every frame so the flames follow the bullet.
        flamethrowerL.setPosition(getX() + getWidth() / 2 - OFFSET_X, getY() + getHeight() / 2 - 10);
        // Both flames are rotated -90 degrees from the bullet's rotation.
        flamethrowerL.setRotation(getRotation() - 90);
        flamethrowerL.draw(batch, parentAlpha);
        flamethrowerR.setPosition(getX() + getWidth() / 2 + OFFSET_X, getY() + getHeight() / 2 - 10);
        flamethrowerR.setRotation(getRotation() - 90);
        flamethrowerR.draw(batch, parentAlpha);

    }
}
