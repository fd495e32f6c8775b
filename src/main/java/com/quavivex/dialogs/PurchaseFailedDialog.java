/*
 * Tells the player that a purchase failed and closes when the OK button is clicked. All other
 * setup comes from the base initButtons, which runs before the OK listener is attached.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.SoundButtonListener;

public class PurchaseFailedDialog extends BaseDialog {

    public PurchaseFailedDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_ok", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only clicked is overridden, so the dialog closes on a completed click.
                close();
            }
        });
    }
}
