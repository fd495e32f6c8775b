/*
 * Fits screen layouts to the actual height by comparing Configuration.adjustScreenHeight with the
 * design height Constant.BASE_HEIGHT, and wires the top-bar coin, diamond and energy widgets to
 * animations and dialogs. Screens shorter than the design shrink groups by a height ratio. Taller
 * ones shift actors vertically by a fraction of the height difference. Lookups of plane_choose,
 * plane_upgrade_items, the left and right panels, top and the box and button names are used
 * without null checks. The top bar, resource widgets, root_right and plane_bg are checked first.
 */
package com.quavivex.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.dialogs.BuyEnergyDialog;
import com.quavivex.dialogs.ShopDialog;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

public class ScreenUtils {

    /**
     * The 160 top and 120 bottom pads add up to 280 units that the home-screen scale leaves out of
     * its ratio, so only the space between them shrinks.
     */
    private static final float HOME_SCREEN_TOP_PADDING = 160f;
    private static final float HOME_SCREEN_BOTTOM_PADDING = 120f;
    private static final float HOME_SCREEN_TOTAL_PADDING = HOME_SCREEN_TOP_PADDING + HOME_SCREEN_BOTTOM_PADDING;

    /**
     * These factors are the share of half the height difference applied as a vertical shift:
     * plane_choose and the top group move the full half, boxes and the upgrade body a tenth,
     * buttons about 0.4.
     */
    private static final float MOVE_TOP = 1.0f;
    private static final float MOVE_BOTTOM = 1.0f;
    public static final float MOVE_BOX = 1.0f / 10f;
    public static final float MOVE_BTN = 0.39999998f;
    private static final float MOVE_BODY = 1.0f / 10f;

    /**
     * 让中间内容区域在设计分辨率下可以保持原比例。
     *
     * @param group               root group
     * @param incrementWidthHeight 设置宽高
     */
    public static void scaleCenterGroup(Actor group, boolean incrementWidthHeight) {
        // Only shrinks; at or above the design height the group is left untouched. A screen at 80%
        // of the design height gets scale 0.8.
        if (Configuration.adjustScreenHeight < Constant.BASE_HEIGHT) {
            if (incrementWidthHeight) {
                // Giving the group the full design size before choosing its origin puts
                // Align.center at the middle of the design area, so scaling shrinks toward that
                // center rather than a corner.
                group.setSize(Constant.BASE_WIDTH, Constant.BASE_HEIGHT);
                group.setOrigin(Align.center);
            }
            group.setScale(Configuration.adjustScreenHeight / Constant.BASE_HEIGHT);

        }
    }

    public static void scaleCenterGroupHomeScreen(Actor group, boolean incrementWidthHeight){
        if (Configuration.adjustScreenHeight < Constant.BASE_HEIGHT) {
            if (incrementWidthHeight) {
                group.setSize(Constant.BASE_WIDTH, Constant.BASE_HEIGHT);
                group.setOrigin(Align.center);
            }
            // For a design height of 1280 and a 1080-tall screen, this gives (1080-280)/(1280-280)
            // = 0.8, smaller than the plain ratio 1080/1280 ≈ 0.84.
            group.setScale((Configuration.adjustScreenHeight - HOME_SCREEN_TOTAL_PADDING)/ (Constant.BASE_HEIGHT - HOME_SCREEN_TOTAL_PADDING));
        }
    }

    /**
     * 设置顶部栏、coin、diamond 和 energy 组件
     *
     * @param group      底层 group
     * @param baseScreen screen
     */
    public static void setupCoinAndDiamond(Group group, final BaseScreen baseScreen) {

        // The top bar, coin, diamond and energy are set up in this order on the same root group,
        // each doing nothing if its widget is absent.
        setupTopBar(group);

        setupCoin(group, baseScreen);


        setupDiamond(group, baseScreen);

        setupEnergy(group,baseScreen);
    }

    public static void setupTopBar(Group group){
        Actor topBar = group.findActor("top_bar");
        if(topBar != null){
            // childrenOnly lets touches pass through the bar's own area while its children still
            // receive them.
            topBar.setTouchable(Touchable.childrenOnly);
        }
    }

