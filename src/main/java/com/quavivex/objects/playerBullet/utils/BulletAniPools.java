/*
 * Keeps one shared Pool of BaseAnimation objects per SkeletonData in a static map, so callers
 * obtain and free animations keyed by the skeleton they use. get builds a ReflectionPool on the
 * first request for a key and set replaces it. free and freeAll look the pool up again from each
 * animation's own skeleton data, so an animation returns to whichever pool is registered for that
 * data when it is freed.
 */
package com.quavivex.objects.playerBullet.utils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.ReflectionPool;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class BulletAniPools {
    private static final ObjectMap<SkeletonData, Pool> typePools = new ObjectMap<>();

    /**
     * The max limit only applies when the pool is first created; a later call with another max
     * returns the existing pool unchanged.
     */
    public static Pool<BaseAnimation> get(SkeletonData skeletonData, int max) {
        Pool pool = typePools.get(skeletonData);
        if (pool == null) {
            pool = new ReflectionPool(BaseAnimation.class, 4, max);
            typePools.put(skeletonData, pool);
        }
        return pool;
    }

    public static Pool<BaseAnimation> get(SkeletonData skeletonData) {
        return get(skeletonData, 400);
    }

    public static void set(SkeletonData skeletonData, Pool<BaseAnimation> pool) {
        typePools.put(skeletonData, pool);
    }

    public static BaseAnimation obtain(SkeletonData skeletonData) {
        return get(skeletonData).obtain();
    }

    public static void free(BaseAnimation animation) {
        if (animation == null) throw new IllegalArgumentException("Object cannot be null.");
        Pool pool = typePools.get(animation.getSkeleton().getData());
        // An animation whose skeleton data has no registered pool is dropped without being freed.
        if (pool == null) return;
        pool.free(animation);
    }

    public static void freeAll(Array objects) {
        freeAll(objects, false);
    }

    public static void freeAll(Array<BaseAnimation> objects, boolean samePool) {
        if (objects == null) throw new IllegalArgumentException("Objects cannot be null.");
        int i = 0, n = objects.size;
        Pool pool = null;
        for (; i < n; i++) {
            BaseAnimation object = objects.get(i);
            if (object == null) continue;
            // With samePool true, the first pool found is kept for the rest of the array;
            // otherwise it is reset after each free and looked up again for every object.
            if (pool == null) {
                pool = typePools.get(object.getSkeleton().getData());
                if (pool == null) continue;
            }
            pool.free(object);
            if (!samePool) pool = null;
        }
    }

    private BulletAniPools() {
    }
}
