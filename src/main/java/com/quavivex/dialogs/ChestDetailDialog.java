/*
 * Builds a preview of a chest or card bag from statics the caller hands over. The constructor
 * copies and resets the two type fields, then looks up the prop id and reward group from
 * PacksManager or ChestManager. It fills the title, icon, reward grid and hint. For card bags it
 * also wires buy and bulk buttons whose results go on to ItemObtainedDialog, or to BuyItemsDialog
 * when the purchase fails. Purchases call screen.update, and this dialog's update rewrites the
 * owned count from the saved data.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.config.packs.PackItem;
import com.quavivex.managers.ChestManager;
import com.quavivex.managers.PacksManager;
import com.quavivex.managers.RewardsManager;
import com.quavivex.loader.beans.RewardBean;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.Scene2DCloner;
import com.quavivex.utils.listeners.SoundButtonListener;

/**
 * What a chest or a card bag may hold. The caller sets chestType (ChestManager type) or
 * cardBagType (PacksManager type) before showDialog, the other one stays -1; both are cleared
 * here. For a card bag the dialog also buys one bag ("btn_buy") or opens a bulk of bags
 * ("btn_bulk"), paying crystals for the bulk when too few bags are owned.
 */
public class ChestDetailDialog extends BaseDialog {
    /**
     * A value above zero selects that mode. The constructor puts both back to -1 so the next
     * dialog does not inherit them.
     */
    public static int chestType = -1;
    public static int cardBagType = -1;

    private static final int MAX_SHOWN_REWARDS = 8;
    private static final int REWARDS_PER_ROW = 4;

    /**
     * These are copies taken at construction, because the statics are reset right after.
     */
    private final int mChestType;
    private final int mCardBagType;
    private final PacksManager packsManager = PacksManager.getInstance();
    private final int propId;
    private final Label ownedLabel;

    public ChestDetailDialog(Group group, BaseScreen screen) {
        super(group, screen);
        mChestType = chestType;
        mCardBagType = cardBagType;
        chestType = -1;
        cardBagType = -1;

        int rewardGroupId;
        // The card bag is checked first, so if both were set above zero the card bag wins and the
        // chest type is ignored.
        if (mCardBagType > 0) {
            PackItem pack = packsManager.getPackItemById(mCardBagType);
            propId = pack.getPropId();
            rewardGroupId = pack.getRewardGroupId();
        } else {
            ChestManager chestManager = ChestManager.getInstance();
            propId = chestManager.getChestPropId(mChestType);
            rewardGroupId = chestManager.getChestItem(mChestType).getRewardsGroupId();
        }
        // This label is kept for update, which is the only place its text is set.
        ownedLabel = group.findActor("owned");
        ((Label) group.findActor("title")).setText(Assets.instance.itemBeans.get(propId).getName());
        setIcon((Image) group.findActor("icon"), propId);
        setupRewards(RewardsManager.getInstance().getRewardBean(rewardGroupId));
        setupCardBagButtons();
    }

    private void setupRewards(Array<RewardBean> beans) {
        Group container = group.findActor("reward_container");
        Group template = container.findActor("item");
        template.remove();
        Scene2DCloner cloner = new Scene2DCloner(false);
        // At most eight rewards are drawn; beans past the eighth get no cell.
        int shown = Math.min(beans.size, MAX_SHOWN_REWARDS);
        for (int i = 0; i < shown; i++) {
            RewardBean bean = beans.get(i);
            Group item = cloner.cloneActor(template);
            // Cells fill rows of four, one template size apart. For example, reward 5 has column 5
            // % 4 = 1 and row 5 / 4 = 1, so it sits one template width right of and one template
            // height below the template's own place.
            item.setPosition(template.getX() + (i % REWARDS_PER_ROW) * template.getWidth(),
                    template.getY() - (i / REWARDS_PER_ROW) * template.getHeight());
            // The count reads a single number when min equals max, and a range such as 1-5
            // otherwise.
            setIcon((Image) item.findActor("icon"), bean.getItemId());
            ((Label) item.findActor("count")).setText(bean.getMinNum() == bean.getMaxNum()
                    ? Integer.toString(bean.getMinNum()) : bean.getMinNum() + "-" + bean.getMaxNum());
            container.addActor(item);
        }
        // The reward number comes from the first bean only. An empty group leaves the hint blank
        // and never calls first().
        String hint = beans.size == 0 ? "" : "GIVES " + beans.first().getRewardNum() + " OF:";
        ((Label) group.findActor("hint")).setText(hint);
    }

