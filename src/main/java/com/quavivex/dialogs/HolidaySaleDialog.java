/*
 * Presents a timed holiday bundle sale and runs its purchase through PurchaseFlowHelper, acting as
 * that helper's adapter. Callers set the static saleId, isUserInvoked and listener before
 * construction; the instance fields copy them, and the constructor resets saleId and listener.
 * show() fills item slots, prices, title, background and animation from the HolidaySaleBean, and
 * act() refreshes the countdown each frame. A successful recharge for this sale flies the bundle's
 * items out and closes the dialog. DDNAManager receives events on show, buy and exit.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.TimeUtils;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.loader.beans.HolidaySaleBean;
import com.quavivex.managers.DDNAManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.NumberFormatUtils;
import com.quavivex.utils.PurchaseFlowHelper;
import com.quavivex.utils.TimeStringUtils;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

import java.util.Calendar;

public class HolidaySaleDialog extends BaseDialog implements PurchaseFlowHelper.Adapter{
    public static int saleId;
    public static boolean isUserInvoked = false;
    public static Listener listener;
    public static final int[] AVAILABLE_SALE_IDS = {803, 804};
    private static final Calendar calendar = Calendar.getInstance();
    /**
     * Process-wide set of sale ids whose dialog has been displayed; show() adds mSaleId on every
     * display.
     */
    private static IntSet shownIds = new IntSet();
    private Label countDownLabel;
    private final PurchaseFlowHelper purchaseFlowManager = new PurchaseFlowHelper(this);
    private final boolean mUserInvoked = isUserInvoked;
    /**
     * Declaration order matters: mSaleId must be set before holidaySaleBean, which in turn feeds
     * itemIds and itemCounts.
     */
    private final int mSaleId = saleId;
    private final HolidaySaleBean holidaySaleBean = Assets.instance.holidaySaleBeans.get(mSaleId);
    private Group[] items;
    private final int[] itemIds = holidaySaleBean.getItemIds();
    private final int[] itemCounts = holidaySaleBean.getItemCounts();
    private final Listener mListener = listener;

    public interface Listener {
        void onClose();
    }

    public HolidaySaleDialog(Group group, BaseScreen screen) {
        super(group, screen);
        listener = null;
        saleId = -1;
    }

    @Override
    public void show(Group group) {
        super.show(group);
        shownIds.add(mSaleId);
        items = new Group[itemIds.length];
        for (int i = 0; i < items.length; i++) {
            // Slot actors are numbered from 1 (item_1, item_2, ...), one per bundle item, so the
            // layout needs at least as many slots as the bean has items.
            items[i] = (Group) this.group.findActor("item_" + (i + 1));
            String labelText = "\u00D7" + NumberFormatUtils.formatKMBNumberShorter(itemCounts[i]);
            ((Label) items[i].findActor("count")).setText(labelText);
            Image icon = (Image) items[i].findActor("icon");
            ItemRegionUtils.setItemImage(icon, itemIds[i], true);
            // Piece items are shrunk to 60%, except in the first slot.
            if (Constant.isPieceItem(itemIds[i]) && i != 0) {
                icon.setScale(0.6f);
            }
        }
        DDNAManager.getInstance().onHolidaySaleDialogShown(mUserInvoked, holidaySaleBean.getDDNAName());
        countDownLabel = (Label) this.group.findActor("count_down_label");
        ((Label) this.group.findActor("original_price")).setText("$" + holidaySaleBean.getOriginalPrice());
        ((Label) this.group.findActor("label_price")).setText("$" + holidaySaleBean.getPrice());
        ((Label) this.group.findActor("title_font_add")).setText(holidaySaleBean.getTitle());
        initAnimations();
        initBackgrounds();
    }

    private void initBackgrounds() {
        // Sale 804 keeps blackfriday_bg and hides bg; every other sale hides blackfriday_bg
        // instead.
        if (mSaleId == 804) {
            group.findActor("bg").setVisible(false);
        } else {
            group.findActor("blackfriday_bg").setVisible(false);
        }
    }

    private void initAnimations() {
        // With Configuration.poor set, the placeholder is left without an animation.
        if (Configuration.poor) return;
        Actor aniPlaceHolder = group.findActor("ani_placeholder");
        BaseAnimation ani;
        if (mSaleId == 803) {
            ani = new BaseAnimation(Assets.instance.assetManager.get("animations/plane4_pack.json", SkeletonData.class));
            ani.setAnimation(0, "in", false);
            ani.addAnimation(0, "idle", true, 0);
        } else {
            ani = new BaseAnimation(Assets.instance.assetManager.get("animations/other_pack.json", SkeletonData.class));
            ani.setAnimation(0, "lv", false);
            ani.addAnimation(0, "lvidle", true, 0);
        }
        ani.setPosition(aniPlaceHolder.getX(), aniPlaceHolder.getY());
        // Inserted right after the placeholder among its parent's children, so it draws just above
        // it, at the placeholder's position.
        aniPlaceHolder.getParent().addActorAfter(aniPlaceHolder, ani);
    }

    @Override
    public void onBack() {
        // Skipping the exit event when already closed keeps a back press on a closing dialog from
        // logging a second exit.
        if (!isClosed()) {
            DDNAManager.getInstance().onUserExitHolidaySaleDialog(mUserInvoked, holidaySaleBean.getDDNAName());
        }
        super.onBack();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // getSaleLeftTime returns -1 before the sale starts and a negative value after it ends;
        // clamping shows zero in both cases.
        long leftTime = Math.max(0, getSaleLeftTime(mSaleId));
        String countDownText = TimeStringUtils.getTimeString(leftTime, true);
        countDownLabel.setText(countDownText);
    }

    public static boolean shouldShow(int saleId) {
        return false;
    }

    public static boolean shouldShowIcon(int saleId) {
        return false;
    }

    public static long getSaleLeftTime(int saleId) {
        HolidaySaleBean saleBean = Assets.instance.holidaySaleBeans.get(saleId);
        // Times are whole seconds, compared with the bean's start and end. Example: end 1000 and
        // now 940 give 60 seconds left. Now 1001 gives -1, the same value a sale that has not
        // started returns.
        long currentTime = TimeUtils.millis()/1000L;
        if (currentTime < saleBean.getStartTime()) {
            return -1;
        }
        return saleBean.getEndTime() - currentTime;
    }

    @Override
    protected void initButtons() {
        // The close button may be absent from the layout, so its listener is attached only when
        // the actor is found.
        Actor closeBtn = CocosUtil.findActor(group, "btn_close", Touchable.enabled);
        if (closeBtn != null) {
            closeBtn.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    DDNAManager.getInstance().onUserExitHolidaySaleDialog(mUserInvoked, holidaySaleBean.getDDNAName());
                    close();
                }
            });
        }
        group.findActor("btn_buy").addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                DDNAManager.getInstance().onHolidaySaleDialogClickBuy(mUserInvoked, holidaySaleBean.getDDNAName());
                onBuyClicked();
            }
        });
    }

    private void onBuyClicked() {
        purchaseFlowManager.startPurchase(mSaleId);
    }

    @Override
    public BaseDialog showDialog(String name, Class<? extends BaseDialog> clazz) {
        return screen.showDialog(name, clazz);
    }

    @Override
    public void postDelayed(Runnable runnable, float duration) {
        ZGame.instance.runDelayByAction(runnable, duration, screen.getScene());
    }

    @Override
    public void onPurchaseFailed(String message) {
        super.onPurchaseFailed(message);
        purchaseFlowManager.onPurchaseFailed(message);
    }

    @Override
    public void onPurchaseSuccess() {
        super.onPurchaseSuccess();
        purchaseFlowManager.onPurchaseSucceed();
    }

    @Override
    public void handleRechargePendingAction(int beanId, IntIntMap unlockRewards) {
        super.handleRechargePendingAction(beanId, unlockRewards);
        // The helper is told about every handled pending action, but rewards are shown only when
        // the action belongs to this sale.
        purchaseFlowManager.onPendingActionHandled();
        if (beanId != mSaleId) return;

        for (int i = 0; i < itemIds.length; i++) {
            int itemId = itemIds[i], count = itemCounts[i];
            // Each count is reserved on the top resource display before its fly animation starts
            // from the matching item slot.
            screen.getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, count);
            if (i < items.length) {
                Group target = items[i];
                screen.itemFly(itemId, count, 0, 0, target);
            }
        }

        // Closing is posted to a later frame rather than done while this handler is still running.
        Gdx.app.postRunnable(this::close);
    }

    @Override
    public void close() {
        // mListener fires only on the first close, and only when one was supplied.
        if (!isClosed() && mListener != null) {
            mListener.onClose();
        }
        super.close();
    }

    @Override
    protected boolean shouldRescale() {
        return true;
    }
}
