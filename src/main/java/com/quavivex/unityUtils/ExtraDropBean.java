package com.quavivex.unityUtils;

/**
 * An item drop rolled once when its mob or boss dies: picNum pictures of itemPerPic items each,
 * laid out by drop shape.
 */
public class ExtraDropBean {
    int itemId;
    int picNum;
    int itemPerPic;
    int aniId;
    float probability;
    int dropShape;

    public int getItemId() {
        return itemId;
    }

    public int getPicNum() {
        return picNum;
    }

    public int getItemPerPic() {
        return itemPerPic;
    }

    public int getAniId() {
        return aniId;
    }

    public float getProbability() {
        return probability;
    }

    public int getDropShape() {
        return dropShape;
    }
}
