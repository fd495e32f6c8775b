/*
 * Runs collision detection over a shared DelayedRemovalArray of collidable objects. checkCollision
 * sorts the objects into three pooled quad trees by collide type: type 2, type 8, and all other
 * types. It then queries, for each object of another type, only the trees its fear bits select.
 * Candidates pass the cheap canCollidePre filter and an exact polygon overlap test before
 * touchAnother/doCollision run in both directions. launchLaser casts a segment against every
 * eligible polygon edge and reports hits to a callback, launchPolygon tests one polygon against
 * every object, and getRandomEnemy picks a random live enemy within a radius.
 */
package com.quavivex.handle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.collisionUtils.CollideType;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BaseEnemyPlane;
import com.quavivex.objects.baseObject.BaseObject;
import com.quavivex.objects.baseObject.LaserCallBack;
import com.quavivex.objects.baseObject.PolygonCallBack;
import com.quavivex.objects.mobObject.MobPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.PolygonMathUtils;

import java.util.HashSet;
import java.util.Set;

public class CollideHandle {
    /**
     * Scratch candidate set reused for every query in checkCollision. Being a Set, an object
     * reached through more than one tree, or the directly added player plane, is tested only once
     * per source.
     */
    Set<BaseCollision> returnObjects = new HashSet<BaseCollision>();

    /**
     * Maps each object hit by the current laser to its nearest hit point. The values come from the
     * PointWithOffset pool and are returned to it at the end of launchLaser.
     */
    private ObjectMap<BaseCollision, PointWithOffset> laserCollisions = new ObjectMap<BaseCollision, PointWithOffset>();
    /**
     * Scratch list reused by getRandomEnemy so that no new Array is built on each call.
     */
    Array<BaseEnemyPlane> randomArray = new Array<BaseEnemyPlane>();

    private DelayedRemovalArray<BaseCollision> objects;

    /**
     * Poolable laser hit record: the intersection point and its offset, the Manhattan distance
     * from the laser origin. The constructor logs a running count, so the log shows how often the
     * pool has to allocate.
     */
    public static class PointWithOffset implements Pool.Poolable {
        public float x, y, offset;

        PointWithOffset() {
            Gdx.app.log("PointWithOffset", "new " + (++count));
        }

        private static int count = 0;

        public void set(PointWithOffset pointWithOffset) {
            this.x = pointWithOffset.x;
            this.y = pointWithOffset.y;
            this.offset = pointWithOffset.offset;
        }

        /**
         * Does nothing, so a freed point keeps its old values. launchLaser writes all three fields
         * after obtaining one.
         */
        @Override
        public void reset() {

        }
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, and turns on the static
     * QuadTree.needSimplify flag, which is shared by every tree.
     */
    public CollideHandle(DelayedRemovalArray<BaseCollision> objects) {
        this.objects = objects;
        QuadTree.needSimplify = true;
    }

    /**
     * begin/end defer any removal made on this array inside the loop until end(). Without them,
     * removing entry i would shift the next entry under the index and skip it.
     */
    public void removeUnaliveObjects() {
        objects.begin();
        for (int i = 0; i < objects.size; i++) {
            if (!objects.get(i).alive) {
                GameScreen.getGamePanel().removeObject(objects.get(i));
            }
        }
        objects.end();
    }

