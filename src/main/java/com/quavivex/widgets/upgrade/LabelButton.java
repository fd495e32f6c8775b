/*
 * Wraps a scene2d group that acts as a button with a child label, found by actor name, whose text
 * can be changed; the whole group is shown, hidden and given listeners.
 */
package com.quavivex.widgets.upgrade;

import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class LabelButton {
    public final Group group;
    private final Label label;

    public LabelButton(Group group, String labelName) {
        this.group = group;
        label = group.findActor(labelName);
    }

    public void setVisibility(boolean visible) {
        group.setVisible(visible);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void addListener(EventListener listener) {
        group.addListener(listener);
    }
}
