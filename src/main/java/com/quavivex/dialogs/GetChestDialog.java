/*
 * Shows a newly obtained chest whose only button leads the player to the first market page. The
 * static type and onOpenClicked are consumed and reset by the constructor, so both must be set
 * right before each dialog is created.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.quavivex.assets.Assets;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;

public class GetChestDialog extends BaseDialog {
    public static int type = 1;
    /**
     * Field initializers run before the constructor body resets type to -1, so this keeps the
     * requested value.
     */
    private final int chestType = type;
    private final Runnable openCallback;
    public static Runnable onOpenClicked;

    public GetChestDialog(Group group, BaseScreen screen) {
        super(group, screen);
        type = -1;
        openCallback = onOpenClicked;
        onOpenClicked = null;
    }

    @Override
    public void show(Group group) {
        super.show(group);
        Image chestIcon = (Image) this.group.findActor("chest_icon");
        String regionName;
        switch (chestType) {
            case 2:
                regionName = "chest_group_epic_chest";
                break;
            case 3:
                regionName = "chest_group_legend_chest";
                break;
            // Any value other than 2 or 3, including the reset -1, shows the rare chest.
            default:
                regionName = "chest_group_rare_chest";
                break;
        }
        ZGame.instance.changeDrawable(chestIcon, Assets.instance.bigUI.findRegion(regionName));
    }

    @Override
    protected void initButtons() {
        group.findActor("btn_open").addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (openCallback != null)
                    openCallback.run();
                // On the home screen the page is switched in place and the dialog closed.
                // Elsewhere the market request is stored in HomeScreen.initParam and the current
                // screen ends into HomeScreen.
                if (screen instanceof HomeScreen) {
                    ((HomeScreen) screen).switchToMarketPage(0);
                    close();
                } else {
                    HomeScreen.initParam = HomeScreen.InitParam.market(0);
                    screen.end(HomeScreen.class);
                }
            }
        });
    }
}
