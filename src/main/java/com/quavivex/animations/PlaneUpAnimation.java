package com.quavivex.animations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

/**
 * Animates the power bar of the battle HUD: the "game_pro{i}" segments that a level-up lights pop
 * in one after another, and at MAX every segment flashes in a wave along the bar. GameScreen sets
 * which segments are visible; this only adds the motion.
 */
public class PlaneUpAnimation {
    private static final int MAX_LEVEL_MARK = 99;
    private static final float STEP_DELAY = 0.05f;
    private static final Color FLASH_COLOR = new Color(1f, 1f, 0.6f, 1f);

    private final Group progressGroup;

    public PlaneUpAnimation(Group progressGroup) {
        this.progressGroup = progressGroup;
    }

    /**
     * @param oldLevel the level shown before, 99 when it was MAX
     */
    public void update(int oldLevel, int newLevel) {
        // Coming down from MAX, or not rising at all, only settles the bar.
        int from = oldLevel == MAX_LEVEL_MARK ? newLevel : oldLevel;
        for (int i = from + 1, step = 0; i <= newLevel; i++, step++) {
            pop(progressGroup.findActor("game_pro" + i), step * STEP_DELAY);
        }
    }

    public void max(int maxLevel) {
        for (int i = 1; i <= maxLevel; i++) {
            flash(progressGroup.findActor("game_pro" + i), (i - 1) * STEP_DELAY);
        }
    }

    private void pop(Actor segment, float delay) {
        reset(segment);
        segment.setScale(0.2f);
        segment.addAction(Actions.sequence(Actions.delay(delay),
                Actions.scaleTo(1.3f, 1.3f, 0.1f), Actions.scaleTo(1f, 1f, 0.1f)));
    }

    private void flash(Actor segment, float delay) {
        reset(segment);
        segment.addAction(Actions.sequence(Actions.delay(delay),
                Actions.color(FLASH_COLOR, 0.1f), Actions.color(Color.WHITE, 0.25f)));
    }

    private void reset(Actor segment) {
        segment.clearActions();
        segment.setOrigin(Align.center);
        segment.setScale(1f);
        segment.setColor(Color.WHITE);
    }
}
