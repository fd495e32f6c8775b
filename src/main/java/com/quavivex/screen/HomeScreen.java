/*
 * Builds the main menu as a sideways paged scroll of four pages (special events, home, upgrade,
 * market) inside a cocos scene, with a top resource bar and a bottom tab bar kept in step with the
 * scroll position. The constructor takes the static initParam once and clears it. show() then
 * finds the scene actors, builds the bottom bar and the pages, and jumps straight to the chosen
 * page. Each frame, render moves the bottom bar highlight, decides whether flick scrolling is
 * allowed, reports settled pages to the guide manager and ticks every page view. On the home page
 * a chain of startup dialogs runs, and purchase, video and recharge callbacks are passed on to the
 * market and upgrade views and the purchase flow helper.
 */
package com.quavivex.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.hide;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.PendingAction;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.dialogs.BuyEnergyDialog;
import com.quavivex.dialogs.ChipConvertDialog;
import com.quavivex.dialogs.DailyRewardDialog;
import com.quavivex.dialogs.ExitDialog;
import com.quavivex.dialogs.FacebookLikeDialog;
import com.quavivex.dialogs.HolidaySaleDialog;
import com.quavivex.dialogs.MenuDialog;
import com.quavivex.dialogs.NewVersionHintDialog;
import com.quavivex.dialogs.ReleaseNotesDialog;
import com.quavivex.dialogs.ShopDialog;
import com.quavivex.dialogs.SpecialEventDialog;
import com.quavivex.home.HomeView;
import com.quavivex.home.MarketView;
import com.quavivex.home.SpecialEventListView;
import com.quavivex.home.UpgradeView;
import com.quavivex.home.widgets.TopResourceManager;
import com.quavivex.managers.ChestManager;
import com.quavivex.managers.CoinAdManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.DailyLevelManager;
import com.quavivex.managers.FacebookLikeManager;
import com.quavivex.managers.GuideManager;
import com.quavivex.managers.NewVersionHintManager;
import com.quavivex.managers.NotificationManager;
import com.quavivex.managers.PropConvertManager;
import com.quavivex.managers.ShowSaleManager;
import com.quavivex.managers.SoundManager;
import com.quavivex.managers.SpecialEventManager;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.EnsurePackage;
import com.quavivex.utils.LayerUtils;
import com.quavivex.utils.PagedScrollPane;
import com.quavivex.utils.PurchaseFlowHelper;
import com.quavivex.utils.RedDotHelper;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;
import com.quavivex.widgets.ClipGroup;
import com.quavivex.widgets.home.HomeBottomBar;

import org.freyja.libgdx.cocostudio.ui.parser.group.CCScene;

