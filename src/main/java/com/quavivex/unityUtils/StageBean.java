package com.quavivex.unityUtils;

/**
 * A stage: its waves in order and its scrolling background. StageBeanLoader (binary) and
 * StageLoader (JSON, same field names) fill the package-private fields directly.
 */
public class StageBean {
    int id;
    WaveBean[] waveBeans;
    BackgroundBean[] backgroundBeans;
    int backgroundId;

    public StageBean() {
    }

    /**
     * A stage in the split form joined with the waves its ids name.
     */
    public StageBean(StageSplitBean split, WaveBean[] waveBeans) {
        this.id = split.getId();
        this.waveBeans = waveBeans;
        this.backgroundBeans = split.getBackgroundBeans();
        this.backgroundId = split.getBackgroundId();
    }

    public int getId() {
        return id;
    }

    public WaveBean[] getWaveBeans() {
        return waveBeans;
    }

    public BackgroundBean[] getBackgroundBeans() {
        return backgroundBeans;
    }

    /**
     * 0 means the plain difficulty background; any other id names image/backgrounds&lt;id&gt;.
     */
    public int getBackgroundId() {
        return backgroundId;
    }
}
