/*
 * Shows one message in the content label. The constructor takes the static message and clears it,
 * show writes it out, and OK closes the dialog.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.SoundButtonListener;

/**
 * A short notice (lines split by "\n") with an OK button. The caller sets message before
 * showDialog.
 */
public class TipDialog extends BaseDialog {
    public static String message;
    private final String mMessage;

    public TipDialog(Group group, BaseScreen screen) {
        super(group, screen);
        // Taking the message and clearing the static means each message is used by one dialog
        // only; a dialog created without a new message gets null.
        mMessage = message;
        message = null;
    }

    @Override
    public void show(Group group) {
        super.show(group);
        ((Label) this.group.findActor("content")).setText(mMessage);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        // OK only closes; nothing is reported back to the caller.
        CocosUtil.findActor(group, "btn_ok", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
    }
}
