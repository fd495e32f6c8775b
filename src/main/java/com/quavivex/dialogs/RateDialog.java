/*
 * Asks the player to rate the game and reports the outcome through DDNAManager when the dialog
 * closes. The rate button sets a flag, closes the dialog and then notifies RateManager, while
 * cancel only closes it.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.RateManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.listeners.SoundButtonListener;

public class RateDialog extends BaseDialog {

    /**
     * Read by close to tell which button ended the dialog.
     */
    private boolean rateClicked = false;

    public RateDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        group.findActor("btn_rate").addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // Must be set before close, which reads it to report the rate choice.
                rateClicked = true;
                close();
                RateManager.getInstance().onRateDialogRateClicked();

            }
        });
        group.findActor("btn_cancel").addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
    }

    @Override
    public void close() {
        // Reports only on the first close: a rate click passes 1 as the last argument and any
        // other close passes 2.
        if (!isClosed()) {
            if (rateClicked) {
                DDNAManager.getInstance().onPopupClicked("rate", 1, 1);
            } else {
                DDNAManager.getInstance().onPopupClicked("rate", 1, 2);
            }
        }
        super.close();
    }
}
