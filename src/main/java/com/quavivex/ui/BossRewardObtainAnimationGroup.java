/*
 * Plays a reward reveal in which a crystal and/or a skin item pop out of a start point, grow
 * toward screen centre, pause, then shrink toward a target. The crystal flies to a point the
 * caller gives. The skin item flies to a bag that slides in from the right edge, and the bag then
 * squashes while a one-shot insert effect plays. Every actor is created once, kept hidden and
 * reused by each start call. act scales time by the game panel's slow multiplier, so the whole
 * sequence follows game slow motion.
 */
package com.quavivex.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

public class BossRewardObtainAnimationGroup extends Group {
    /**
     * Durations are in seconds. Each item starts at scale 0.5, grows to 1 and shrinks to 0.3.
     */
    private static final float SCALE_UP_DURATION = 1.5f;
    private static final float SCALE_DOWN_DURATION = 1f;
    private static final float WAIT_DURATION = 1f;
    private static final float BEGIN_SCALE = 0.5f;
    private static final float FINAL_SCALE = 0.3f;

    private final Vector2 mTmpBagPos = new Vector2();
    private final BaseAnimation mBagAnimation;
    private final Group mSkinItem;
    private final Image mSkinItemIcon;
    private final Actor mCrystal;
    private final BaseAnimation mBagInsertAnimation;

    public BossRewardObtainAnimationGroup() {
        // The bag begins 100 px right of its bag position, and playBagShowAnimation slides it back
        // in by 100.
        mBagAnimation = createBagAnimation();
        mBagAnimation.setVisible(false);
        addActor(mBagAnimation);

        // Low-end configurations get a static diamond image instead of the looping glow animation.
        mCrystal = Configuration.poor ? createStaticCrystal() : createCrystal();
        mCrystal.setVisible(false);
        // This position is a placeholder that start replaces before the crystal is shown.
        mCrystal.setPosition(100, 100);
        mCrystal.setOrigin(Align.center);
        addActor(mCrystal);

        mSkinItem = createSkinItem();
        mSkinItemIcon = (Image) mSkinItem.findActor("item_icon");
        mSkinItem.setVisible(false);
        mSkinItem.setPosition(100, 100);
        mSkinItem.setOrigin(Align.center);
        addActor(mSkinItem);

        mBagInsertAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/bag_fk.json", SkeletonData.class));
        mBagInsertAnimation.setVisible(false);
        addActor(mBagInsertAnimation);
    }

    private BaseAnimation createBagAnimation() {
        BaseAnimation bagAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/ui_bag.json", SkeletonData.class));
        addActorAt(0, bagAnimation);
        Vector2 bagPos = getBagPosition();
        bagAnimation.setPosition(bagPos.x + 100, bagPos.y);
        return bagAnimation;
    }

    private Group createSkinItem() {
        Group rewardItem = new Group();
        Image itemBg = new Image();
        TextureAtlas.AtlasRegion bgRegion = Assets.instance.ui.findRegion("bag_item_bg");
        itemBg.setSize(bgRegion.getRegionWidth(), bgRegion.getRegionHeight());
        itemBg.setDrawable(new TextureRegionDrawable(bgRegion));
        // Both children are centred on the group's (0,0). The group itself has zero size, so
        // setPosition with Align.center in start puts that shared centre on the given point.
        itemBg.setPosition(0, 0, Align.center);
        rewardItem.addActor(itemBg);

        Image itemIcon = new Image();
        itemIcon.setSize(100, 100);
        itemIcon.setName("item_icon");
        itemIcon.setPosition(0, 0, Align.center);
        itemIcon.setOrigin(Align.center);
        itemIcon.setScale(0.9f);
        rewardItem.addActor(itemIcon);

        return rewardItem;
    }

    private Actor createCrystal() {
        BaseAnimation baseAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/glow.json", SkeletonData.class));
        baseAnimation.setAnimation(0, "animation", true);
        return baseAnimation;
    }

    private Actor createStaticCrystal() {
        TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion("prop_diamond_big");
        return new Image(region);
    }

