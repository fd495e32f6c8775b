/*
 * Keeps a HUD group showing how many of one prop the player has collected. setPropId chooses the
 * prop and sets its icon. act is called each frame: it reads the shared GameInfo count and redraws
 * only when that count changes, then widens the background to fit the new text.
 */
package com.quavivex.uiManager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.GameInfo;
import com.quavivex.utils.ItemRegionUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Manager that updates collection HUD
 * 道具收集相关
 */
public class GamePropCollectionHUDManager {

    /**
     * Fixed extra width added to the label's preferred width when the background is resized.
     */
    private static final float INITIAL_WIDTH = 37;

    private int propId;
    private final Group group;
    private final Image icon;
    private final Label label;
    private final Actor bg;
    private final DecimalFormat decimalFormat;

    /**
     * Last count of the {@link GameInfo#collectedItems}
     */
    private int lastCount;

    public GamePropCollectionHUDManager(Group group) {
        this.group = group;
        icon = group.findActor("game_collection_icon");
        label = group.findActor("game_collection_count");
        bg = group.findActor("game_collection_bg");
        decimalFormat = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.US));
        // The -1 sentinel makes the first act call redraw, unless the stored count is itself -1.
        this.lastCount = -1;
    }

    public void act(float delta) {
        // A prop with no entry reads as 0, so the label shows "0" and not stale text.
        int count = GameInfo.collectedItems.get(propId, 0);
        if (count == lastCount) {
            return;
        }
        lastCount = count;
        // The US-symbol "#,###" pattern gives 12345 as "12,345" on any device locale.
        label.setText(decimalFormat.format(count));
        // Example: a label preferred width of 40 gives a background width of 40 + 37 = 77.
        bg.setWidth(label.getPrefWidth() + INITIAL_WIDTH);
    }

    public void setVisible(boolean visible) {
        group.setVisible(visible);
    }

    public void setPropId(int propId) {
        this.propId = propId;
        ItemRegionUtils.setItemImage(icon, propId, false);
    }
}
