/*
 * Holds one drop entry read by BossDropBeanLoader: an int type, a percent and a begin/end time
 * pair. The TYPE_ constants give the type values, they are not numbered in declaration order, and
 * nothing here checks that type matches one of them.
 */
package com.quavivex.unityUtils.boss;

public class BossDropBean {
    public static final int TYPE_DRONE = 0;
    public static final int TYPE_FIXED_CHANCE_UP_SHIP = 1;
    public static final int TYPE_MAX = 3;
    public static final int TYPE_SHIP = 13;
    public static final int TYPE_SHIP10 = 12;
    public static final int TYPE_SHIP4 = 6;
    public static final int TYPE_SHIP5 = 7;
    public static final int TYPE_SHIP6 = 8;
    public static final int TYPE_SHIP7 = 9;
    public static final int TYPE_SHIP8 = 10;
    public static final int TYPE_SHIP9 = 11;
    public static final int TYPE_UP = 2;
    public static final int TYPE_UP_MAX = 4;
    public static final int TYPE_UP_SHIP = 5;

    int type;

    public int getType() {
        return type;
    }

    public float getPercent() {
        return percent;
    }

    public float getCdTimeBegin() {
        return cdTimeBegin;
    }

    public float getCdTimeEnd() {
        return cdTimeEnd;
    }

    float percent;
    float cdTimeBegin;
    float cdTimeEnd;
}
