package com.quavivex.loader.beans;

/**
 * Holds one level row: ids, type, name, two prerequisite ids, first-clear rewards, energy cost,
 * revive cost and extra item arrays. Getter naming mixes snake_case, such as getPre_id, with
 * camelCase, such as getEnergyCost. Callers must use each name as written.
 */
public class LevelBean {
    int id;
    int type;
    String name;
    int pre_id;
    int pre_id2;
    int coin_num_first;
    /**
     * Spelled crystle_num, and its getter getCrystle_num keeps that spelling.
     */
    int crystle_num;
    int coinBoss_first;

    /**
     * Stored as two separate arrays; the class does not check that their lengths match.
     */
    int[] extra_item_ids;
    int[] extra_item_counts;
    int energy_cost;
    int revivefirst_coin;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getPre_id() {
        return pre_id;
    }

    public int getPre_id2() {
        return pre_id2;
    }

    public int getCoin_num_first() {
        return coin_num_first;
    }

    public int getCrystle_num() {
        return crystle_num;
    }

    public int getCoinBoss_first() {
        return coinBoss_first;
    }

    public int getRevivefirst_coin() {
        return revivefirst_coin;
    }

    public int getEnergyCost() {
        return energy_cost;
    }

    public int[] getExtraItemIds() {
        return extra_item_ids;
    }

    public int[] getExtraItemCounts() {
        return extra_item_counts;
    }

}
