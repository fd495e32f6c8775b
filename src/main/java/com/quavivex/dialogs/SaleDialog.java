/*
 * Shows a timed sale offer and runs its purchase. The constructor captures the static SALE_TYPE
 * and userInvoke hand-off; show then loads that type's SaleBean, fills the title, discount and
 * prices, builds the item grid and logs the display to DDNAManager. The buy button starts
 * PurchaseFlowHelper, and purchase callbacks are passed on to it. When a pending recharge for this
 * sale's id is handled, the dialog closes and opens ItemObtainedDialog with the sale's items,
 * while act refreshes the remaining-time label on every frame.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.IntIntMap;
import com.quavivex.assets.Assets;
import com.quavivex.loader.beans.SaleBean;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.SaleManager;
import com.quavivex.managers.ShowSaleManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.PurchaseFlowHelper;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;

import java.util.Locale;

public class SaleDialog extends BaseDialog implements PurchaseFlowHelper.Adapter {
	/**
	 * Static hand-off read once by the constructor; userInvoke is reset after reading, SALE_TYPE
	 * is left as set.
	 */
	public static int SALE_TYPE;
	public static boolean userInvoke = false;

	private final int mSaleType;
	private final boolean mUserInvoke;
	private final SaleManager mSaleManager = SaleManager.getInstance();
	private final PurchaseFlowHelper mPurchaseFlowHelper;
	private SaleBean mSaleBean;
	private Label mRemainingTime;

	public SaleDialog(Group g, BaseScreen screen) {
		super(g, screen);
		mSaleType = SALE_TYPE;
		mUserInvoke = userInvoke;
		mPurchaseFlowHelper = new PurchaseFlowHelper(this);
		userInvoke = false;
	}

	@Override
	public void show(Group g) {
		super.show(g);
		init();

		DDNAManager.getInstance().onSaleDialogShown(mSaleType, mUserInvoke);
	}

	/**
	 * Runs after super.show; the buy listener reads mSaleBean only when tapped, by which time this
	 * has assigned it.
	 */
	protected void init() {
		mSaleBean = mSaleManager.getCurrentSaleBean(mSaleType);
		group.findActor("no_ad").setVisible(false);

		mRemainingTime = (Label) group.findActor("remaining_time");
		((Label) group.findActor("title_font_add")).setText(ShowSaleManager.TITLE[mSaleType]);
		((Label) ((Group) group.findActor("off_group")).findActor("percent")).setText(mSaleBean.getDiscountText());
		((Label) group.findActor("original_price")).setText(mSaleBean.getOriginalPrice());
		((Label) group.findActor("sale_price")).setText(mSaleBean.getPrice());

		initItems();
	}

	@Override
	protected void initButtons() {
		super.initButtons();
		group.findActor("btn_buy").addListener(new SoundButtonListener() {
			@Override
			public void touchUpEffect() {
				super.touchUpEffect();
				mPurchaseFlowHelper.startPurchase(mSaleBean.getId());
			}
		});
	}

	private void initItems() {
		// At most six items are shown, and the scene file is chosen by that count: four items load
		// saleItemsGroup4.json with slots item1 to item4.
		int size = Math.min(mSaleBean.getItemId().length, 6);
		Group g = parseScene("cocos/group/saleItemsGroup" + size + ".json");
		((Group) group.findActor("sale_items_container")).addActor(g);

		for (int i = 0; i < size; i++) {
			String iconAddress = mSaleBean.getIconAddress()[i];
			TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(iconAddress);
			// A missing region is only logged; the null region is still handed to changeDrawable.
			if (region == null) {
				Gdx.app.log("SaleDialog", "Not Found " + iconAddress);
			}
			Group item = (Group) g.findActor("item" + (i + 1));
			ZGame.instance.changeDrawable((Image) item.findActor("icon"), region);
			((Label) item.findActor("count")).setText("\u00d7" + mSaleBean.getItemNum()[i]);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		updateTime();
	}

	@Override
	public void onPurchaseFailed(String error) {
		super.onPurchaseFailed(error);
		mPurchaseFlowHelper.onPurchaseFailed(error);
	}

	@Override
	public void onPurchaseSuccess() {
		super.onPurchaseSuccess();
		mPurchaseFlowHelper.onPurchaseSucceed();
	}

	@Override
	public void handleRechargePendingAction(int saleId, IntIntMap lastProps) {
		super.handleRechargePendingAction(saleId, lastProps);
		// The helper is told for any sale id, but the dialog reacts only to its own sale.
		mPurchaseFlowHelper.onPendingActionHandled();

		if (saleId != mSaleBean.getId()) return;


		// Deferred to a later frame on the render thread; the static ItemObtainedDialog fields are
		// set just before showDialog so the new dialog reads this sale's items.
		Gdx.app.postRunnable(() -> {
			close();

			ItemObtainedDialog.itemIds = mSaleBean.getItemId();
			ItemObtainedDialog.itemCounts = mSaleBean.getItemNum();
			screen.showDialog("cocos/dialogs/itemObtainedDialog.json", ItemObtainedDialog.class);
		});
	}

	private void updateTime() {
		// Example: 3725 s gives hour 1, min 2, sec 5, shown as "01:02:05". Negative time shows
		// "00:00:00", hours are not wrapped (100 h gives "100:00:00"), and Locale.US keeps the
		// digits ASCII.
		int remainSecond = (int) (mSaleManager.getRemainingMillisecond(mSaleType) / 1000L);

		if (remainSecond < 0) {
			remainSecond = 0;
		}

		int sec = remainSecond % 60;
		int min = remainSecond / 60 % 60;
		int hour = remainSecond / 3600;
		String text = String.format(Locale.US, "%02d:%02d:%02d", hour, min, sec);

		mRemainingTime.setText(text);
	}

	@Override
	public BaseDialog showDialog(String dialogFile, Class<? extends BaseDialog> dialogClass) {
		return screen.showDialog(dialogFile, dialogClass);
	}

	@Override
	public void postDelayed(Runnable runnable, float durationSecond) {
		// Adapter method: the delay is run as an action on the screen's scene.
		ZGame.instance.runDelayByAction(runnable, durationSecond, screen.getScene());
	}

	@Override
	protected boolean shouldRescale() {
		return true;
	}
}
