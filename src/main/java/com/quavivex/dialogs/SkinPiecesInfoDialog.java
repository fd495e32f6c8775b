/*
 * Shows which item a skin-pieces hint is about and offers two routes to get more: boss levels or
 * the supply shop on the home screen's market page. Callers set the static itemId before opening,
 * and it is copied into mItemId at construction.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.managers.DDNAManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.LevelScreenV2;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;

public class SkinPiecesInfoDialog extends BaseDialog {

    public static int itemId;
    private final int mItemId = itemId;

    public SkinPiecesInfoDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    public void show(Group group) {
        super.show(group);

        // Uses the item's alternate icon, the true variant, from the ui atlas.
        String png1 = Assets.instance.itemBeans.get(mItemId).getIcon_address(true);
        TextureAtlas.AtlasRegion region1 = Assets.instance.ui.findRegion(png1);
        ZGame.instance.changeDrawable((Image) this.group.findActor("item_icon"), region1);

    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "hint1_go", Touchable.enabled).addListener(new SoundButtonListener() {
            public void clicked(InputEvent event, float x, float y) {
                gotoBoss();
            }
        });
        CocosUtil.findActor(group, "hint2_go", Touchable.enabled).addListener(new SoundButtonListener() {
            public void clicked(InputEvent event, float x, float y) {
                gotoSupplyShop();
            }
        });
    }

    private void gotoSupplyShop() {
        DDNAManager.getInstance().onUserClickSkinPiecesInfoDialogSupplyShopGo();
        // Already on the home screen, it just switches to market page 1 and closes; from any other
        // screen it leaves HomeScreen an init parameter for that page and ends the current screen.
        if (screen instanceof HomeScreen) {
            ((HomeScreen) screen).switchToMarketPage(1);
            close();
        } else {
            HomeScreen.initParam = HomeScreen.InitParam.market(1);
            screen.end(HomeScreen.class);
        }
    }

    private void gotoBoss() {
        DDNAManager.getInstance().onUserClickSkinPiecesInfoDialogBossGo();
        // Leaves LevelScreenV2 a parameter preferring boss levels before ending the current
        // screen; this dialog is not closed first.
        LevelScreenV2.param = LevelScreenV2.Param.preferType(GameInfo.LevelType.boss);
        screen.end(LevelScreenV2.class);
    }

}