    public void checkCollision() {
        objects.begin();

        final Rectangle viewBounds = GameScreen.getGamePanel().getVisibleBounds();

        // Example: visible bounds (0, 0, 480, 800) give trees covering (-50, -50, 580, 900).
        float extend = 50; // extend the visible bounds by 50 on each side
        final float x = viewBounds.x - extend;
        final float y = viewBounds.y - extend;
        final float width = viewBounds.width + extend * 2;
        final float height = viewBounds.height + extend * 2;

        // Trees are taken from the pool and rebuilt on every call. Splitting by type lets a query
        // skip whole groups its fear mask excludes.
        final QuadTree bigBulletTree = Pools.obtain(QuadTree.class).init(0, x, y, width, height);
        final QuadTree enemyTree = Pools.obtain(QuadTree.class).init(0, x, y, width, height);
        final QuadTree playerTree = Pools.obtain(QuadTree.class).init(0, x, y, width, height);

        for (int i = 0; i < objects.size; i++) {
            BaseCollision element = objects.get(i);
            // Delaying MobPlanes are left out entirely, both as tree entries and as query sources.
            if (element instanceof MobPlane && ((MobPlane) element).isDelaying()) {
                continue;
            }
            switch (element.getCollideType().getType()) {
                case 2:
                    enemyTree.insert(element);
                    break;
                case 8:
                    playerTree.insert(element);
                    break;
                default:
                    bigBulletTree.insert(element);
                    break;
            }
        }

        for (int i = 0; i < objects.size; i++) {
            BaseCollision s = objects.get(i);
            if (s instanceof MobPlane && ((MobPlane) s).isDelaying()) {
                continue;
            }

            // Only objects of other types drive queries; type 2 and type 8 objects are met only as
            // candidates. A type 2 object and a type 8 object are therefore never tested against
            // each other in this loop.
            if (s.getCollideType().getType() == 2 || s.getCollideType().getType() == 8) {
                continue;
            }

            returnObjects.clear();

            // fear 3: only the type-2 tree and the player plane need to be checked
            if (s.getCollideType().getFear() == 3) {
                // bigBulletTree is not queried in this branch, so objects of other types are never
                // candidates for a source whose fear is exactly 3.
                enemyTree.retrieve(returnObjects, s);
                returnObjects.add(GameScreen.getGamePanel().getPlayerPlane());
            } else {
                // Each fear bit selects its tree, and bigBulletTree is always searched. Example:
                // fear 10 (2|8) queries all three trees, while fear 4 queries only bigBulletTree.
                if ((s.getCollideType().getFear()&2) != 0)
                    enemyTree.retrieve(returnObjects, s);
                if ((s.getCollideType().getFear()&8) != 0)
                    playerTree.retrieve(returnObjects, s);
                bigBulletTree.retrieve(returnObjects, s);
            }

            // Each side's touchAnother decides whether the other side gets doCollision. One hit
            // can therefore act on both objects, on only one, or on neither.
            for (BaseCollision o : returnObjects) {
                if (canCollidePre(s, o)) {
                    if (isCollision(s, o)) {
                        if (o.touchAnother(s)) {
                            s.doCollision(o);
                        }
                        if (s.touchAnother(o)) {
                            o.doCollision(s);
                        }
                    }
                }
            }
        }

        bigBulletTree.clear();
        enemyTree.clear();
        playerTree.clear();
        objects.end();
    }

