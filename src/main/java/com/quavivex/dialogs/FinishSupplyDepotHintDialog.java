/*
 * Plays a short hint that closes itself after a supply depot finishes. The pig scales in, then a
 * "+N" badge and a progress bar fade in. The bar and its "value/total" text ease from the old
 * count to the new one, and then the pig shrinks off-screen and the dialog closes. Callers set the
 * static current, total and from before construction, because the constructor copies them. Each
 * stage starts the next through scene2d actions, except the bar fill, which act() drives from
 * stayingTime while infoStaying is set.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.constants.Constant;
import com.quavivex.screen.BaseScreen;

public class FinishSupplyDepotHintDialog extends BaseDialog {
    /**
     * Hand-off slots read only by the constructor and never reset, so they must be set before each
     * new dialog or it shows the previous values.
     */
    public static long current, total, from;
    private long mCurrent, mTotal, mFrom;

    /**
     * Resulting timeline: a 1 s pig scale-in and a 0.3 s fade-in. Then a 1 s bar fill and a hold
     * until 2 s after the fill began. Last come a 1 s shrink and a 0.3 s slide out.
     */
    private static final float
        SHOW_DURATION = 1,
        PIG_SCALE_DURATION = 1,
        INFO_SHOW_DURATION = 0.3f,
        INFO_STAY_DURATION = 2f,
        BAR_INCREASE_DURATION = 1,
        PIG_HIDE_DURATION = 0.3f;

    private float
        stayingTime,
        barInitWidth,
        addNumTextInitWidth,
        numAddBgInitWidth;
    private boolean infoStaying;

    private Actor
        pig,
        bar,
        numAddBg;
    private Label
        barProgressText,
        addNumText;
    private Group progressBarGroup, numAddGroup;

    public FinishSupplyDepotHintDialog(Group group, BaseScreen screen) {
        super(group, screen);
        mCurrent = current;
        mTotal = total;
        mFrom = from;
    }

    @Override
    public void showAnimation() {
        group.setOrigin(Constant.BASE_WIDTH / 2, Constant.BASE_HEIGHT / 2);
        group.setVisible(true);
        layer.setVisible(true);
        GalaxyAttackGame.resumeInputProcessor();
    }

    @Override
    protected void hideAnimation() {
        onDialogStartClosing();
        layer.remove();
        group.remove();
        removeDialogGroup();
    }

    @Override
    public void show(Group group) {
        super.show(group);
        progressBarGroup = (Group) this.group.findActor("progress_bar");
        bar = progressBarGroup.findActor("bar");
        barInitWidth = bar.getWidth();
        barProgressText = (Label) progressBarGroup.findActor("progress_text");
        numAddGroup = (Group) this.group.findActor("num_add");
        addNumText = (Label) numAddGroup.findActor("num_text");
        addNumTextInitWidth = addNumText.getPrefWidth();
        numAddBg = numAddGroup.findActor("num_bg");
        pig = this.group.findActor("pig");
        numAddBgInitWidth = numAddBg.getWidth();
        startAnimation();
        progressBarGroup.setVisible(false);
        numAddGroup.setVisible(false);
    }

    protected void startAnimation() {
        pig.setScale(0);
        pig.addAction(Actions.sequence(
                Actions.scaleTo(1, 1, PIG_SCALE_DURATION, Interpolation.pow2Out),
                Actions.run(this::showInfo)));
    }

    protected void showInfo() {
        // The badge never shows a negative gain: a current below from displays "+0".
        addNumText.setText("+" + Math.max(mCurrent - mFrom, 0));
        // The background grows by exactly as much as the text grew past its initial preferred
        // width. Text going from 40 to 70 units widens it by 30, and narrower text leaves it at
        // its initial width.
        float textWidth = addNumText.getPrefWidth() - addNumTextInitWidth;
        numAddBg.setWidth(Math.max(numAddBgInitWidth, textWidth + numAddBgInitWidth));
        barProgressText.setText(Long.toString(mFrom) + "/" + mTotal);
        // The bar starts at the old fraction, e.g. from 20 of total 50 gives 40% of barInitWidth,
        // the same width act() interpolates from.
        bar.setWidth(barInitWidth * mFrom / mTotal);
        numAddGroup.setVisible(true);
        progressBarGroup.setVisible(true);
        numAddGroup.setColor(1, 1, 1, 0);
        progressBarGroup.setColor(1, 1, 1, 0);
        numAddGroup.addAction(Actions.alpha(1, INFO_SHOW_DURATION));
        progressBarGroup.addAction(Actions.alpha(1, INFO_SHOW_DURATION));
        numAddGroup.addAction(Actions.delay(INFO_SHOW_DURATION, Actions.run(() -> startBarIncreaseAnimation())));
    }

    private void startBarIncreaseAnimation() {
        infoStaying = true;
        stayingTime = 0;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (infoStaying) {
            // During the first second the bar and counter ease toward current. After that they
            // snap to the exact final values, which replaces the truncated counter of the eased
            // frames.
            if ((stayingTime += delta) >= BAR_INCREASE_DURATION) {
                float barWidth = barInitWidth * mCurrent / mTotal;
                bar.setWidth(barWidth);
                barProgressText.setText(Long.toString(mCurrent) + "/" + mTotal);
            } else {
                float progress = MathUtils.clamp(stayingTime / BAR_INCREASE_DURATION, 0, 1);
                float fromWidth = barInitWidth * mFrom, toWidth = barInitWidth * mCurrent / mTotal;
                // pow2Out front-loads the motion: at half time progress becomes 0.75, so with from
                // 20 and current 30 the counter reads 27 after the int cast.
                progress = Interpolation.pow2Out.apply(progress);
                float barWidth = MathUtils.lerp(fromWidth / mTotal, toWidth, progress);
                bar.setWidth(barWidth);
                int barProgress = (int) MathUtils.lerp(mFrom, mCurrent, progress);
                barProgressText.setText(Integer.toString(barProgress) + "/" + mTotal);
            }
            // stayingTime keeps growing after the fill, so the final values stay on screen for one
            // more second. infoStaying is cleared first so closeAnimation starts once.
            if (stayingTime >= INFO_STAY_DURATION) {
                infoStaying = false;
                closeAnimation();
            }
        }
    }

    protected void closeAnimation() {
        hideInfo();
        // Alignment 1 puts the pig's center on the target point. The pig shrinks toward (54, 855)
        // and then slides to x = -100. Only then is close() posted with postRunnable, so it runs
        // on a later frame instead of inside the pig's own action.
        pig.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.scaleTo(0.2f, 0.2f, PIG_SCALE_DURATION, Interpolation.pow2In),
                        Actions.moveToAligned(54, 855, 1, PIG_SCALE_DURATION, Interpolation.pow2In)),
                Actions.moveToAligned(-100, 855, 1, PIG_HIDE_DURATION, Interpolation.pow2In),
                Actions.run(() -> Gdx.app.postRunnable(() -> close()))));
    }

    protected void hideInfo() {
        progressBarGroup.addAction(Actions.alpha(0, INFO_SHOW_DURATION));
        numAddGroup.addAction(Actions.alpha(0, INFO_SHOW_DURATION));
    }
}