    public static void setupCoin(Group group,final BaseScreen baseScreen){
        Actor coin = CocosUtil.findActor(group, "coin", Touchable.enabled);
        if (coin != null) {
            ZGame.instance.addToAnimation(
                    ((Group) coin).findActor("coin_icon"),
                    new BaseAnimation(Assets.instance.assetManager.get("animations/djxzjinbi.json", SkeletonData.class)),
                    "animation", 1)
                    .act(MathUtils.random(0, 3f));
            Actor coinAdd = ((Group) coin).findActor("coin_add");
            coin.addListener(new SoundButtonListener(coinAdd) {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    // The static initType is set just before showDialog; the coin widget uses 2
                    // here and the diamond widget uses 1.
                    ShopDialog.initType = 2;//pay_coin
                    baseScreen.showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
                }
            });
        }
    }

    /**
     * 升级界面移动 center group 到顶部/底部
     *
     * @param group 顶层 Group
     */
    public static void layoutUpgradeScreenCenterGroupToBottom(Group group) {
        Group planeChoose = group.findActor("plane_choose");

        // The gap is positive when the screen is shorter than the design and negative when taller.
        // For a screen 100 units taller, the gap is -50: plane_choose moves down 50 and
        // plane_upgrade_items down 5.
        float gap = (Constant.BASE_HEIGHT - Configuration.adjustScreenHeight) / 2;
        planeChoose.moveBy(0, gap * MOVE_BOTTOM);
        // plane_upgrade_items only moves on screens taller than the design.
        if (Configuration.adjustScreenHeight > Constant.BASE_HEIGHT) {
            group.findActor("plane_upgrade_items").moveBy(0, gap * MOVE_BODY);
        }
    }

    /**
     * 升级界面按屏幕高度移动 box 和按钮
     *
     * @param group 顶层 group
     */
    public static void layoutUpgradeScreenBoxOrBtn(Group group, String[] boxList, String[] btnList) {
        if (Configuration.adjustScreenHeight > Constant.BASE_HEIGHT) {
            if (boxList != null) {
                for (String str : boxList) {
                    // For a screen 200 units taller than the design, boxes move by -200 × 0.1 / 2
                    // = -10 and buttons by about -40. Null lists are skipped, but a name with no
                    // matching actor throws NullPointerException.
                    group.findActor(str).moveBy(0, (Constant.BASE_HEIGHT - Configuration.adjustScreenHeight) * MOVE_BOX / 2);
                }
            }

            if (btnList != null) {
                for (String str : btnList) {
                    group.findActor(str).moveBy(0, (Constant.BASE_HEIGHT - Configuration.adjustScreenHeight) * MOVE_BTN / 2);
                }
            }
        }
    }
    public static void setupEnergy(Group group,final BaseScreen baseScreen){
        Actor energy = CocosUtil.findActor(group, "energy", Touchable.enabled);
        if (energy != null) {
            Group gEnergy = (Group) energy;
            Actor energyAdd = gEnergy.findActor("energy_add");
            energy.addListener(new SoundButtonListener(energyAdd) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    baseScreen.showDialog("cocos/dialogs/buyEnergyDialog.json",BuyEnergyDialog.class);
                }
            });

        }
    }
    /**
     * 设置钻石区域
     *
     * @param group      底层 group
     * @param baseScreen baseScreen
     */
    public static void setupDiamond(Group group, final BaseScreen baseScreen) {
        Actor diamond = CocosUtil.findActor(group, "diamond", Touchable.enabled);
        if (diamond != null) {
            ZGame.instance.addToAnimation(
                    ((Group) diamond).findActor("diamond_icon"),
                    new BaseAnimation(Assets.instance.assetManager.get("animations/djxzzuanshi.json", SkeletonData.class))
                    , "animation",1)
                    .act(MathUtils.random(0f, 3f));
            Group gDiamond = (Group) diamond;
            Actor diamondAdd = gDiamond.findActor("diamond_add");
            diamond.addListener(new SoundButtonListener(diamondAdd) {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    ShopDialog.initType = 1;//pay_diamond
                    baseScreen.showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
                }
            });

        }
    }

    /**
     * 处理飞机对象位置
     *
     * @param group 顶层 group
     */
    public static void layoutUpgradeObjectGroup(Group group) {
        if (Configuration.adjustScreenHeight < Constant.BASE_HEIGHT) {
            // Uses the same padded ratio as scaleCenterGroupHomeScreen, so these pieces shrink
            // with the home-screen content.
            float scaleTopBar = (Configuration.adjustScreenHeight - HOME_SCREEN_TOTAL_PADDING) /
                    (Constant.BASE_HEIGHT - HOME_SCREEN_TOTAL_PADDING);
            group.findActor("plane_upgrade_items").setScale(scaleTopBar);
            float scaledWidth = Constant.BASE_WIDTH * scaleTopBar;
            // Half the uncovered width is divided by the scale to convert it into the scaled
            // group's units. For example, screen and design width 720 at scale 0.8 give
            // scaledWidth 576 and leftX -90, so the right panel sits at +90.
            float leftX = -(Configuration.adjustScreenWidth - scaledWidth) / 2 / scaleTopBar;
            group.findActor("plane_upgrade_left").setX(leftX);
            group.findActor("plane_upgrade_right").setX(-leftX);

            Actor basicProperties = group.findActor("root_right");
            if (basicProperties != null) {
                basicProperties.setSize(Constant.BASE_WIDTH, Constant.BASE_HEIGHT);
                // A right origin keeps the group's right edge fixed while it shrinks.
                basicProperties.setOrigin(Align.right);
                basicProperties.setScale(scaleTopBar);
            }
            Actor topCenter = group.findActor("top");
            topCenter.setSize(Constant.BASE_WIDTH, Constant.BASE_HEIGHT);
            topCenter.setOrigin(Align.center);
            topCenter.setScale(scaleTopBar);
        } else {
            // setY, not moveBy, so repeated calls don't accumulate; the top group is placed half
            // the extra height above its design position.
            group.findActor("top").setY((Configuration.adjustScreenHeight - Constant.BASE_HEIGHT) * MOVE_TOP / 2);
        }
    }

    public static void adjustUpgradeScrollPane(Group group, ScrollPane scrollPane) {

        if (Configuration.adjustScreenHeight < Constant.BASE_HEIGHT) {
            // Dividing the screen width by the scale keeps the pane spanning the full screen after
            // scaling: width 720 at scale 0.8 becomes 900 local units, which draw as 720.
            float scale = Configuration.adjustScreenHeight / Constant.BASE_HEIGHT;
            scrollPane.setScale(scale);
            scrollPane.setSize(Configuration.adjustScreenWidth / scale, group.getHeight());
            Actor planeBg = group.findActor("plane_bg");
            if(planeBg != null){
                // A bottom origin keeps the background's bottom edge fixed while only its height
                // shrinks.
                planeBg.setOrigin(Align.bottom);
                planeBg.setScaleY(scale);
            }
        } else {
            scrollPane.setSize(Configuration.adjustScreenWidth, group.getHeight());
        }
    }
}
