/*
 * Precomputes level and node coordinates from layout data that a subclass supplies through the
 * abstract methods. Level positions repeat one cycle of raw positions, shifting each later cycle
 * up by the cycle height plus a bottom padding. Node positions are stored per enemy and node type,
 * once with the anchor offset added and once without. The absolute getters add a node offset to
 * its level's base position. The constructor calls the abstract methods, so they run before any
 * subclass field initializers.
 */
package com.quavivex.utils;

import java.lang.reflect.Array;

public abstract class PrecomputedCoordinates {
    private static final int BOSS_2 = 0;

    private static final int ANCHOR = 0;
    private static final int NON_ANCHOR = 1;

    private static final int NORMAL = 1;

    private final int levelCount;
    float[][] levelPositions;
    /**
     * Indexed as [enemy][nodeType][ANCHOR or NON_ANCHOR][0 for x, 1 for y].
     */
    float[][][][] nodePositions;
    private final int typeCount;

    protected PrecomputedCoordinates(int levelCount, int[] usedEnemies, int typeCount) {
        this.levelCount = levelCount;
        this.levelPositions = createLevelPositions();
        this.typeCount = typeCount;
        // Array.newInstance with four dimensions allocates every inner array, so createPositions
        // can write into them directly.
        nodePositions = (float[][][][]) Array.newInstance(float.class, usedEnemies.length, typeCount, 2, 2);
        for (int enemy : usedEnemies) {
            createPositions(enemy, nodePositions[enemy]);
        }
    }

    private void createPositions(int enemy, float[][][] enemyNodePositions) {
        for (int nodeType = 0; nodeType < typeCount; nodeType++) {
            for (int anchor : new int[] {ANCHOR, NON_ANCHOR}) {
                float[][] positions = positions(nodeType);
                // Types with no position for this enemy store null for both anchor variants.
                if (positions[enemy] == null) {
                    enemyNodePositions[nodeType][anchor] = null;
                    continue;
                }

                enemyNodePositions[nodeType][anchor][0] = positions[enemy][0];
                enemyNodePositions[nodeType][anchor][1] = positions[enemy][1];

                // Only anchored positions are shifted by the anchor offset
                if (anchor == ANCHOR) {
                    float[][] anchors = anchors(nodeType);
                    enemyNodePositions[nodeType][anchor][0] += anchors[enemy][0];
                    enemyNodePositions[nodeType][anchor][1] += anchors[enemy][1];
                }
            }
        }
    }

    private float[][] createLevelPositions() {
        // With an integer level and cycle count the division truncates; for example a cycle of 5
        // at level 12 gives 2 full cycles and uses raw entry 12 % 5 = 2.
        levelPositions = (float[][]) Array.newInstance(float.class, levelCount, 2);

        for (int level = 0; level < levelCount; level++) {
            // Whole cycles completed so far, times the height of one cycle
            float yOffset = level / getCycleLevelCount() * getCycleHeight();

            float[] rawLevelPosition = getRawLevelPositionsData()[level % getCycleLevelCount()];
            levelPositions[level][0] = rawLevelPosition[0];
            levelPositions[level][1] = yOffset + rawLevelPosition[1] + getBottomPadding();
        }
        return levelPositions;
    }

    protected float getNodeX(int enemy, int nodeType, boolean anchor) {
        return nodePositions[enemy][nodeType][anchor ? ANCHOR : NON_ANCHOR][0];
    }

    protected float getNodeY(int enemy, int nodeType, boolean anchor) {
        return nodePositions[enemy][nodeType][anchor ? ANCHOR : NON_ANCHOR][1];
    }

    protected float getNodeAbsoluteX(int enemy, int nodeType, boolean anchor, int level) {
        // Level base plus node offset gives the node's position in level space.
        return levelPositions[level][0] + getNodeX(enemy, nodeType, anchor);
    }

    protected float getNodeAbsoluteY(int enemy, int nodeType, boolean anchor, int level) {
        return levelPositions[level][1] + getNodeY(enemy, nodeType, anchor);
    }

    public float getLevelX(int level) {
        return levelPositions[level][0];
    }

    public float getLevelY(int level) {
        return levelPositions[level][1];
    }

    protected abstract float[][] getRawLevelPositionsData();
    protected abstract int getCycleLevelCount();
    protected abstract float getCycleHeight();
    protected abstract float getBottomPadding();
    protected abstract float[][] positions(int type);
    protected abstract float[][] sizes(int type);
    protected abstract float[][] anchors(int type);
}
