/*
 * Holds a stage that refers to its waves by string IDs instead of embedding them, along with a
 * major version, an id, background beans and a background id. The fields are package-private so
 * StageSplitBeanLoader can set them directly. The getters return the stored arrays themselves.
 */
package com.quavivex.unityUtils;

public class StageSplitBean {
    int majorVersion;
    int id;
    String []waveBeanIDs;
    BackgroundBean []backgroundBeans;
    int backgroundId;

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getId() {
        return id;
    }

    public int getBackgroundId() {
        return backgroundId;
    }

    public String[] getWaveBeanIDs() {
        return waveBeanIDs;
    }

    public BackgroundBean[] getBackgroundBeans() {
        return backgroundBeans;
    }

    public void setMajorVersion(int majorVersion) {
        this.majorVersion = majorVersion;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setWaveBeanIDs(String[] waveBeanIDs) {
        this.waveBeanIDs = waveBeanIDs;
    }

    public void setBackgroundBeans(BackgroundBean[] backgroundBeans) {
        this.backgroundBeans = backgroundBeans;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }
}
