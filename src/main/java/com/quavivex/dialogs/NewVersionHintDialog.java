/*
 * Shows a new-version notice whose text and optional close listener are handed over through static
 * fields set before the dialog is built. It logs shown, go and close events through DDNAManager.
 * The OK button calls the launcher's rate action before closing, and every route that closes the
 * dialog runs the listener at most once.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.managers.DDNAManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.SoundButtonListener;

public class NewVersionHintDialog extends BaseDialog {
    /**
     * Static handoff slots. Callers assign them before showing the dialog, and the constructor
     * copies them.
     */
    public static Listener listener;
    public static String text;
    private final Listener mListener;
    private final String mText;

    public NewVersionHintDialog(Group group, BaseScreen screen) {
        super(group, screen);
        // The static listener is taken over by this instance and cleared
        mListener = listener;
        listener = null;
        // text is copied but not cleared, so a later dialog reuses it unless a caller assigns new
        // text.
        mText = text;
    }

    @Override
    public void show(Group group) {
        super.show(group);
        ((Label) this.group.findActor("new_version_content")).setText(mText);
        DDNAManager.getInstance().onNewVersionDialogShown();
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_cancel", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                DDNAManager.getInstance().onNewVersionDialogClose();
                close();
            }
        });
        CocosUtil.findActor(group, "btn_ok", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GalaxyAttackGame.launcherListener.rate();
                DDNAManager.getInstance().onNewVersionDialogGo();
                close();
            }
        });

    }

    @Override
    public void onBack() {
        // The close event is logged only while the dialog is still open, so a back press after
        // closing adds no second event.
        if (!isClosed()) {
            DDNAManager.getInstance().onNewVersionDialogClose();
        }
        super.onBack();
    }

    @Override
    public void close() {
        // The isClosed check makes the listener fire at most once, even if close is reached from
        // both a button and back.
        if (!isClosed() && mListener != null) {
            mListener.onClose();
        }
        super.close();
    }

    public interface Listener {
        void onClose();
    }
}
