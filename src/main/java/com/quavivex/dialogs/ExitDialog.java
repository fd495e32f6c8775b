/*
 * Confirms quitting the app. OK exits through Gdx.app.exit, and the cancel button calls close().
 * The close override tells NotificationManager once per dialog before the base close runs.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quavivex.managers.NotificationManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.SoundButtonListener;

/**
 * "Quit the game?" The opener has already saved and scheduled the reminder alarms. Quitting keeps
 * them; staying ("btn_cancel", "btn_close" or back) deletes them again.
 */
public class ExitDialog extends BaseDialog {

    public ExitDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_ok", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The app exits without calling close(), so onExitDialogClosed is not reached and
                // the scheduled reminders are kept.
                Gdx.app.exit();
            }
        });
        CocosUtil.findActor(group, "btn_cancel", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
    }

    @Override
    public void close() {
        // Because of this check, a second close on an already closed dialog does not notify
        // NotificationManager again.
        if (!isClosed()) {
            NotificationManager.getInstance().onExitDialogClosed();
        }
        super.close();
    }
}
