package com.quavivex.loader.beans;

import java.util.HashMap;

/**
 * Pairs collider names with polygon vertex arrays and offers them as a name-to-polygon map. The
 * map is built lazily on first request and reused afterwards.
 */
public class ColliderBean {

    private String[] names;
    private float[][] polygons;

    public String[] getNames() {
        return names;
    }

    public float[][] getPolygons() {
        return polygons;
    }

    private HashMap<String, float[]> colliderMap;

    public HashMap<String, float[]> getColliderMap() {
        // Built once; later changes to names or polygons are not reflected in the cached map.
        if (colliderMap==null) createMap();
        return colliderMap;
    }

    private void createMap(){
        colliderMap = new HashMap<>();
        // names sets the loop count, so polygons needs at least as many entries; a repeated name
        // keeps the later polygon.
        for (int i = 0; i < names.length; i++) {
            colliderMap.put(names[i],polygons[i]);
        }
    }
}
