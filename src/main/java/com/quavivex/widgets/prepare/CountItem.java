/*
 * Template for a widget showing an item icon with a count: subclasses supply the Image and Label,
 * and setItem fills both, abbreviating the count through NumberFormatUtils.
 */
package com.quavivex.widgets.prepare;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.NumberFormatUtils;

public abstract class CountItem {
    protected abstract Image getItemIcon();
    protected abstract Label getCountLabel();

    public void setItem(int itemId, int count) {
        ItemRegionUtils.setItemImage(getItemIcon(), itemId, true);
        getCountLabel().setText(NumberFormatUtils.formatKMBNumberShorterWithFloatPoint(count));
    }
}
