/*
 * Shows up to four redeemed items, grants them as soon as the buttons are set up, and flies their
 * icons to the resource display when collect is clicked. Items come from the static items array of
 * id and count pairs, which must be set before the dialog is built, and entries past the fourth
 * are ignored. Ids from 10000 to 20000 unlock a plane numbered id minus 10000, and other ids add
 * that many props.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.DDNAManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;

public class RedeemSuccessDialog extends BaseDialog {

    public static int[][] items;
    private Image[] icons;

    public RedeemSuccessDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        // Slots stay null for missing items, and the collect loop skips the same indices.
        icons = new Image[4];
        for (int i = 0; i < 4; i++) {
            // With two items, slots 0 and 1 are filled, while item3 and item4 keep their layout
            // contents.
            if (i >= items.length) continue;
            int id = items[i][0];
            int count = items[i][1];
            String icon_address = Assets.instance.itemBeans.get(id).getIcon_address(true);
            Group itemGroup = group.findActor("item" + (i + 1));
            icons[i] = itemGroup.findActor("icon");
            ZGame.instance.changeDrawable(icons[i], Assets.instance.ui.findRegion(icon_address));
            Label countLabel = itemGroup.findActor("count");
            countLabel.setText("" + count);
        }
        CocosUtil.findActor(group, "btn_collect", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onCollectClicked();
            }
        });
        // Items are granted here rather than on collect, so they are kept even if the dialog
        // closes without collect.
        obtainProps(items);
        screen.update();
    }

    private void onCollectClicked() {
        for (int i = 0; i < 4; i++) {
            if (i >= items.length) continue;
            int id = items[i][0];
            int count = items[i][1];
            screen.itemFly(id, count, icons[i].getX(Align.center), icons[i].getY(Align.center), icons[i].getParent());
        }
        close();
    }

    private void obtainProps(int[][] items) {
        for (int i = 0; i < 4; i++) {
            if (i >= items.length) continue;
            int id = items[i][0];
            int count = items[i][1];
            // For example, id 10003 unlocks plane 3 and its count is not used.
            if (id >= 10000 && id <= 20000) {
                Configuration.settingData.obtainPlane(id - 10000);
            } else {
                Configuration.settingData.addProp(id, count);
                DDNAManager.getInstance().onItemGet(id, count, 32);
            }
            // A count is reserved for every item, planes included.
            screen.getTopResourceDisplayManager().reserveItemCountForUpdater(id, count);
        }
    }

}
