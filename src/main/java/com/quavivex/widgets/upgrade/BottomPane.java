/*
 * Builds a scrollable row of selectable item cards: each card is parsed from one scene file
 * through the Adapter, wrapped by the subclass's createItem, scaled down and laid into a Table
 * inside a ScrollPane. Item holds a card's named child actors and a chosen indicator that is a
 * plain toggled actor in poor mode or a Spine animation otherwise. scrollTo and
 * playUnlockAnimation address cards by their index in items, which follows creation order.
 */
package com.quavivex.widgets.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.utils.RedDotHelper;
import com.quavivex.utils.ScreenUtils;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

import java.util.ArrayList;

public abstract class BottomPane<T extends BottomPane.Item> {
    /**
     * Multiplied into a card icon's color by setDarken, dimming each channel to 30 percent.
     */
    public static final Color DARKEN_COLOR = new Color(0.3f, 0.3f, 0.3f, 1);

    public interface ChosenIndicator {
        void setVisible(boolean visible);
        void showSwitchAnimation();
    }

    protected static class StaticChosenIndicator implements ChosenIndicator {
        private final Actor actor;

        StaticChosenIndicator(Actor actor) {
            this.actor = actor;
        }

        @Override
        public void setVisible(boolean visible) {
            actor.setVisible(visible);
        }

        @Override
        public void showSwitchAnimation() {

        }
    }

    protected static class AnimatedChosenIndicator implements ChosenIndicator {
        private final BaseAnimation animation;

        AnimatedChosenIndicator(Actor actor) {
            // The chosen marker actor is handed to ZGame.changeToAnimation with the loaded
            // animation, and from then on the animation is what shows or hides.
            animation = new BaseAnimation(Assets.instance.assetManager.get("animations/feijixuanze.json", SkeletonData.class));
            ZGame.instance.changeToAnimation(actor, animation, "feijixuanze", 1, 5.5f, 0);
        }

        @Override
        public void setVisible(boolean visible) {
            animation.setVisible(visible);
        }

        @Override
        public void showSwitchAnimation() {
            // The one-shot "fjxzqh" plays first and the looping "feijixuanze" is queued to follow
            // when it ends.
            animation.setAnimation(0, "fjxzqh", false);
            animation.addAnimation(0, "feijixuanze", true, 0);
        }
    }

    public interface Adapter {
        Group parseScene(String filename);
    }
    protected final Group group;
    protected final Adapter adapter;
    protected final int count;
    protected final ScrollPane pane;
    protected final ArrayList<T> items;
    private BaseAnimation unlockAnimation;

    public BottomPane(Group group, Adapter adapter, int count) {
        this.group = group;
        this.adapter = adapter;
        this.count = count;
        Table table = new Table();
        pane = new ScrollPane(table);
        ScreenUtils.adjustUpgradeScrollPane(group, pane);
        group.addActor(pane);
        items = new ArrayList<>();
        // createItem runs inside this constructor, so a subclass's own fields are not yet assigned
        // when it is called.
        for (int i = 0; i < this.count; i++) {
            T item = this.createItemInternal(i);
            items.add(item);
            float scale = 0.68f;
            item.group.setScale(scale);
            // Scaling a group does not change its layout size, so the cell is sized to the scaled
            // width and height; the negative side padding of 40 pulls neighbouring cards closer
            // together.
            table.add(item.group).pad(0, -40, 0, -40).width(item.group.getWidth() * scale).height(item.group.getHeight() * scale);
        }
    }

    public void scrollTo(int itemIndex) {
        // Treats the scroll range as evenly split between items: with 5 items and a max scroll of
        // 800, index 2 scrolls to 400.
        float x = pane.getMaxX() / (count - 1) * itemIndex;
        pane.setScrollX(x);
    }


    protected T createItemInternal(int index) {
        Group group = adapter.parseScene("cocos/group/preparePlaneItem.json");
        return this.createItem(group, index);
    }

    protected abstract T createItem(Group group, int index);


    public void playUnlockAnimation(int index) {
        // In poor mode no unlock animation plays.
        if (Configuration.poor) return;
        if (unlockAnimation == null) {
            unlockAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/jiesuo2.json", SkeletonData.class));
        }
        // One animation is created lazily and reused; removing it detaches it from the previous
        // card before it is attached to the card at index.
        unlockAnimation.remove();
        ZGame.instance.actAnimation(items.get(index).group, unlockAnimation, "animation", 1);
        unlockAnimation.setScale(1f);
    }

    public static class Item {
        protected final Group group;
        protected final Actor bg;
        protected final Group redDot;
        protected final Image icon;
        protected final ChosenIndicator chosenIndicator;
        protected final Actor inUseIndicator;

        protected Item(Group group) {
            this.group = group;
            group.findActor("prop_num").setVisible(false);
            // Every child is made untouchable and only the background is re-enabled, so clicks on
            // the card land on bg.
            for (Actor actor : this.group.getChildren()) actor.setTouchable(Touchable.disabled);
            bg = this.group.findActor("bgGroup");
            bg.setTouchable(Touchable.enabled);
            redDot = group.findActor("red_dot");
            icon = group.findActor("plane_item_icon");
            RedDotHelper.setupSmallRedDotAnimation(redDot);
            chosenIndicator = createChosenIndicator();
            inUseIndicator = this.group.findActor("in_use_indicator");
        }

        private ChosenIndicator createChosenIndicator() {
            if (Configuration.poor) {
                return new StaticChosenIndicator(group.findActor("plane_item_choose"));
            } else {
                return new AnimatedChosenIndicator(group.findActor("plane_item_choose"));
            }
        }

        protected void setDarken(boolean enabled) {
            icon.setColor(enabled ? DARKEN_COLOR : Color.WHITE);
        }
    }
}
