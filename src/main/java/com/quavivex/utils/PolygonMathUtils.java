/*
 * Geometry helpers for libGDX polygons and line segments. They cover a vertex-in-polygon overlap
 * test, a segment crossing test built on an orientation helper, and line intersection points for
 * general lines and for axis-aligned segments. The vertical-segment case reuses the horizontal one
 * by swapping x and y. Both axis-aligned variants write their result into a vector the caller
 * supplies.
 */
package com.quavivex.utils;

import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ShortArray;

public class PolygonMathUtils {

    /**
     * One static triangulator instance serves every call to computeTriangles.
     */
    private static EarClippingTriangulator earClippingTriangulator = new EarClippingTriangulator();

    /**
     * Reports overlap when a vertex of either polygon lies inside the other one.
     */
    public static boolean checkOverlapping(Polygon polygon1, Polygon polygon2) {
        float[] vertices1 = polygon1.getTransformedVertices();
        float[] vertices2 = polygon2.getTransformedVertices();

        // Fewer than six floats means fewer than three vertices, and an odd length cannot be split
        // into x,y pairs, so neither case is treated as overlapping.
        if (vertices1.length < 6 || vertices2.length < 6 || vertices1.length % 2 != 0 || vertices2.length % 2 != 0) {
            return false;
        }

        for (int i = 0; i < vertices1.length; i += 2) {
            if (polygon2.contains(vertices1[i], vertices1[i + 1])) {
                return true;
            }
        }

        for (int i = 0; i < vertices2.length; i += 2) {
            if (polygon1.contains(vertices2[i], vertices2[i + 1])) {
                return true;
            }
        }
        return false;
    }

    public static boolean linesIntersect(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
        // Segments cross when the endpoints of each lie on opposite sides of the other or touch
        // it, which makes each product of orientation signs zero or negative.
        return ((relativeCCW(x1, y1, x2, y2, x3, y3) * relativeCCW(x1, y1, x2, y2, x4, y4) <= 0)
                && (relativeCCW(x3, y3, x4, y4, x1, y1) * relativeCCW(x3, y3, x4, y4, x2, y2) <= 0));
    }

