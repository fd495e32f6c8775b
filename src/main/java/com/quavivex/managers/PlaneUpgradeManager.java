/*
 * Turns spaceship upgrade config into per-plane tables and answers which upgrade a plane should
 * get next. setUpgradeBeans must run first: it builds one PlaneUpgradeInfo per plane from its
 * unlock bean, drops each upgrade bean into its plane's level-limit or power table, then verifies
 * no slot is empty. getNextUpgradeBean then looks at the next step on both tracks and returns the
 * one with the lower order value.
 */
package com.quavivex.managers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.quavivex.constants.Constant;
import com.quavivex.loader.beans.SpaceshipUnlockBean;
import com.quavivex.loader.beans.SpaceshipUpgradeBean;

public class PlaneUpgradeManager {
    private static PlaneUpgradeManager instance;
    private PlaneUpgradeInfo[] planeUpgradeInfos;
    private ArrayMap<Integer, SpaceshipUpgradeBean> beans;

    PlaneUpgradeManager() {
    }

    /**
     * Plane ids are 1-based; plane i uses the unlock bean keyed i and lives at array index i - 1.
     * A bean whose spaceship id is outside 1..PLANE_NUM makes the index go out of range.
     */
    public void setUpgradeBeans(ArrayMap<Integer, SpaceshipUpgradeBean> beans, ArrayMap<Integer, SpaceshipUnlockBean> unlockBeans) {
        this.beans = beans;

        planeUpgradeInfos = new PlaneUpgradeInfo[Constant.PLANE_NUM];
        for (int i = 0; i < planeUpgradeInfos.length; i++) {
            planeUpgradeInfos[i] = new PlaneUpgradeInfo(unlockBeans.get(i + 1));
        }

        for (SpaceshipUpgradeBean bean : beans.values()) {
            planeUpgradeInfos[bean.getSpaceship_id() - 1].addBean(bean);
        }

        // Verification runs only after every bean has been added, so beans may come in any order.
        for (int i = 1; i <= Constant.PLANE_NUM; i++) {
            planeUpgradeInfos[i - 1].verify(i);
        }
    }

    /**
     * Throws if setUpgradeBeans has not been called, since planeUpgradeInfos is still null.
     */
    public SpaceshipUpgradeBean getNextUpgradeBean(int planeId, int levelLimit, int power) {
        return planeUpgradeInfos[planeId - 1].getNextBean(levelLimit, power);
    }

    public static PlaneUpgradeManager getInstance() {
        if (instance == null)
            instance = new PlaneUpgradeManager();
        return instance;
    }


    /**
     * Holds one plane's two upgrade tracks, indexed directly by upgrade level.
     */
    private static class PlaneUpgradeInfo {
        private final int type1Max;
        private final int type2Max;
        private final Array<SpaceshipUpgradeBean> levelLimitUpgrades;
        private final Array<SpaceshipUpgradeBean> powerUpgrades;

        public PlaneUpgradeInfo(SpaceshipUnlockBean unlockBean) {
            this.type1Max = unlockBean.getType1max();
            this.type2Max = unlockBean.getType2max();
            this.levelLimitUpgrades = new Array<>(this.type1Max + 1);
            this.powerUpgrades = new Array<>(this.type2Max + 1);

            // setSize fills slots 0 through max with null so that set can place beans at any level
            // in that range.
            levelLimitUpgrades.setSize(this.type1Max + 1);
            powerUpgrades.setSize(this.type2Max + 1);
        }

        /**
         * Only types 1 and 2 are used; beans of other types are ignored.
         */
        public void addBean(SpaceshipUpgradeBean bean) {
            if(bean.getType() == 1) {
                // Level limit
                if(bean.getLevel() > this.type1Max) {
                    return;
                }
                levelLimitUpgrades.set(bean.getLevel(), bean);
            }else if(bean.getType() == 2) {
                // Power
                if(bean.getLevel() > this.type2Max) {
                    return;
                }
                powerUpgrades.set(bean.getLevel(), bean);
            }
        }

        /**
         * Every level from 0 to max, including level 0, must have a bean, or an AssertionError
         * names the plane and the missing level.
         */
        public void verify(int planeId) {
            for (int i = 0; i < levelLimitUpgrades.size; i++) {
                if(levelLimitUpgrades.get(i) == null) {
                    throw new AssertionError("plane " + planeId +" missing level limit upgrade level " + i);
                }
            }

            for (int i = 0; i < powerUpgrades.size; i++) {
                if(powerUpgrades.get(i) == null) {
                    throw new AssertionError("plane " + planeId +" missing power upgrade level " + i);
                }
            }
        }

        /**
         * A track whose next level passes its max yields null. For example, with type1Max 3,
         * type2Max 5, levelLimit 2 and power 5, the power side is null (6 > 5), so the level-limit
         * bean for level 3 is returned.
         */
        public SpaceshipUpgradeBean getNextBean(int levelLimit, int power) {
            SpaceshipUpgradeBean nextLevelLimitBean;
            if(type1Max < levelLimit+1) {
                nextLevelLimitBean = null;
            }else {
                nextLevelLimitBean = levelLimitUpgrades.get(levelLimit + 1);
            }
            SpaceshipUpgradeBean nextPowerBean;
            if(type2Max < power +1) {
                nextPowerBean = null;
            }else {
                nextPowerBean = powerUpgrades.get(power+1);
            }


            // If both tracks are finished this returns null.
            if(nextLevelLimitBean == null) {
                return nextPowerBean;
            }else if(nextPowerBean == null) {
                return nextLevelLimitBean;
            }

            // On equal order values the level-limit bean wins.
            return (nextPowerBean.getOrder() < nextLevelLimitBean.getOrder()) ? nextPowerBean : nextLevelLimitBean;
        }
    }
}
