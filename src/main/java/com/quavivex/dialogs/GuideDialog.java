/*
 * Types a guide message into two labels and waits for taps on the background layer. The first tap
 * while typing shows the rest at once, and a tap after the text is complete closes the dialog and
 * fires the callback. act() advances TypingHelper each frame until it reports completion. Both
 * completion and skipping set mPaused and start a bobbing pause indicator. start() supplies the
 * text and callback that closing relies on.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.constants.Constant;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.TypingHelper;

public class GuideDialog extends BaseDialog {
    private static final float PAUSE_INDICATOR_SHIFT_AMOUNT = 8.0f;
    private static final float PAUSE_INDICATOR_DURATION_QUARTER = 0.5f;
    private Callback mCallback;
    private final TypingHelper mTypingHelper;
    private final Actor mPauseIndicator;
    private boolean mPaused;

    public interface Callback {
        void onClose();
    }

    public GuideDialog(Group group, BaseScreen screen) {
        super(group, screen);
        // Both lines are emptied so no layout text shows before typing begins.
        final Label[] typingLabels = {(Label) group.findActor("line1"), (Label) group.findActor("line2")};
        for (Label typingLabel : typingLabels) {
            typingLabel.setText("");
        }
        mTypingHelper = new TypingHelper(typingLabels);
        mPauseIndicator = group.findActor("pause_indicator");
        mPauseIndicator.setVisible(false);
    }

    public void start(String text, Callback callback) {
        // The group itself takes no touches here; taps are handled by the listener added to the
        // layer.
        group.setTouchable(Touchable.disabled);
        mTypingHelper.start(text);
        mPaused = false;
        mCallback = callback;
        layer.setTouchable(Touchable.enabled);
        layer.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onBackgroundClicked();
            }
        });
    }

    protected void onBackgroundClicked() {
        if (!mPaused) {
            skipTyping();
        } else {
            close();
        }
    }

    @Override
    public void close() {
        // The isClosed check fires the callback on the first close only. mCallback is called
        // unguarded, so start or setCallback must have set it.
        if (!isClosed()) {
            mCallback.onClose();
        }
        super.close();
    }

    @Override
    protected void hideAnimation() {
        onDialogStartClosing();
        // Input stays paused for the 0.2 s fade-and-shrink and is resumed only after it finishes,
        // just before the group is removed.
        GalaxyAttackGame.pauseInputProcessor();
        layer.addAction(Actions.sequence(Actions.alpha(0, .2f), Actions.removeActor()));
        group.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.alpha(0, .2f),
                        Actions.scaleTo(.3f, .3f, .2f)
                ),
                Actions.run(GalaxyAttackGame::resumeInputProcessor),
                Actions.run(this::removeDialogGroup)
        ));
    }

    @Override
    public void showAnimation() {
        // Opens by growing from 30% to full size around the screen center in 0.1 s, and only then
        // resumes input.
        group.setScale(.3f);
        group.setOrigin(Constant.BASE_WIDTH / 2, Constant.BASE_HEIGHT / 2);
        group.setTouchable(Touchable.childrenOnly);
        group.addAction(Actions.sequence(
                Actions.scaleTo(1, 1, .1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        GalaxyAttackGame.resumeInputProcessor();
                    }
                })
        ));
    }

    private void skipTyping() {
        mTypingHelper.skip();
        mPaused = true;
        showPauseIndicator();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!mPaused) {
            // update returns false once all text is typed. finishTyping sets mPaused, which stops
            // further updates.
            if (!mTypingHelper.update(delta)) {
                finishTyping();
            }
        }
    }

    private void finishTyping() {
        mPaused = true;
        showPauseIndicator();
    }

    private void showPauseIndicator() {
        mPauseIndicator.setVisible(true);
        // Clearing first keeps repeated calls from stacking loops. Each 2 s cycle moves up 8, down
        // 16 and up 8, so the indicator ends every cycle where it started.
        mPauseIndicator.clearActions();
        mPauseIndicator.addAction(Actions.repeat(
                RepeatAction.FOREVER,
                Actions.sequence(
                        Actions.moveBy(0, PAUSE_INDICATOR_SHIFT_AMOUNT, PAUSE_INDICATOR_DURATION_QUARTER),
                        Actions.moveBy(0, -PAUSE_INDICATOR_SHIFT_AMOUNT * 2, PAUSE_INDICATOR_DURATION_QUARTER * 2),
                        Actions.moveBy(0, PAUSE_INDICATOR_SHIFT_AMOUNT, PAUSE_INDICATOR_DURATION_QUARTER))
        ));
    }

    protected void setCallback(Callback callback) {
        mCallback = callback;
    }
}
