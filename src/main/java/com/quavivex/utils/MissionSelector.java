/*
 * Chooses missions, at most one per group. Beans passing the checker are grouped by group id and
 * one mission per group is drawn by weight; groups listed in ids keep their drawn mission, and the
 * other groups are shuffled and trimmed to fill the remaining slots. Randomness is passed in, so
 * draws and shuffles can be controlled; TrueRandomness uses libGDX MathUtils and Array.shuffle.
 */
package com.quavivex.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Predicate;
import com.quavivex.loader.MissionLoader;
import com.quavivex.loader.beans.MissionBean;

public class MissionSelector {
    private final Randomness randomness;
    private final Predicate<MissionBean> checker;
    private final WeightRetriever<MissionBean> weightRetriever;

    public interface WeightRetriever<T> {
        int getWeight(T t);
    }

    public MissionSelector(Predicate<MissionBean> checker, WeightRetriever<MissionBean> weightRetriever) {
        this(new TrueRandomness(), checker, weightRetriever);
    }

    public MissionSelector(Randomness randomness, Predicate<MissionBean> checker, WeightRetriever<MissionBean> weightRetriever) {
        this.randomness = randomness;
        this.checker = checker;
        this.weightRetriever = weightRetriever;
    }

    /**
     * Writes selectN ids into missionIds starting at index 1, so missionIds needs a length of at
     * least selectN + 1, and index 0 is not written. Entries of ids are looked up as group ids; a
     * listed group with no eligible mission is skipped.
     */
    public void selectMissions(MissionLoader.MissionBeans beans, int selectN, int[] ids, int[] missionIds) {
        IntMap<MissionBean> groupMissions = selectGroupMissions(getGroupMissionBeans(beans, checker));

        int[] existingIds = new int[ids.length];
        int existingCount = 0;
        for (int id : ids) {
            MissionBean bean = groupMissions.get(id);
            if (bean != null) {
                existingIds[existingCount] = bean.getId();
                groupMissions.remove(id);
                existingCount++;
            }
        }

        // Example: selectN 3, one listed group found and five other groups give 2 new missions in
        // missionIds[1] and [2], sorted by group id, with the kept one in missionIds[3].
        int newMissionsToSelect = selectN - existingCount;
        Array<MissionBean> groupMissionsArray = groupMissions.values().toArray();
        randomness.shuffle(groupMissionsArray);
        // Math.max keeps the trim target from going negative when more listed groups matched than
        // selectN.
        while (groupMissionsArray.size > Math.max(0, newMissionsToSelect)) {
            groupMissionsArray.pop();
        }
        groupMissionsArray.sort((o1, o2) -> o1.getGroup_id() - o2.getGroup_id());

        for (int i = 0; i<selectN; i++) {
            if (i < groupMissionsArray.size) {
                missionIds[i + 1] = groupMissionsArray.get(i).getId();
            } else {
                // Slots after the new missions take kept ones in order; once those run out, the
                // remaining slots get 0.
                if (i - groupMissionsArray.size < existingCount) {
                    missionIds[i + 1] = existingIds[i - groupMissionsArray.size];
                } else {
                    missionIds[i + 1] = 0;
                }
            }
        }
    }

    private IntMap<Array<MissionBean>> getGroupMissionBeans(MissionLoader.MissionBeans beans, Predicate<MissionBean> checker) {
        IntMap<Array<MissionBean>> groupMissions = new IntMap<>();
        for (MissionBean bean : beans.values()) {
            if (checker.evaluate(bean)) {
                int groupId = bean.getGroup_id();
                Array<MissionBean> beanArray = groupMissions.get(groupId);
                if (beanArray == null) {
                    beanArray = new Array<>();
                    groupMissions.put(groupId, beanArray);
                }
                beanArray.add(bean);
            }
        }
        return groupMissions;
    }

    private IntMap<MissionBean> selectGroupMissions(IntMap<Array<MissionBean>> groupMissions) {
        IntMap<MissionBean> selectedGroupMissions = new IntMap<>();
        for (IntMap.Entry<Array<MissionBean>> group : groupMissions) {
            MissionBean mission = getMissionFromGroup(group.value);
            if (mission != null) {
                selectedGroupMissions.put(group.key, mission);
            }
        }
        return selectedGroupMissions;
    }

    /**
     * Weighted draw: with weights 2 and 3 the total is 5 and TrueRandomness returns 0..4; values
     * 0–1 select the first bean and 2–4 the second. The first bean's group id is passed on, and
     * TrueRandomness ignores it.
     */
    private MissionBean getMissionFromGroup(Array<MissionBean> missions) {
        if (missions.size == 0) {
            return null;
        }

        int totalWeight = 0;
        for (MissionBean bean : missions) {
            totalWeight += weightRetriever.getWeight(bean);
        }

        int randomWeight = randomness.random(totalWeight - 1, missions.get(0).getGroup_id());
        int currentWeight = 0;
        for (MissionBean bean : missions) {
            int weight = weightRetriever.getWeight(bean);
            if (currentWeight + weight > randomWeight) {
                return bean;
            }
            currentWeight += weight;
        }
        return null;
    }

    /**
     * random(limit, groupId) must return a value in 0..limit inclusive for the weighted pick to
     * land on a bean.
     */
    interface Randomness {
        int random(int limit, int groupId);
        <T> void shuffle(Array<T> l);
    }

    public static class TrueRandomness implements Randomness {
        @Override
        public int random(int limit, int groupId) {
            return MathUtils.random(limit);
        }

        @Override
        public <T> void shuffle(Array<T> l) {
            l.shuffle();
        }
    }
}
