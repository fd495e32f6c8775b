/*
 * Wraps a Group with named children as a difficulty choice that runs the given callback on click
 * and shows selected, unselected or locked styling through setState.
 */
package com.quavivex.widgets.prepare;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.quavivex.utils.listeners.SoundButtonListener;

public class DifficultyButton {
    private final Group group;
    private final Actor unselectedBg;
    private final Actor selectedBg;
    private final Actor lockedBg;
    private final Actor icon;
    private final Actor lock;
    private final int difficulty;
    private final Runnable onClicked;

    public DifficultyButton(Group itemGroup, int difficulty, Runnable onClicked) {
        this.group = itemGroup;
        this.difficulty = difficulty;
        this.onClicked = onClicked;
        unselectedBg = group.findActor("unselected_bg");
        selectedBg = group.findActor("selected_bg");
        lockedBg = group.findActor("locked_bg");
        icon = group.findActor("icon");
        lock = group.findActor("lock");
        setupListener();
    }

    private void setupListener() {
        group.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClicked.run();
            }
        });
    }

    /**
     * Selection decides the background even when locked, so selected and locked shows selectedBg
     * while the lock marker and gray icon tint still reflect locked; unselected and unlocked is
     * the only case that shows unselectedBg.
     */
    public void setState(boolean selected, boolean locked) {
        lock.setVisible(locked);
        icon.setColor(locked ? Color.GRAY : Color.WHITE);
        lockedBg.setVisible(!selected && locked);
        selectedBg.setVisible(selected);
        unselectedBg.setVisible(!selected && !locked);
    }
}
