/*
 * Wires the dialog's Panel_ok node to close(); everything else comes from BaseDialog.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.SoundButtonListener;

/**
 * Confirms a Facebook login whose progress sync went through. Tapping Panel_ok only closes the
 * dialog.
 */
public class FbLoginSuccessDialog extends BaseDialog {
    public FbLoginSuccessDialog(Group rootGroup, BaseScreen screen) {
        super(rootGroup, screen);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        // The whole panel is made touchable and acts as the OK button.
        CocosUtil.findActor(group, "Panel_ok", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
    }
}
