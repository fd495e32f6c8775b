package com.quavivex.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

/**
 * Rewards flying to the top bar: a few copies of the item's icon burst out around the source
 * point and then fly one after another to the target, where each landing reports the amount
 * arrived so far to the updater. Positions are in the coordinates of the group the caller adds
 * this to; the group removes itself when the last icon has landed.
 */
public class ItemFlyGroupV2 extends Group {
    public static final float DEFAULT_DURATION = 0.8f;
    private static final float BURST_DURATION = 0.3f;
    private static final float BURST_RADIUS = 70f;

    private final int amount;
    private final int iconCount;
    private final Updater updater;
    private int landed;

    public ItemFlyGroupV2(TextureRegion icon, int amount, float fromX, float fromY, float toX, float toY,
                          Updater updater, float duration) {
        this.amount = amount;
        this.updater = updater;
        this.iconCount = getIconCount(amount);
        setTouchable(Touchable.disabled);

        if (updater != null) {
            updater.start(0, amount);
        }
        // The flights are spread over the first half of the duration, each taking the rest.
        float stagger = iconCount > 1 ? duration * 0.5f / (iconCount - 1) : 0;
        float flight = duration - stagger * (iconCount - 1);
        for (int i = 0; i < iconCount; i++) {
            Image image = new Image(icon);
            image.setOrigin(Align.center);
            image.setPosition(fromX, fromY, Align.center);
            image.setScale(0.3f);
            float angle = MathUtils.random(360f);
            float radius = iconCount > 1 ? MathUtils.random(BURST_RADIUS * 0.4f, BURST_RADIUS) : 0;
            image.addAction(Actions.sequence(
                    Actions.parallel(
                            Actions.moveBy(MathUtils.cosDeg(angle) * radius, MathUtils.sinDeg(angle) * radius,
                                    BURST_DURATION, Interpolation.pow2Out),
                            Actions.scaleTo(1, 1, BURST_DURATION, Interpolation.swingOut)),
                    Actions.delay(stagger * i),
                    Actions.parallel(
                            Actions.moveToAligned(toX, toY, Align.center, flight, Interpolation.pow2In),
                            Actions.scaleTo(0.7f, 0.7f, flight)),
                    Actions.run(this::onIconLanded),
                    Actions.removeActor()));
            addActor(image);
        }
    }

    /**
     * One icon per unit for small amounts, at most 10 for large ones.
     */
    static int getIconCount(int amount) {
        if (amount <= 0) {
            return 1;
        }
        if (amount <= 10) {
            return amount;
        }
        return MathUtils.clamp(5 + amount / 1000, 5, 10);
    }

    private void onIconLanded() {
        landed++;
        if (updater != null) {
            // The amount is split evenly, the last icon carrying what is left.
            updater.update(landed >= iconCount ? amount : amount * landed / iconCount);
        }
        if (landed >= iconCount) {
            if (updater != null) {
                updater.end();
            }
            addAction(Actions.removeActor());
        }
    }

    /**
     * Receives the progress of one flight: start with the current and total count, update with the
     * count arrived so far, end once every icon has landed.
     */
    public interface Updater {
        void start(int currentCount, int totalCount);

        void update(int currentCount);

        void end();
    }
}
