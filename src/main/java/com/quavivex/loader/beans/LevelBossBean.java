package com.quavivex.loader.beans;

/**
 * Holds one boss level row: identity and display text, skin ids, two prerequisite stage ids, coin
 * rewards for first and repeat clears, crystal and skin drop settings, an all-clear reward, energy
 * and revive costs, extra item arrays and a ship id. Getters return fields unchanged, and arrays
 * are handed out by reference.
 */
public class LevelBossBean {
    int id;
    /**
     * num is a String, not a number, so it can hold any text.
     */
    String num;
    String name;
    int[] skin_id;
    int prestage_id;
    int prestage_id2;
    int coinBoss_first;
    int coinBoss_common;

    /**
     * crystal_pro is a float array while skin_pro is a single float, so the two drop settings are
     * read differently.
     */
    float[] crystal_pro;
    int crystal_limit;
    int revive_coin;
    /**
     * Snake_case fields from here down are exposed through camelCase getters, for example
     * all_clear_reward_id becomes getAllClearRewardId.
     */
    int all_clear_reward_id;
    int all_clear_reward_num;
    int energy_cost;
    float skin_pro;
    int skin_item_id;
    int skin_limit;
    int[] extra_item_ids;
    int[] extra_item_counts;
    int ship_id;

    public int getId() {
        return id;
    }

    public String getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored array itself; changing its elements changes this bean.
     */
    public int[] getSkin_id() {
        return skin_id;
    }

    public int getPrestage_id() {
        return prestage_id;
    }

    public int getPrestage_id2() {
        return prestage_id2;
    }

    public int getCoinBoss_first() {
        return coinBoss_first;
    }

    public int getCoinBoss_common() {
        return coinBoss_common;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public float[] getCrystal_pro() {
        return crystal_pro;
    }

    public int getCrystal_limit() {
        return crystal_limit;
    }

    public int getRevive_coin() {
        return revive_coin;
    }

    public int getAllClearRewardId() {
        return all_clear_reward_id;
    }

    public int getAllClearRewardNum() {
        return all_clear_reward_num;
    }

    public int getEnergyCost() {
        return energy_cost;
    }

    public float getSkinPro() {
        return skin_pro;
    }

    public int getSkinItemId() {
        return skin_item_id;
    }

    public int getSkinLimit() {
        return skin_limit;
    }

    public int[] getExtraItemIds() {
        return extra_item_ids;
    }

    public int[] getExtraItemCounts() {
        return extra_item_counts;
    }

    public int getShipId() {
        return ship_id;
    }
}
