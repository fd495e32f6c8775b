/*
 * Sizes a bar actor to the fraction cur / est of its starting width and shows the raw counts in a
 * label.
 */
package com.quavivex.widgets.upgrade;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class ProgressBar {
    private final Actor bar;
    private final float initWidth;
    private final Label label;

    public ProgressBar(Actor bar, Label label) {
        this.bar = bar;
        this.initWidth = bar.getWidth();
        this.label = label;
    }

    public void setProgress(int cur, int est) {
        // Clamping keeps the bar within its initial width. For cur 5 and est 4 the bar is full,
        // but the label still reads "5 /4".
        int d = Math.min(cur, est);
        // A target of zero shows a full bar and avoids dividing by zero.
        if (est == 0) {
            bar.setWidth(initWidth);
        } else {
            // For initWidth 200, cur 3 and est 4 the width becomes 150.
            bar.setWidth(initWidth * d / est);
        }
        label.setText(cur + " /" + est);
    }
}