    /**
     * Requires both objects to be alive and touchable, and the match to be mutual: each fear mask
     * must share a bit with the other's type. Example: A (type 4, fear 2) and B (type 2, fear 4)
     * pass, but they fail if B's fear is 1. Bounding rectangles must overlap in every case.
     */
    public static boolean canCollidePre(BaseCollision o1, BaseCollision o) {
        if (o1.alive && o.alive&&o1.canTouch&&o.canTouch && (o1.collideType.getFear()&o.collideType.getType()) != 0 && (o1.collideType.getType()&o.collideType.getFear()) != 0) {
            float x1 = o1.getX(1);
            float y1 = o1.getY(1);
            float x2 = o.getX(1);
            float y2 = o.getY(1);


            // Applies only when both are entities: far-apart pairs and off-screen entities are
            // rejected. Example: center gaps of 100 and 30 give 130, while two 40x40 objects allow
            // 20+20+20+20 = 80, so the pair is dropped.
            if (o1.entity && o.entity) {
                if (Math.abs(x1 - x2) + Math.abs(y1 - y2) > o1.getWidth() / 2 + o1.getHeight() / 2 + o.getWidth() / 2 + o.getHeight() / 2) {
                    return false;
                }
                //是实体并且在屏幕外就不会碰撞
                if (!o1.inScreen()) {
                    return false;
                }
                if (!o.inScreen()) {
                    return false;
                }
            }

            if (!o1.polygon.getBoundingRectangle().overlaps(o.polygon.getBoundingRectangle())) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Exact test on the transformed polygon vertices, run only after canCollidePre has passed.
     */
    public boolean isCollision(BaseObject o1, BaseObject o) {
        return PolygonMathUtils.checkOverlapping(o1.polygon.getPolygon(), o.polygon.getPolygon());
    }

    /**
     * (x, y) is the laser start and (dx, dy) its end point, as the no-hit length dx - x, dy - y
     * shows. The callback gets the nearest object, the per-object hit map, the hit point and the
     * Euclidean length. With no hit it gets null, null, the end point and the full length. Map
     * values go back to the pool right after the callback, so the callback must not keep them.
     */
    public void launchLaser(LaserCallBack callBack, float x, float y, float dx, float dy, CollideType collideType) {
        laserCollisions.clear();

        BaseCollision minObj = null;
        float collisionPx = 0, collisionPy = 0, minOffset = Float.MAX_VALUE;

        for (int i = 0; i < objects.size; i++) {
            BaseCollision o = objects.get(i);

            // Same mutual fear/type rule as canCollidePre, except that every object here, not only
            // entities, must be on screen.
            if (o.canTouch && o.alive && (o.collideType.getFear() & collideType.getType()) != 0 && (o.collideType.getType() & collideType.getFear()) != 0) {
                if (!o.inScreen()) {
                    continue;
                }
            } else {
                continue;
            }

            float[] ts = o.polygon.getTransformedVertices();

            // Walks the polygon's edges, wrapping the last vertex back to the first. With 8
            // floats, j = 6 pairs (ts[6], ts[7]) with (ts[0], ts[1]).
            for (int j = 0; j < ts.length; j += 2) {
                float p1x = ts[j], p1y = ts[j + 1];
                float p2x = ts[(j + 2) % ts.length], p2y = ts[(j + 3) % ts.length];
                if (PolygonMathUtils.linesIntersect(x, y, dx, dy, p1x, p1y, p2x, p2y)) {
                    Vector2 intersection = PolygonMathUtils.linesIntersectPoint(x, y, dx, dy, p1x, p1y, p2x, p2y);

                    if (intersection == null) {
                        System.out.println("null");
                        continue;
                    }
                    float px = intersection.x, py = intersection.y;

                    float offset;
                    // Manhattan distance is used only to rank hits; the length passed to the
                    // callback is Euclidean. Example: origin (0,0) and hit (3,4) give offset 7 but
                    // length 5.
                    offset = Math.abs(x - px) + Math.abs(y - py);

                    if (minOffset > offset) {
                        minObj = o;
                        collisionPx = px;
                        collisionPy = py;
                        minOffset = offset;
                    }

                    // Keeps only the closest hit per object when the laser crosses several of its
                    // edges.
                    PointWithOffset point = laserCollisions.get(o);
                    if (point == null) {
                        point = Pools.obtain(PointWithOffset.class);
                        point.x = px;
                        point.y = py;
                        point.offset = offset;
                        laserCollisions.put(o, point);
                    } else {
                        if (point.offset > offset) {
                            point.x = px;
                            point.y = py;
                            point.offset = offset;
                        }
                    }
                }
            }
        }
        // minOffset is still Float.MAX_VALUE only when no edge was hit at all.
        if (minOffset < Float.MAX_VALUE) {
            float xo = collisionPx - x, yo = collisionPy - y;
            callBack.callBack(minObj, laserCollisions, collisionPx, collisionPy, (float) Math.sqrt(xo * xo + yo * yo));
        } else {
            float xo = dx - x, yo = dy - y;
            callBack.callBack(null, null, dx, dy, (float) Math.sqrt(xo * xo + yo * yo));
        }
        // Clearing after freeing leaves the map holding no pooled points once they are back in the
        // pool.
        Pool<PointWithOffset> pool = Pools.get(PointWithOffset.class);
        for (PointWithOffset point : laserCollisions.values()) {
            pool.free(point);
        }
        laserCollisions.clear();
    }

    /**
     * Calls back once for each object that passes canCollidePre and the exact overlap test.
     * begin/end defer removals the callback makes on this array.
     */
    public void launchPolygon(PolygonCallBack callBack, BaseCollision polygonObject) {
        objects.begin();
        for (int i = 0; i < objects.size; i++) {
            BaseCollision o = objects.get(i);

            if (canCollidePre(polygonObject, o)) {
                if (isCollision(polygonObject, o)) {
                    callBack.callBack(o);
                }
            }
        }
        objects.end();
    }

    /**
     * Chooses among live BaseEnemyPlanes whose centers lie within radius, excluding obj itself and
     * any enemy in exceptEnemies, matched by identity. Example: radius 100 with dx 60, dy 80 gives
     * 10000 <= 10000, so that enemy is included. Returns null when none qualify.
     */
    public BaseEnemyPlane getRandomEnemy(BaseCollision obj, float radius, Array<BaseEnemyPlane> exceptEnemies) {
        float sx = obj.getX(1), sy = obj.getY(1);

        randomArray.clear();
        for (BaseCollision o : objects) {
            if (o instanceof BaseEnemyPlane) {
                    BaseEnemyPlane e=(BaseEnemyPlane)o;
                    if (exceptEnemies.contains(e,true)) {
                        continue;
                    }
                    if (!o.alive) {
                        continue;
                    }
                    float dx = o.getX(1) - sx, dy = o.getY(1) - sy;
                    if (dx * dx + dy * dy <= radius * radius) {
                        if (obj != o) {
                            randomArray.add(e);
                        }
                    }
            }
        }
        if (randomArray.size > 0) {
            return randomArray.random();
        }
        return null;
    }
}
