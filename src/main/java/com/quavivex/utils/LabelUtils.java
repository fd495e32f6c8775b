/*
 * Swaps a scene2d Label for a wrapping Label4 copy in the same parent, carrying over text, style,
 * name, layout, alignment and colour.
 */
package com.quavivex.utils;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.utils.zlibgdx.Label4;

public class LabelUtils {
    public static Label4 replaceLabel(Label origin) {
        Label4 label4 = new Label4(origin.getText(), origin.getStyle());
        label4.setName(origin.getName());
        label4.setWidth(origin.getWidth() * origin.getFontScaleX());
        // Align value 10 is libGDX top (2) plus left (8), so the copy is anchored at the
        // original's top-left corner.
        label4.setPosition(origin.getX(10), origin.getY(10), 10);
        label4.setAlignment(origin.getLabelAlign(), origin.getLineAlign());
        label4.setColor(origin.getColor());
        label4.setFontScale(origin.getFontScaleX(), origin.getFontScaleY());
        label4.setModLineHeight(5f);
        // origin must already have a parent; the copy is appended to the end of that parent's
        // children before the original is removed.
        origin.getParent().addActor(label4);
        origin.remove();
        label4.setWrap(true);
        return label4;
    }
}
