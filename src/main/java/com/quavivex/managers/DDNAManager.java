/*
 * Lazily created singleton that forwards game events and engagement requests to an Analytics
 * service the platform supplies. Each on* method passes an event name and alternating parameter
 * names and values to record. record builds an ordered map and sends it only when a service is
 * set, so events sent before setAnalytics are dropped. requestEngagement forwards an Engagement's
 * decision point and parameters, and relays the answer back through Gdx.app.postRunnable.
 */
package com.quavivex.managers;

import com.badlogic.gdx.Gdx;
import com.quavivex.assets.Configuration;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's analytics and remote configuration: every on* method records one event, and
 * requestEngagement asks for the parameters of a decision point (A/B tests, RFM, stage tests).
 * Both go through the Analytics service the platform start hands in with setAnalytics. Answers
 * come back on the GL thread.
 */
public class DDNAManager {
	/**
	 * The analytics service behind the manager, supplied by the platform.
	 */
	public interface Analytics {
		/**
		 * Receives the event name and a map that record builds fresh for each event; keys keep the
		 * order they were passed in.
		 */
		void recordEvent(String name, Map<String, Object> params);

		/**
		 * Answers through the listener with success and a JSON object that may hold "parameters"
		 * and "eventParams", or through onError.
		 */
		void requestEngagement(String decisionPoint, Map<String, Object> params, EngagementListener listener);

		/**
		 * Read through the manager's getUserId, which returns null instead of calling this while
		 * no service is set.
		 */
		String getUserId();
	}

	/**
	 * Callers' listeners get these calls on the GL thread when the service answers, but onError
	 * comes directly on the calling thread when no service is set.
	 */
	public interface EngagementListener {
		void onCompleted(boolean success, String json);

		void onError(Throwable t);
	}

	/**
	 * Collects the parameters for one decision point before requestEngagement sends them; the
	 * caller fills it between newEngagement and the request.
	 */
	public static class Engagement {
		private final String decisionPoint;
		/**
		 * LinkedHashMap keeps the order in which putParam added keys; putting the same key again
		 * replaces its value but keeps its original place.
		 */
		private final Map<String, Object> params = new LinkedHashMap<String, Object>();

		/**
		 * Package-private, so code outside this package gets an Engagement through newEngagement.
		 */
		Engagement(String decisionPoint) {
			this.decisionPoint = decisionPoint;
		}

		public void putParam(String key, int value) {
			params.put(key, value);
		}
	}

	/**
	 * Made on the first getInstance call; every caller then shares this instance and its analytics
	 * service.
	 */
	private static DDNAManager instance;
	/**
	 * Null until setAnalytics runs; while it is null, record drops events and requestEngagement
	 * reports an error.
	 */
	private Analytics analytics;

	public static DDNAManager getInstance() {
		if (instance == null) {
			instance = new DDNAManager();
		}
		return instance;
	}

	public void setAnalytics(Analytics analytics) {
		this.analytics = analytics;
	}

	public String getUserId() {
		return analytics == null ? null : analytics.getUserId();
	}

	public Engagement newEngagement(String decisionPoint) {
		return new Engagement(decisionPoint);
	}

	/**
	 * The service's callbacks may come on any thread, so both are wrapped to be re-posted to the
	 * GL thread before they reach the caller's listener.
	 */
	public void requestEngagement(Engagement engagement, final EngagementListener listener) {
		if (analytics == null) {
			// This error reaches the listener at once on the calling thread, not posted like the
			// service's answers.
			listener.onError(new IllegalStateException("no analytics service"));
			return;
		}
		analytics.requestEngagement(engagement.decisionPoint, engagement.params, new EngagementListener() {
			@Override
			public void onCompleted(final boolean success, final String json) {
				// postRunnable runs the callback on the render thread at the start of a later
				// frame, after the service's own thread has returned.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						listener.onCompleted(success, json);
					}
				});
			}

