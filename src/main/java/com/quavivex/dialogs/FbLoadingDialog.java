/*
 * Shows a loading screen with a flying plane animation, three cycling dots and a progress bar that
 * fills over two seconds, and closes once a response is signalled and the bar is full. act
 * advances timePassed until setResponseup is called. After that, a FloatAction drives timePassed
 * to PROGRESS_TIME through onAnimationUpdate, and the dialog then closes and calls the supplied
 * callback. timePassed is the single clock shared by the dots, the bar and the close decision.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.assets.Assets;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.FloatAction;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class FbLoadingDialog extends BaseDialog implements FloatAction.AnimatorUpdateListener {

    private float timePassed;
    private Actor[] dots;
    private Image progressBar;

    /**
     * Milliseconds per dot step, compared with timePassed after it is converted from seconds.
     */
    private static final float DOT_INTERVAL = 800f;
    private static final float PROGRESS_TIME = 2.0f;

    public FbLoadingDialog(Group rootGroup, BaseScreen screen){
        super(rootGroup, screen);
        timePassed = 0;
        dots = new Actor[3];
        for (int i = 0; i < dots.length; i++) {
            dots[i] = rootGroup.findActor("img_dot" + (i + 1));
        }

        progressBar = (Image) rootGroup.findActor("img_progress_bar");

        BaseAnimation animation = new BaseAnimation(Assets.instance.assetManager.get("animations/plane1.json", SkeletonData.class));
        animation.setSkin("1");
        animation.setAnimation(0, "fly", true);
        animation.setScale(0.7f);
        Actor animationHolder = rootGroup.findActor("icon_placeholder");
        // The plane animation is inserted just after the placeholder in its parent and placed at
        // the placeholder's position.
        animationHolder.getParent().addActorAfter(animationHolder, animation);
        animation.setPosition(animationHolder.getX(), animationHolder.getY());
    }

    @Override
    public void show(Group rootGroup) {
        super.show(rootGroup);
        timePassed = 0;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // There is one step per 800 ms, taken modulo four, so zero to three dots show in turn. At
        // timePassed 1.7 s the step is 2 and dots one and two show; at 3.2 s the step is 4 and no
        // dots show.
        int step = (int) ((timePassed * 1000f) / DOT_INTERVAL);
        for (int i = 0; i < dots.length; i++) {
            if (i < step % (dots.length + 1)) {
                dots[i].setVisible(true);
            } else {
                dots[i].setVisible(false);
            }
        }

        // Once a response is in, act stops advancing the clock and the FloatAction started by
        // shouldClose takes over.
        if(responseup == false) {
            timePassed += delta;
        }

        float p =  Math.min(timePassed / PROGRESS_TIME, 1f);
        // p is capped at 1, so the bar fills fully but never overfills.
        progressBar.setScaleX(p);
    }

    @Override
    public void showAnimation() {
        group.setTouchable(Touchable.childrenOnly);
        group.setColor(new Color(1, 1, 1, 0.0f));
        group.addAction(Actions.sequence(Actions.alpha(1, 0.3f),Actions.run(GalaxyAttackGame::resumeInputProcessor)));
    }

    @Override
    protected void hideAnimation() {
        onDialogStartClosing();
        layer.remove();
        group.remove();
        removeDialogGroup();
    }

    private void shouldClose(final FbLoadingCallback callback) {
        // If the bar is already full the dialog closes at once. Otherwise the remaining time is
        // animated: for example, a response at 0.5 s animates from 0.5 to 2.0 over 1.5 s before
        // closing.
        if(timePassed >= PROGRESS_TIME) {
            close();
            callback.onFbLoadingFinished();
        } else {
            FloatAction floatAction = new FloatAction(timePassed, PROGRESS_TIME, PROGRESS_TIME - timePassed, this);
            group.addAction(Actions.sequence(floatAction, Actions.run(new Runnable() {
                @Override
                public void run() {
                    close();
                    callback.onFbLoadingFinished();
                }
            })));
        }
    }

    public void onAnimationUpdate(float t) {
        timePassed = t;
    }

    private volatile boolean responseup = false;
    public void setResponseup(FbLoadingCallback callback) {
        responseup = true;
        shouldClose(callback);
    }

    public interface FbLoadingCallback {
        void onFbLoadingFinished();
    }
}
