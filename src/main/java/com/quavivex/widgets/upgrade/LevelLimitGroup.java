/*
 * Shows a row of level-cap icons copied from a template, lit for reached levels and black for the
 * rest, plus a blinking marker over the next unreached slot. setState rebuilds the icons only when
 * the cap changes, then tints them and moves or hides the marker. Slot positions come from the
 * marker's starting x and the distance between the marker and the template.
 */
package com.quavivex.widgets.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class LevelLimitGroup {
    private final Group group;

    private final Image nextIcon;
    private final Image iconTemplate;
    private final float startX;
    private final float scale;
    private final float xDist;

    private final Array<Image> images;

    private int max;

    public LevelLimitGroup(Group group) {
        this.group = group;
        nextIcon = group.findActor("next_icon");
        // A repeat count of -1 loops forever: fade to transparent over one second, then back to
        // opaque over one second.
        nextIcon.addAction(Actions.repeat(-1, Actions.sequence(
                Actions.alpha(0f, 1f),
                Actions.alpha(1f, 1f)
        )));
        iconTemplate = group.findActor("icon");
        scale = iconTemplate.getScaleX();
        startX = nextIcon.getX();
        // The marker's starting spot is slot 0, so icon i and the marker at level i share the x
        // value startX + i * xDist.
        xDist = iconTemplate.getX() - nextIcon.getX();
        iconTemplate.remove();

        images = new Array<>();
        max = -1;
    }

    /**
     * @param curLevel ranged in [0, est]
     * @param est ranged in [0, ∞]
     */
    public void setState(int curLevel, int est, boolean showNext) {
        setMax(est);
        for (int i = 0; i < est; i++) {
            images.get(i).setColor(i < curLevel ? Color.WHITE : Color.BLACK);
        }
        // The marker is hidden once every level is reached, or when the caller turns it off.
        if (curLevel < est && showNext) {
            nextIcon.setVisible(true);
            // Places the marker over the first unreached icon. With curLevel 2 it moves to startX
            // + 2 * xDist.
            nextIcon.setX(startX + curLevel * xDist);
        } else {
            nextIcon.setVisible(false);
        }
    }

    private void setMax(int max) {
        if (max == this.max) {return;}
        this.max = max;
        for (Image img : images) {
            img.remove();
        }
        images.clear();

        for (int i = 0; i < max; i++) {
            Image image = new Image(iconTemplate.getDrawable());
            image.setOrigin(Align.center);
            image.setScale(scale);
            // setBounds copies the template's size and y position; the x value is then replaced by
            // the slot position on the next line.
            image.setBounds(iconTemplate.getX(), iconTemplate.getY(), iconTemplate.getWidth(), iconTemplate.getHeight());
            image.setX(startX + i * xDist);
            // Inserting at index 0 puts the icons behind the marker and the group's other
            // children; each later icon goes beneath the ones before it.
            group.addActorAt(0, image);
            images.add(image);
        }
    }
}
