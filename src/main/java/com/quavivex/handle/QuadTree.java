package com.quavivex.handle;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.objects.baseObject.BaseCollision;

import java.util.Set;

/**
 * Pooled region quad tree, rebuilt every frame by CollideHandle. An object goes into every child
 * its bounds overlap, so retrieve can return it from several nodes; callers collect into a Set.
 * Objects that overlap no child (for example outside the root) stay in the node itself.
 */
public class QuadTree implements Pool.Poolable {
    private static final int MAX_OBJECTS = 8;
    private static final int MAX_LEVELS = 5;

    /**
     * True places objects by their polygon's bounding box, false by the actor's own rectangle.
     */
    public static boolean needSimplify = true;

    private int level;
    private final Rectangle bounds = new Rectangle();
    private final Array<BaseCollision> objects = new Array<>();
    private final QuadTree[] nodes = new QuadTree[4];
    private boolean split;
    private final Rectangle tmp = new Rectangle();

    public QuadTree init(int level, float x, float y, float width, float height) {
        this.level = level;
        bounds.set(x, y, width, height);
        return this;
    }

    public void insert(BaseCollision object) {
        Rectangle rect = boundsOf(object, tmp);
        if (split) {
            if (insertToChildren(object, rect)) return;
            objects.add(object);
            return;
        }
        objects.add(object);
        if (objects.size > MAX_OBJECTS && level < MAX_LEVELS) {
            split();
            for (int i = objects.size - 1; i >= 0; i--) {
                BaseCollision o = objects.get(i);
                if (insertToChildren(o, boundsOf(o, tmp))) {
                    objects.removeIndex(i);
                }
            }
        }
    }

    private boolean insertToChildren(BaseCollision object, Rectangle rect) {
        boolean inserted = false;
        for (QuadTree node : nodes) {
            if (node.bounds.overlaps(rect)) {
                node.insert(object);
                inserted = true;
            }
        }
        return inserted;
    }

    private void split() {
        float w = bounds.width / 2f, h = bounds.height / 2f;
        nodes[0] = Pools.obtain(QuadTree.class).init(level + 1, bounds.x + w, bounds.y + h, w, h);
        nodes[1] = Pools.obtain(QuadTree.class).init(level + 1, bounds.x, bounds.y + h, w, h);
        nodes[2] = Pools.obtain(QuadTree.class).init(level + 1, bounds.x, bounds.y, w, h);
        nodes[3] = Pools.obtain(QuadTree.class).init(level + 1, bounds.x + w, bounds.y, w, h);
        split = true;
    }

    /**
     * Adds every object that may touch the given one: this node's own objects and those of each
     * child its bounds overlap.
     */
    public void retrieve(Set<BaseCollision> returnObjects, BaseCollision object) {
        for (int i = 0; i < objects.size; i++) {
            returnObjects.add(objects.get(i));
        }
        if (split) {
            Rectangle rect = boundsOf(object, tmp);
            for (QuadTree node : nodes) {
                if (node.bounds.overlaps(rect)) {
                    node.retrieve(returnObjects, object);
                }
            }
        }
    }

    /**
     * Empties the tree and gives every node, this one included, back to the pool.
     */
    public void clear() {
        Pools.free(this);
    }

    @Override
    public void reset() {
        objects.clear();
        if (split) {
            for (int i = 0; i < nodes.length; i++) {
                Pools.free(nodes[i]);
                nodes[i] = null;
            }
        }
        split = false;
        level = 0;
    }

    private static Rectangle boundsOf(BaseCollision object, Rectangle out) {
        if (needSimplify) {
            return out.set(object.polygon.getBoundingRectangle());
        }
        return out.set(object.getX(), object.getY(), object.getWidth(), object.getHeight());
    }
}
