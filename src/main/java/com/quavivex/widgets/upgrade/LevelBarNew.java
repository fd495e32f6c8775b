/*
 * Builds a level bar from two template bars whose spacing sets the gap between slots. setProgress
 * resizes the background and recreates the slot images only when the slot count changes, then
 * tints the first current slots as upgraded and the rest as empty.
 */
package com.quavivex.widgets.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class LevelBarNew {
    private static final Color UPGRADED_COLOR = new Color(0x47f066ff);
    private static final Color EMPTY_COLOR = new Color(0x303e6bff);
    private final Group group;
    private final Actor bg;
    private final Image template;
    private final float xDist;
    private final float extraBorder;
    private Image[] items;
    private int max = -1;

    public LevelBarNew(Group group) {
        this.group = group;
        // Both templates are detached; bar1 supplies the position, size and drawable of every
        // slot, and bar2 is used only to measure spacing.
        bg = group.findActor("bg");
        template = this.group.findActor("bar1");
        template.remove();
        Actor template2 = this.group.findActor("bar2");
        template2.remove();
        xDist = template2.getX() - template.getX();
        // The background width left over after two slots. For bg width 100, spacing 30 and bar
        // width 20 this gives 50, so five slots later need 50 + 30 * 4 + 20 = 190.
        extraBorder = bg.getWidth() - xDist - template2.getWidth();
    }

    private void setMax(int max) {
        // max starts at -1, so the first call always builds the slots. Repeated calls with the
        // same count keep the existing images.
        if (max == this.max) {return;}
        this.max = max;
        if (items != null) {
            for (Image i : items) {
                i.remove();
            }
        }
        // With zero slots the background keeps its previous width and items becomes an empty
        // array.
        if (max >= 1) {
            bg.setWidth(extraBorder + xDist * (max - 1) + template.getWidth());
        }
        float startX = template.getX();
        items = new Image[max];
        for (int i = 0; i < max; i++) {
            items[i] = new Image(template.getDrawable());
            items[i].setBounds(i * xDist + startX, template.getY(), template.getWidth(), template.getHeight());
            group.addActor(items[i]);
        }
    }

    public void setProgress(int current, int est) {
        setMax(est);
        // Values of current at or above est fill every slot; values of 0 or less leave all of them
        // empty.
        for (int i = 0; i < items.length; i++) {
            if (i < current) {
                items[i].setColor(UPGRADED_COLOR);
            } else {
                items[i].setColor(EMPTY_COLOR);
            }
        }

    }
}
