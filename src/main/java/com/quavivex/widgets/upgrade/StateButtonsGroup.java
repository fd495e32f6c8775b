/*
 * Switches between a normal cost button, an optional two-cost big button and a locked button so
 * that at most one shows for a given ButtonState. Each cost button fills its icons and labels from
 * the item ids and costs and shows a Spine light effect on request. The locked button shows the
 * stage needed to unlock.
 */
package com.quavivex.widgets.upgrade;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

public class StateButtonsGroup {
    private final Button normalButton;
    private final BigButton bigButton;
    private final LockedButton lockedButton;

    public StateButtonsGroup(Group normal, Group big, Group locked) {
        this(normal, big, locked, false);
    }

    public StateButtonsGroup(Group normal, Group big, Group locked, boolean small) {
        this.normalButton = new Button(normal, small);
        if (big != null) {
            this.bigButton = new BigButton(big);
        } else {
            bigButton = null;
        }

        this.lockedButton = new LockedButton(locked);
    }

    /**
     * If upgraded is false, all three buttons are hidden. Otherwise a disabled state shows the
     * locked button; more than one item uses the big button when it exists; anything else uses the
     * normal button.
     */
    public void setButtonState(ButtonState state, boolean upgraded) {
        if (!upgraded) {
            normalButton.setState(false, null, null, false);
            if (bigButton != null) {
                bigButton.setState(false, null, null, false);
            }
            lockedButton.setState(false, "");
            return;
        }

        if (!state.enabled) {
            normalButton.setState(false, null, null, false);
            if (bigButton != null) {
                bigButton.setState(false, null, null, false);
            }
            lockedButton.setState(true, state.requiredStage);
        } else if (state.itemIds.length > 1 && bigButton != null) {
            lockedButton.setState(false, "");
            normalButton.setState(false, null, null, false);
            bigButton.setState(true, state.itemIds, state.counts, state.lightEffect);
        } else {
            if (bigButton != null) {
                bigButton.setState(false, null, null, false);
            }
            lockedButton.setState(false, "");
            normalButton.setState(true, state.itemIds, state.counts, state.lightEffect);
        }
    }

    /**
     * The same listener goes to every button, so the handler fires whichever one is shown.
     */
    public void addListener(InputListener listener) {
        normalButton.addListener(listener);
        if (bigButton != null) {
            bigButton.addListener(listener);
        }
        lockedButton.addListener(listener);
    }

    /**
     * Changes only group visibility; the next setButtonState resets it per button.
     */
    public void setVisible(boolean visible) {
        normalButton.group.setVisible(visible);
        lockedButton.setVisibility(visible);
        if (bigButton != null) {
            bigButton.group.setVisible(visible);
        }
    }

    /**
     * A cost button with one icon and one label. Subclasses supply more slots by overriding the
     * find methods.
     */
    public static class Button {
        protected final Group group;
        private final boolean small;
        private final Image[] icons;
        private final Label[] labels;
        private final BaseAnimation lightEffect;
        private final float iconInitX;
        private final float textInitX;
        private final float textInitWidth;

        public Button(Group group) {
            this(group, false);
        }

        public Button(Group group, boolean small) {
            this.group = group;
            this.small = small;
            // These overridable lookups run inside the constructor, so overrides may use only
            // group, which is already assigned.
            this.icons = findIcons();
            this.labels = findLabels();
            lightEffect = createLightEffect();
            iconInitX = icons[0].getX();
            textInitX = labels[0].getX();
            // The initial x positions and text width are the reference for recentering in
            // relayout.
            textInitWidth = labels[0].getPrefWidth();
        }

        protected BaseAnimation createLightEffect() {
            BaseAnimation lightEffect = new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json", SkeletonData.class));
            ZGame.instance.addToAnimation(group, lightEffect, getLightEffectName(), 1);
            return lightEffect;
        }

        protected String getLightEffectName() {
            return this.small ? "huang" : "evolve";
        }

        protected Image[] findIcons() {
            return new Image[]{
                    group.findActor("cost_icon")
            };
        }

        protected Label[] findLabels() {
            return new Label[]{
                    group.findActor("cost_num")
            };
        }

        /**
         * itemIds and costs are parallel; only as many entries as there are icon slots are shown.
         * When disabled, both arrays may be null because they are not read.
         */
        public void setState(boolean enabled, int[] itemIds, int[] costs, boolean lighting) {
            group.setVisible(enabled);
            lightEffect.setVisible(enabled && lighting);
            if (!enabled) { return; }
            final int fillIcons = Math.min(itemIds.length, icons.length);
            for (int i = 0; i < fillIcons; i++) {
                int id = itemIds[i];
                int cost = costs[i];
                Image icon = icons[i];
                labels[i].setText(ZGame.instance.formatString(cost));
                String iconName = Assets.instance.itemBeans.get(id).getIcon_address(false);
                TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(iconName);
                ZGame.instance.changeDrawable(icon, region);
                icon.setOrigin(Align.center);
            }
            relayout();
        }

        protected void relayout() {
            // Shifts the icon and label by half of the change in text width to keep the pair
            // centered. For an initial width of 80 and a new width of 60, both move right by 10.
            float pw = (textInitWidth - labels[0].getPrefWidth()) / 2f;
            icons[0].setX(iconInitX + pw);
            labels[0].setX(textInitX + pw);
        }

        public void addListener(EventListener listener) {
            group.addListener(listener);
        }
    }

    /**
     * A two-slot cost button; its two slots stay where the layout placed them.
     */
    public static class BigButton extends Button {
        public BigButton(Group group) {
            // Uses the non-small constructor. Its light effect name is fixed here regardless of
            // size.
            super(group);
        }

        @Override
        protected Image[] findIcons() {
            return new Image[]{
                    group.findActor("cost_icon1"),
                    group.findActor("cost_icon2")
            };
        }

        @Override
        protected Label[] findLabels()  {
            return new Label[]{
                    group.findActor("cost_num1"),
                    group.findActor("cost_num2")
            };
        }

        @Override
        protected String getLightEffectName() {
            return "evolve";
        }

        @Override
        protected void relayout() {}
    }

    /**
     * Its text label is the child actor named "label".
     */
    static class LockedButton extends LabelButton{

        LockedButton(Group group) {
            super(group, "label");
        }

        public void setState(boolean visible, String requiredStage) {
            setVisibility(visible);
            // The text is updated only while the button is shown.
            if (visible) {
                setText("REQUIRE \nSTAGE " + requiredStage);
            }
        }
    }

    /**
     * Input for setButtonState. itemIds and counts are parallel arrays, and requiredStage is read
     * only when enabled is false.
     */
    public static class ButtonState {
        public int[] itemIds;
        public int[] counts;
        public boolean enabled;
        public boolean lightEffect;
        public String requiredStage;
    }
}
