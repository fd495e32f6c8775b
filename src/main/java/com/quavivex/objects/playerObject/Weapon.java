/*
 * Builds a plane's guns once, in the constructor. findBean picks the attack row, then each attack
 * id becomes a gun whose class comes from the bullet bean's bullet_type, with angle, offsets and
 * multipliers read from the same index of the row's arrays. act() advances the shared static clock
 * for a PlayerPlane owner and hands the shooting flag, forced off by Configuration.noShoot, to
 * every gun in list order. dispose() disposes the guns and empties the list, so act() then drives
 * no gun.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.loader.beans.PlayerWeaponBean;
import com.quavivex.objects.baseObject.BasePlane;

/**
 * The guns of a plane at one level, built from its spaceship_attack row. Rows are keyed
 * Configuration.changeToUpgradeId(type, subType, level), level 99 being the max state; a skin
 * other than 1 has its own rows, 100000 * (skin - 1) above. Each attack id of the row becomes the
 * gun its bullet_type names, as in DroneWeapon.
 */
public class Weapon {
    /**
     * Stripping this step with % recovers the base id, e.g. skin 3's row 201205 maps to 1205.
     */
    private static final int SKIN_ID_STEP = 100000;
    /**
     * Higher levels are searched from 99 downward.
     */
    private static final int MAX_LEVEL = 99;

    /**
     * Bullet_type codes handled in createGun; the laser and no-enemy codes come from PlayerGun,
     * and any other code builds a plain PlayerGun.
     */
    private static final int TYPE_FIRE = 14;
    private static final int TYPE_LASER_FOLLOW = 16;
    private static final int TYPE_LASER_TARGET_LAYER = 17;
    private static final int TYPE_BLACK_HOLE = 18;
    private static final int TYPE_CYCLONE = 19;
    private static final int TYPE_FIRE_DRAGON = 20;
    private static final int TYPE_LIGHT = 21;
    private static final int TYPE_FIX_Y_DECORATION = 22;
    private static final int TYPE_FIX_Y_LASER = 23;
    private static final int TYPE_RAKE = 24;
    private static final int TYPE_SWITCH = 25;
    private static final int TYPE_TRACKING_LASER = 26;
    private static final int TYPE_OPEN_LASER = 27;
    private static final int TYPE_WHITE_HOLE = 28;
    private static final int TYPE_SPECIAL_LASER = 29;

    /**
     * Shared clock of the player's guns, so a gun built after a level change joins the running
     * cycles (PlayerFireGun, PlayerRakeGun) at the right point.
     */
    private static float time;

    private final BasePlane owner;
    /**
     * Filled in row order; act() drives the guns in this order.
     */
    private final Array<PlayerGun> guns = new Array<>();

    public Weapon(BasePlane owner, int planeType, int level, int subType, int skinId) {
        this.owner = owner;
        PlayerWeaponBean bean = findBean(planeType, subType, level, skinId);
        // The angle, location, speed and damage arrays are indexed in parallel with this one, so
        // each must be at least as long.
        int[] attackIds = bean.getAttack_id_group();
        for (int i = 0; i < attackIds.length; i++) {
            // The row's angle is shifted by 90, so an angle of 0 points up; location packs both
            // offsets, its last two digits giving offsetY, e.g. 5030 gives an offsetY of 30.
            PlayerGun gun = createGun(attackIds[i], bean.getAngle()[i] + 90, bean.getLocation()[i] / 100,
                    bean.getLocation()[i] % 100, bean.getSpeed_multiple()[i], bean.getDmg_multiple()[i], level);
            int[] soundIds = bean.getSoundIds();
            // Sound ids are optional; a shorter or missing array leaves the later guns without
            // soundInfo, and so without shot sounds.
            if (soundIds != null && i < soundIds.length) {
                gun.setSoundGun(planeType, level, soundIds[i]);
            }
            guns.add(gun);
        }
    }

    /**
     * The row of this skin, else the skin 1 row. A level without a row of its own uses the next
     * lower level that has one; the max state falls back to the highest level.
     */
    private static PlayerWeaponBean findBean(int planeType, int subType, int level, int skinId) {
        // Rebuilt on every call by scanning every weapon bean, keyed by id with the skin step
        // removed.
        ObjectMap<Integer, PlayerWeaponBean> bySkin = new ObjectMap<>();
        for (PlayerWeaponBean bean : Assets.instance.playerWeaponBeans.values()) {
            if (bean.getSkin_id() == skinId) bySkin.put(bean.getId() % SKIN_ID_STEP, bean);
        }
        // A level of 0 or below skips the loop and throws.
        for (int lv = Math.min(level, MAX_LEVEL); lv >= 1; lv--) {
            int id = Configuration.changeToUpgradeId(planeType, subType, lv);
            PlayerWeaponBean bean = bySkin.get(id);
            // Falls back to the shared table under the base id.
            if (bean == null) bean = Assets.instance.playerWeaponBeans.get(id);
            if (bean != null) return bean;
        }
        throw new IllegalStateException("no spaceship_attack row for plane " + planeType + " level " + level);
    }

