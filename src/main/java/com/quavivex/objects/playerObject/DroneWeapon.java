/*
 * Builds the guns of one drone from its upgrade data and fires them each frame. The constructor
 * picks the upgrade entry. init turns each index of its per-gun arrays into a gun, choosing the
 * class from the bullet type of that gun's attack id. act passes the shoot flag to every gun, and
 * dispose releases them all. Only a left drone assigns shot sounds.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.utils.Array;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.loader.beans.DroneUpgradeBean;
import com.quavivex.objects.baseObject.BaseObject;

public class DroneWeapon {
    final private static int[] DEFAULT_GUNS=new int[]{0};
    /**
     * This factor is 1 when init runs, so gun types that ignore dmg_multiple get a damage factor
     * of 1.
     */
    float updateDamage=1f;
    private BaseObject baseObject;
    private Array<PlayerGun> guns=new Array<>();
    private boolean left;
    private int type;
    private DroneUpgradeBean droneWeaponBean;

    public DroneWeapon(BaseObject baseObject,int type,boolean left) {
        this.baseObject =baseObject;
        this.type=type;
        this.left=left;
        // Upgrade entries are keyed type*100 + level, so type 3 at level 5 is 305; the drone on
        // trial uses its maximum upgrade level instead of the saved one.
        if(GameInfo.tryDrone==type){
            int max=Assets.instance.droneUnlockBeans.get(type).getUpgradeMax();
            droneWeaponBean=Assets.instance.droneUpgradeBeans.get(type*100+max);
        }else {
            droneWeaponBean=Assets.instance.droneUpgradeBeans.get(type*100+Configuration.settingData.getDroneLevel(type));
        }
        init();
    }

    private void init() {
        // The gun count comes from the location array; the angle, attack id, speed and damage
        // arrays are read at the same index.
        int num=droneWeaponBean.getLocation().length;
        for (int i=0;i<num;i++){
            // A left drone adds 90 to the angle while a right drone subtracts it from 90,
            // mirroring the guns: angle 10 gives 100 on the left and 80 on the right.
            float baseAngleDeg = left ? droneWeaponBean.getAngle()[i] + 90 : 90 - droneWeaponBean.getAngle()[i];
            // The bullet type picks the gun: 6, 16 and 17 give a laser, 27 an open laser, 9
            // no-enemy-no-shoot, 14 fire, 21 light, and anything else the plain gun. Each location
            // value packs two numbers, read as value/100 and value%100, so 1234 gives 12 and 34.
            // Only types 14, 16 and 17 multiply by the entry's dmg_multiple, and type 17 uses the
            // unmirrored angle + 90 on both sides.
            PlayerGun ga=Assets.instance.playerBulletBeans.get(droneWeaponBean.getAttack_id_group()[i]).getBullet_type()==6?
                    new PlayerLaserGun(baseObject,
                            droneWeaponBean.getAttack_id_group()[i],
                            baseAngleDeg,
                            droneWeaponBean.getLocation()[i]/100,
                            droneWeaponBean.getLocation()[i]%100,
                            droneWeaponBean.getSpeed_multiple()[i],updateDamage*1,1,false,false):
                    Assets.instance.playerBulletBeans.get(droneWeaponBean.getAttack_id_group()[i]).getBullet_type()==27?
                    new PlayerOpenLaserGun(baseObject,
                            droneWeaponBean.getAttack_id_group()[i],
                            baseAngleDeg,
                            droneWeaponBean.getLocation()[i]/100,
                            droneWeaponBean.getLocation()[i]%100,
                            droneWeaponBean.getSpeed_multiple()[i],updateDamage*1,1,false,false):
                    Assets.instance.playerBulletBeans.get(droneWeaponBean.getAttack_id_group()[i]).getBullet_type()==9?
                    new PlayerNoEnemyNoShootGun(baseObject,
                            droneWeaponBean.getAttack_id_group()[i],
                            baseAngleDeg,
                            droneWeaponBean.getLocation()[i]/100,
                            droneWeaponBean.getLocation()[i]%100,
                            droneWeaponBean.getSpeed_multiple()[i],updateDamage*1):
                    Assets.instance.playerBulletBeans.get(droneWeaponBean.getAttack_id_group()[i]).getBullet_type()==14?
                    new PlayerFireGun(baseObject,
                            droneWeaponBean.getAttack_id_group()[i],
                            baseAngleDeg,
                            droneWeaponBean.getLocation()[i]/100,
                            droneWeaponBean.getLocation()[i]%100,
                            droneWeaponBean.getSpeed_multiple()[i],  droneWeaponBean.getDmg_multiple()[i]*updateDamage):
                    Assets.instance.playerBulletBeans.get(droneWeaponBean.getAttack_id_group()[i]).getBullet_type()==16?
                    new PlayerLaserGun(baseObject,
                            droneWeaponBean.getAttack_id_group()[i],
                            baseAngleDeg,
                            droneWeaponBean.getLocation()[i]/100,
                            droneWeaponBean.getLocation()[i]%100,
                            droneWeaponBean.getSpeed_multiple()[i],droneWeaponBean.getDmg_multiple()[i]*updateDamage,1,true,false):
                    Assets.instance.playerBulletBeans.get(droneWeaponBean.getAttack_id_group()[i]).getBullet_type()==17?
                    new PlayerLaserGun(baseObject,
                            droneWeaponBean.getAttack_id_group()[i],
                            droneWeaponBean.getAngle()[i] + 90,
                            droneWeaponBean.getLocation()[i]/100,
                            droneWeaponBean.getLocation()[i]%100,
                            droneWeaponBean.getSpeed_multiple()[i],droneWeaponBean.getDmg_multiple()[i]*updateDamage,1,false,true):
                    Assets.instance.playerBulletBeans.get(droneWeaponBean.getAttack_id_group()[i]).getBullet_type()==21?
                    new PlayerLightGun(baseObject,
                            droneWeaponBean.getAttack_id_group()[i],
                            baseAngleDeg,
                            droneWeaponBean.getLocation()[i]/100,
                            droneWeaponBean.getLocation()[i]%100,
                            droneWeaponBean.getSpeed_multiple()[i],updateDamage*1):
                    new PlayerGun(baseObject,
                            droneWeaponBean.getAttack_id_group()[i],
                            baseAngleDeg,
                            droneWeaponBean.getLocation()[i]/100,
                            droneWeaponBean.getLocation()[i]%100,
                            droneWeaponBean.getSpeed_multiple()[i],
                            updateDamage*1);

            guns.add(ga);
        }
        if(left){//设置左侧的音效
            int level=droneWeaponBean.getLevel();
            if(type!=2){//无人机2是复合的攻击
                // getSoundGun returns 0, so only the first gun gets sound id 1000 + type; drone
                // type 2 gives that id to every gun.
                int gunIndex=getSoundGun(type,level);
                guns.get(gunIndex).setSoundGun(1000+this.type,level,0);
            }else{
                for(PlayerGun gun:guns){
                    gun.setSoundGun(1000+this.type,level,0);
                }
            }
        }
    }

    public void act(float delta, boolean shoot) {
        for(PlayerGun gun: guns){
            // Configuration.noShoot blocks firing everywhere, while each gun still receives delta
            // through checkShoot.
            boolean cheakShoot=shoot&& !Configuration.noShoot;
            gun.checkShoot(delta,cheakShoot);
        }
    }

    public void dispose(){
        for (PlayerGun gun:guns){
            gun.dispose();
        }
    }

    public  int getSoundGun(int type,int level){
       return  0;
    }
}
