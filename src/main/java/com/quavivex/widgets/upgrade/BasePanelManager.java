/*
 * Runs a panel's open and close effects: unless in poor mode it replaces the static background
 * actor with a Spine animation at the same place in the draw order, and fades the content actor
 * alongside. showOpenAnimation and showCloseAnimation start the effects and return how long a
 * caller should wait; in poor mode the effects are skipped and both return 0.
 */
package com.quavivex.widgets.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.utils.zlibgdx.BaseAnimation;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class BasePanelManager {
    protected final Actor bg;
    private static final float HIDE_DURATION = 0.1f;
    private static final float SHOW_DURATION = 0.5f;

    private final Actor content;
    private final BaseAnimation aniBg;
    private final float hideDuration;
    private final float showDuration;

    public BasePanelManager(Actor bg, Actor content, String bgAnimationName) {
        this(bg, content, bgAnimationName, Configuration.poor);
    }

    public BasePanelManager(Actor bg, Actor content, String bgAnimationName, boolean poor) {
        this.content = content;
        // Poor mode keeps the original background and zero durations, so both animation methods
        // return 0 at once.
        if (poor) {
            aniBg = null;
            hideDuration = 0;
            showDuration = 0;
            this.bg = bg;
        } else {
            aniBg = new BaseAnimation(Assets.instance.assetManager.get("animations/" + bgAnimationName + ".json", SkeletonData.class));
            // Inserting right after bg takes bg's place in the parent's draw order, which needs bg
            // to already have a parent; bg is then removed and this.bg refers to the animation.
            bg.getParent().addActorAfter(bg, aniBg);
            aniBg.setPosition(bg.getX(Align.center), bg.getY(Align.center));
            aniBg.setAnimation(0, "2", true);
            // Durations come from the open track "1" and close track "3", while "2" is the looping
            // idle state.
            showDuration = aniBg.getAnimationDuration("1");
            hideDuration = aniBg.getAnimationDuration("3");
            bg.remove();
            this.bg = aniBg;
        }
    }

    /**
     * @return 当前窗口关闭动画所需的时间
     */
    public float showCloseAnimation() {
        if (aniBg == null) {
            return 0;
        }
        aniBg.setAnimation(0, "3", false);
        actorHideLight(content);
        // Returning at least HIDE_DURATION covers the 0.1 s content fade even when the close
        // animation is shorter.
        return Math.max(hideDuration, HIDE_DURATION);
    }

    /**
     * @return 当前窗口打开动画所需的时间
     */
    public float showOpenAnimation() {
        if (aniBg == null) {
            return 0;
        }
        aniBg.setAnimation(0, "1", false);
        // The looping "2" is queued to follow "1", so the panel settles into its idle loop.
        aniBg.addAnimation(0, "2", true, 0);
        actorAppearLight(content);
        // The content flash takes 0.2333 + 3 × 0.0667 ≈ 0.43 s, so the 0.5 s floor outlasts it.
        return Math.max(showDuration, SHOW_DURATION);
    }

    public void actorAppearLight(Actor actor) {
        // Clearing actions first keeps a repeated call from stacking fades.
        actor.clearActions();
        actor.addAction(sequence(alpha(0),
                delay(0.2333f),
                alpha(1, 0.0667f),
                alpha(0.5f, 0.0667f),
                alpha(1, 0.0667f)
        ));
    }

    private void actorHideLight(Actor actor) {
        actor.clearActions();
        actor.addAction(sequence(
                alpha(1),
                alpha(0, 0.1f)
        ));
    }

    public void showOpenStateWithoutAnimation() {
        if (aniBg == null) {
            return;
        }
        // Resetting to the setup pose drops bone states left by a half-played open or close, and
        // the white color restores full content alpha after a fade.
        aniBg.getSkeleton().setToSetupPose();
        aniBg.setAnimation(0, "2", true);
        content.setColor(Color.WHITE);
    }
}
