/*
 * Shows a star requirement. The constructor copies the two static counts, show writes them into
 * the required_count and content labels, and OK closes the dialog.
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
 * Tells the player how many stars a locked difficulty needs and how many they have. The caller
 * sets both counts before showDialog.
 */
public class StarsRequiredDialog extends BaseDialog {
    public static int requiredCount;
    public static int currentCount;
    private final int mRequiredCount;
    private final int mCurrentCount;

    public StarsRequiredDialog(Group group, BaseScreen screen) {
        super(group, screen);
        // The counts are copied at construction, so changing the statics later does not affect a
        // dialog that is already open.
        mRequiredCount = requiredCount;
        mCurrentCount = currentCount;
    }

    @Override
    public void show(Group group) {
        super.show(group);
        ((Label) this.group.findActor("required_count")).setText(Integer.toString(mRequiredCount));
        ((Label) this.group.findActor("content")).setText("You need " + mRequiredCount + " stars\nto play this mode.\nYou have " + mCurrentCount + ".");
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
}
