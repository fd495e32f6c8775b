package com.quavivex.unityUtils;

/**
 * One scrolling background layer. names are sprites of image/backgrounds&lt;id&gt; and positions
 * holds one x,y pair per name.
 */
public class BackgroundBean {
    float totalHeight;
    float scrollSpeed;
    String[] names;
    float[] positions;

    public float getTotalHeight() {
        return totalHeight;
    }

    public float getScrollSpeed() {
        return scrollSpeed;
    }

    public String[] getNames() {
        return names;
    }

    public float[] getPositions() {
        return positions;
    }
}
