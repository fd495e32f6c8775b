/*
 * Types a message into two labels, keeps the finished text on screen for two seconds, then closes
 * itself and reports the close to a callback from the caller. start resets the typing and pause
 * state and stores the callback. act drives TypingHelper until its update returns false, then
 * counts the pause time. close fires the callback before handing over to BaseDialog. The show and
 * hide animations scale the group about the screen centre, and input is paused while the group
 * shrinks away.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.constants.Constant;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.TypingHelper;

public class EmergencyDialog extends BaseDialog {

    /**
     * Seconds to keep the fully typed text visible before closing.
     */
    private static final float PAUSE_WAIT = 2;

    private Callback mCallback;
    private final TypingHelper mTypingHelper;

    private boolean mPaused;
    private float mPauseInterval = 0;

    public EmergencyDialog(Group rootGroup, BaseScreen screen) {
        super(rootGroup, screen);
        Label[] labels = new Label[]{
                rootGroup.findActor("line1"),
                rootGroup.findActor("line2"),
        };
        // The labels start empty so no layout text shows before typing begins.
        for (int i = 0; i < labels.length; i++) {
            labels[i].setText("");
        }
        mTypingHelper = new TypingHelper(labels);
    }

    public void start(String text, Callback callback) {
        mTypingHelper.start(text);
        mPaused = false;
        mPauseInterval = 0;
        this.mCallback = callback;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (mPaused) {
            mPauseInterval += delta;
            if (mPauseInterval >= PAUSE_WAIT) {
                // Posted rather than called directly, so the close runs outside this act pass.
                Gdx.app.postRunnable(this::close);
            }
            // wait for pause to be finished
            return;
        }
        if (!mTypingHelper.update(delta)) mPaused = true;
    }

    /**
     * start must have run first, since mCallback is only set there.
     */
    public void close() {
        if (!isClosed()) {
            mCallback.onClose();
        }
        super.close();
    }

    @Override
    public void showAnimation() {
        group.setScale(0.3f, 0.3f);
        group.setOrigin(Constant.BASE_WIDTH/2, Constant.BASE_HEIGHT/2);
        group.setTouchable(Touchable.childrenOnly);
        group.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.1f),Actions.run(new Runnable() {
            @Override
            public void run() {
                GalaxyAttackGame.resumeInputProcessor();
            }
        })));
    }

    @Override
    protected void hideAnimation() {
        onDialogStartClosing();
        GalaxyAttackGame.pauseInputProcessor();
        layer.addAction(Actions.sequence(Actions.alpha(0, 0.1f),Actions.removeActor()));
        group.addAction(Actions.sequence(
                Actions.parallel(Actions.alpha(0, 0.1f),Actions.scaleTo(0.3f, 0.3f, 0.1f)),
                Actions.run(GalaxyAttackGame::resumeInputProcessor),
                Actions.run(this::removeDialogGroup)));
    }

    public interface Callback {
        void onClose();
    }
}
