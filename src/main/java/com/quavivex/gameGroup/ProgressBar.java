/*
 * Shows a fill level by cropping an Image's texture region and width to a fraction of the width it
 * had at construction. update sets that fraction directly. UpdateAction is a pooled scene2d tween
 * that reads the current progress when it begins and then calls update every frame, so a new tween
 * continues from wherever the bar currently is.
 */
package com.quavivex.gameGroup;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class ProgressBar {
    Actor bar;
    TextureRegion region;
    TextureRegion barRegion;
    TextureRegionDrawable drawable;
    float width;
    float height;

    /**
     * Fraction shown, starting full; UpdateAction.begin reads it as the tween's start value.
     */
    float progress = 1;

    public ProgressBar(Image bar) {
        this.bar = bar;
        region = ((TextureRegionDrawable) bar.getDrawable()).getRegion();
        barRegion = new TextureRegion();
        drawable = (TextureRegionDrawable) bar.getDrawable();
        width = bar.getWidth();
        height = bar.getHeight();
    }

    public void update(float p) {
        progress = p;
        // Width comes from the size at construction, so 0.5 of a 200-wide bar gives 100. The crop
        // is truncated to whole units from the region's left edge: 0.333 gives 66.6, cropped to
        // 66.
        float cur = width * p;
        barRegion.setRegion(region, 0, 0, (int) cur, region.getRegionHeight());
        drawable.setRegion(barRegion);
        bar.setWidth(cur);
    }

    public static UpdateAction updateTo(ProgressBar p, float end) {
        return updateTo(p, end, 0);
    }

    public static UpdateAction updateTo(ProgressBar p, float end, float duration) {
        return updateTo(p, end, duration, null);
    }

    public static UpdateAction updateTo(ProgressBar p, float end, float duration,
                                        Interpolation interpolation) {
        // The instance comes from the Actions pool, and reset clears the bar reference when it
        // goes back. A duration of 0 completes on the first act, jumping straight to end.
        UpdateAction updateAction = Actions.action(UpdateAction.class);
        updateAction.setProgressBar(p);
        updateAction.setEnd(end);
        updateAction.setDuration(duration);
        updateAction.setInterpolation(interpolation);
        return updateAction;
    }


    /**
     * Sets the progress bar as percentage based on the completion of the specific action.
     */
    public static class UpdateAction extends TemporalAction {
        private ProgressBar progressBar;

        private float start, end;

        public void setEnd(float percent) {
            this.end = percent;
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        protected void begin() {
            super.begin();
            start = progressBar.progress;
        }

        @Override
        protected void update(float percent) {
            // Linear blend from start to end; with start 0.2 and end 1, percent 0.5 gives 0.6.
            progressBar.update(start + (end - start) * percent);
        }

        @Override
        public void reset() {
            super.reset();
            progressBar = null;
        }
    }
}
