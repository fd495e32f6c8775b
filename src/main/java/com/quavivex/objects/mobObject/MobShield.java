/*
 * A collision body that follows a mob plane. start binds it to a plane, registers it with the game
 * panel's mob-shield collisions and snaps it to the plane's centre and rotation. Each act repeats
 * that sync while a plane is bound. end removes it from the game panel, and reset clears the plane
 * reference so a pooled instance keeps no link to an old plane.
 */
package com.quavivex.objects.mobObject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.constants.Constant;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.screen.GameScreen;

public class MobShield extends BaseCollision implements Pool.Poolable {

    private MobPlane plane;

    public MobShield() {
        super(Assets.instance.game.findRegion("enemy1"), new Polygon(Constant.createMobShieldByUnity()), CollideAssets.enemyPlane);
        Gdx.app.log("MobShield","create");
        this.noDrawTexture = true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // After reset the plane is null, so an unbound shield keeps its last position and rotation
        // instead of failing.
        if (plane != null) {
            setRotation(plane.getRotation());
            setPosition(plane.getX(Align.center),plane.getY(Align.center),Align.center);
        }

    }

    public void end() {
        GameScreen.getGamePanel().removeObject(this);
    }

    @Override
    public void reset() {
        plane = null;
    }

    public void start(MobPlane plane) {
        this.alive = true;
        this.plane = plane;
        GameScreen.getGamePanel().addMobShieldCollide(this);
        setRotation(plane.getRotation());
        setPosition(plane.getX(Align.center),plane.getY(Align.center),Align.center);
    }
}
