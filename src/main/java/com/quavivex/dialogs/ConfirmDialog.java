package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.SoundButtonListener;

/**
 * Asks the player to confirm a step (unlocking with items, a test flight). The caller sets message
 * and onConfirm before showDialog; both are cleared here. "btn_ok" closes and runs onConfirm,
 * "btn_cancel" and "btn_close" only close.
 */
public class ConfirmDialog extends BaseDialog {
    public static String message;
    public static Runnable onConfirm;

    private final Runnable mOnConfirm;

    public ConfirmDialog(Group group, BaseScreen screen) {
        super(group, screen);
        mOnConfirm = onConfirm;
        onConfirm = null;
        if (message != null) {
            ((Label) this.group.findActor("content")).setText(message);
        }
        message = null;
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_ok", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                boolean first = !isClosed();
                close();
                // Runs once, after the dialog is gone from the stack, so it may open another dialog
                // or leave the screen.
                if (first && mOnConfirm != null) {
                    mOnConfirm.run();
                }
            }
        });
        CocosUtil.findActor(group, "btn_cancel", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
    }
}
