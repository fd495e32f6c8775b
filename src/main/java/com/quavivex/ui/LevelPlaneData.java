/*
 * Fixed layout numbers for a level map arranged in cycles of 20 planets and 5 bosses. The
 * top-level tables give per-cycle coordinates for planets, the lines beside them, bosses and boss
 * lines. The nested BOSS, BOSS_LEVEL and NORMAL_LEVEL interfaces each give an overall size plus
 * POSITIONS, SIZES and ANCHORS tables for the parts of one map node. Those tables are indexed by
 * the TAG_ values, so each has 11 rows, one per tag, with null where that node kind has no entry.
 */
package com.quavivex.ui;

/**
 * Members are implicitly public static final, and the interface is package-private, so only code
 * in com.quavivex.ui can refer to it.
 */
interface LevelPlaneData {

    /**
     * PLANET_POSITION and LINE_POSITION each have 20 rows, and BOSS_POSITION and
     * BOSS_LINE_POSITION each have 5, matching these counts.
     */
    int CYCLE_PLANET_COUNT = 20;
    int CYCLE_BOSS_COUNT = 5;
    /**
     * Every y value in the tables below, from 1 up to 3426.649, is less than this height.
     */
    float CYCLE_HEIGHT = 3484f;
    /**
     * Tags run from 0 to 10 without gaps, so each one can index the 11-row tables in the nested
     * interfaces directly.
     */
    int TAG_PLANET = 0;
    int TAG_LEVEL = 1;
    int TAG_STAR_1 = 2;
    int TAG_STAR_2 = 3;
    int TAG_STAR_3 = 4;
    int TAG_CURRENT_ARROW = 5;
    int TAG_PLANET_RING = 6;
    int TAG_BOSS_ICON = 7;
    int TAG_BAT = 8;
    int TAG_PLANE_ICON = 9;
    int TAG_CLICK_RECEIVER = 10;
    /**
     * One {x, y} pair per planet. x can be negative, as in -31, and y does not always grow down
     * the list: row 3 at y 333 is lower than row 2 at 426.7323.
     */
    float[][] PLANET_POSITION = {
            {252f, 1f},
            {423f, 166f},
            {458.559f, 426.7323f},
            {169f, 333f},
            {-31f, 582f},
            {67f, 824f},
            {311f, 999f},
            {495f, 1172f},
            {351f, 1476f},
            {21f, 1455f},
            {129f, 1656f},
            {314f, 1756f},
            {437f, 2079f},
            {188f, 2218.998f},
            {54f, 2430f},
            {197f, 2628f},
            {466f, 2791f},
            {306f, 2950f},
            {54f, 3036f},
            {-32.5172f, 3318.625f}
    };
    /**
     * Twenty {x, y} pairs, the same count as PLANET_POSITION.
     */
    float[][] LINE_POSITION = {
            {364f, 65f},
            {514f, 258f},
            {348f, 444f},
            {0f, 354f},
            {19f, 708f},
            {158f, 920f},
            {407f, 1069f},
            {485f, 1344f},
            {113f, 1437f},
            {48f, 1568f},
            {235f, 1730f},
            {448f, 1867f},
            {293f, 2157f},
            {74f, 2279f},
            {136f, 2554f},
            {333f, 2719f},
            {431f, 2863f},
            {132f, 2982f},
            {-2f, 3122f},
            {124f, 3413f}
    };
    /**
     * Five {x, y} pairs, one per boss in a cycle.
     */
    float[][] BOSS_POSITION = {
            {232f, 628f},
            {85f, 1133f},
            {35f, 1912f},
            {332f, 2344f},
            {313.9772f, 3152.099f}
    };
    /**
     * Each row holds three numbers, unlike the two in the other position tables, and there are
     * five rows, as in BOSS_POSITION.
     */
    float[][] BOSS_LINE_POSITION = {
            {306f, 490f, 70.0006f},
            {594.7687f, 1293.8748f, 180f},
            {419.6896f, 1904.3198f, 140.9964f},
            {338f, 2730f, 302f},
            {121.5798f, 3426.649f, 342.9998f}
    };
    /**
     * A single width and height pair shared by every row of BOSS_LINE_POSITION.
     */
    float[] BOSS_LINE_SIZE = {322f, 84f};
    /**
     * Lists every tag in ascending order, so TAGS[i] equals i for i from 0 to 10.
     */
    int[] TAGS = {
            TAG_PLANET,
            TAG_LEVEL,
            TAG_STAR_1,
            TAG_STAR_2,
            TAG_STAR_3,
            TAG_CURRENT_ARROW,
            TAG_PLANET_RING,
            TAG_BOSS_ICON,
            TAG_BAT,
            TAG_PLANE_ICON,
            TAG_CLICK_RECEIVER
    };

