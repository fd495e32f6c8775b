/*
 * Shows the remaining unlimited-energy time, refreshed from EnergyManager every frame in act. The
 * callback taken from the static onClose runs once, after the base close. The static is cleared so
 * no other dialog can reuse it.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.managers.EnergyManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.TimeStringUtils;
import com.quavivex.utils.listeners.SoundButtonListener;

/**
 * Announces a gift of unlimited energy and counts its time down. onClose, set by the caller, runs
 * once when the dialog closes.
 */
public class UnlimitedEnergyDialog extends BaseDialog {
    public static Runnable onClose;
    private final Runnable mOnClose;
    private Label timeLeft;
    /**
     * Starts at -1, a value seconds can never take, so the first update always writes the label.
     */
    private long displaySeconds = -1;

    public UnlimitedEnergyDialog(Group group, BaseScreen screen) {
        super(group, screen);
        mOnClose = onClose;
        onClose = null;
    }

    @Override
    public void show(Group group) {
        super.show(group);
        timeLeft = this.group.findActor("time_left");
        updateTimeLeft();
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_ok", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
    }

    @Override
    public void act(float dt) {
        super.act(dt);
        updateTimeLeft();
    }

    /**
     * Rewrites the label once a second; an ended period shows 0.
     */
    private void updateTimeLeft() {
        // The remaining time is in milliseconds: 90500 gives 90 seconds. A negative value, meaning
        // the period has ended, is clamped to 0.
        long seconds = Math.max(0, EnergyManager.getInstance().getUnlimitedEnergyLeftTime() / 1000);
        // The text is rebuilt only when the whole-second value changes, not on every frame.
        if (seconds != displaySeconds) {
            displaySeconds = seconds;
            timeLeft.setText(TimeStringUtils.getTimeString(seconds, false));
        }
    }

    @Override
    public void close() {
        // Read before super.close changes isClosed, so the callback runs only for the close that
        // actually shut the dialog.
        boolean wasOpen = !isClosed();
        super.close();
        if (wasOpen && mOnClose != null) {
            mOnClose.run();
        }
    }
}
