/*
 * Geometry helpers for paths stored as flat x,y float arrays and treated as polylines:
 * getPathLength sums segment lengths, the two getTarget methods walk the segments to find the
 * point at a travelled distance, and cubicSplineInterpolation turns control points into a denser
 * polyline. Both getTarget methods return one shared static vector, so a result must be copied
 * before the next call.
 */
package com.quavivex.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;

public class FlyPathUtils {
  private static Vector2 result = new Vector2();

  public static Vector2 getTargetByTime(float[] path, float length, float totalTime, float passed, boolean reverse) {
    // Converts elapsed time into distance along the path; e.g. length 100, totalTime 2 and passed
    // 1 give 50.
    passed = passed / totalTime * length;
    // With reverse set, distances past the end wrap back by whole path lengths.
    if (reverse) {
      while (passed > length) {
        passed -= length;
      }
    }

    float pointsOffset = 0;
    for (int i = 0; i < path.length - 2; i += 2) {
      float dx = path[i + 2] - path[i];
      float dy = path[i + 3] - path[i + 1];
      float lineLength = (float)Math.sqrt(dx * dx + dy * dy);
      pointsOffset += lineLength;
      if (pointsOffset >= passed) {
        // Fraction of the current segment covered: the distance past the segment's start divided
        // by its length.
        float alpha = (passed - (pointsOffset - lineLength)) / lineLength;
        result.set(path[i] + (path[i + 2] - path[i]) * alpha,
            path[i + 1] + (path[i + 3] - path[i + 1]) * alpha);
        return result;
      }
    }
    // Distances beyond the last segment, or a path with a single point, yield the final point.
    result.set(path[path.length - 2], path[path.length - 1]);
    return result;
  }

  public static Vector2 getTargetBySpeed(float[] path, float length, float speed, float passedTime, boolean reverse) {
    // Same segment walk as getTargetByTime, but the distance is speed times elapsed time.
    float passed = speed * passedTime;
    if (reverse) {
      while (passed > length) {
        passed -= length;
      }
    }


    float pointsOffset = 0;
    for (int i = 0; i < path.length - 2; i += 2) {
      float dx = path[i + 2] - path[i];
      float dy = path[i + 3] - path[i + 1];
      float lineLength = (float)Math.sqrt(dx * dx + dy * dy);
      pointsOffset += lineLength;
      if (pointsOffset >= passed) {
        float alpha = (passed - (pointsOffset - lineLength)) / lineLength;
        result.set(path[i] + (path[i + 2] - path[i]) * alpha,
            path[i + 1] + (path[i + 3] - path[i + 1]) * alpha);
        return result;
      }
    }
    result.set(path[path.length - 2], path[path.length - 1]);
    return result;
  }

  public static float getPathLength(float[] points) {
    float length = 0;
    for (int i = 0; i < points.length - 2; i += 2) {
      float dx = points[i + 2] - points[i];
      float dy = points[i + 3] - points[i + 1];
      length += Math.sqrt(dx * dx + dy * dy);
    }
    return length;
  }

  public static float[] cubicSplineInterpolation(float[] cp){
    FloatArray pointsF = new FloatArray();

    int n = cp.length;
    // A B-spline window needs four control points; fewer are copied through unchanged.
    if (n >= 8) {
      // A uniform B-spline does not in general pass through its control points, so the first and
      // last are added to pin the curve ends.
      pointsF.add(cp[0], cp[1]);

      for (int i = 0; i < n; i += 2) {
        // Only segments that have four control points from i onward are sampled. Four control
        // points therefore give one sampled segment between the two endpoints.
        if (i > n - 8) {
          continue;
        }
        // uniform cubic B-spline basis over four consecutive control points
        for (float k = 0; k < 1; k += 0.1f) {
          float coef0 = (float)Math.pow((1 - k), 3) / 6;
          float coef1 = (float)((3 * (Math.pow(k, 3)) - Math.pow(k, 2) * 6 + 4) / 6);
          float coef2 = (float)((-3 * Math.pow(k, 3) + 3 * Math.pow(k, 2) + 3 * k + 1) / 6);
          float coef3 = (float)(Math.pow(k, 3) / 6);
          float sx = cp[i] * coef0 + cp[i + 2] * coef1 + cp[i + 4] * coef2 + cp[i + 6] * coef3;
          float sy = cp[i + 1] * coef0 + cp[i + 3] * coef1 + cp[i + 5] * coef2 + cp[i + 7] * coef3;

          pointsF.add(sx, sy);
        }
      }
      pointsF.add(cp[n - 2], cp[n - 1]);
    } else {
      for (int i = 0; i < n; i += 2) {
        pointsF.add(cp[i], cp[i + 1]);
      }
    }
    return pointsF.toArray();
  }
}
