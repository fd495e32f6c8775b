/*
 * Spawns a PlayerShadowPlane for the player plane and adds it to the game panel each time act
 * deltas add up to more than LOOP_TIME (20) seconds. The counter then resets to zero, and any
 * overshoot past 20 is dropped.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.quavivex.screen.GameScreen;

public class PlayerShadowManager
{
    private float LOOP_TIME = 20f;
    /**
     * Starts at 19, so the first shadow appears once just over one second of act time has passed.
     */
    private float time = 19f;
    private PlayerPlane playerPlane;
    private DelayAction delayAction;

    public PlayerShadowManager(PlayerPlane playerPlane)
    {
        this.playerPlane = playerPlane;
    }

    public void act(float delta)
    {
        time += delta;
        if (time > LOOP_TIME) {
            time = 0f;
            addShadow();
        }
    }

    private void addShadow()
    {
        PlayerShadowPlane playerShadowPlane = new PlayerShadowPlane(playerPlane);
        GameScreen.getGamePanel().addPlayerPlane(playerShadowPlane);
    }

    public void dispose()
    {

    }
}