public class HomeScreen extends BaseScreen implements HomeView.Adapter,
    PurchaseFlowHelper.Adapter,
    MarketView.Adapter,
	UpgradeView.Adapter, TopResourceManager.Adapter {

    /**
     * A group that sits outside the scroll pane but follows it. Before each draw it sets its own X
     * to minus the pane's visual scroll X, so its children move with the pages during animated
     * scrolls. For example, a visual scroll X of 724 puts the group at -724.
     */
    static class TrackScrollGroup extends Group {

        private final ScrollPane scrollPane;

        TrackScrollGroup(ScrollPane scrollPane) {
            this.scrollPane = scrollPane;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            setX(-scrollPane.getVisualScrollX());
            super.draw(batch, parentAlpha);
        }
    }

    /**
     * The pages' container inside the scroll pane. It trims the culling rectangle it is given
     * before passing it on. For example, an area at x 0 with width 720 becomes x 0.5 with width
     * 719.
     */
    static class ContainerGroup extends Group {

        /** Culling area shrunk by half a pixel on each side. */
        private final Rectangle modifiedCullingArea = new Rectangle();

        @Override
        public void setCullingArea(Rectangle cullingArea) {
            // Copies into a rectangle owned by this group, so the caller's rectangle is left
            // unchanged.
            modifiedCullingArea.set(cullingArea);
            modifiedCullingArea.x += 0.5f;
            modifiedCullingArea.width -= 1f;
            super.setCullingArea(modifiedCullingArea);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
        }
    }

	/**
	 * Describes which page the screen opens on. Optionally it also carries the tab selection for
	 * the upgrade or market view; a null sub-parameter is handed to that view as null.
	 */
	public static class InitParam {
        public final int page;
        public final UpgradeView.InitParam upgradeParam;
        public final MarketView.InitParam marketParam;

        InitParam(int page, UpgradeView.InitParam upgradeView, MarketView.InitParam marketParam) {
            this.page = page;
            this.upgradeParam = upgradeView;
            this.marketParam = marketParam;
        }

        public static InitParam home() {
            return new InitParam(PAGE_HOME, null, null);
        }

        public static InitParam upgrade() {
            return new InitParam(PAGE_UPGRADE, null, null);
        }

        public static InitParam upgrade(int tab, int subTab) {
            return new InitParam(PAGE_UPGRADE, new UpgradeView.InitParam(tab, subTab), null);
        }

        public static InitParam market() {
            return new InitParam(PAGE_MARKET, null, null);
        }

        public static InitParam market(int tab) {
            return new InitParam(PAGE_MARKET, null, new MarketView.InitParam(tab));
        }

        public static InitParam market(int mainTab, int subTab) {
            return new InitParam(PAGE_MARKET, null, new MarketView.InitParam(mainTab, subTab));
        }

        public static InitParam specialEvent() {
            return new InitParam(PAGE_SPECIAL_EVENT, null, null);
        }

        /**
         * Same as the two-argument upgrade factory, but also passes a plane id to the upgrade
         * view.
         */
        public static InitParam upgrade(int mainTab, int subTab, int planeId) {
            return new InitParam(PAGE_UPGRADE, new UpgradeView.InitParam(mainTab, subTab, planeId), null);
        }
    }

	/**
	 * Page numbers start at 1. Pages 1 to 4 are the ones built, so scroll pane index = page -
	 * CURRENT_PAGE_START_INDEX: special event is pane page 0 and market is pane page 3. A bottom
	 * bar index below 1 does not scroll; it shows the clan-locked layer instead.
	 */
	private static final int PAGE_SPECIAL_EVENT = 1;
	public static final int PAGE_HOME = 2;
	public static final int PAGE_UPGRADE = 3;
	public static final int PAGE_MARKET = 4;
	public static final int TOTAL_PAGE = 5;
	private static final int CURRENT_PAGE_START_INDEX = 1;
	private static final int CURRENT_ENABLED_PAGES = 4;
	private final GuideManager guideManager;
    private Actor clanLayer;
    private Group specialEventGroup;
    private Group upgradeGroup;
    private Group homeGroup;
    private Group marketGroup;
	private UpgradeView upgradeView;
    private PurchaseFlowHelper purchaseFlowHelper;
    private Actor clickReceiver;
	private TopResourceManager topResourcesManager;
    private TextureRegionDrawable splitLine;
    private PagedScrollPane scrollPane;

    private int currentPage;
    private HomeBottomBar bottomBar;

    private Group settingRedDot, coinRedDot;

    private MarketView marketView;
    private SpecialEventListView specialEventView;
    private HomeView homeView;
    private InitParam mInitParam;

    /**
     * Set by callers before they build a HomeScreen. The constructor reads and clears it, so a
     * value applies to only one screen instance.
     */
    public static InitParam initParam;

	public HomeScreen(GalaxyAttackGame game) {
		super(game);
        TAG = "home";

        purchaseFlowHelper = new PurchaseFlowHelper(this);

        // With no request, the screen opens on the home page.
        mInitParam = initParam != null ? initParam : InitParam.home();
        initParam = null;

		guideManager = GuideManager.getInstance();
	}

	@Override
    public void show() {
		super.show();

		DailyLevelManager.getInstance().tryRefresh();

        // The clan-locked overlay starts hidden. A tap on it hides it again, and
        // onBottomBarClicked also schedules it to hide after 5 seconds.
        clanLayer = CocosUtil.findActor(scene, "clan_locked_layer", Touchable.enabled);
        clanLayer.setVisible(false);
        clanLayer.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                clanLayer.setVisible(false);
            }
        });

        // Must be created before setCurrentPage, which tells this manager the current page.
        topResourcesManager = new TopResourceManager((Group) scene.findActor("top_bar"), this);

        splitLine = new TextureRegionDrawable(Assets.instance.ui.findRegion("home_screen_split_line"));
        // Order matters here. createPages needs splitLine, and setCurrentPage below needs
        // bottomBar, the scroll pane and the topResourcesManager created above.
        createBottomBar();
		createPages();

        if (mInitParam.page == PAGE_UPGRADE && upgradeView == null) {
            // The upgrade page isn't available until the extra assets are loaded, so open the home page instead.
            mInitParam = InitParam.home();
        }
        createFullScreenClickReceiver();
        // Animation is off and scrollPage is true, so the pane jumps to the starting page with
        // forceScrollTo instead of sliding there.
        setCurrentPage(mInitParam.page, false, true);

        checkDialogs();
    }

    private void setupRedDots() {
        settingRedDot = (Group) scene.findActor("setting_red_dot");
        RedDotHelper.setupSmallRedDotAnimation(settingRedDot);
        coinRedDot = (Group) ((Group) scene.findActor("coin")).findActor("coin_red_dot");
        RedDotHelper.setupSmallRedDotAnimation(coinRedDot);
    }

    /**
     * The guide hook only runs when the screen starts on the home page. It is told whether the
     * upgrade page has been built.
     */
    @Override
    protected void start() {
        super.start();

        if (currentPage == PAGE_HOME) {
            guideManager.onEnterHomeScreen(this, upgradeView != null);
        }
	}

    /**
     * The startup dialog chain only starts on the home page and only when no guide is pending in
     * the menu screen. The like dialog is requested right after the chain starts and does not wait
     * for it.
     */
    private void checkDialogs() {
        if (!guideManager.anyPendingGuideInMenuScreen() && currentPage == PAGE_HOME) {
            showReleaseDialog();

            showFacebookLikeDialog();
        }
    }

    /**
     * Stops early when not on the home page, when arriving from the load screen, when the manager
     * declines, or when the network is down.
     */
    private void showFacebookLikeDialog() {
        if (currentPage != PAGE_HOME) {
            Gdx.app.log("FacebookLikeManager", "not home page");
            return;
        }

        if (game.getLastScreen() == LoadScreen.class) {
            Gdx.app.log("FacebookLikeManager", "from Load screen");
            return;
        }

        FacebookLikeManager manager = FacebookLikeManager.getInstance();
        if (!manager.shouldShowFacebookDialog()) {
            return;
        }

        if (!GalaxyAttackGame.launcherListener.isNetworkAvailable()) {
            Gdx.app.log("FacebookLikeManager", "network not available");
            return;
        }

        showDialog("cocos/dialogs/facebookLikeDialog.json", FacebookLikeDialog.class);
    }

    /**
     * The chain runs in this order: release notes, converted chips, new version hint, daily
     * reward, then holiday sales and finally the special event dialog. At each step the next step
     * is handed to the dialog as its static listener if a dialog is shown; otherwise the next step
     * is called right away.
     */
    private void showReleaseDialog() {
        if (ReleaseNotesDialog.shouldShow()) {
            ReleaseNotesDialog.listener = this::showChipConvertedDialog;
            showDialog("cocos/dialogs/releaseNotesDialog.json", ReleaseNotesDialog.class);
        } else {
            showChipConvertedDialog();
        }
    }

    private void showChipConvertedDialog() {
        // A null result means there is nothing to report, so the chain moves straight on.
        PropConvertManager.ConvertResult result = PropConvertManager.getInstance().getResult();
        if (result != null) {
            ChipConvertDialog.convertResult = result;
            ChipConvertDialog.listener = this::showNewVersionDialog;
            showDialog("cocos/dialogs/chipConvertedDialog.json", ChipConvertDialog.class);
        } else {
            showNewVersionDialog();
        }
    }

    private void showNewVersionDialog() {
        NewVersionHintManager manager = NewVersionHintManager.getInstance();
        // The new-version hint only applies on the first arrival from the load screen.
        if (game.getLastScreen() == LoadScreen.class && manager.shouldShowNewVersionHintDialog()) {
            NewVersionHintDialog.text = manager.getVersionMessage();
            NewVersionHintDialog.listener = this::showDailyRewardDialog;

            showDialog("cocos/dialogs/newVersionHintDialog.json", NewVersionHintDialog.class);
        } else {
            showDailyRewardDialog();
        }
    }

    private void showDailyRewardDialog() {
        if (Configuration.settingData.isDailyReward()) {
            // Opened by the chain, so the close button is turned off and the chain goes on through
            // the listener.
            DailyRewardDialog.showClose = false;
            DailyRewardDialog.listener = this::showHolidaySaleDialogs;

            showDialog("cocos/dialogs/dailyRewardDialog.json", DailyRewardDialog.class);
        } else {
            showHolidaySaleDialogs();
        }
    }

    /**
     * Walks AVAILABLE_SALE_IDS recursively, one index per step, and shows each sale that
     * shouldShow allows. For example, with two ids where only the second applies: index 0 is
     * skipped, index 1 shows its dialog, and that dialog's listener calls index 2. Since 2 is not
     * less than the length, the chain hands off to the special event dialog.
     */
    private void showHolidaySaleDialog(final int saleIdIndex) {
        if (HolidaySaleDialog.AVAILABLE_SALE_IDS.length <= saleIdIndex) {
            showSpecialEventDialog();
            return;
        }
        int saleId = HolidaySaleDialog.AVAILABLE_SALE_IDS[saleIdIndex];
        if (HolidaySaleDialog.shouldShow(saleId)) {
            // The static fields are set before showDialog, so the dialog reads this sale's id and
            // listener.
            HolidaySaleDialog.isUserInvoked = false;
            HolidaySaleDialog.listener = () -> showHolidaySaleDialog(saleIdIndex + 1);
            HolidaySaleDialog.saleId = saleId;
            showDialog("cocos/dialogs/holidaySaleDialog.json", HolidaySaleDialog.class);
        } else {
            showHolidaySaleDialog(saleIdIndex + 1);
        }
    }

    private void showHolidaySaleDialogs() {
        showHolidaySaleDialog(0);
    }

    /**
     * This is the last step of the chain, so nothing follows it.
     */
    private void showSpecialEventDialog() {
        if (SpecialEventDialog.shouldShow() && game.getLastScreen() == LoadScreen.class) {
            showDialog("cocos/dialogs/specialEventDialog.json", SpecialEventDialog.class);
        }
    }

    /**
     * Arriving from the load screen, this rebuilds the load scene at 100% on top of a dim layer
     * and plays a gate-opening transition instead of the inherited fade. Any other arrival uses
     * the inherited fade-in.
     */
    @Override
    protected void fadeIn() {
        if (game.getLastScreen() != LoadScreen.class) {
            super.fadeIn();
            return;
        }

        SoundManager.getInstance().playLoadingCompletedSE();

        Group load = CCScene.parse(GalaxyAttackGame.getLoadCocoStudioUIEditor(), "cocos/load.json");
        LoadScreen.fitScreen(load);
        ((Label) load.findActor("percent")).setText("100%");
        load.findActor("bar").setHeight(LoadScreen.baseHeight);
        Actor layer = LayerUtils.createLayer(0.4f);
        stage.addActor(layer);
        stage.addActor(load);

        load.setOrigin(Align.center);

        // Timeline: gates and logo start moving at 1.15 seconds and take 0.5 seconds. The load
        // group and the dim layer start at 1.4 seconds and finish at 1.9, inside this 2.1-second
        // value.
        inTime = 2.1f;

        load.findActor("load_key1").remove();
        load.findActor("load_key2").remove();
        load.findActor("load_key3").remove();

        SkeletonData lock, yan;
        lock = Assets.instance.assetManager.get("animations/lock_1.json", SkeletonData.class);
        yan = Assets.instance.assetManager.get("animations/lock_yan.json", SkeletonData.class);

        BaseAnimation locknormal = new BaseAnimation(lock), lock_yan = new BaseAnimation(yan);

        // Both spine skeletons are attached to the inner gate_lock actor. The added one is sent to
        // z-index 0 so it draws behind its siblings.
        ZGame.instance.addToAnimation(((Group) load.findActor("gate_lock")).findActor("gate_lock"), lock_yan, "animation2", 1, 0, 20)
                .setZIndex(0);
        ZGame.instance.changeToAnimation(((Group) load.findActor("gate_lock")).findActor("gate_lock"), locknormal, "animation2", 1, 0, 16);

        // The upper gate and lock go up 900 while gate_lockadd goes down 1800 and the lower gate
        // goes down 900, all over the same 0.5 seconds.
        load.findActor("gate_up").addAction(sequence(delay(1.15f),
                moveBy(0, 900, 0.5f)));
        load.findActor("gate_lock").addAction(sequence(delay(1.15f),
                moveBy(0, 900, 0.5f)));
        load.findActor("gate_lockadd").addAction(sequence(delay(1.15f),
                moveBy(0, -1800, 0.5f)));
        load.findActor("logo").addAction(sequence(delay(1.15f), alpha(0f, 0.5f)));
        load.findActor("gate_down").addAction(sequence(delay(1.15f),
                moveBy(0, -900, 0.5f)));
        // The load group is only made invisible after scaling; the dim layer below is removed from
        // the stage once faded.
        load.addAction(sequence(delay(1.4f), scaleTo(1.5f, 1.3f, 0.5f, Interpolation.sineIn), visible(false)));

        layer.addAction(sequence(delay(1.4f), alpha(0f, 0.5f), removeActor()));
    }

    @Override
	protected void init() {
        super.init();

        ShowSaleManager.getInstance().onMenuScreenInited();

        SoundManager.getInstance().onMenuScreenInited();

        // Looks up the setting and coin red dots that updateRedDots and render later toggle.
        setupRedDots();
	}
    
    @Override
    protected void initButtons() {
        super.initButtons();

        setupTopResourceListener();
        CocosUtil.findActor(scene, "btn_setting", Touchable.enabled).addListener(new SoundButtonListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                showDialog("cocos/dialogs/menuDialog.json", MenuDialog.class);
            }
        });

    }

	/**
	 * An invisible actor covering the whole adjusted screen inside the content group. It stays
	 * hidden until HomeView turns it on through setFullScreenClickReceiverVisible, and each click
	 * on it goes back to homeView.
	 */
	private void createFullScreenClickReceiver() {
        clickReceiver = new Actor();
        clickReceiver.setBounds(0, 0, Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);

		Group content = (Group) scene.findActor("content");
		content.addActor(clickReceiver);

		clickReceiver.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				homeView.onFullScreenClickReceiverClicked();
			}
		});
		clickReceiver.setVisible(false);
	}

	/**
	 * Only acts when the inherited handler returns true. On the home page it opens the exit
	 * dialog. On any other page it scrolls back to home, first letting the upgrade view handle
	 * back if that view exists. It always returns false.
	 */
	@Override
	protected boolean back() {
		if (super.back()) {
			if (currentPage == PAGE_HOME) {
				showExitDialog();
			} else {
				if (currentPage == PAGE_UPGRADE && upgradeView != null) {
					upgradeView.onBack();
				}

				scrollPane.scrollTo(pageToScrollPanePage(PAGE_HOME));
			}
		}
		return false;
	}

	/**
	 * Updates the stored page, the top bar and the bottom bar. scrollPage is false when called
	 * from the pane's onItemSelected, because the pane has already reached that page.
	 */
	private void setCurrentPage(int pageIndex, boolean animate, boolean scrollPage) {
		currentPage = pageIndex;

		topResourcesManager.setCurrentPage(pageIndex);
        bottomBar.setIndex(pageIndex, animate);

		if (scrollPage) {
            scrollPane.forceScrollTo(pageToScrollPanePage(pageIndex));
		}
	}

    protected void createBottomBar() {
        // Clicks come back as page numbers through onBottomBarClicked. Red dots and the plane icon
        // are set right away so the bar is correct before the first update.
        bottomBar = new HomeBottomBar((Group) scene.findActor("bottom_bar"), this::onBottomBarClicked);

        updateBottomBarRedDots();
        updateBottomBarPlaneIcon();
    }

    /**
     * The upgrade tab with no built view loads the extra package through EnsurePackage and then
     * builds the view; the guide hook is skipped in that case. Indexes 1 and up scroll to that
     * page. Lower indexes show the clan-locked layer for 5 seconds, and clearActions restarts that
     * timer on repeated taps.
     */
    protected void onBottomBarClicked(int buttonIndex) {
        if (buttonIndex == PAGE_UPGRADE && upgradeView == null) {
            EnsurePackage.call(Assets.instance, this, 0, () -> refreshUpgradeView());
        } else {
            if (buttonIndex == PAGE_UPGRADE) {
                guideManager.onUserClickUpgrade();
            }
            if (buttonIndex >= 1) {
                scrollPane.scrollTo(pageToScrollPanePage(buttonIndex));
            } else {
                clanLayer.setVisible(true);
                clanLayer.clearActions();
                clanLayer.addAction(delay(5, visible(false)));
            }
        }
    }

    /**
     * Swaps the screen-sized placeholder for the real upgrade scene in the same ClipGroup, then
     * slides to the upgrade page. The parent is read before remove() because remove() detaches the
     * group. The new view gets a null init parameter, so any requested upgrade tab is not applied
     * here.
     */
    private void refreshUpgradeView() {
        Group parent = upgradeGroup.getParent();
        if (upgradeGroup != null) {
            upgradeGroup.remove();
        }
        upgradeGroup = parseScene("cocos/group/newUpgrade.json");
        upgradeView = new UpgradeView(upgradeGroup, this, this, null);
        parent.addActor(upgradeGroup);
        scrollPane.scrollTo(pageToScrollPanePage(PAGE_UPGRADE));
    }

    private void createSpecialEventView() {
        specialEventGroup = parseScene("cocos/group/specialEventListView.json");
        specialEventView = new SpecialEventListView(specialEventGroup, this, SpecialEventManager.getInstance(), guideManager);
        specialEventView.update();
    }

    private void createHomeView() {
        homeGroup = parseScene("cocos/group/homeView.json");
        homeView = new HomeView(homeGroup, this, this, assetManager);
        homeView.update();
    }

	/**
	 * Without the extra assets, an empty group of screen size takes the upgrade slot. The page
	 * layout keeps four slots, and upgradeView stays null.
	 */
	private void createUpgradeView() {
	    if (!Assets.instance.isExAssetsLoaded()) {
            upgradeGroup = new Group();
            upgradeGroup.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
            return;
        }

	    upgradeGroup = parseScene("cocos/group/newUpgrade.json");

        upgradeView = new UpgradeView(upgradeGroup, this, this, mInitParam.upgradeParam);
    }

	private void createMarketView() {
        marketGroup = parseScene("cocos/group/marketView.json");
        marketView = new MarketView(marketGroup, this, this, mInitParam.marketParam);
    }

	/**
	 * Lays the four pages side by side with a split-line gap between them. Container width = 4 ×
	 * screen width + 3 × line width; for example, 720 wide with a 4-pixel line gives 2892. Each
	 * page sits in its own ClipGroup at X = (width + line) × i, which is 0, 724, 1448 and 2172.
	 */
	private void createPages() {
        createSpecialEventView();
        createHomeView();
	    createUpgradeView();
        createMarketView();

        ContainerGroup container = new ContainerGroup();
		container.setSize(
		        Configuration.adjustScreenWidth * CURRENT_ENABLED_PAGES + splitLine.getMinWidth() * (CURRENT_ENABLED_PAGES - 1),
		        Configuration.adjustScreenHeight);

		// Indexed by page number minus CURRENT_PAGE_START_INDEX, so the array order follows the
		// page constants.
		Group[] pages = new Group[CURRENT_ENABLED_PAGES];
		pages[PAGE_SPECIAL_EVENT - CURRENT_PAGE_START_INDEX] = specialEventGroup;
		pages[PAGE_HOME - CURRENT_PAGE_START_INDEX] = homeGroup;
		pages[PAGE_UPGRADE - CURRENT_PAGE_START_INDEX] = upgradeGroup;
		pages[PAGE_MARKET - CURRENT_PAGE_START_INDEX] = marketGroup;

		for (int i = 0; i < CURRENT_ENABLED_PAGES; ++i) {
            ClipGroup clipGroup = new ClipGroup();
            clipGroup.addActor(pages[i]);

			clipGroup.setX((Configuration.adjustScreenWidth + splitLine.getMinWidth()) * i);
            clipGroup.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
			container.addActor(clipGroup);
		}

		Group pagesGroup = (Group) scene.findActor("page_container");
        // The holder takes no touches itself, but its children (the scroll pane) still do.
        pagesGroup.setTouchable(Touchable.childrenOnly);
        scrollPane = new PagedScrollPane(container, new PagedScrollPane.Adapter() {
            @Override
            public void onItemSelected(int item) {
                // Converts the pane's item index back to a page number. The bottom bar animates,
                // but the pane is not scrolled again.
                int page = scrollPanePageToPage(item);
                setCurrentPage(page, true, false);
            }

            @Override
            public void itemScrolled(int item, float percentage) {
            }
        });
        CocosUtil.setFlickScrollTapRectangle(scrollPane, 20, 50);
        scrollPane.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
        // Overscroll is allowed on the horizontal axis only.
        scrollPane.setOverscroll(true, false);
        scrollPane.setEasySwitching(true);
        scrollPane.setFlingTime(0.15f);

        pagesGroup.addActor(scrollPane);

        // The lines live in a TrackScrollGroup rather than in the container, and follow the scroll
        // through its X offset. Line i sits at width × (i+1) + i × line width, which is where page
        // i ends: 720, 1444 and 2168 for the example above.
        TrackScrollGroup splitLines = new TrackScrollGroup(scrollPane);
		for (int i = 0; i < CURRENT_ENABLED_PAGES - 1; ++i) {
			Image splitLineActor = new Image(splitLine);
			splitLineActor.setSize(splitLine.getMinWidth(), Configuration.adjustScreenHeight);

			splitLineActor.setX(Configuration.adjustScreenWidth * (i + 1) + i * splitLine.getMinWidth());
			splitLines.addActor(splitLineActor);
		}

        pagesGroup.addActor(splitLines);

        // Lays out the pane now, so its scroll limits exist before show() jumps to the starting
        // page.
        scrollPane.validate();
    }

    /**
     * For example, PAGE_MARKET 4 maps to pane page 3, and pane page 0 maps back to
     * PAGE_SPECIAL_EVENT 1.
     */
    private int pageToScrollPanePage(int page) {
        return page - CURRENT_PAGE_START_INDEX;
    }

    private int scrollPanePageToPage(int scrollPanePage) {
	    return scrollPanePage + CURRENT_PAGE_START_INDEX;
    }

    @Override
	public void render(float delta) {
		super.render(delta);

		// The bottom bar highlight is computed from the pane's visual scroll each frame, so it
		// tracks drags and animations, not only finished page changes.
		updateBottomBar();
		actFlickScroll();
        actGuides();

        marketView.act(delta);
        homeView.act(delta);
	    if (upgradeView != null) {
            upgradeView.act(delta);
        }
        // The special event view's act takes no delta.
        specialEventView.act();

        // The coin red dot is polled every frame instead of being set only in update().
        coinRedDot.setVisible(CoinAdManager.getInstance().shouldShowRedDot());

        bottomBar.act();
	}

	/**
	 * A page counts as settled when the pane's target scroll equals its visual scroll, meaning no
	 * animation is in progress. The guide manager is called on every frame the page stays settled,
	 * not just once.
	 */
	private void actGuides() {
	    if (currentPage == PAGE_UPGRADE && scrollPane.getScrollX() == scrollPane.getVisualScrollX()) {
	        guideManager.upgradePageIsSettled();
        }

        if (currentPage == PAGE_SPECIAL_EVENT && scrollPane.getScrollX() == scrollPane.getVisualScrollX()) {
	        guideManager.eventPageSettled();
        }
    }

	/**
	 * While the upgrade page is only a placeholder, swiping is off entirely and pages change only
	 * through the bottom bar or code. Otherwise the guide manager decides each frame.
	 */
	private void actFlickScroll() {
	    if (upgradeView == null) {
            scrollPane.setFlickScroll(false);
            return;
        }
		scrollPane.setFlickScroll(guideManager.shouldHomeScreenScroll());
	}

	@Override
	public void dispose() {
		super.dispose();
		if (upgradeView != null) {
            upgradeView.dispose();
        }
		if (specialEventView != null) {
            specialEventView.dispose();
        }
	}
	
	/**
	 * The null checks let this run whether or not the views and the top bar have been built.
	 */
	@Override
	public void update() {
		super.update();

		if (marketView != null) {
            marketView.update();
        }
		if (homeView != null) {
            homeView.update();
        }
		if (upgradeView != null) {
			upgradeView.update();
		}
        if (specialEventView != null) {
		    specialEventView.update();
        }
        if (topResourcesManager != null) {
		    topResourcesManager.update();
        }

        updateBottomBarPlaneIcon();
        updateRedDots();
	}

    protected void updateBottomBarPlaneIcon() {
        if (bottomBar != null) {
            bottomBar.setPlaneIcon(Configuration.settingData.getLastUsedPlaneId());
        }
    }

	private void updateRedDots() {
        settingRedDot.setVisible(Configuration.settingData.isDailyReward());
        if (bottomBar != null) {
            updateBottomBarRedDots();
        }
    }

    /**
     * The upgrade tab shows a dot when any plane or drone upgrades are counted; the market tab
     * shows one when any chest exists.
     */
    private void updateBottomBarRedDots() {
        bottomBar.setRedDotVisible(PAGE_UPGRADE,
                Configuration.settingData.getPlaneAndDroneUpgradesCount() > 0);
        bottomBar.setRedDotVisible(PAGE_MARKET, ChestManager.getInstance().hasAnyChest());
    }

    protected void updateBottomBar() {
        // Maps the scroll position onto the range 1 to 4, matching the page numbers. For example,
        // a visual scroll of one third of maxX gives 1 + 3 × 1/3 = 2, the home page; at maxX it
        // gives 4, the market page.
        float bottomBarPercentage = 1 + 3 * scrollPane.getVisualScrollX() / scrollPane.getMaxX();
        bottomBar.setSelectedBgRatio(bottomBarPercentage);
	}

	@Override
	public void handleRechargePendingAction(int RemoteProductIndex, IntIntMap resources) {
		super.handleRechargePendingAction(RemoteProductIndex, resources);

		marketView.handleRechargePendingAction(RemoteProductIndex, resources);
        if (upgradeView != null) {
            upgradeView.handleRechargePendingAction(RemoteProductIndex);
        }
        purchaseFlowHelper.onPendingActionHandled();
	}

    @Override
    public void onPurchaseSuccess() {
        super.onPurchaseSuccess();

        purchaseFlowHelper.onPurchaseSucceed();
    }

    @Override
    public void onPurchaseFailed(String failString) {
        super.onPurchaseFailed(failString);

        purchaseFlowHelper.onPurchaseFailed(failString);
    }

	/**
	 * Only the market view receives video results.
	 */
	@Override
	public void handleVideoSkippedAction(PendingAction pendingAction) {
		super.handleVideoSkippedAction(pendingAction);
		
		marketView.handleVideoSkippedAction(pendingAction);
	}

	@Override
	public void handleVideoPendingAction(PendingAction pendingAction) {
		super.handleVideoPendingAction(pendingAction);
		
		marketView.handleVideoPendingAction(pendingAction);
	}

	@Override
	public void setFullScreenClickReceiverVisible(boolean visible) {
	    clickReceiver.setVisible(visible);
	}

	/**
	 * Replaces whatever listeners the scene gave the three top-bar counters. Coin opens the shop
	 * with initType 2, diamond opens it with initType 1, and energy opens the buy-energy dialog.
	 * Each lookup is skipped if the actor is missing. The static initType is set before showDialog
	 * so the dialog reads it.
	 */
	private void setupTopResourceListener() {
        Actor coin = findActor("coin", Touchable.enabled);
        if (coin != null) {
            coin.clearListeners();
            coin.addListener(new SoundButtonListener(((Group) coin).findActor("coin_add")) {

                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    DDNAManager.getInstance().onUserClickMenuCoin();

                    ShopDialog.initType = 2;
                    showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
                }
            });
        }

        Actor diamond = findActor("diamond", Touchable.enabled);
        if (diamond != null) {
            diamond.clearListeners();
            diamond.addListener(new SoundButtonListener(((Group) diamond).findActor("diamond_add")) {

                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    DDNAManager.getInstance().onUserClickMenuDiamond();

                    ShopDialog.initType = 1;
                    showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
                }
            });
        }

        Actor energy = findActor("energy", Touchable.enabled);
        if (energy != null) {
            energy.clearListeners();
            Actor energyAddIcon = ((Group) energy).findActor("energy_add");
            // Unlike coin and diamond, energy reacts in clicked rather than touchUpEffect and does
            // not call the inherited behavior.
            energy.addListener(new SoundButtonListener(energyAddIcon) {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    DDNAManager.getInstance().onUserClickMenuEnergy();

                    showDialog("cocos/dialogs/buyEnergyDialog.json", BuyEnergyDialog.class);
                }
            });
        }
    }

    @Override
    public void postDelayed(Runnable runnable, float delay) {
	    // The delay runs as an action on the scene, so it advances with the scene's act calls.
	    ZGame.instance.runDelayByAction(runnable, delay, scene);
    }

    @Override
    public void startPurchase(int packId) {
        purchaseFlowHelper.startPurchase(packId);
    }

    @Override
    public void setUpgradeTopResourcesDisplay(IntSet resourcesModeFlags) {
        topResourcesManager.setUpgradeScreenResources(resourcesModeFlags);
    }

    /**
     * The accessors from here to getEventDailyPlayButton hand the guide manager the actors and
     * actions it needs on the pages and the bottom bar.
     */
    public Actor getAttackActor() {
        return homeView.getAttackActor();
    }

    public Actor getUpgradeActor() {
        return bottomBar.getIconActor(PAGE_UPGRADE);
    }

    public Actor getSwitchToDroneButton() {
        return upgradeView.gotoSwitchToDroneActor();
    }

    public Actor getSupplyDepotIconActor() {
        return homeView.getSupplyDepotIconActor();
    }

    public void showSupplyDepotDialog() {
        homeView.showSupplyDepotDialog();
    }

    public void disableEventScroll() {
	    specialEventView.disableScroll();
    }

    public void focusOnDailyEvent() {
	    specialEventView.focusOnDailyEvent();
    }

    public Actor getEventDailyPlayButton() {
	    return specialEventView.getDailyPlayButton();
    }

    /**
     * Saves the configuration before the exit dialog opens.
     */
    private void showExitDialog() {
        Configuration.saveData();

        NotificationManager.getInstance().onExitDialogShow();

        showDialog("cocos/dialogs/exitDialog.json", ExitDialog.class);
    }

    /**
     * Slides to the market page and selects the given tab with sub-page 0; the two-argument form
     * below picks the sub-page too.
     */
    public void switchToMarketPage(int pageId) {
        scrollPane.scrollTo(pageToScrollPanePage(PAGE_MARKET));
        marketView.switchToPage(pageId, 0);
    }

    public void switchToMarketPage(int pageId, int subpageId) {
        scrollPane.scrollTo(pageToScrollPanePage(PAGE_MARKET));
        marketView.switchToPage(pageId, subpageId);
    }
}
