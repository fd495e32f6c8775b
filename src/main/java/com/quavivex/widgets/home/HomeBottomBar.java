/*
 * Lays out a five-item bottom navigation bar from actors found by name in an existing Group. The
 * selected item takes a wider slot and its icon rises, while the other four share the remaining
 * width equally. setIndex recomputes every icon, text, text background and separator position,
 * moving them instantly or with short tweens. Icon clicks go to the Adapter, which decides whether
 * to call setIndex. The owner calls act to keep red dots pinned to moving icons, and calls
 * setSelectedBgRatio to slide the highlight between slots.
 */
package com.quavivex.widgets.home;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.utils.RedDotHelper;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;

public class HomeBottomBar {

    /**
     * Receives the clicked item's index, 0 to 4 in icon order.
     */
    public interface Adapter {
        void onItemClicked(int indexClicked);
    }

    private final Group group;
    private final Adapter adapter;

    private final Image upgradePlaneIcon;

    private final static int ITEM_COUNT = 5;
    private final static int DEFAULT_UNSELECTED_ITEM = 0;
    private final static int DEFAULT_SELECTED_ITEM = 2;

    private final static String[] ICON_NAMES = {
            "clan_icon", "event_icon", "home_icon", "upgrade_icon", "shop_icon"
    };
    private final Actor[] icons;
    /**
     * Raised and resting icon heights, read at construction from item 2 and item 0 in the group's
     * initial layout.
     */
    private final float iconSelectedY;
    private final float iconUnselectedY;

    private final static String[] TEXT_NAMES = {
            "text_clan", "text_event", "text_home", "text_upgrade", "text_shop"
    };
    private final Actor[] texts;

    private final Actor[] separateLines;
    private final Group[] redDots;
    private final Actor[] textBgs;

    private final static float SELECT_SWITCH_DURATION = 0.1f;
    private final static Interpolation SWITCH_INTERPOLATION = Interpolation.pow2Out;


    private final Actor selectedBg;
    private final float selectedItemWidth;
    private final float selectedBgRangeStart;
    private final float selectedBgRangeLength;

    private final float totalWidth;
    private final float unselectedItemWidth;

    private int index;

    public HomeBottomBar(final Group group, final Adapter adapter) {
        this.group = group;
        this.adapter = adapter;

        this.upgradePlaneIcon = group.findActor("plane_icon");

        Group iconGroup = group.findActor("icons");
        icons = findActors(iconGroup, ICON_NAMES);

        Group textGroup = group.findActor("texts");
        texts = findActors(textGroup, TEXT_NAMES);

        Group lineGroup = group.findActor("separate_lines");
        separateLines = findIndexedActors(lineGroup, "separate_line", ITEM_COUNT - 1);

        Group redDotGroup = group.findActor("red_dots");
        redDots = findRedDots(redDotGroup);

        Group bgGroup = group.findActor("text_bgs");
        textBgs = findIndexedActors(bgGroup, "bg", ITEM_COUNT);

        iconSelectedY = icons[DEFAULT_SELECTED_ITEM].getY(Align.center);
        iconUnselectedY = icons[DEFAULT_UNSELECTED_ITEM].getY(Align.center);

        selectedBg = group.findActor("selected_bg");
        selectedItemWidth = getSelectedItemWidth();
        selectedBgRangeStart = selectedBg.getWidth() / 2;
        selectedBgRangeLength = group.getWidth() - selectedBg.getWidth();
        totalWidth = this.group.getWidth();

        // The four unselected slots split what the selected slot leaves; for example, total 720
        // and selected 240 give (720 - 240) / 4 = 120 each.
        unselectedItemWidth = (totalWidth - selectedItemWidth) / (ITEM_COUNT - 1);

        // No valid item matches -1, so the first setIndex always lays out.
        index = -1;
        addListeners();
    }

    /**
     * Only the upgrade and shop items have red dots; null entries leave their slots null, and
     * setRedDotVisible and act skip those slots.
     */
    private static final String[] RED_DOT_NAMES = {
            null, null, null, "upgrade_red_dot", "market_red_dot"
    };

    private Group[] findRedDots(Group group) {
        Group[] redDots = new Group[RED_DOT_NAMES.length];
        for (int i = 0; i < RED_DOT_NAMES.length; i++) {
            redDots[i] = RED_DOT_NAMES[i] == null ? null : group.findActor(RED_DOT_NAMES[i]);
            if (redDots[i] != null) {
                RedDotHelper.setupSmallRedDotAnimation(redDots[i]);
            }
        }
        return redDots;
    }

