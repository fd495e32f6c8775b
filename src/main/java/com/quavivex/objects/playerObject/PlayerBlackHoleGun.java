/*
 * Fires pooled black-hole bullets, but only when the owner is a PlayerPlane whose defense weapon
 * accepts an absorb; otherwise the shot is skipped. Each bullet is placed from percentage offsets
 * around the owner's center and given the gun level and a skin chosen by bullet shape. Its damage
 * and speed are scaled by the stored multipliers, with random spread applied, before it is added
 * to the game panel.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.objects.baseObject.BaseObject;
import com.quavivex.objects.playerBullet.PlayerBlackHoleBullet;
import com.quavivex.screen.GameScreen;

/**
 * 黑洞子弹枪支
 */
public class PlayerBlackHoleGun extends PlayerGun {
    /**
     * Maps bullet shape ids to skin names; any shape not listed here falls back to skin "1" when
     * the bullet is built.
     */
    private static final IntMap<String> BLACK_HOLE_ANIMATION_SKIN = new IntMap<>();

    static {
        BLACK_HOLE_ANIMATION_SKIN.put(20, "1");
        BLACK_HOLE_ANIMATION_SKIN.put(220, "2");
    }

    /**
     * Kept alongside the values passed to super, because shootInternal scales the bean's damage
     * and speed with them directly.
     */
    private final float damageMultiple;
    private final float speedMultiple;
    private final int level;

    public PlayerBlackHoleGun(BaseObject baseObject, int gunType, float angle, float offsetX, float offsetY, float speedMultiple, float damageMultiple, int level) {
        super(baseObject, gunType, angle, offsetX, offsetY, speedMultiple, damageMultiple);
        this.damageMultiple = damageMultiple;
        this.speedMultiple = speedMultiple;
        this.level = level;
    }


    @Override
    protected void initPool() {
        bulletClazz = PlayerBlackHoleBullet.class;
    }

    @Override
    protected void shoot() {
        boolean absorbed = tryAbsorb();
        // No absorb means no bullet this cycle, so the firing rate depends on the defense weapon.
        if(absorbed) {
            shootInternal();
        }
    }

    protected void shootInternal() {
        PlayerBlackHoleBullet newBullet = Pools.obtain(PlayerBlackHoleBullet.class);
        // Offsets are percentages measured from the owner's center: offsetX 50 gives 0, while
        // offsetX 100 on an 80-wide owner gives (80 * 50) / 100 = 40 to the right.
        float x = ((baseObject.getWidth() * (offsetX - 50)) / 100);
        float y = (baseObject.getHeight() * (offsetY- 50)) / 100;
        newBullet.setPosition(baseObject.getX(Align.center) + x, baseObject.getY(Align.center) + y, Align.center);
        // The same center-relative offset is handed to the bullet, so it knows where it started
        // relative to the owner.
        newBullet.setBulletStartOffset(x, y);
        newBullet.setLevel(level);
        newBullet.setAnimationSkin(BLACK_HOLE_ANIMATION_SKIN.get(playerBulletBean.getShape(), "1"));
        // With a nonzero ramdomAngle, speed is also scaled by a random 0.8 to 1.0 factor; for
        // example base 10, multiplier 1.5 and factor 0.9 give 13.5. With zero, speed is exact and
        // the angle is unchanged.
        newBullet.initBullet(playerBulletBean.getDamage() * damageMultiple, playerBulletBean.getSpeed() * speedMultiple * (ramdomAngle!=0?(MathUtils.random(0.8f,1.0f)):1), angle + (MathUtils.random(-ramdomAngle, ramdomAngle)));
        GameScreen.getGamePanel().addPlayerBullet(newBullet, CheckTargetLayer());
        // The muzzle animation takes its offset from the owner's corner rather than its center,
        // uses aniOffsetY, and turns the bullet's rotation back by 90 degrees.
        shootAni(baseObject, newBullet.getRotation() - 90, baseObject.getWidth() * offsetX / 100, baseObject.getHeight() * aniOffsetY / 100);
    }

    /**
     * Returns false when the owner has no defense weapon.
     */
    private boolean tryAbsorb() {
        DefenseWeapen defenseWeapen = tryGetDefenseWeapon();
        if(defenseWeapen!=null) {
            return defenseWeapen.tryAbsorbBullet();
        }
        return false;
    }

    /**
     * Only PlayerPlane owners carry a defense weapon; any other owner yields null.
     */
    private DefenseWeapen tryGetDefenseWeapon() {
        if(baseObject instanceof  PlayerPlane) {
            return ((PlayerPlane)baseObject).getDefenseWeapen();
        }
        return null;
    }


}
