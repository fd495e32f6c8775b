/*
 * Label group pinned to the plane's top-right corner, holding a fixed pool of two labels stacked
 * downward. create hands out the first free slot and colours it, and Item.dispose hides it and
 * frees the slot again. Each label shows either seconds with one decimal or a percentage.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.quavivex.assets.Assets;

import java.util.Locale;

public class PlayerPlanePercentContainer extends Group {

    /**
     * A third create while both slots are in use throws.
     */
    private static final int MAX_ITEM = 2;
    private static final int ITEM_OFFSET = 64;

    private final PlayerPlane playerPlane;
    private final Item[] items;
    private final BitmapFont loadFont;

    public PlayerPlanePercentContainer(PlayerPlane playerPlane) {
        this.playerPlane = playerPlane;
        loadFont = Assets.instance.fontMap.get("white_stroke_36");

        items = new Item[MAX_ITEM];
        for (int i = 0; i < items.length; i++) {
            items[i] = new Item(i);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Re-pinned every frame, so the labels follow the plane.
        setPosition(playerPlane.getX(Align.topRight), playerPlane.getY(Align.topRight));
    }

    public Item create(Color color) {
        int emptyIndex = findEmptySlot();
        items[emptyIndex].init(color);
        return items[emptyIndex];
    }

    private int findEmptySlot() {
        for (int i = 0; i < items.length; i++) {
            if (!items[i].using) return i;
        }
        // Callers must dispose their item before asking again once both slots are taken.
        throw new GdxRuntimeException("all percent items are being used");
    }

    public class Item {

        private final Label.LabelStyle labelStyle;
        private final Label label;
        private final int index;
        private int percent;
        private final com.badlogic.gdx.utils.StringBuilder sb;
        private boolean using;

        private Item(int index) {
            this.index = index;
            percent = 100;
            sb = new com.badlogic.gdx.utils.StringBuilder(5);
            // Each item has its own style, so changing one colour leaves the other label alone.
            labelStyle = new Label.LabelStyle(loadFont, Color.WHITE);
            label = new Label("100%", labelStyle);
            label.setFontScale(1f);
            addActor(label);
            // Slot 1 sits 64px below slot 0.
            label.setY(-index * ITEM_OFFSET);
            using = false;
            label.setVisible(false);
        }

        public void setTime(float time) {
            // Negative times show as 0.0, and Locale.US keeps a dot as the decimal separator.
            // Setting percent to -1 makes the next setPercent redraw even for the same value.
            float newTime = Math.max(0, time);
            String newTimeStr = String.format(Locale.US, "%.1f", newTime);
            label.setText(newTimeStr);
            percent = -1;
        }

        public void setPercent(int percent) {
            // Out-of-range values are clamped: 150 shows 100%. An unchanged value skips the
            // redraw.
            int newPercent = MathUtils.clamp(percent, 0, 100);
            if (newPercent == this.percent) return;
            this.percent = newPercent;
            sb.setLength(0);
            sb.append(newPercent).append('%');
            label.setText(sb);
        }

        private void init(Color color) {
            // Initialising an item that is already in use throws, so one slot is never handed out
            // twice.
            if (using) throw new GdxRuntimeException("init a using item");
            using = true;
            label.setVisible(true);
            labelStyle.fontColor = color;
        }

        public void dispose() {
            // Only hides the label and frees the slot; the holder should drop its reference, as
            // PlayerPlane does.
            label.setVisible(false);
            using = false;
        }

    }
}
