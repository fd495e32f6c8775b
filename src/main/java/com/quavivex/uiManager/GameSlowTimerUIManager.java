/*
 * Drives the slow-motion timer widget from a SlowMotionManager. On each act it hides the group
 * while slowing is unavailable. Otherwise it shows the group, fades the icon, bar background and
 * bar between gray and white when the slowing state flips, and scales the bar height by the
 * remaining timer ratio. The slowing field caches the last seen state, so a fade starts only on a
 * change.
 */
package com.quavivex.uiManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quavivex.game.SlowMotionManager;

/**
 * Manager that updates slow timer UI
 * 子弹时间相关
 */
public class GameSlowTimerUIManager {

    private static final float STATE_SWITCHING_DURATION = 1;

    public static final Color LIGHTEN_COLOR = Color.WHITE;
    public static final Color DARKEN_COLOR = Color.GRAY;

    private final Group group;
    private final SlowMotionManager manager;
    private final Actor icon;
    private final Actor barBg;
    private final Actor bar;

    private final float initHeight;
    private final float initY;

    private final Actor[] actors;

    private boolean slowing;

    public GameSlowTimerUIManager(Group group, SlowMotionManager manager) {
        this.group = group;
        this.manager = manager;
        this.icon = this.group.findActor("slow_timer_icon");
        this.barBg = this.group.findActor("slow_timer_bar_bg");
        this.bar = this.group.findActor("slow_timer_bar");
        // The bar's starting height is taken as the full height; act then sets the height as a
        // fraction of it.
        this.initHeight = bar.getHeight();
        this.initY = bar.getY(Align.top);

        this.actors = new Actor[]{icon, barBg, bar};
        for (Actor actor : actors) {
            // All three actors start gray, matching the initial slowing = false.
            actor.setColor(DARKEN_COLOR);
        }

        this.slowing = false;
    }

    public void act(float delta) {
        if (!manager.canSlow()) {
            this.group.setVisible(false);
            return;
        }
        this.group.setVisible(true);

        if (manager.isSlowing() != slowing) {
            // The assignment inside the call updates the cache before fading, so later frames in
            // the same state skip this branch.
            updateShowing((slowing = manager.isSlowing()));
        }
        // Example: a ratio of 0.25 with a 200-high bar gives 50. setHeight keeps y, so the bar
        // shrinks toward its origin.
        bar.setHeight(initHeight * manager.getSlowTimerLeftRatio());
    }

    /**
     * Change the appearance
     *
     * @param lighten to lighten or not
     */
    private void updateShowing(boolean lighten) {
        Color desired = lighten ? LIGHTEN_COLOR : DARKEN_COLOR;
        for (Actor actor : actors) {
            // current progress basing on the red color channel
            float currentProgress = lighten ?
                    (LIGHTEN_COLOR.r - actor.getColor().r) / (LIGHTEN_COLOR.r - DARKEN_COLOR.r) :
                    (actor.getColor().r - DARKEN_COLOR.r) / (LIGHTEN_COLOR.r - DARKEN_COLOR.r);
            // WHITE has red 1 and GRAY has red 0.5. Lightening from red 0.75 gives (1 - 0.75) /
            // 0.5 = 0.5, a fade of half a second. An actor already white gets 0, and a fade
            // reversed midway takes only the time already spent.
            float duration = currentProgress * STATE_SWITCHING_DURATION;

            Gdx.app.log("UIManager", "duration " + duration);

            // Dropping any unfinished fade stops two color actions from running at once; the new
            // fade starts from the current color.
            actor.clearActions();
            // The clamp keeps the duration within 0 to 1 even if a red channel lies outside the
            // gray-to-white range.
            actor.addAction(Actions.color(desired, MathUtils.clamp(duration, 0, 1)));
        }
    }
}
