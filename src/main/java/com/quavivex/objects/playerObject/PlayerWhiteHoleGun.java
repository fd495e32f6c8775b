/*
 * Fires pooled PlayerWhiteHoleBullet shots that carry missile settings: a count chosen by gun
 * level, plus a damage and speed that setMissileInfo can scale from a bullet bean. Each shot is
 * placed relative to the owner's center and takes bean damage and speed times the gun multipliers,
 * with random spread when ramdomAngle is set. Its animation and boom skins are chosen by the
 * bean's shape id.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.assets.Assets;
import com.quavivex.loader.beans.PlayerBulletBean;
import com.quavivex.objects.baseObject.BaseObject;
import com.quavivex.objects.playerBullet.PlayerWhiteHoleBullet;
import com.quavivex.screen.GameScreen;

public class PlayerWhiteHoleGun extends PlayerGun
{
    private final float speedMultiple;
    private final float damageMultiple;
    private float missileSpeed;
    private float missileDamage;
    private final int level;
    public static final IntMap<String> BULLET_ANIMATION_SKIN = new IntMap<>();
    public static final IntMap<String> BOOM_BULLET_SKIN = new IntMap<>();
    /**
     * Indexed by level 0 to 14: levels 1–2 give 2 missiles, 3–4 give 4, up to 13–14 giving 14.
     */
    private static final int[] MISSILE_COUNTS = {0, 2, 2, 4, 4, 6, 6, 8, 8, 10, 10, 12, 12, 14, 14};
    /**
     * Used only for level 99, bypassing the table.
     */
    private static final int MAX_MISSILE_COUNT = 16;

    static {
        BULLET_ANIMATION_SKIN.put(43, "1");
        BULLET_ANIMATION_SKIN.put(243, "2");
        BOOM_BULLET_SKIN.put(43, "1");
        BOOM_BULLET_SKIN.put(243, "2");
    }

    public PlayerWhiteHoleGun(BaseObject baseObject, int shape, float angle, float offsetX, float offsetY,
                              float speedMultiple, float damageMultiple, int level)
    {
        super(baseObject, shape, angle, offsetX, offsetY, speedMultiple, damageMultiple);
        bulletClazz = PlayerWhiteHoleBullet.class;
        this.speedMultiple = speedMultiple;
        this.damageMultiple = damageMultiple;
        // Defaults that stay in effect until setMissileInfo replaces them.
        missileSpeed = 1500;
        missileDamage = 1;
        this.level = level;

    }

    @Override
    protected void shoot()
    {
        PlayerWhiteHoleBullet bullet = Pools.obtain(PlayerWhiteHoleBullet.class);
        bullet.setMissileInfo(getMissileCount(), missileDamage, missileSpeed);
        bullet.setLevel(level);
        // Offsets are measured from the owner's center, e.g. offsetX 75 with width 80 gives 80 ×
        // 0.25 = +20, while offsetX 50 fires from the center.
        bullet.setPosition(baseObject.getX(Align.center) + baseObject.getWidth() * ((offsetX - 50) / 100) * 1, baseObject.getY(Align.center) + baseObject.getHeight() * ((offsetY - 50) / 100)
                , Align.center);
        // With a nonzero ramdomAngle, speed is scaled by a random 0.8–1 and angle is shifted by up
        // to ±ramdomAngle; with zero, both stay exact.
        bullet.initBullet(playerBulletBean.getDamage() * damageMultiple, playerBulletBean.getSpeed() * speedMultiple *
                        (ramdomAngle != 0 ? MathUtils.random(0.8f, 1f) : 1f)
                , angle + MathUtils.random(-ramdomAngle, ramdomAngle));
        // Shape ids other than 43 and 243 fall back to skin "1" for both lookups.
        bullet.setAnimationSkin(BULLET_ANIMATION_SKIN.get(playerBulletBean.getShape(), "1"));
        bullet.setBoomBulletSkin(BOOM_BULLET_SKIN.get(playerBulletBean.getShape(), "1"));
        GameScreen.getGamePanel().addPlayerBullet(bullet, CheckTargetLayer());
        shootAni(baseObject, bullet.getRotation() - 90, baseObject.getWidth() * (offsetX) / 100,
                baseObject.getHeight() * (aniOffsetY) / 100);
    }

    private int getMissileCount()
    {
        if (level == 99) {
            return MAX_MISSILE_COUNT;
        }
        return MISSILE_COUNTS[level];
    }

    /**
     * Both values multiply the bean's own, e.g. bean damage 10 and missileDamage 2 give 20. Note
     * the argument order here is speed then damage.
     */
    public void setMissileInfo(int missileId, float missileSpeed, float missileDamage)
    {
        PlayerBulletBean bullet = Assets.instance.playerBulletBeans.get(missileId);
        this.missileDamage = bullet.getDamage() * missileDamage;
        this.missileSpeed = bullet.getSpeed() * missileSpeed;
    }

}
