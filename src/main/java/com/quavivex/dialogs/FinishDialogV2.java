/*
 * Hosts the end-of-level screen. On show it gathers the finished game's results from GameInfo and
 * the game panel into a FinishInfo, builds a FinishView through FinishFactory and starts it. From
 * then on the view drives the flow, calling back through the FinishView.Adapter methods here to
 * fly items, show follow-up dialogs, play video ads or end this screen for another. Most of those
 * methods pass their parameters to the target dialog or screen through static fields set just
 * before showDialog or end. close is a no-op, and back presses go to the view.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.GameInfo;
import com.quavivex.PendingAction;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.SoundManager;
import com.quavivex.mvps.finish.FinishContracts;
import com.quavivex.mvps.finish.FinishFactory;
import com.quavivex.mvps.finish.FinishView;
import com.quavivex.objects.AllyPlane;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.GameScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LevelScreenV2;
import com.quavivex.screen.SpecialEventScreen;
import com.quavivex.utils.EnsurePackage;
import com.quavivex.utils.ScreenUtils;

public class FinishDialogV2 extends BaseDialog implements FinishView.Adapter {

    public static final long SPECIAL_SPIN_CD = 360000;
    public static final long SPECIAL_SPIN_LEVEL_FINISH_AD_CD = 300000;

    private FinishView view;
    private ABTestManager abTestManager;

    public FinishDialogV2(Group rootGroup, BaseScreen screen){
        super(rootGroup, screen);
    }

    @Override
    public void show(Group rootGroup) {
        super.show(rootGroup);
        // The view is built on every show, with Configuration.poor and this dialog as its adapter.
        // act, onBack and dispose all use it, so they assume show has already run.
        this.view = new FinishFactory().create(this.group, Configuration.poor, this);
        this.view.start(createFinishInfo());

        abTestManager = ABTestManager.getInstance();
    }

    @Override
    protected void initButtons() {
        ScreenUtils.setupCoinAndDiamond(group, screen);
    }

    @Override
    protected void layout() {
        super.layout();
        ScreenUtils.scaleCenterGroup(group.findActor("center"), true);
    }

    private FinishContracts.FinishInfo createFinishInfo() {
        FinishContracts.FinishInfo info = new FinishContracts.FinishInfo();
        // Everything the finish view needs is copied here in one pass from GameInfo, the game
        // panel, its player plane and its first ally.
        info.stageId = GameInfo.startId;

        info.victory = GameScreen.getGamePanel().getGamePanelState() == GamePanel.GamePanelState.success;
        info.collectCount = GameInfo.collectNum;
        // Difficulty 1, 2 and 3 map to 0, 1 and 2; any other value leaves info.difficulty at
        // whatever FinishInfo set it to.
        switch (GameInfo.difficult) {
            case 1:
                info.difficulty = 0;
                break;
            case 2:
                info.difficulty = 1;
                break;
            case 3:
                info.difficulty = 2;
                break;
        }
        info.wave = GameInfo.wave;
        info.totalWave = GameInfo.totalWave;
        info.levelType = GameInfo.levelType;
        info.levelBean = GameInfo.levelBean;
        info.levelBossBean = GameInfo.bossBean;
        info.levelDailyBean = GameInfo.levelDailyBean;
        info.collectedItems = GameInfo.collectedItems;
        info.gameTime = GameScreen.getGamePanel().getGameTime();
        info.getSaveDeadTime = GameScreen.getGamePanel().getSaveDeadNum();
        info.bossDiamondDroppedCount = GameScreen.getGamePanel().getDiamondObtained();
        info.bossDroppedSkinPiecesId = GameScreen.getGamePanel().getSkinPiecesIdObtained();
        info.isFirstPlay = GameInfo.isFirstPlay;
        info.reviveTimes = GameInfo.reviveTimes;

        PlayerPlane playerPlane = GameScreen.getGamePanel().getPlayerPlane();
        info.planeLevel = playerPlane.getLevel();
        info.planeMaxLevel = playerPlane.getCurrentMaxLevel();
        info.planeType = playerPlane.getType();
        info.planeSkin = playerPlane.getSkinId();

        info.returnType = GameInfo.returnType;
        info.tryPlaneId = GameInfo.tryPlaneId;
        info.trySkinId = GameInfo.trySkinId;

        AllyPlane allyPlane = GameScreen.getGamePanel().getFirstAlly();
        // -1 stands for having no ally; otherwise the share is the ally's hit points divided by
        // its maximum.
        if(allyPlane!=null){
            info.allyHpPercent = allyPlane.getHitPoint()/allyPlane.getMaxHp();
        }else{
            info.allyHpPercent = -1;
        }

        info.startSupplyDepotCoin = GameInfo.startSupplyDepotCoin;
        return info;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Each step given to the view is capped at 0.033333335 s, about one thirtieth of a second,
        // so a 0.1 s frame reaches the view as 0.0333 s. super.act still receives the full delta.
        delta = Math.min(delta, 0.033333335f);
        view.act(delta);
    }

    @Override
    public void onBack() {
        // Back presses go only to the view; BaseDialog's onBack is not called.
        view.onBack();
    }

    @Override
    public void showAnimation() {
        // There is no entry animation; input is resumed straight away.
        GalaxyAttackGame.resumeInputProcessor();
    }

    @Override
    public void close() {
        // block close operation
    }

    @Override
    public boolean isBigDialog(){
        return true;
    }

    @Override
    public void playItemFlyAnimation(int itemType, int count, float fromX, float fromY, Actor actor) {
        itemFly(itemType, count, fromX, fromY, actor);
    }

    @Override
    public void freeReversedPendingItemFlyAnimation(int itemType, int count) {
        // Releases a count that was earlier passed to reserveItemCountForItemFlyAnimation on the
        // top resource display.
        getTopResourceDisplayManager().freeReservedItemCount(itemType, count);
    }

    @Override
    public void reserveItemCountForItemFlyAnimation(int itemType, int count) {
        getTopResourceDisplayManager().reserveItemCountForUpdater(itemType, count);
    }

    @Override
    public void updateScreen() {
        screen.update();
    }

    @Override
    public void showRateDialog() {
        screen.showDialog("cocos/dialogs/rateDialog.json", RateDialog.class);
    }

    @Override
    public void showPlaneUnlockDialog(int planeId) {
        // The plane id is handed over through a static field set before the dialog is requested.
        UnlockHintDialog.unlockId = planeId;
        screen.showDialog("cocos/dialogs/unlockHintDialog.json", UnlockHintDialog.class);
    }

    @Override
    public void showSaleDialog(int saleType) {
        SaleDialog.SALE_TYPE = saleType;
        screen.showDialog("cocos/dialogs/saleDialog.json", SaleDialog.class);
    }

    @Override
    public void showChestDialog(int package_id, Runnable onOpen) {
        // Both the chest type and the open callback are set as statics on GetChestDialog before it
        // is shown.
        GetChestDialog.type =package_id;
        GetChestDialog.onOpenClicked = onOpen;
        screen.showDialog("cocos/dialogs/getChestDialog.json", GetChestDialog.class);
    }

    @Override
    public boolean showVideoAd(PendingAction action) {
        return GalaxyAttackGame.showVideoAds(action);
    }

    @Override
    public void gotoEventScreen(int eventId, boolean isNormalLevel) {
        SpecialEventScreen.eventId = eventId;
        // The event screen is told to return to the level screen with the normal or boss level
        // type preferred, according to isNormalLevel.
        LevelScreenV2.Param levelParam = LevelScreenV2.Param.preferType(isNormalLevel ? GameInfo.LevelType.normal : GameInfo.LevelType.boss);
        SpecialEventScreen.returnScreen = new SpecialEventScreen.ReturnLevel(levelParam);
        screen.end(SpecialEventScreen.class);
    }

    @Override
    public void gotoLevelScreen(LevelScreenV2.Param levelParam) {
        LevelScreenV2.param = levelParam;
        screen.end(LevelScreenV2.class);
    }

    @Override
    public void gotoGameScreen(GameInfo.BattlePrepareInfo curInfo) {
        GameScreen.battleInfo = curInfo;
        screen.end(GameScreen.class);
    }

    @Override
    public void showBuyEnergyDialog() {
       screen.showDialog("cocos/dialogs/buyEnergyDialog.json",BuyEnergyDialog.class);
    }

    @Override
    public void showPrepareDialog(GameInfo.BattlePrepareInfo curInfo) {
        PrepareV2Dialog.prepareInfo = curInfo;
        screen.showDialog("cocos/dialogs/prepareDialogV2.json", PrepareV2Dialog.class);
    }

    @Override
    public void gotoUpgradeScreen() {
        Assets assets = Assets.instance;

        // The screen switch runs inside the EnsurePackage callback with argument 0, not directly.
        EnsurePackage.call(assets, screen, 0, () -> {
            HomeScreen.initParam = HomeScreen.InitParam.upgrade();
            screen.end(HomeScreen.class);
        });
    }

    @Override
    public void gotoHomeScreen(HomeScreen.InitParam initParam) {
        HomeScreen.initParam = initParam;
        screen.end(HomeScreen.class);
    }

    @Override
    public void handleVideoPendingAction(PendingAction action) {
        // Video ad results are forwarded to the view: watched ones here, skipped ones in
        // handleVideoSkippedAction.
        view.onVideoAdWatched(action);
    }

    @Override
    public void handleVideoSkippedAction(PendingAction action) {
        view.onVideoAdSkipped(action);
    }

    @Override
    public void showUnlimitedEnergyDialog(Runnable onClose) {
        UnlimitedEnergyDialog.onClose = onClose;
        screen.showDialog("cocos/dialogs/unlimitedEnergyDialog.json", UnlimitedEnergyDialog.class);
    }

    /**
     * Sets the static param without ending the screen, unlike gotoLevelScreen.
     */
    @Override
    public void setLevelScreenParam(LevelScreenV2.Param param) {
        LevelScreenV2.param = param;
    }

    @Override
    public void setHomeScreenParam(HomeScreen.InitParam param) {
        HomeScreen.initParam = param;
    }

    @Override
    public void showSpinDialog(int nextAction, int invokeType, GameInfo.BattlePrepareInfo prepareInfo, int invokeLevel, boolean invokeLevelFirstPlay, boolean isFirstPass) {
        // The battle spin sound starts before the six spin parameters are written to
        // BattleSpinDialog's statics and the dialog is shown.
        SoundManager.getInstance().onEnterBattleSpin();
        BattleSpinDialog.nextAction = nextAction;
        BattleSpinDialog.prepareInfo = prepareInfo;
        BattleSpinDialog.invokeType = invokeType;
        BattleSpinDialog.invokeLevel = invokeLevel;
        BattleSpinDialog.invokeLevelFirstPlay = invokeLevelFirstPlay;
        BattleSpinDialog.isFirstPass = isFirstPass;
        screen.showDialog("cocos/dialogs/battleSpinDialog.json", BattleSpinDialog.class);
    }

    @Override
    public void showFinishSupplyDepotHintDialog(long from, long current, long increment) {
        // increment is stored in the dialog's total field.
        FinishSupplyDepotHintDialog.current = current;
        FinishSupplyDepotHintDialog.from = from;
        FinishSupplyDepotHintDialog.total = increment;

        screen.showDialog("cocos/dialogs/finishSupplyDepotHintDialog.json", FinishSupplyDepotHintDialog.class);
    }

    @Override
    public void dispose() {
        // The view is disposed after the base class's own dispose.
        super.dispose();
        view.onDispose();
    }
}