    public void start(float startX, float startY, float posX, float posY, boolean hasDiamond, int skinItemIndex) {
        // topActor is 0 only when both rewards are shown. In that case the crystal gets offset -1
        // and the skin item gets 1, so they separate to either side of centre; a single reward
        // gets offset 0 and goes to the exact centre.
        int topActor = (hasDiamond && skinItemIndex >= 0) ? 0 : 1;
        if (hasDiamond) {
            mCrystal.setVisible(true);
            mCrystal.setPosition(startX, startY, Align.center);
            mCrystal.setScale(BEGIN_SCALE);
            mCrystal.addAction(Actions.sequence(
                    createScaleUpAction(topActor != 0 ? 0 : -1),
                    Actions.delay(WAIT_DURATION),
                    createScaleDownAction(posX, posY),
                    Actions.visible(false)
            ));
        }

        if (skinItemIndex >= 0) {
            mSkinItem.setVisible(true);
            mSkinItem.setPosition(startX, startY, Align.center);
            setupItemIcon(skinItemIndex);
            mSkinItem.setScale(BEGIN_SCALE);
            // The bag coordinates are copied into the move action as floats right away, so later
            // reuse of the shared vector cannot move this target.
            Vector2 bagPos = getBagPosition();
            // The bag starts sliding in as the skin item begins shrinking. The item hides when it
            // lands, and then the insert effect plays.
            mSkinItem.addAction(Actions.sequence(
                    createScaleUpAction(topActor ^ 1),
                    Actions.delay(WAIT_DURATION),
                    Actions.run(this::playBagShowAnimation),
                    createScaleDownAction(bagPos.x, bagPos.y),
                    Actions.visible(false),
                    Actions.run(this::showItemInsertedIntoBagAnimation)
            ));
        }
    }

    private void showItemInsertedIntoBagAnimation() {
        // The X scale changes by -0.1, +0.15 and -0.05 while Y changes oppositely, over 0.15 s in
        // total. The net change is zero, for example 1 → 0.9 → 1.05 → 1.0 on X.
        mBagAnimation.addAction(Actions.sequence(
                Actions.scaleBy(-0.1f, 0.1f, 0.05f),
                Actions.scaleBy(0.15f, -0.15f, 0.05f),
                Actions.scaleBy(-0.05f, 0.05f, 0.05f)
        ));
        mBagInsertAnimation.setVisible(true);
        Vector2 bagPos = getBagPosition();
        mBagInsertAnimation.setPosition(bagPos.x, bagPos.y, Align.center);
        mBagInsertAnimation.setAnimation(0, "animation", false);
        mBagInsertAnimation.clearStateListener();
        mBagInsertAnimation.addStateListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                mBagInsertAnimation.setVisible(false);
            }
        });
    }

    protected void setupItemIcon(int skinItemIndex) {
        // The bean's icon address is used as a region name in the ui atlas.
        String iconPath = Assets.instance.itemBeans.get(skinItemIndex).getIcon_address(true);
        TextureAtlas.AtlasRegion iconRegion = Assets.instance.ui.findRegion(iconPath);
        ZGame.instance.changeDrawable(mSkinItemIcon, iconRegion);
        mSkinItemIcon.setOrigin(Align.center);
    }

    private void playBagShowAnimation() {
        mBagAnimation.setVisible(true);
        // The bag slides 100 px left in 0.5 s and is fully in place from 0.5 s to 2.0 s. The skin
        // item lands at 1.0 s, inside that window. The bag then slides back and hides.
        mBagAnimation.addAction(Actions.sequence(
                Actions.moveBy(-100, 0, 0.5f, Interpolation.swingOut),
                Actions.delay(SCALE_UP_DURATION),
                Actions.moveBy(100, 0, 0.5f, Interpolation.swingIn),
                Actions.hide()
        ));
    }

    private Vector2 getBagPosition() {
        // The bag point is 50 px from the right edge and 530 px below the top. The same vector is
        // returned and overwritten on every call.
        return mTmpBagPos.set(Configuration.adjustScreenWidth - 50, Configuration.adjustScreenHeight - 530);
    }

    private Action createScaleDownAction(float posX, float posY) {
        MoveToAction moveToAction = Actions.moveTo(posX, posY, SCALE_DOWN_DURATION, Interpolation.swingIn);
        // Centre alignment makes the actor's centre, not its corner, end on the target.
        moveToAction.setAlignment(Align.center);
        return Actions.parallel(
                Actions.scaleTo(FINAL_SCALE, FINAL_SCALE, SCALE_DOWN_DURATION, Interpolation.swingIn),
                moveToAction
        );
    }

    @Override
    public void act(float delta) {
        GamePanel gamePanel = GameScreen.getGamePanel();
        if (gamePanel != null) {
            // With no game panel, real time is used unchanged.
            delta *= gamePanel.getGameSlowMulti();
        }
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    private Action createScaleUpAction(int offset) {
        // Offset 0 targets the screen centre. Otherwise x shifts by 150 per unit: on a 720-wide
        // screen, offset -1 gives 510 and offset 1 gives 210.
        float y = Configuration.adjustScreenHeight / 2;
        float x = offset == 0 ? Configuration.adjustScreenWidth / 2 :
                Configuration.adjustScreenWidth / 2 - offset * 150;
        MoveToAction moveToAction = Actions.moveTo(x, y, SCALE_UP_DURATION, Interpolation.pow2Out);
        moveToAction.setAlignment(Align.center);
        return Actions.parallel(
                Actions.scaleTo(1f, 1f, SCALE_UP_DURATION, Interpolation.pow2Out),
                moveToAction
        );
    }
}
