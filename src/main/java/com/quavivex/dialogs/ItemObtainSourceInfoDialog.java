/*
 * Shows, for one item, a list of the places it can be obtained and sends the player to the chosen
 * one. The caller sets the static propId and listener before the dialog is built, and the
 * constructor copies both and clears listener. On show, the item id is mapped to a source type,
 * and the matching source beans are loaded in their configured order. Each bean is cloned from a
 * layout template into a new container with its icon, its text with inline item icons, and a go
 * button. A go click reports the bean's order to the listener and then, by source id, ends the
 * screen, opens a shop dialog or changes the home screen's market page.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.loader.beans.ItemObtainSourceBean;
import com.quavivex.loader.beans.LevelBean;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.SpecialEventManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LevelScreenV2;
import com.quavivex.screen.MissionScreen;
import com.quavivex.screen.SpecialEventScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.LayeredGroup;
import com.quavivex.utils.Scene2DCloner;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemObtainSourceInfoDialog extends BaseDialog {
    public static final int DEFAULT_ITEM_COUNT = 5;
    private static final float ICON_Y_MODIFICATION = -10f;
    private static final int TYPE_PLANE_PIECES = 1;
    private static final int TYPE_DRONE_PIECES = 2;
    private final Scene2DCloner cloner;
    private final Listener mListener;
    public static Listener listener;
    /**
     * Static handoff read once by the constructor; unlike listener it is not reset afterwards, so
     * it keeps the last value assigned.
     */
    public static int propId;
    private final int mPropId;

    private Group container;

    private float defaultHeight;
    /**
     * Vertical step between rows, taken from the template layout as next_item's y minus item's y;
     * row i sits at item's y plus i times this.
     */
    private float yDist;
    private Actor bgLeft;

    private Group itemTemplate;

    /**
     * One of the TYPE_ constants, chosen from mPropId in show and used to filter the source beans.
     */
    private int itemType;

    private static final int TYPE_SKIN_PIECES = 3;

    private static final int TYPE_DAILY_TICKETS = 4;

    private static final int TYPE_SPECIAL_EVENT_ITEMS = 5;

    public ItemObtainSourceInfoDialog(Group dialogRoot, BaseScreen screen) {
        super(dialogRoot, screen);
        mPropId = propId;
        mListener = listener;

        // Cleared so the next dialog constructed gets no listener unless its caller sets one
        // again.
        listener = null;
        cloner = new Scene2DCloner(true);
    }

    @Override
    public void show(Group parent) {
        // super.show runs first because every lookup below reads the loaded group.
        super.show(parent);

        itemType = getType(mPropId);

        Array<ItemObtainSourceBean> data = getData(itemType);

        Group oldContainer = group.findActor("container");
        bgLeft = group.findActor("bg_left");
        // Captured before layoutDialog resizes bgLeft, as the base height that resizing works
        // from.
        defaultHeight = bgLeft.getHeight();

        // The layout's container is swapped for a LayeredGroup with the same bounds, inserted
        // right after it so it keeps its draw position among its siblings.
        container = new LayeredGroup();
        container.setBounds(oldContainer.getX(), oldContainer.getY(), oldContainer.getWidth(), oldContainer.getHeight());
        oldContainer.getParent().addActorAfter(oldContainer, container);
        oldContainer.remove();

        itemTemplate = oldContainer.findActor("item");
        Actor template2 = oldContainer.findActor("next_item");
        // The step is measured before both templates are removed; they are taken out so they are
        // not drawn, and itemTemplate stays as the clone source.
        yDist = template2.getY() - itemTemplate.getY();
        template2.remove();
        itemTemplate.remove();

        Image itemImage = group.findActor("item_icon");
        ItemRegionUtils.setItemImage(itemImage, mPropId, true);

        initItems(data);
    }

    /**
     * Checks run in this order, so an id matching several categories gets the first match; an id
     * matching none falls back to the daily-ticket type, so that type's sources are shown.
     */
    private int getType(int propId) {
        if (Constant.isPlanePiecesItem(propId))
            return TYPE_PLANE_PIECES;
        if (Constant.isDronePiecesItem(propId))
            return TYPE_DRONE_PIECES;

        if (Constant.isSkinPiecesItem(propId)) {  //皮肤碎片
            return TYPE_SKIN_PIECES;
        }

        if (Constant.isDailyTicket(propId)) {  //每日限定票
            return TYPE_DAILY_TICKETS;
        }
        if (propId == SpecialEventManager.getInstance().getCurrentCollectPropId()) {  //当前收集的物品是什么
            return TYPE_SPECIAL_EVENT_ITEMS;
        }
        return TYPE_DAILY_TICKETS;  //结果都没匹配上，随便显示一个，消除错误
    }

    /**
     * Collects every source bean whose item type equals type and sorts by order ascending, so
     * order sets both row position and the value reported to the listener. A type with no beans
     * yields an empty array and zero rows.
     */
    private Array<ItemObtainSourceBean> getData(int type) {
        Assets assets = Assets.instance;
        Array<ItemObtainSourceBean> result = new Array<>();
        for (ItemObtainSourceBean itemObtainSourceBean : assets.itemObtainSourceBeans.values()) {
            if (itemObtainSourceBean.getItemType() == type) {
                result.add(itemObtainSourceBean);
            }
        }
        result.sort((o1, o2) -> o1.getOrder() - o2.getOrder());
        return result;
    }


    /**
     * Row i is a clone of the template placed at the template's y plus i times yDist; for example,
     * with yDist -80 and template y 400, rows land at 400, 320 and 240. Each go button's handler
     * captures its own bean.
     */
    private void initItems(Array<ItemObtainSourceBean> data) {
        for (int i = 0; i < data.size; i++) {
            final ItemObtainSourceBean d = data.get(i);
            String iconRegionName = d.getIcon();
            String text = d.getDescription();
            final Group item = (Group) cloner.cloneActor(itemTemplate);
            Image image = item.findActor("icon");
            TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(
                    iconRegionName);
            ZGame.instance.changeDrawable(image, region);
            Label label = item.findActor("text");
            setupText(text, label);
            SoundButtonListener listener = new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onGoClicked(d);
                }
            };
            Actor btnGo = CocosUtil.findActor(item, "btn_go", Touchable.enabled);
            btnGo.addListener(listener);
            container.addActor(item);

            float yEnd = itemTemplate.getY() + yDist * i;
            item.setY(yEnd);
        }

        layoutDialog(data.size);
    }

    /**
     * Replaces each backslash-I{id} marker in text, such as \i{12}, with six spaces and draws that
     * item's icon over the gap. Matching restarts on the updated text after each replacement, so
     * every recorded start index refers to the text as finally shown, and the loop ends once no
     * marker is left.
     */
    private void setupText(String text, Label label) {
        Pattern pattern = Pattern.compile("\\\\[Ii]\\{(\\d+)\\}");
        IntArray startIndex = new IntArray();
        IntArray itemIds = new IntArray();
        while (true) {
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {  //找到数字图标了
                startIndex.add(matcher.start());
                int itemId = Integer.parseInt(matcher.group(1));
                itemIds.add(itemId);
                text = matcher.replaceFirst("      ");
            } else {
                label.setText(text);
                break;
            }
        }

        label.validate();
        Group labelParent = label.getParent();

        // Only the first glyph run is used, so icons are placed as if the text sat on one line; an
        // index past that run's glyphs puts the icon at the run's end.
        for (int i = 0; i < startIndex.size; i++) {
            int startIdx = startIndex.get(i);
            GlyphLayout.GlyphRun run = label.getGlyphLayout().runs.first();
            float[] xAdvances = run.xAdvances.items;

            float startX;

            if (startIdx >= run.xAdvances.size) {
                startX = run.width;
            } else {
                startX = 0;
                // xAdvances holds the run's x offset followed by per-glyph advances, so summing
                // entries 0 through startIdx gives the x where the glyph at startIdx begins; for
                // "ab" followed by a marker at index 2, it adds the offset plus the advances of a
                // and b.
                for (int j = 0; j <= startIdx; j++) {
                    startX += xAdvances[j];
                }
            }

            // Converts from run-local x to the label parent's coordinates, since the icon is added
            // to that parent.
            startX += label.getX() + run.x;

            int itemId = itemIds.get(i);
            TextureRegion region = ItemRegionUtils.getItemRegion(itemId, false);
            Image image = new Image(new TextureRegionDrawable(region));
            image.setPosition(startX, label.getY() + run.y + ICON_Y_MODIFICATION);
            image.setUserObject(6);
            labelParent.addActor(image);
        }
    }

    /**
     * Grows or shrinks the left background by yDist for each row short of or beyond five, keeping
     * its center fixed, then pins dialog_content's top to the background's new top. With yDist -80
     * and three rows, modification is -80 × (3 - 5) = 160, so the background is 160 shorter.
     */
    private void layoutDialog(int size) {
        float modification = yDist * (size - 5);
        float yStart = bgLeft.getY(Align.center);
        bgLeft.setHeight(defaultHeight - modification);
        bgLeft.setY(yStart, Align.center);
        Actor dialogContentActor = group.findActor("dialog_content");
        dialogContentActor.setY(bgLeft.getY(Align.top), Align.top);
    }

    @Override
    public void onBack() {
        // The isClosed check keeps onClose from firing when back arrives after the dialog has
        // already closed.
        if (!isClosed() && mListener != null) mListener.onClose();
        super.onBack();
    }

    /**
     * The listener hears the bean's order before navigation, which may end the current screen;
     * source ids not listed below do nothing beyond that notification.
     */
    private void onGoClicked(ItemObtainSourceBean bean) {
        if (mListener != null) mListener.onGoClicked(bean.getOrder());
        switch (bean.getSourceId()) {
            case 101:
                gotoBossLevel();
                break;
            case 102:
                gotoSupplyShop();
                break;
            case 103:
                gotoNormalLevel();
                break;
            case 104:
                gotoChest();
                break;
            case 105:
                gotoChestPackage();
                break;
            case 106:
                // Source 106 opens the chest page when the A/B flag for the new market logic is
                // on, otherwise the ads challenge page.
                if (ABTestManager.getInstance().newMarketLogic()) {
                    gotoChest();
                } else {
                    gotoAdsChallenge();
                }
                break;
            case 107:
                gotoEventShop();
                break;
            case 108:
                gotoShop();
                break;
            case 109:
                gotoMission();
                break;
        }
    }

    private void gotoMission() {
        // When already on the mission screen nothing happens and the dialog stays open.
        if (!(screen instanceof MissionScreen)) {  //之前不在任务界面，就去任务界面，
            screen.end(MissionScreen.class);
        }
    }

    private void gotoShop() {
        close();
        // Set ahead of showDialog, before the shop dialog is created.
        ShopDialog.initType = 1;
        screen.showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
    }

    private void gotoEventShop() {
        // Acts only on the special-event screen; elsewhere the click has no effect and the dialog
        // stays open.
        if (screen instanceof SpecialEventScreen) {
            ((SpecialEventScreen) screen).gotoShopWithDefaultId();
            close();
        }
    }

    private void gotoAdsChallenge() {
        gotoHomeScreenPage(2, 0);
    }

    private void gotoChestPackage() {
        gotoHomeScreenPage(0, 1);
    }

    private void gotoChest() {
        gotoHomeScreenPage(0, 0);
    }

    private void gotoSupplyShop() {
        gotoHomeScreenPage(1, 0);
    }

    /**
     * On the home screen the market page switches in place and the dialog closes; elsewhere the
     * request is stored in HomeScreen.initParam and the current screen ends in favor of the home
     * screen. Callers pass (0,0) for chests, (0,1) for chest packages, (1,0) for the supply shop
     * and (2,0) for the ads challenge.
     */
    private void gotoHomeScreenPage(int pageType, int childType) {
        if (screen instanceof HomeScreen) {
            HomeScreen homeScreen = (HomeScreen) screen;
            homeScreen.switchToMarketPage(pageType, childType);
            close();
        } else {
            HomeScreen.initParam = HomeScreen.InitParam.market(pageType, childType);
            screen.end(HomeScreen.class);
        }
    }

    @Override
    protected void initButtons() {
        Actor closeBtn = CocosUtil.findActor(group, "btn_close", Touchable.enabled);
        // The close button may be absent from the layout, in which case no click listener is
        // attached.
        if (closeBtn != null) {
            closeBtn.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (mListener != null) mListener.onClose();
                    close();
                }
            });
        }
    }

    private void gotoBossLevel() {
        LevelScreenV2.param = LevelScreenV2.Param.preferType(GameInfo.LevelType.boss);
        screen.end(LevelScreenV2.class);
    }

    private void gotoNormalLevel() {
        int levelId = findLevel();
        LevelScreenV2.param = new LevelScreenV2.Param(levelId, true);
        screen.end(LevelScreenV2.class);
    }

    /**
     * Walks normal levels of difficulty 1 to 3 in order, with Constant.LEVEL_NUM giving each
     * difficulty's count. Returns the first unlocked level that lists mPropId among its extra
     * items with that slot's reward unclaimed. Failing that, it returns the last unlocked level
     * visited, or level 1 of difficulty 1 if none is unlocked.
     */
    private int findLevel() {
        int foundLevelId;

        ArrayMap.Values<LevelBean> beans = Assets.instance.levelBeans.values();
        // Indexes level beans by id for the lookups inside the loop.
        IntMap<LevelBean> map = new IntMap<>();
        for (LevelBean bean : beans) {
            map.put(bean.getId(), bean);
        }

        foundLevelId = Configuration.settingData.difToLevelId(1, 1, GameInfo.LevelType.normal);

        for (int difficulty = 1; difficulty <= 3; difficulty++) {
            int levelCount = Constant.LEVEL_NUM[difficulty - 1];
            for (int lv = 1; lv <= levelCount; lv++) {
                int levelId = Configuration.settingData.difToLevelId(lv, difficulty, GameInfo.LevelType.normal);
                boolean unlocked = Configuration.settingData.checkUnlock(levelId);
                if (!unlocked) {
                    continue;
                }
                LevelBean bean = map.get(levelId);
                int[] extraItemIds = bean.getExtraItemIds();
                for (int i = 0; i < extraItemIds.length; i++) {
                    int itemId = extraItemIds[i];
                    if (itemId == mPropId) {  //找到的关卡，有所需的道具
                        if (!Configuration.settingData.getLevelExtraRewardClaimed(levelId, i)) {  //如果该奖励没有领取过的，就找到了
                            foundLevelId = levelId;
                            return foundLevelId;
                        }
                    }
                }
                foundLevelId = levelId;
            }
        }
        return foundLevelId;
    }

    @Override
    protected boolean shouldRescale() {
        return true;
    }

    /**
     * onGoClicked receives the source bean's order, not its source id.
     */
    public interface Listener {
        void onClose();

        void onGoClicked(int order);
    }
}