			@Override
			public void onError(final Throwable t) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						listener.onError(t);
					}
				});
			}
		});
	}

	/**
	 * keyValues alternate parameter name and value; int[] values are recorded as lists.
	 */
	private void record(String event, Object... keyValues) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// The bound i + 1 < length drops an unpaired last name: ("a", 1, "b") gives {a=1}.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			Object value = keyValues[i + 1];
			// An int[] value becomes one string, e.g. {3, 5} becomes "[3, 5]". Each name is cast
			// to String, so a missing name shifts the pairs and the cast throws
			// ClassCastException.
			params.put((String) keyValues[i], value instanceof int[] ? Arrays.toString((int[]) value) : value);
		}
		// The map is built even without a service and then discarded, so an event sent before
		// setAnalytics is lost.
		if (analytics != null) {
			analytics.recordEvent(event, params);
		}
	}

	public void logUserInfoEvent() {
		// Records settings props 1 and 2 under the names coins and diamonds, together with the
		// build's version code.
		record("userInfo", "versionCode", Configuration.VERSION_CODE, "coins", Configuration.settingData.getProp(1), "diamonds", Configuration.settingData.getProp(2));
	}

	/**
	 * Both strings are passed through unchanged as event values.
	 */
	public void onABDetermined(String engagement, String variant) {
		record("abDetermined", "responseEngagementName", engagement, "responseVariantName", variant);
	}

	/**
	 * cur is the currency item id (1 coin, 2 diamond); reason is the source of the item.
	 */
	public void onItemGet(int itemId, int count, int reason) {
		// All three values are boxed as Integers, so they reach the service as numbers.
		record("itemGet", "itemId", itemId, "count", count, "reason", reason);
	}

	public void onBuyChest(int cur, int price, int chestId) {
		record("buyChest", "currency", cur, "price", price, "chestId", chestId);
	}

	public void onBuyEnergy(int cur, int cost) {
		record("buyEnergy", "currency", cur, "cost", cost);
	}

	public void onBuyReviveChance(int cur, int cost) {
		record("buyReviveChance", "currency", cur, "cost", cost);
	}

	public void onBuySpinChance(int cur, int cost) {
		record("buySpinChance", "currency", cur, "cost", cost);
	}

	public void onChestOpened(int chestId) {
		record("chestOpened", "chestId", chestId);
	}

	public void onFacebookLikeDialogShown() {
		// With no name-value pairs the loop in record does nothing, and the event goes out with an
		// empty map.
		record("facebookLikeDialogShown");
	}

	public void onFacebookLikeDialogGoClicked() {
		record("facebookLikeDialogGoClicked");
	}

	public void onUserExitFacebookLikeDialog() {
		record("userExitFacebookLikeDialog");
	}

	/**
	 * The boolean is boxed as a Boolean and recorded as is; record changes only int[] values.
	 */
	public void onFacebookLoginResult(boolean success) {
		record("facebookLoginResult", "success", success);
	}

	public void onFinishDialogAdRewardClicked(int stageId, boolean victory, boolean firstPlay) {
		record("finishDialogAdRewardClicked", "stageId", stageId, "victory", victory, "firstPlay", firstPlay);
	}

	public void onFreeSpecialSpinFinished(int level, boolean first, int invokeType, boolean adWatched) {
		record("freeSpecialSpinFinished", "level", level, "first", first, "invokeType", invokeType, "adWatched", adWatched);
	}

	public void onSpecialSpinFinished(int level, boolean first, int invokeType, boolean adClicked, boolean adWatched) {
		record("specialSpinFinished", "level", level, "first", first, "invokeType", invokeType, "adClicked", adClicked, "adWatched", adWatched);
	}

	public void onGameItemUsed(int stageId, boolean first, int wave, int itemId) {
		record("gameItemUsed", "stageId", stageId, "first", first, "wave", wave, "itemId", itemId);
	}

	public void onHolidaySaleDialogShown(boolean userInvoked, String name) {
		record("holidaySaleDialogShown", "userInvoked", userInvoked, "name", name);
	}

	public void onHolidaySaleDialogClickBuy(boolean userInvoked, String name) {
		record("holidaySaleDialogClickBuy", "userInvoked", userInvoked, "name", name);
	}

	public void onUserExitHolidaySaleDialog(boolean userInvoked, String name) {
		record("userExitHolidaySaleDialog", "userInvoked", userInvoked, "name", name);
	}

	/**
	 * Thirteen values means twenty-six alternating arguments; adding a parameter needs both its
	 * name and its value in the same place, or every later pair shifts.
	 */
	public void onLevelExit(int stageId, boolean first, boolean victory, int wave, int playTime, int revives, int planeLevel, int maxPlaneLevel, boolean adsShown, int planeId, int skinId, int eventId, int eventCount) {
		record("levelExit", "stageId", stageId, "first", first, "victory", victory, "wave", wave, "playTime", playTime, "revives", revives, "planeLevel", planeLevel,
				"maxPlaneLevel", maxPlaneLevel, "adsShown", adsShown, "planeId", planeId, "skinId", skinId, "eventId", eventId, "eventCount", eventCount);
	}

	public void onRestartClicked(int stageId, boolean first, boolean victory, int wave, int playTime, int revives, int planeLevel, int maxPlaneLevel, int planeId, int skinId) {
		record("restartClicked", "stageId", stageId, "first", first, "victory", victory, "wave", wave, "playTime", playTime, "revives", revives,
				"planeLevel", planeLevel, "maxPlaneLevel", maxPlaneLevel, "planeId", planeId, "skinId", skinId);
	}

	public void onMissionClaimed(int missionId) {
		record("missionClaimed", "missionId", missionId);
	}

	public void onMissionDutyClaimed(int dutyId) {
		record("missionDutyClaimed", "dutyId", dutyId);
	}

	public void onMissionDutyFinished(int dutyId) {
		record("missionDutyFinished", "dutyId", dutyId);
	}

	public void onMissionFinished(int missionId) {
		record("missionFinished", "missionId", missionId);
	}

	public void onNewVersionDialogShown() {
		record("newVersionDialogShown");
	}

	public void onNewVersionDialogGo() {
		record("newVersionDialogGo");
	}

	public void onNewVersionDialogClose() {
		record("newVersionDialogClose");
	}

	/**
	 * Ten pairs of name and value; all stay numbers or booleans in the map.
	 */
	public void onPlayerCrashed(int stageId, boolean first, int wave, int gameTime, int planeType, int level, int maxLevel, int reason, int gunType, int waveTime) {
		record("playerCrashed", "stageId", stageId, "first", first, "wave", wave, "gameTime", gameTime, "planeType", planeType, "level", level,
				"maxLevel", maxLevel, "reason", reason, "gunType", gunType, "waveTime", waveTime);
	}

	public void onPlayerLevelUp(int stageId, boolean first, int wave, int gameTime, int level, int maxLevel) {
		record("playerLevelUp", "stageId", stageId, "first", first, "wave", wave, "gameTime", gameTime, "level", level, "maxLevel", maxLevel);
	}

	public void onPlayerRevived(int stageId, boolean first, int wave, int seconds, int planeType, int level, int maxLevel, int reason, int reviveType) {
		record("playerRevived", "stageId", stageId, "first", first, "wave", wave, "seconds", seconds, "planeType", planeType, "level", level,
				"maxLevel", maxLevel, "reason", reason, "reviveType", reviveType);
	}

	public void onWavePassed(int stageId, boolean first, int wave, int gameTime, int waveTime, int waveRevives, int planeLevel, int planeType, int skinId) {
		record("wavePassed", "stageId", stageId, "first", first, "wave", wave, "gameTime", gameTime, "waveTime", waveTime, "waveRevives", waveRevives,
				"planeLevel", planeLevel, "planeType", planeType, "skinId", skinId);
	}

	public void onPopupShow(String popup, int type) {
		record("popupShow", "popup", popup, "type", type);
	}

	public void onPopupClicked(String popup, int type, int button) {
		record("popupClicked", "popup", popup, "type", type, "button", button);
	}

	public void onPurchaseBoosts(int spendType, int spendCount, int itemId) {
		record("purchaseBoosts", "spendType", spendType, "spendCount", spendCount, "itemId", itemId);
	}

	public void onPurchaseCoinInBuyCoinDialog(int cur, int cost) {
		record("purchaseCoinInBuyCoinDialog", "currency", cur, "cost", cost);
	}

	/**
	 * itemIds and spend take the int[] branch in record, so each arrives as one string such as
	 * "[1, 2]"; droneId stays a number.
	 */
	public void onPurchaseDrone(int[] itemIds, int[] spend, int droneId) {
		record("purchaseDrone", "itemIds", itemIds, "spend", spend, "droneId", droneId);
	}

	public void onUpgradeDrone(int[] itemIds, int[] spend, int droneId, int level) {
		record("upgradeDrone", "itemIds", itemIds, "spend", spend, "droneId", droneId, "level", level);
	}

	public void onPurchasePlane(int[] itemIds, int[] spend, int planeId) {
		record("purchasePlane", "itemIds", itemIds, "spend", spend, "planeId", planeId);
	}

	/**
	 * A level of -1 is the one not upgraded.
	 */
	public void onUpgradePlane(int[] itemIds, int[] spend, int planeId, int limitLevel, int bulletLevel) {
		// limitLevel and bulletLevel are recorded exactly as passed, including -1.
		record("upgradePlane", "itemIds", itemIds, "spend", spend, "planeId", planeId, "limitLevel", limitLevel, "bulletLevel", bulletLevel);
	}

	public void onPurchasePlaneSkin(int itemId, int spend, int planeId, int skinId) {
		// Unlike the plane and drone events, itemId and spend here are single ints, so they stay
		// numbers in the map.
		record("purchasePlaneSkin", "itemId", itemId, "spend", spend, "planeId", planeId, "skinId", skinId);
	}

	public void onUpgradePlaneSkin(int[] itemIds, int[] spend) {
		// Both arrays are turned into strings by record, so the event holds only those two string
		// values.
		record("upgradePlaneSkin", "itemIds", itemIds, "spend", spend);
	}

	public void onPurchaseShopItem(int cur, int price, int shopItemId, boolean isCoinItem) {
		record("purchaseShopItem", "currency", cur, "price", price, "shopItemId", shopItemId, "isCoinItem", isCoinItem);
	}

	public void onPurchaseSupplyShopItem(int itemId, int count) {
		record("purchaseSupplyShopItem", "itemId", itemId, "count", count);
	}

	public void onRefreshSupplyShopByDiamond(int cur, int cost) {
		record("refreshSupplyShopByDiamond", "currency", cur, "cost", cost);
	}

	public void onUserRefreshSupplyShop(boolean byAd) {
		record("userRefreshSupplyShop", "byAd", byAd);
	}

	public void onRFMTypeChanged(int hours, int frequency, int monetary, int type) {
		// Four int values in the order given; record does not check them.
		record("rfmTypeChanged", "hours", hours, "frequency", frequency, "monetary", monetary, "type", type);
	}

	public void onSaleDialogShown(int saleType, boolean userInvoked) {
		record("saleDialogShown", "saleType", saleType, "userInvoked", userInvoked);
	}

	public void onSpecialEventRewardClaimed(int eventId, int rewardId, int count) {
		record("specialEventRewardClaimed", "eventId", eventId, "rewardId", rewardId, "count", count);
	}

	public void onSpecialEventStarted(int eventId) {
		record("specialEventStarted", "eventId", eventId);
	}

	public void onUnlimitedEnergyDialogShown() {
		record("unlimitedEnergyDialogShown");
	}

	public void onUserClickEventShopItem(int shopItemId) {
		record("userClickEventShopItem", "shopItemId", shopItemId);
	}

	public void onUserClickFacebookLogin() {
		record("userClickFacebookLogin");
	}

	public void onUserClickFacebookLogout() {
		record("userClickFacebookLogout");
	}

	public void onUserClickGift() {
		record("userClickGift");
	}

	public void onUserClickGiftDialogLikeUs() {
		record("userClickGiftDialogLikeUs");
	}

	public void onUserClickMenuCoin() {
		record("userClickMenuCoin");
	}

	public void onUserClickMenuDiamond() {
		record("userClickMenuDiamond");
	}

	public void onUserClickMenuEnergy() {
		record("userClickMenuEnergy");
	}

	public void onUserClickMissionButton() {
		record("userClickMissionButton");
	}

	public void onUserClickSaleButton(int saleType) {
		record("userClickSaleButton", "saleType", saleType);
	}

	public void onUserClickSkinPiecesInfoDialogBossGo() {
		record("userClickSkinPiecesInfoDialogBossGo");
	}

	public void onUserClickSkinPiecesInfoDialogSupplyShopGo() {
		record("userClickSkinPiecesInfoDialogSupplyShopGo");
	}

	public void onUserClickSupplyDepot() {
		record("userClickSupplyDepot");
	}

	public void onUserPurchasePacks(int cur, int price, int usageType) {
		record("userPurchasePacks", "currency", cur, "price", price, "usageType", usageType);
	}

	public void onUserSpin(int type) {
		record("userSpin", "type", type);
	}

	public void onUserUnlockSkin(int planeId, int skinId) {
		record("userUnlockSkin", "planeId", planeId, "skinId", skinId);
	}

	public void onUserUpgradeSkin(int planeId, int skinId) {
		record("userUpgradeSkin", "planeId", planeId, "skinId", skinId);
	}

	public void onUserUseDailyEntranceTicket(int ticketId, int cost, int type, int levelId) {
		// Last of the events; like the others, it is recorded only once setAnalytics has supplied
		// a service.
		record("userUseDailyEntranceTicket", "ticketId", ticketId, "cost", cost, "type", type, "levelId", levelId);
	}
}