    /**
     * Intersects the two infinite lines through the point pairs, not the bounded segments, and
     * returns a new vector or null.
     */
    public static Vector2 linesIntersectPoint(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        final float epsilon = 0.01f;

        float m1 = 0, m2 = 0;
        boolean l1, l2;
        // A line whose x span is within epsilon is treated as vertical, and its slope is left at
        // zero.
        l1 = Math.abs(x1 - x2) > epsilon;
        if (l1) {
            m1 = (y2 - y1) / (x2 - x1);
        }
        l2 = Math.abs(x3 - x4) > epsilon;
        if (l2) {
            m2 = (y4 - y3) / (x4 - x3);
        }
        if (l1 || l2) {
            // The two bits record which lines have a slope: 1 means only the first, 2 only the
            // second, 3 both.
            int r = 0;
            if (l1)
                r |= 1;
            if (l2)
                r |= 2;
            switch (r) {
                case 1:
                    // The second line is vertical at x3, so y comes from the first line's equation
                    // evaluated at x3.
                    return new Vector2(x3, -m1 * (x1 - x3) + y1);
                case 2:
                    return new Vector2(x1, -m2 * (x3 - x1) + y3);
                case 3:
                    // Equal slopes mean parallel or coincident lines, which have no single
                    // intersection point.
                    if(m1 == m2)
                        return null;
                    // Solves m1(x - x1) + y1 = m2(x - x3) + y3 for x; for example m1=1, x1=y1=0,
                    // m2=-1, x3=2, y3=0 gives x=1, y=1.
                    float x = (m1 * x1 - m2 * x3 - y1 + y3) / (m1 - m2);
                    float y = m1 * x - m1 * x1 + y1;
                    return new Vector2(x, y);
                default:
                    return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Returns -1, 0 or 1 for the side of the directed segment (x1,y1)-(x2,y2) on which the point
     * lies, with 0 meaning it is on the segment itself.
     */
    private static int relativeCCW(double x1, double y1, double x2, double y2, double px, double py) {

        x2 -= x1;
        y2 -= y1;
        px -= x1;
        py -= y1;

        // Cross product of the point vector with the segment vector; its sign gives the side.
        double ccw = px * y2 - py * x2;

        // For a collinear point, a projection below zero means it lies before the start, and after
        // the shift a positive one means it lies past the end; both stay nonzero, while points
        // between the ends become 0.
        if (ccw == 0.0) {
            ccw = px * x2 + py * y2;
            if (ccw > 0.0) {
                px -= x2;
                py -= y2;
                ccw = px * x2 + py * y2;
                if (ccw < 0.0)
                    ccw = 0.0;
            }
        }

        return (ccw < 0.0) ? -1 : ((ccw > 0.0) ? 1 : 0);
    }

    /**
     * Takes flat x,y vertex pairs and returns vertex indices, three per triangle.
     */
    public static ShortArray computeTriangles(float[] polygon) {
        return earClippingTriangulator.computeTriangles(polygon);
    }

    /**
     * Swaps the axes and reuses the horizontal line check.
     */
    public static Vector2 verticalLineIntersectPoint(float intersectedLineLowerY, float intersectedLineHigherY, float intersectedLineX, float lineX1, float lineY1, float lineX2, float lineY2, Vector2 vector2) {
        Vector2 point = PolygonMathUtils.horizontalLineIntersectPoint(intersectedLineLowerY, intersectedLineHigherY, intersectedLineX, lineY1, lineX1, lineY2, lineX2, vector2);
        if (point == null) {
            return null;
        }
        else {
            point.set(point.y, point.x);
            return point;
        }
    }

    /**
     * Intersects a horizontal segment with an arbitrary segment, writing the result into the given vector.
     */
    public static Vector2 horizontalLineIntersectPoint(float intersectedLineLowerX, float intersectedLineHigherX, float intersectedLineY, float lineX1, float lineY1, float lineX2, float lineY2, Vector2 vector2) {

        // A horizontal second segment only meets the first when both share the same y; the result
        // is then the left end of their overlap in x.
        if (lineY1 == lineY2) {
            if (lineY1 == intersectedLineY) {
                float minX1 = Math.min(intersectedLineLowerX, intersectedLineHigherX);
                float maxX1 = Math.max(intersectedLineLowerX, intersectedLineHigherX);

                float minX2 = Math.min(lineX1, lineX2);
                float maxX2 = Math.max(lineX1, lineX2);

                if (Math.max(minX1, minX2) <= Math.min(maxX1, maxX2)) {
                    return vector2.set(Math.max(minX1, minX2), intersectedLineY);
                }
            }

            return null;
        }

        // Orders the endpoints so lineY1 < lineY2, which keeps the range check simple and the
        // denominator below positive.
        if (!(lineY1 < lineY2)) {
            float tmpX = lineX1;
            float tmpY = lineY1;
            lineX1 = lineX2;
            lineY1 = lineY2;
            lineX2 = tmpX;
            lineY2 = tmpY;
        }

        if (intersectedLineY < lineY1 || intersectedLineY > lineY2) {
            return null;
        }
        else {
            // Linear interpolation along the segment; for example (0,0)-(4,8) at y=2 gives x =
            // 4*2/8 = 1.
            float currentX = lineX1 + ((lineX2 - lineX1) * (intersectedLineY - lineY1) / (lineY2 - lineY1));
            float minX = Math.min(intersectedLineLowerX, intersectedLineHigherX);
            float maxX = Math.max(intersectedLineLowerX, intersectedLineHigherX);
            if (currentX >= minX && currentX <= maxX) {
                return vector2.set(currentX, intersectedLineY);
            }
            else {
                return null;
            }
        }
    }
}
