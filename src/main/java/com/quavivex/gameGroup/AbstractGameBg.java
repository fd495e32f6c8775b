package com.quavivex.gameGroup;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * The battle background behind the game panel. GameScreen shakes it with setPosition, pauses it
 * with the panel and darkens it on request; GameFinishAnimations speeds it up at the end.
 */
public abstract class AbstractGameBg extends Group {

    public abstract void dispose();

    /**
     * With unlimited scroll the background keeps scrolling past its end instead of stopping there.
     */
    public abstract void setUnlimitedScroll(boolean unlimitedScroll);

    public abstract void setSpeedMultiplier(float multiplier);

    /**
     * Shows or hides the launch pad the player plane starts from, if the background has one.
     */
    public abstract void setLauncherVisible(boolean launcherVisible);

    public abstract void startDarken();

    public abstract void pause();

    public abstract void resume();
}
