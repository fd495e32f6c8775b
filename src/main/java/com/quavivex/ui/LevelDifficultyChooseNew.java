/*
 * Shows one of three difficulty levels at a time as a text label over a background, with left and
 * right arrows that step between them. Each level's actors sit at index difficulty minus 1 in
 * mTexts and mBackgrounds. Each arrow array holds the enabled actor at index 0 and the disabled
 * one at index 1. setDifficulty is the single path for changes: it swaps the arrows, stops running
 * transitions, either slides and fades between the old and new level or places them at once, and
 * finally records the new level. Only arrow taps report a change through Callback; direct
 * setDifficulty calls do not.
 */
package com.quavivex.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.utils.Align;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.SoundButtonListener;

public class LevelDifficultyChooseNew {

    /**
     * Difficulty values run from 1 to 3, and subtracting 1 gives the array index; for example,
     * DIFFICULTY_HARD (2) uses mTexts[1].
     */
    private final static int DIFFICULTY_NORMAL = 1;
    private final static int DIFFICULTY_HARD = 2;
    private final static int DIFFICULTY_CRAZY = 3;
    /**
     * Seconds for the text slide and the background fade. The text fade uses a fixed 0.125, half
     * of this value.
     */
    private final static float TRANSITION_DURATION = 0.25f;
    /**
     * Horizontal distance from center at which an entering text starts and a leaving text ends.
     */
    private final static float TRANSITION_X_OFFSET = 150;

    private final Actor[] mTexts;
    private final Actor[] mBackgrounds;
    private final Actor[] mRightArrows;
    private final Actor[] mLeftArrows;
    private final Group mGroup;
    private final Callback mCallback;

    private int mCurrentDifficulty;

    /**
     * Receives the new difficulty after an arrow tap has already applied it.
     */
    public interface Callback {

        void onDifficultyChange(int difficulty);

    }

    public LevelDifficultyChooseNew(Group group, Callback callback) {
        // Array order normal, hard, crazy must match difficulty values 1, 2, 3.
        mBackgrounds = new Actor[]{
                group.findActor("normal_background"),
                group.findActor("hard_background"),
                group.findActor("crazy_background")
        };
        mTexts = new Actor[]{
                group.findActor("normal_text"),
                group.findActor("hard_text"),
                group.findActor("crazy_text")
        };
        mLeftArrows = new Actor[]{
                CocosUtil.findActor(group, "left_enabled", Touchable.enabled),
                group.findActor("left_disabled")
        };
        mRightArrows = new Actor[]{
                CocosUtil.findActor(group, "right_enabled", Touchable.enabled),
                group.findActor("right_disabled")
        };
        mCallback = callback;
        // Starting below every valid level makes the following setDifficulty(DIFFICULTY_NORMAL,
        // false) do its full setup instead of returning early.
        mCurrentDifficulty = -1;
        mGroup = group;
        setDifficulty(DIFFICULTY_NORMAL, false);
        initListeners();
    }

    public void setVisible(boolean visible) {
        mGroup.setVisible(visible);
    }

