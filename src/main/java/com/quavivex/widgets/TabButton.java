/*
 * Wraps a prebuilt Group as a two-state tab button, using its children named for the normal and
 * gray backgrounds and, optionally, its label. setEnabled switches touchability, which background
 * shows and, when font changing was requested, the label style. Click runnables are attached
 * through an inner listener that darkens the normal background while pressed, plays the button
 * sound, and restores white on release.
 */
package com.quavivex.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.assets.Assets;
import com.quavivex.managers.SoundManager;
import com.quavivex.utils.listeners.LClickListener;

public class TabButton {

    private final Group root;
    private Label label;
    private Label.LabelStyle enabledFont;
    private Label.LabelStyle disabledFont;
    private final Actor bg;
    private final Actor bgGray;

    private final boolean changeFont;

    public TabButton(Group root) {
        this(root, false);
    }

    public TabButton(Group root, boolean changeFont) {
        this.root = root;
        this.bg = root.findActor("btn_bg");
        this.bgGray = root.findActor("btn_bg_gray");

        this.changeFont = changeFont;
        // The label and both styles exist only in this mode; setEnabled checks the same flag, so
        // they are not used otherwise.
        if (changeFont) {
            this.label = root.findActor("label");

            enabledFont = new Label.LabelStyle(Assets.instance.fontMap.get("general_36"), Color.WHITE);
            disabledFont = new Label.LabelStyle(Assets.instance.fontMap.get("white_stroke_36"), Color.WHITE);
        }
    }

    public void addListener(EventListener listener) {
        root.addListener(listener);
    }

    public void addClickRunnable(final Runnable onClick) {
        root.addListener(new Listener(onClick));
    }

    public void setEnabled(boolean enabled) {
        root.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        bg.setVisible(enabled);
        bgGray.setVisible(!enabled);
        if (changeFont) {
            label.setStyle(enabled ? enabledFont : disabledFont);
        }
    }

    public Actor getGroup() {
        return root;
    }

    class Listener extends LClickListener {

        private final Runnable onClick;

        Listener(Runnable onClick) {
            this.onClick = onClick;
        }

        @Override
        protected void touched(InputEvent event) {
            // Marks the press so that release restores the color only after a touch this listener
            // handled, and only once.
            isTouched = true;

            // Half gray serves as press feedback; release sets the background back to white.
            bg.setColor(0.5f, 0.5f, 0.5f, 1f);

            SoundManager.getInstance().onButtonTouched();
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            onClick.run();
        }

        @Override
        public void release(Event event) {
            if (!isTouched) return;

            bg.setColor(Color.WHITE);

            isTouched = false;
        }
    }
}