    /**
     * The item's picture, drawn in the image's own bounds.
     */
    private static void setIcon(Image image, int itemId) {
        // With no region found, the image keeps the drawable the layout gave it.
        TextureRegion region = ItemRegionUtils.getItemRegion(itemId, true);
        if (region != null) {
            image.setDrawable(new TextureRegionDrawable(region));
        }
    }

    private void setupCardBagButtons() {
        Actor btnBuy = CocosUtil.findActor(group, "btn_buy", Touchable.enabled);
        Actor btnBulk = CocosUtil.findActor(group, "btn_bulk", Touchable.enabled);
        // Both buttons hide for chests, and the return below means their listeners are only added
        // for card bags.
        btnBuy.setVisible(mCardBagType > 0);
        btnBulk.setVisible(mCardBagType > 0);
        if (mCardBagType <= 0) {
            return;
        }
        // The listeners below capture this pack, so the price passed to the diamond dialog comes
        // from this one lookup.
        PackItem pack = packsManager.getPackItemById(mCardBagType);
        ((Label) ((Group) btnBuy).findActor("cost_num")).setText(Integer.toString(pack.getPrice()));
        ((Label) ((Group) btnBulk).findActor("label")).setText("OPEN x" + packsManager.getCardBulkCount());
        ((Label) ((Group) btnBulk).findActor("cost_num")).setText(Integer.toString(pack.getBulkPurchasePrice()));
        btnBuy.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // On a false return the buy dialog is offered for the single-bag price.
                if (packsManager.buyCardBag(mCardBagType)) {
                    screen.update();
                } else {
                    showBuyDiamondDialog(pack.getPrice());
                }
            }
        });
        btnBulk.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                openBulk(pack);
            }
        });
    }

    /**
     * Owned bags are used first; with fewer than a bulk the whole bulk is bought at its own price.
     */
    private void openBulk(PackItem pack) {
        Array<RewardsManager.Result> results;
        // With a bulk count of 10, holding 12 bags opens the bulk from stock. Holding 9 bags buys
        // the whole bulk at the bulk price.
        if (packsManager.getPackCount(mCardBagType) >= packsManager.getCardBulkCount()) {
            results = packsManager.bulkOpen(mCardBagType);
        } else {
            results = packsManager.bulkPurchaseThenOpen(mCardBagType);
            // A null here leads to the buy dialog for the bulk price, and nothing else happens.
            if (results == null) {
                showBuyDiamondDialog(pack.getBulkPurchasePrice());
                return;
            }
        }
        // This check also covers a null returned by bulkOpen, in which case no dialog is shown.
        if (results != null) {
            RewardsManager.ItemPair pair = RewardsManager.generateItemPairFromResult(results);
            // ItemObtainedDialog takes its input from these statics, so they are set before
            // showDialog.
            ItemObtainedDialog.itemIds = pair.itemIds;
            ItemObtainedDialog.itemCounts = pair.itemCounts;
            screen.showDialog("cocos/dialogs/itemObtainedDialog.json", ItemObtainedDialog.class);
            screen.update();
        }
    }

    private void showBuyDiamondDialog(int price) {
        BuyItemsDialog.type = BuyItemsDialog.TYPE_BUY_DIAMOND;
        BuyItemsDialog.propsId = 2;
        // This asks for the shortfall against item 2's held count, with a minimum of one. A price
        // of 50 with 30 held asks for 20; with 60 held it still asks for 1.
        BuyItemsDialog.propsCount = Math.max(1, price - Configuration.settingData.getProp(2));
        screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
    }

    @Override
    public void update() {
        super.update();
        // The count is read fresh on each update, so the label follows purchases and bulk opens.
        ownedLabel.setText("OWNED: " + Configuration.settingData.getProp(propId));
    }
}