    private PlayerGun createGun(int attackId, float angle, float offsetX, float offsetY, float speedMultiple, float damageMultiple, int level) {
        // Every attack id must have a bullet bean, or this line throws NullPointerException.
        int bulletType = Assets.instance.playerBulletBeans.get(attackId).getBullet_type();
        switch (bulletType) {
            case PlayerGun.TYPE_LASER:
                return new PlayerLaserGun(owner, attackId, angle, offsetX, offsetY, speedMultiple, damageMultiple, level, false, false);
            case TYPE_LASER_FOLLOW:
                return new PlayerLaserGun(owner, attackId, angle, offsetX, offsetY, speedMultiple, damageMultiple, level, true, false);
            case TYPE_LASER_TARGET_LAYER:
                return new PlayerLaserGun(owner, attackId, angle, offsetX, offsetY, speedMultiple, damageMultiple, level, false, true);
            case TYPE_OPEN_LASER:
                return new PlayerOpenLaserGun(owner, attackId, angle, offsetX, offsetY, speedMultiple, damageMultiple, level, false, false);
            case TYPE_FIX_Y_LASER:
                return new PlayerFixYLaserGun(owner, attackId, angle, offsetX, offsetY, speedMultiple, damageMultiple, level, false, false);
            case TYPE_SPECIAL_LASER:
                return new SpecialLaserGun(owner, attackId, angle, offsetX, offsetY, speedMultiple, damageMultiple, level, false, false);
            case PlayerGun.TYPE_NO_ENEMY_NO_SHOOT:
                return new PlayerNoEnemyNoShootGun(owner, attackId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
            case TYPE_FIRE:
                return new PlayerFireGun(owner, attackId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
            case TYPE_LIGHT:
                return new PlayerLightGun(owner, attackId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
            case TYPE_BLACK_HOLE:
                return new PlayerBlackHoleGun(owner, attackId, angle, offsetX, offsetY, speedMultiple, damageMultiple, level);
            case TYPE_CYCLONE:
                return new PlayerCycloneGun(owner, attackId, angle, offsetX, offsetY, speedMultiple, damageMultiple, level);
            case TYPE_FIRE_DRAGON:
                return new PlayerFireDragonGun(owner, attackId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
            case TYPE_FIX_Y_DECORATION:
                return new PlayerFixYDecorationGun(owner, attackId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
            case TYPE_RAKE:
                return new PlayerRakeGun(owner, attackId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
            case TYPE_SWITCH:
                return new PlayerSwitchGun(owner, attackId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
            case TYPE_TRACKING_LASER:
                return new PlayerTrackingLaserGun(owner, attackId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
            case TYPE_WHITE_HOLE: {
                PlayerWhiteHoleGun gun = new PlayerWhiteHoleGun(owner, attackId, angle, offsetX, offsetY, speedMultiple, damageMultiple, level);
                // The white hole's extra names the attack id of the missiles it releases.
                String extra = Assets.instance.playerBulletBeans.get(attackId).getExtra();
                if (extra != null && !extra.isEmpty()) {
                    // The extra must be integer text, with surrounding whitespace allowed;
                    // otherwise parseInt throws NumberFormatException.
                    gun.setMissileInfo(Integer.parseInt(extra.trim()), speedMultiple, damageMultiple);
                }
                return gun;
            }
            default:
                return new PlayerGun(owner, attackId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
        }
    }

    /**
     * Restarts the shared cycles, e.g. an open laser at time 0 gives 0 % 5 = 0 < 3 and starts
     * burning.
     */
    public static void resetTime() {
        time = 0;
    }

    /**
     * Read by the cycling guns, e.g. 4 % 5 = 4 is not below 3, so an open laser rests at time 4.
     */
    public static float getTime() {
        return time;
    }

    public void act(float delta, boolean shoot) {
        // Only the player's own weapon drives the shared clock; a shadow's weapon reads it.
        if (owner instanceof PlayerPlane) {
            time += delta;
        }
        boolean shooting = shoot && !Configuration.noShoot;
        for (PlayerGun gun : guns) {
            // Every gun is called even when not shooting, so beams can hide and arcs can close.
            gun.checkShoot(delta, shooting);
        }
    }

    public void dispose() {
        for (PlayerGun gun : guns) {
            gun.dispose();
        }
        // Cleared so the disposed guns are not driven again.
        guns.clear();
    }
}