    /**
     * Only the enabled arrow actors get listeners. Left steps down and right steps up, and a step
     * is applied only while it stays within 1 to 3; for example, a left tap at 1 gives 0 and is
     * ignored.
     */
    private void initListeners() {
        mLeftArrows[0].addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                int difficulty = mCurrentDifficulty - 1;
                if (difficulty > 0) {
                    setDifficulty(difficulty, true);
                    mCallback.onDifficultyChange(difficulty);
                }
            }
        });
        mRightArrows[0].addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                int difficulty = mCurrentDifficulty + 1;
                if (difficulty < 4) {
                    setDifficulty(difficulty, true);
                    mCallback.onDifficultyChange(difficulty);
                }
            }
        });
    }

    /**
     * Stops running transitions so a tap during an animation starts the next one from the explicit
     * start values that animateText and animateBackground set, instead of mixing with leftover
     * actions.
     */
    private void clearActions() {
        for (Actor text : mTexts) {
            text.clearActions();
        }
        for (Actor background : mBackgrounds) {
            background.clearActions();
        }
    }

    public void setDifficulty(int difficulty, boolean animated) {
        // Returning on the same level means a repeated call neither restarts animations nor
        // touches the arrows.
        if (difficulty == mCurrentDifficulty) {
            return;
        }
        updateArrows(difficulty);
        clearActions();
        if (animated) {
            // Moving to a higher level brings the new text in from the right and sends the old one
            // off to the left. For example, going from 1 to 2 starts hard_text at x 150 and sends
            // normal_text to -150.
            boolean visibleToRight = (mCurrentDifficulty < difficulty);
            for (int i = 0; i < mTexts.length; i++) {
                if (i == (mCurrentDifficulty - 1)) {
                    animateText(mTexts[i], visibleToRight, false);
                    animateBackground(mBackgrounds[i], false);
                } else if (i == (difficulty - 1)) {
                    animateText(mTexts[i], visibleToRight, true);
                    animateBackground(mBackgrounds[i], true);
                } else {
                    // The level not involved in the switch is hidden at once, in case it was
                    // mid-transition.
                    mTexts[i].setVisible(false);
                    mBackgrounds[i].setVisible(false);
                }
            }
        } else {
            // Without animation exactly one level is shown. A value outside 1 to 3 matches no
            // index and hides all three.
            for (int i = 0; i < mTexts.length; i++) {
                setupBackground(mBackgrounds[i], i == (difficulty - 1));
                setupText(mTexts[i], i == (difficulty - 1));
            }
        }
        mCurrentDifficulty = difficulty;
    }

    /**
     * Restores the resting state: centered on x 0 and fully opaque, which undoes any half-finished
     * slide or fade that was cleared.
     */
    private void setupText(Actor text, boolean visible) {
        text.setVisible(visible);
        text.setX(0, Align.center);
        final Color color = text.getColor();
        text.setColor(color.r, color.g, color.b, 1);
    }

    private void setupBackground(Actor background, boolean visible) {
        final Color color = background.getColor();
        background.setColor(color.r, color.g, color.b, 1);
        background.setVisible(visible);
    }

    /**
     * Crossfades a background over TRANSITION_DURATION. The incoming one starts at alpha 0 and
     * rises to 1, while the outgoing one falls from 1 to 0. Visibility is set to match only after
     * the fade ends.
     */
    private void animateBackground(Actor actor, boolean difficultyChanged) {
        actor.setVisible(true);
        final Color mColor = actor.getColor();
        actor.setColor(mColor.r, mColor.g, mColor.b, difficultyChanged ? 0 : 1);
        actor.addAction(Actions.sequence(
                        Actions.alpha(difficultyChanged ? 1 : 0, TRANSITION_DURATION),
                        Actions.visible(difficultyChanged)
                )
        );
    }

    /**
     * Incoming text starts 150 to the side it enters from at alpha 0 and moves to center. Outgoing
     * text starts centered at alpha 1 and moves 150 toward the opposite side. Both fade within
     * 0.125 s while the pow2Out move runs the full 0.25 s, and visibility is set only after both
     * finish.
     */
    private void animateText(Actor actor, boolean visibleToRight, boolean visible) {
        actor.setVisible(true);
        actor.setX((visible ? (visibleToRight ? TRANSITION_X_OFFSET : -TRANSITION_X_OFFSET) : 0), Align.center);
        final Color mColor = actor.getColor();
        actor.setColor(mColor.r, mColor.g, mColor.b, visible ? 0 : 1);
        final MoveToAction moveTo = Actions.moveTo(visible ? 0 : (visibleToRight ? -TRANSITION_X_OFFSET : TRANSITION_X_OFFSET), 0,
                TRANSITION_DURATION, Interpolation.pow2Out);
        // Center alignment makes the target x refer to the actor's center, matching the
        // center-aligned setX above.
        moveTo.setAlignment(Align.center);
        actor.addAction(Actions.sequence(
                        Actions.parallel(
                                Actions.alpha(visible ? 1 : 0, 0.125f),
                                moveTo
                        ),
                        Actions.visible(visible)
                )
        );
    }

    /**
     * The left arrow is disabled at 1 and the right at 3, with both enabled at 2. Other values
     * leave the arrows as they are.
     */
    private void updateArrows(int difficulty) {
        switch (difficulty) {
            case DIFFICULTY_NORMAL:
                setArrowEnabled(mLeftArrows, false);
                setArrowEnabled(mRightArrows, true);
                break;
            case DIFFICULTY_HARD:
                setArrowEnabled(mLeftArrows, true);
                setArrowEnabled(mRightArrows, true);
                break;
            case DIFFICULTY_CRAZY:
                setArrowEnabled(mLeftArrows, true);
                setArrowEnabled(mRightArrows, false);
                break;
        }
    }

    /**
     * Shows exactly one of the pair: the enabled actor at index 0 or the disabled one at index 1.
     */
    private void setArrowEnabled(Actor[] arrows, boolean enabled) {
        arrows[0].setVisible(enabled);
        arrows[1].setVisible(!enabled);
    }
}
