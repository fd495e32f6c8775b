/*
 * Controls a try button and a countdown group beside it, setting each one's visibility and writing
 * the remaining time into the group's count_down label.
 */
package com.quavivex.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.utils.TimeStringUtils;

public class TryGroup {

    private final Actor btnTry;
    private final Group tryCdGroup;
    private final Label tryCdLabel;
    /**
     * Holds the last seconds value written to the label; starting at -1 makes the first visible
     * update always write.
     */
    private long seconds = -1;

    public TryGroup(Actor btnTry, Group tryCdGroup) {
        this.btnTry = btnTry;
        this.tryCdGroup = tryCdGroup;
        this.tryCdLabel = tryCdGroup.findActor("count_down");

        btnTry.setTouchable(Touchable.enabled);
    }

    public void addBtnListener(EventListener listener) {
        btnTry.addListener(listener);
    }

    public void setTryState(boolean btnTryVisible, boolean tryCdGroupVisible, long cdSeconds) {
        btnTry.setVisible(btnTryVisible);
        tryCdGroup.setVisible(tryCdGroupVisible);
        // The text is rebuilt only while the countdown shows and the value has changed, so
        // repeated calls with the same seconds skip formatting.
        if (tryCdGroupVisible && seconds != cdSeconds) {
            seconds = cdSeconds;
            tryCdLabel.setText(TimeStringUtils.getTimeString(cdSeconds, true));
        }
    }
}
