/*
 * Keeps a label and the actor to its left centered as a pair when the label text changes, by
 * shifting both by half the change in the label's preferred width.
 */
package com.quavivex.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

/**
 * 在代码中对label、大小自适应的按钮等进行一个居中的处理
 */

public class CenterLayouter {

    private final Actor left;
    private final Label label;
    private final float leftX;
    private final float labelX;
    private final float labelWidth;

    public CenterLayouter(Actor left, Label label) {
        this.left = left;
        this.label = label;
        leftX = left.getX(Align.center);
        labelX = label.getX();
        labelWidth = label.getPrefWidth();
    }

    public void setLabelText(String str) {
        label.setText(str);
        // Measured against the width at construction: 100 to 140 gives delta 20 and moves both 20
        // to the left, while a shorter text moves them right.
        float delta = (label.getPrefWidth() - labelWidth) / 2;
        label.setX(labelX - delta);
        left.setX(leftX - delta, Align.center);
    }
}
