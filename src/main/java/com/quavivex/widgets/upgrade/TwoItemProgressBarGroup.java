/*
 * Drives a progress widget that shows two item counts, a fraction text and two overlapping bars.
 * The constructor looks up the child actors by name and records red_bar's starting width. setState
 * then sizes both bars as fractions of that width: red for the combined count and purple for the
 * specific count alone.
 */
package com.quavivex.widgets.upgrade;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.NumberFormatUtils;

public class TwoItemProgressBarGroup {

    private final Group group;
    private final Image specificItemIcon;
    private final Label specificItemCount;
    private final Image commonItemIcon;
    private final Label commonItemCount;
    private final Label progressText;
    private final Actor redBar;
    private final Actor purpleBar;
    private final float barInitWidth;

    public TwoItemProgressBarGroup(Group group) {
        this.group = group;
        specificItemIcon = group.findActor("specific_pieces_icon");
        specificItemCount = group.findActor("specific_pieces_count");
        commonItemIcon = group.findActor("common_pieces_icon");
        commonItemCount = group.findActor("common_pieces_count");
        progressText = group.findActor("progress_text");
        redBar = group.findActor("red_bar");
        purpleBar = group.findActor("purple_bar");
        // Both bars are scaled from red_bar's width at construction, so a red_bar missing from the
        // group fails here.
        barInitWidth = redBar.getWidth();
    }

    private void setItem(Image image, Label label, int itemId, int count) {
        ItemRegionUtils.setItemImage(image, itemId, true);
        label.setText(NumberFormatUtils.formatKMBNumberAboutLessThan99999(count));
    }

    public void setState(int commonItemId, int commonCount, int specificItemId, int specificCount, int total) {
        setItem(commonItemIcon, commonItemCount, commonItemId, commonCount);
        setItem(specificItemIcon, specificItemCount, specificItemId, specificCount);

        // Example: specific 3, common 2, total 10 and width 200 give purple 60, red 100 and text
        // "5 /10". Clamping keeps the bars within 0 to the starting width when counts exceed the
        // total.
        float specificPercent = MathUtils.clamp((float) specificCount / (float) total, 0f, 1f);
        int curCount = specificCount + commonCount;
        float curPercent = MathUtils.clamp((float) curCount / (float) total, 0f, 1f);
        redBar.setWidth(curPercent * barInitWidth);
        purpleBar.setWidth(specificPercent * barInitWidth);

        progressText.setText(curCount + " /" + total);
    }

    public void setVisible(boolean visible) {
        group.setVisible(visible);
    }
}
