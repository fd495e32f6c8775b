/*
 * Draws a drone as a Spine animation loaded from animations/drone<type>.json instead of a texture,
 * advancing it in act and placing it on the actor's center and rotation in draw.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.gameGroup.DroneTimeActor;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class AniPlayerDrone extends PlayerDrone {

    private static final float START_DELAY = 0.2F;
    BaseAnimation droneAnimation;

    DroneTimeActor droneTimeActor;

    public AniPlayerDrone(PlayerPlane playerPlane, int type, boolean left) {
        super(playerPlane, type, left);

        droneAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/drone" + type + ".json", SkeletonData.class));
        // begin stays true only for the first START_DELAY seconds and is cleared by the delayed
        // action below, while the one-shot "transform" plays before the queued looping "idle".
        begin=true;
        droneAnimation.setAnimation(0,"transform",false);
        droneAnimation.addAnimation(0,"idle",true,0);
        addAction(Actions.delay(START_DELAY, Actions.run(()->{begin=false;})));
        droneAnimation.setScale(0.22F);
        noDrawTexture=true;
    }

    public void setDroneTimeActor(DroneTimeActor droneTimeActor){
        this.droneTimeActor=droneTimeActor;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        droneAnimation.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Position and rotation are copied every frame so the animation follows the actor however
        // it moves.
        droneAnimation.setPosition(getX(Align.center), getY(Align.center),Align.center);
        droneAnimation.setRotation(getRotation());
        droneAnimation.draw(batch,parentAlpha);
    }
}