    interface BOSS {

        float[] SIZE = {334f, 216f};
        /**
         * Row i belongs to tag i. For example, TAG_STAR_1 (2) gives position {122.5015, -2.5},
         * size {63, 63} and anchor {31.5, 31.5}, exactly half the size. The three star rows differ
         * only in x, which steps by 45.
         */
        float[][] POSITIONS = {
                null,
                null,
                {122.5015f, -2.5f},
                {167.5015f, -2.5f},
                {212.5015f, -2.5f},
                null,
                null,
                {9f, 64f},
                null,
                {55.9201f, -8.0139f},
                {67f, 62f},
        };
        float[][] SIZES = {
                null,
                null,
                {63f, 63f},
                {63f, 63f},
                {63f, 63f},
                null,
                null,
                {316f, 142f},
                null,
                {75f, 75f},
                {200f, 150f},
        };

        float[][] ANCHORS = {
                null,
                null,
                {31.5f, 31.5f},
                {31.5f, 31.5f},
                {31.5f, 31.5f},
                null,
                null,
                {158f, 0f},
                null,
                {37.5f, 37.5f},
                {100f, 75f},
        };

    }

    /**
     * Uses the same row layout as BOSS, but fills tags 0 to 7 and leaves 8 to 10 null.
     */
    interface BOSS_LEVEL {

        float[] SIZE = {250f, 250f};
        /**
         * Star x values 85, 115 and 145 step by 30 at a shared y of 13.
         */
        float[][] POSITIONS = {
                {56f, 56f},
                {57.0001f, 18.9999f},
                {85f, 13f},
                {115f, 13f},
                {145f, 13f},
                {105f, 200f},
                {20.5f, 59f},
                {84.4999f, 78.5f},
                null,
                null,
                null
        };
        float[][] SIZES = {
                {138f, 138f},
                {32f, 48f},
                {40f, 40f},
                {40f, 40f},
                {40f, 40f},
                {40f, 70f},
                {221f, 112f},
                {81f, 93f},
                null,
                null,
                null
        };
        /**
         * Most anchors are half the size on both axes, such as {69, 69} for {138, 138}. The
         * TAG_CURRENT_ARROW row {20, 0} is half the width but zero height.
         */
        float[][] ANCHORS = {
                {69f, 69f},
                {32f, 24f},
                {20f, 20f},
                {20f, 20f},
                {20f, 20f},
                {20f, 0},
                {110.5f, 56f},
                {40.5f, 46.5f},
                null,
                null,
                null
        };

    }

    /**
     * The smallest of the three node layouts at 200 by 200, with entries only for tags 0 to 5.
     */
    interface NORMAL_LEVEL {

        float[] SIZE = {200f, 200f};
        float[][] POSITIONS = {
                {45f, 45f},
                {10.9997f, 9f},
                {63f, 4f},
                {94f, 4f},
                {123.0001f, 4f},
                {80f, 163f},
                null,
                null,
                null,
                null,
                null
        };
        float[][] SIZES = {
                {110f, 110f},
                {60f, 48f},
                {40f, 40f},
                {40f, 40f},
                {40f, 40f},
                {40f, 70f},
                null,
                null,
                null,
                null,
                null
        };
        /**
         * TAG_LEVEL's anchor {60, 24} equals the full width and half the height of its 60 by 48
         * size, unlike the centered star anchors.
         */
        float[][] ANCHORS = {
                {55f, 55f},
                {60f, 24f},
                {20f, 20f},
                {20f, 20f},
                {20f, 20f},
                {20f, 0},
                null,
                null,
                null,
                null,
                null
        };

    }

}
