/*
 * Wraps a libgdx Polygon so that its bounding rectangle is only worked out when it is needed.
 * Every mutator here passes the change to the polygon and raises a flag, and getBoundingRectangle
 * recomputes and caches the rectangle only while that flag is set. Getters and hit tests pass
 * straight through.
 */
package com.quavivex.objects.baseObject;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class PolygonWithBoundingBox
{
    /**
     * A zero-size rectangle at (-10000, -10000), returned for polygons with fewer than two vertex
     * coordinates. One instance is shared by every wrapper.
     */
    private final static Rectangle EMPTY_BOUNDING_BOX = new Rectangle(-10000, -10000, 0, 0);

    private final Polygon polygon;
    /**
     * True until the box has been computed after the last change made through this wrapper.
     * Changes made on the polygon from getPolygon() leave it unset, so dirty() must be called
     * after them.
     */
    private boolean dirty;
    private Rectangle boundingBox;

    /**
     * Package-private. Starts dirty so that the first getBoundingRectangle call computes the box.
     */
    PolygonWithBoundingBox(Polygon polygon) {
        this.polygon = polygon;
        this.dirty = true;
    }

    public float[] getVertices()
    {
        return polygon.getVertices();
    }

    public float[] getTransformedVertices()
    {
        return polygon.getTransformedVertices();
    }

    public void setOrigin(float originX, float originY)
    {
        polygon.setOrigin(originX, originY);
        dirty = true;
    }

    public void setPosition(float x, float y)
    {
        polygon.setPosition(x, y);dirty = true;
    }

    public void setVertices(float[] vertices)
    {
        polygon.setVertices(vertices);dirty = true;
    }

    public void translate(float x, float y)
    {
        polygon.translate(x, y);dirty = true;
    }

    public void setRotation(float degrees)
    {
        polygon.setRotation(degrees);dirty = true;
    }

    public void rotate(float degrees)
    {
        polygon.rotate(degrees);dirty = true;
    }

    public void setScale(float scaleX, float scaleY)
    {
        polygon.setScale(scaleX, scaleY);dirty = true;
    }

    public void scale(float amount)
    {
        polygon.scale(amount);dirty = true;
    }

    public void dirty()
    {
        // Marks the polygon's own transformed vertices stale as well as this wrapper's cached box.
        polygon.dirty();
        dirty = true;
    }

    public float area()
    {
        return polygon.area();
    }

    public Rectangle getBoundingRectangle()
    {
        if (dirty){
            float[] verts = polygon.getVertices();
            // Fewer than two floats means not even one x,y pair (an empty array, for example), so
            // the sentinel is used instead of asking the polygon.
            if (verts.length<2)
            {
                boundingBox = EMPTY_BOUNDING_BOX;

            }else {
                boundingBox = polygon.getBoundingRectangle();
            }
            dirty = false;
        }
        return boundingBox;
    }

    public boolean contains(float x, float y)
    {return polygon.contains(x, y);
    }

    public boolean contains(Vector2 point)
    {
        return polygon.contains(point);
    }

    public float getX()
    {
        return polygon.getX();
    }

    public float getY()
    {
        return polygon.getY();
    }

    public float getOriginX()
    {
        return polygon.getOriginX();
    }

    public float getOriginY()
    {
        return polygon.getOriginY();
    }

    public float getRotation()
    {
        return polygon.getRotation();
    }

    public float getScaleX()
    {
        return polygon.getScaleX();
    }

    public float getScaleY()
    {
        return polygon.getScaleY();
    }

    public Polygon getPolygon()
    {
        return polygon;
    }
}
