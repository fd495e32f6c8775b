/*
 * Holds one achievement row. Its fields are package-private with read-only getters and no setters
 * or constructor in the class. Each getter returns its field exactly as stored, with no checks or
 * conversion.
 */
package com.quavivex.loader.beans;

public class AchievementBean {
    int id;
    int achieve_type;
    /**
     * Name kept as it stands; the class gives its int value no further meaning.
     */
    int unexport;
    String name;
    String description;
    int target_type;
    int target_num;
    int item_id;
    int item_num;

    public int getId() {
        return id;
    }

    public int getAchieve_type() {
        return achieve_type;
    }

    public int getUnexport() {
        return unexport;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getTarget_type() {
        return target_type;
    }

    public int getTarget_num() {
        return target_num;
    }

    public int getItem_id() {
        return item_id;
    }

    public int getItem_num() {
        return item_num;
    }
}