    private void addListeners() {
        // The icons' parent itself takes no touches; only its children do.
        icons[0].getParent().setTouchable(Touchable.childrenOnly);
        for (int i = 0; i < icons.length; i++) {
            icons[i].setTouchable(Touchable.enabled);
            final int finalI = i;
            icons[i].addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    adapter.onItemClicked(finalI);
                }
            });
        }
    }

    public void setPlaneIcon(int level) {
        // Looks up the region named player plus the level in the UI atlas; an unknown level leaves
        // the icon as it is.
        TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion("player" + level);
        if (region != null) {
            ZGame.instance.changeDrawable(upgradePlaneIcon, region);
        }
    }

    private float getSelectedItemWidth() {
        return (DEFAULT_SELECTED_ITEM >= separateLines.length ? group.getWidth() : separateLines[2].getX(Align.center))
                - separateLines[1].getX(Align.center);
    }

    private Actor[] findIndexedActors(Group group, String prefix, int count) {
        Actor[] actors = new Actor[count];
        for (int i = 0; i < count; i++) {
            actors[i] = group.findActor(prefix + i);
        }
        return actors;
    }

    private Actor[] findActors(Group group, String[] names) {
        Actor[] actors = new Actor[names.length];
        for (int i = 0; i < names.length; i++) {
            actors[i] = group.findActor(names[i]);
        }
        return actors;
    }

    public void setIndex(int index, boolean animated) {
        // Repeating the current index is ignored, so tweens already running are not restarted.
        if (index == this.index) return;
        this.index = index;

        updateIconAndTextPositions(index, animated);
        updateSeparateLines(index, animated);
    }

    private void updateSeparateLines(int index, boolean animated) {
        float singleWidth;
        float centerX = 0;
        // Line i sits at the right edge of slot i, the running sum of slot widths: with widths 120
        // and 240 and index 2, the lines land at 120, 240, 480 and 600.
        for (int i = 0; i < separateLines.length; i++) {
            separateLines[i].clearActions();
            singleWidth = i == index ? selectedItemWidth : unselectedItemWidth;
            centerX += singleWidth;
            setPosition(separateLines[i], centerX, separateLines[i].getY(Align.center), animated);
        }
    }

    private void updateIconAndTextPositions(int index, boolean animated) {
        float singleWidth;
        float centerX = 0;
        for (int i = 0; i < icons.length; i++) {
            // Pending tweens are cleared first so that a fast reselection does not run two moves
            // or fades on the same actor.
            icons[i].clearActions();
            textBgs[i].clearActions();
            texts[i].clearActions();

            singleWidth = i == index ? selectedItemWidth : unselectedItemWidth;
            // Each item centers in its slot: with the same widths and index 2, the centers are 60,
            // 180, 360, 540 and 660.
            float x = centerX + singleWidth / 2;
            setPosition(icons[i], x, i == index ? iconSelectedY : iconUnselectedY, animated);
            setPosition(textBgs[i], x, textBgs[i].getY(Align.center), animated);
            setPosition(texts[i], x, texts[i].getY(Align.center), animated);
            setVisible(textBgs[i], i == index, animated);
            setVisible(texts[i], i == index, animated);
            centerX += singleWidth;
        }
    }


    private void setVisible(Actor actor, boolean visible, boolean animated) {
        if (animated) {
            if (visible) {
                actor.addAction(Actions.sequence(Actions.show(), Actions.fadeIn(SELECT_SWITCH_DURATION)));
            } else {
                actor.addAction(Actions.sequence(Actions.fadeOut(SELECT_SWITCH_DURATION), Actions.hide()));
            }
        } else {
            actor.setVisible(visible);
            // A previous animated fade-out leaves alpha at 0, so showing without animation resets
            // it to fully opaque.
            if (visible) actor.getColor().a = 1f;
        }
    }


    public void setRedDotVisible(int index, boolean visible) {
        // The index must be within 0 to 4; items without a red dot ignore the call.
        Group redDot = redDots[index];
        if (redDot != null) redDot.setVisible(visible);
    }

    private void setPosition(Actor actor, float x, float y, boolean animated) {
        if (animated) {
            actor.addAction(Actions.moveToAligned(x, y, Align.center,
                    SELECT_SWITCH_DURATION, SWITCH_INTERPOLATION));
        } else {
            actor.setPosition(x, y, Align.center);
        }
    }


    public void setSelectedBgRatio(float selectingRatio) {
        // The integer part picks the slot and the fraction moves toward the next one, with slot
        // centers computed as if the unselected slots come first: widths 120 and 240 with ratio
        // 1.5 give start 240, end 360 and x 300.
        int i = (int) selectingRatio;
        float start = i * unselectedItemWidth + selectedItemWidth / 2;
        float end = (i + 1) * unselectedItemWidth + selectedItemWidth / 2;
        float x = (selectingRatio - i) * (end - start) + start;
        selectedBg.setX(x, Align.center);
    }

    public Actor getIconActor(int index) {
        return icons[index];
    }

    /**
     * This is not an Actor, so the owner must call this itself; it puts each red dot at a fixed
     * offset from its icon's center, following the icons while they tween.
     */
    public void act() {
        Group redDot;
        Actor icon;
        for (int i = 0; i < redDots.length; i++) {
            redDot = redDots[i];
            if (redDot != null) {
                icon = icons[i];
                redDot.setX(icon.getX(Align.center) + 36);
                redDot.setY(icon.getY(Align.center) + 30);
            }
        }
    }
}
