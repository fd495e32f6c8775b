package com.quavivex.loader.beans;

/**
 * Holds one daily level row: id, name, unlock level, plane count, ticket settings, open times,
 * stage type, buff group, difficulty, revive costs, energy cost and bonus arrays. Fields are
 * private and every getter returns its field unchanged. Array getters hand out the stored arrays,
 * so callers that write to them change the bean.
 */
public class LevelDailyBean {
    private int id;
    private String name;
    /**
     * Read through getUnlockLevel, not a getter named after the field.
     */
    private int level;
    private int plane_num;
    /**
     * ticket_num is an array, while ticket_id is a single int.
     */
    private int[] ticket_num;
    private int[] open_time;
    private int stage_type;
    private int ticket_id;
    private int buff_group;
    private int difficulty;
    private int revivefirst_coin;
    private int revivefirst_diamond;
    private int energy_cost;
    private int[] bonus_type;
    private int[] bonus_num;
    private int[] progress_bonus;

    /**
     * Getters are not in field order; each name is the camelCase form of its field except
     * getUnlockLevel.
     */
    public int getStageType() {
        return stage_type;
    }

    /**
     * Returns the level field; the getter name differs from the field name.
     */
    public int getUnlockLevel() {
        return level;
    }

    public int[] getOpenTime() {
        return open_time;
    }

    public int[] getTicketNum() {
        return ticket_num;
    }

    public int getBuffGroup() {
        return buff_group;
    }

    public int getPlaneNum() {
        return plane_num;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public int getReviveFirstCoin() {
        return revivefirst_coin;
    }

    public int getReviveFirstDiamond() {
        return revivefirst_diamond;
    }

    public int getEnergyCost() {
        return energy_cost;
    }

    public int getTicketId() {
        return ticket_id;
    }

    /**
     * bonus_type and bonus_num are separate arrays; nothing here checks that their lengths match.
     */
    public int[] getBonusType() {
        return bonus_type;
    }

    public int[] getBonusNum() {
        return bonus_num;
    }

    public int[] getProgressBonus() {
        return progress_bonus;
    }

}
