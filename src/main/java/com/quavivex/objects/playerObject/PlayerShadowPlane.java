/*
 * Runs a short-lived clone of the player plane in two phases. In follow state it sits on the
 * player's center while a pink percent item counts down FOLLOW_TIME. It then switches to shoot
 * state: it plays a burst animation, fires one area shield bullet from the player's center and
 * fires its own Weapon from where it stopped. Creating it swaps the player's collideType to an
 * invincible type, which is restored INVINCIBLE_DELAY_TIME into shoot state and again in dispose.
 * It removes itself after LIFE_TIME seconds of shooting, or at once when the player plane's type
 * is not 9.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.collisionUtils.CollideType;
import com.quavivex.managers.SoundManager;
import com.quavivex.objects.baseObject.BasePlane;
import com.quavivex.objects.playerBullet.AreaShieldBullet;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class PlayerShadowPlane extends BasePlane
{
    /**
     * Seconds spent in shoot state before the shadow removes itself.
     */
    private static final float LIFE_TIME = 3f;
    /**
     * Seconds into shoot state before the player's saved collide type is put back.
     */
    private static final float INVINCIBLE_DELAY_TIME = 0.5f;
    public static final float FOLLOW_TIME = 3f;

    PlayerPlane playerPlane;
    BaseAnimation animation;
    private ShadowState shadowState = ShadowState.follow; // follow shoot
    /**
     * Seconds spent in the current state; it is reset to 0 when follow turns into shoot.
     */
    private float time = 0;
    /**
     * Maps the player's skin id to a Spine skin name; ids missing from the map fall back to "1" in
     * the constructor.
     */
    private static final IntMap<String> PLANE_SKIN_ID_TO_ANIMATION_SKIN = new IntMap<>();
    static {
        PLANE_SKIN_ID_TO_ANIMATION_SKIN.put(1, "1");
        PLANE_SKIN_ID_TO_ANIMATION_SKIN.put(2, "2");
    }
    PlayerPlanePercentContainer.Item percentItem;

    private Weapon weapon;
    /**
     * The player's collide type as it was at construction, restored both after the invincible
     * delay and in dispose.
     */
    private CollideType lastType;
    /**
     * Makes sure the shoot phase restores the collide type only once, not on every frame.
     */
    private boolean resetPlayerPlaneCollideType;

    public PlayerShadowPlane(PlayerPlane playerPlane)
    {
        super(Assets.instance.game.findRegion("player9"), CollideAssets.playerDrone, 1, 1);
        animation = new BaseAnimation(Assets.instance.assetManager.get("animations/liuguang.json", SkeletonData.class));
        // Plays the intro "animation2" once, then loops "animation" after it on the same track.
        animation.setAnimation(0, "animation2", false);
        animation.addAnimation(0, "animation", true, 0);
        noDrawTexture = true;
        String skin = PLANE_SKIN_ID_TO_ANIMATION_SKIN.get(playerPlane.getSkinId(), "1");
        animation.setSkin(skin);

        this.playerPlane = playerPlane;
        // Must be saved before the swap below, or the invincible type would be the one restored
        // later.
        lastType = playerPlane.collideType;
        playerPlane.collideType = CollideAssets.playerPlane9Invincible;
        resetPlayerPlaneCollideType = false;
    }

    private void shootAreaShieldBullet()
    {
        AreaShieldBullet areaShieldBullet = Pools.obtain(AreaShieldBullet.class);
        areaShieldBullet.setPosition(playerPlane.getX(Align.center), playerPlane.getY(Align.center), Align.center);
        areaShieldBullet.initBullet();
        GameScreen.getGamePanel().addPlayerBullet(areaShieldBullet);
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);
        time += delta;
        if (animation != null) {
            animation.act(delta);
        }
        // Runs after time is advanced, so the state checks see this frame's delta.
        updateState(delta);

    }

    private void updateState(float delta)
    {
        // Ends follow state: plays "animation3" with the loop queued after it, fires the shield
        // bullet, plays the shadow sound at the player's level, restarts the timer for the shoot
        // phase and disposes the countdown item.
        if (shadowState == ShadowState.follow && time > FOLLOW_TIME) {
            float animation3Duration = animation.getAnimationDuration("animation3");
            Gdx.app.log("PlayerShadowPlane", " " + animation3Duration);
            animation.setAnimation(0, "animation3", false);
            animation.addAnimation(0, "animation", true, 0);
            shadowState = ShadowState.shoot;
            shootAreaShieldBullet();
            SoundManager.getInstance().onPlane9ShadowCreated(playerPlane.level);
            time = 0;
            if (percentItem != null) {
                percentItem.dispose();
            }
        }
        else if ((shadowState == ShadowState.shoot && time > LIFE_TIME)
                || playerPlane.getType() != 9) {
            GameScreen.getGamePanel().removeObject(this);
            dispose();
        }
        else if (shadowState == ShadowState.shoot) {
            // For example, with delta 0.1 the restore happens on the sixth shoot frame, when time
            // first exceeds 0.5.
            if (time > INVINCIBLE_DELAY_TIME && !resetPlayerPlaneCollideType) {
                resetPlayerPlaneCollideType = true;
                playerPlane.collideType = lastType;
            }
            // Created on the first shoot frame, so it takes the player's type, level and skin at
            // that moment rather than at construction.
            if (weapon == null) {
                initWeapon();
            }
            weapon.act(delta, true);
        }
        else if (shadowState == ShadowState.follow) {
            if (percentItem == null) {
                // Obtained once on the first follow frame; it shows the time left, e.g. time 1.2
                // gives 1.8.
                percentItem = playerPlane.obtainPercentItem(Color.PINK);
            }
            percentItem.setTime(FOLLOW_TIME - time);
        }
    }

    private void initWeapon()
    {
        // A player in max state gets the level 99 weapon instead of its current level.
        if (playerPlane.getPlayerPlaneState() == PlayerPlane.PlayerPlaneState.max) {
            weapon = new Weapon(this, playerPlane.getType(), 99, 1, playerPlane.getSkinId());
        } else {
            weapon = new Weapon(this, playerPlane.getType(), playerPlane.getLevel(), 1, playerPlane.getSkinId());
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        // Position tracks the player only while following; in shoot state the shadow stays where
        // following ended.
        if (shadowState == ShadowState.follow) {
            setPosition(playerPlane.getX(Align.center), playerPlane.getY(Align.center), Align.center);
        }
        super.draw(batch, parentAlpha);

        if (animation != null) {
            // Centres the Spine animation on the actor each frame before drawing it.
            animation.setPosition(getX(Align.center), getY(Align.center), Align.center);
            animation.draw(batch, parentAlpha);
        }
    }

    enum ShadowState
    {
        follow,
        shoot
    }

    public ShadowState getShadowState()
    {
        return shadowState;
    }

    /**
     * Puts back the saved collide type whatever the state, so a shadow removed during follow also
     * ends the player's invincibility.
     */
    public void dispose()
    {
        if (percentItem != null) {
            percentItem.dispose();
        }
        playerPlane.collideType = lastType;
        if (weapon != null) {
            weapon.dispose();
        }
    }
}
