package com.quavivex.utils;

/**
 * Moves a point along a polyline at constant speed. path is flat x0,y0,x1,y1,... and needs at
 * least two points. The array is stored as given, and pathTurn changes it in place.
 */
public class PathTracker {

    public interface Listener {
        void onLoopStarted();
    }

    private final float[] path;
    private final float speed;
    private final int cycleType;
    private final float[] positionDelays;
    private final Listener listener;

    private float positionX;
    private float positionY;

    private float leftLength = 0;

    private float currentLength = 0;
    private float currentDelayLength = 0;
    private int currentPoint = -1;

    /**
     *
     * @param path positions of endpoints
     * @param speed speed of moving along the path
     * @param cycleType 0 do not do cycles, actor stays on last position
     *                  1 just start position over from the first point
     *                  2 change the path directly in the array, means invert the path(array of coordinates)
     */
    public PathTracker(Listener listener, float[] path, float speed, int cycleType, float[] positionDelays) {
        this.listener = listener;
        this.path = path;
        this.speed = speed;
        this.cycleType = cycleType;
        this.positionDelays = positionDelays;
    }

    private float getPositionDelay(int posIndex) {
        if (positionDelays == null) {
            return 0f;
        }
        // A null array or an out-of-range index means no pause.
        if (positionDelays.length <= posIndex) {
            return 0f;
        }
        if (posIndex < 0) {
            return 0f;
        }
        return positionDelays[posIndex];
    }

    /**
     * Updates by delta time internal position trying to follows all point of current path
     */
    public void updatePosition(float delta) {
        // Distance budget for this frame. Pauses are turned into distance too, so one budget
        // covers both.
        float allLength = speed * delta;
        if (allLength == 0f) {
            // make it almost zero so the position is still computed
            allLength = Float.MIN_VALUE;
        }

        /*
         * If length left is enough to get to the destination,
         * calculate position and stop.
         * If not enough, decrease allLength for distance to
         * destination and start for the next point
         */
        while (allLength > 0) {
            // The comparison is strict, so a budget that exactly reaches the point stays on this
            // segment. currentPoint starts at -1 with nothing left, so the first update always
            // enters segment 0.
            if (allLength > leftLength + currentDelayLength) {
                // skip to the next point
                allLength -= leftLength + currentDelayLength;

                currentPoint++;
                if (currentPoint < path.length / 2 - 1) {
                    if (currentPoint == -1 && cycleType == 1) {
                        if (listener != null) {
                            listener.onLoopStarted();
                        }
                    }
                    int i1x = Math.min(currentPoint * 2, path.length - 4), i1y = Math.min(currentPoint * 2 + 1, path.length - 3),
                            i2x = Math.min(currentPoint * 2 + 2, path.length - 2), i2y =  Math.min(currentPoint * 2 + 3, path.length - 1);
                    currentLength = leftLength = calculateLength(path[i1x], path[i1y], path[i2x], path[i2y]);
                    // The pause for point i is spent at point i before moving toward i+1. Seconds
                    // times speed turns it into distance.
                    currentDelayLength = getPositionDelay(
                            // passing zero-based path index
                            currentPoint) * speed;
                } else {
                    // path has ended, cycle path
                    positionX = path[path.length - 2];
                    positionY = path[path.length - 1];

                    // whatever cycleType is, end of the path has come!
                    switch (cycleType) {
                        // currentPoint stays at the last index here, and each later update
                        // advances it by one, which isEnded relies on.
                        case 0:
                            //just stay, it's over!
                            leftLength = currentDelayLength = 0;
                            break;
                        case 1:
                            // start over
                            currentPoint = -1;
                            leftLength = currentDelayLength = 0;
                            break;
                        case 2:
                            // just turn the path, change endpoints inside the array
                            currentPoint = -1;
                            leftLength = currentDelayLength = 0;
                            pathTurn();
                            break;
                    }
                    // Leftover distance is dropped. After a reset, leftLength is 0, so the next
                    // update starts over from segment 0.
                    return;
                }
            } else {
                // The pause is spent before any movement, and whatever exceeds it is taken off
                // leftLength.
                if (currentDelayLength > 0) {
                    currentDelayLength -= allLength;
                    if (currentDelayLength < 0) {
                        // move last extra to leftLength
                        // with negative sign - it's decrement
                        leftLength += currentDelayLength;
                        currentDelayLength = 0;
                    }
                } else {
                    leftLength -= allLength;
                }
                int i1x = Math.min(currentPoint * 2, path.length - 4), i1y = Math.min(currentPoint * 2 + 1, path.length - 3),
                        i2x = Math.min(currentPoint * 2 + 2, path.length - 2), i2y =  Math.min(currentPoint * 2 + 3, path.length - 1);
                // Uses the travelled fraction of the segment. For example, length 10 with 4 left
                // puts the point 60% of the way from the first endpoint.
                positionX = path[i1x] + (path[i2x] - path[i1x]) * (currentLength - leftLength) / currentLength;
                positionY = path[i1y] + (path[i2y] - path[i1y]) * (currentLength - leftLength) / currentLength;
                // stop processing
                allLength = 0;
            }
        }
    }

    private float calculateLength(float x1, float y1, float x2, float y2) {
        float dx, dy;
        dx = x2 - x1;
        dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Reverses the point order in place, moving x,y pairs together: A,B,C becomes C,B,A. With an
     * odd count the middle point stays.
     */
    public void pathTurn() {
        float xTemp, yTemp;
        int allCount = path.length / 2;
        for (int i = 0; i < allCount / 2; i++) {
            int fromi = i * 2;
            int fromx = fromi, fromy = fromi + 1;
            int toi = (allCount - 1 - i) * 2;
            int tox = toi, toy = toi + 1;
            xTemp = path[tox];
            yTemp = path[toy];
            path[tox] = path[fromx];
            path[toy] = path[fromy];
            path[fromx] = xTemp;
            path[fromy] = yTemp;
        }
    }

    public boolean isEnded() {
        if (cycleType == 1 || cycleType == 2) {
            return false;
        } else {
            // For cycle type 0 this becomes true only on the update after the one that snaps to
            // the last point.
            return currentPoint > (path.length / 2 - 1) && path.length >= 2;
        }
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float[] getPath() {
        return path;
    }
}
