/*
 * A countdown bar that follows a player drone and drains as the drone's time runs. It removes
 * itself once the drone has no parent.
 */
package com.quavivex.gameGroup;

import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.constants.Constant;
import com.quavivex.objects.playerObject.PlayerDrone;

public class DroneTimeActor extends DroneTimeBar {
    PlayerDrone drone;

    public DroneTimeActor(PlayerDrone drone) {
        super(Assets.instance.ui.findRegion("droneBar"), -24);
        this.drone = drone;
        if (drone.isLeft()) {
            setFlipX(true);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Fraction left of PROP_DRONE_TIME: a time of a quarter of the constant gives 0.75.
        setPercent(1 - drone.getTime() / Constant.PROP_DRONE_TIME);
        // Sits 50 units to the drone's outer side, matching the flip set in the constructor.
        if(drone.isLeft()){
            setPosition(drone.getX(Align.center)-50,drone.getY(Align.center),Align.center);
        }else {
            setPosition(drone.getX(Align.center)+50,drone.getY(Align.center),Align.center);
        }
        // Removal comes after positioning, so the bar still moves once in the frame its drone is
        // gone.
        if(drone.getParent() ==null) remove();
    }
}
