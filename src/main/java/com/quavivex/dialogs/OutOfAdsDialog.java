/*
 * Two-button prompt: btn_no just closes it, while btn_sure switches a HomeScreen to market page 0
 * and then closes. The page switch is guarded by a type check, so from any other screen btn_sure
 * acts like btn_no.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.SoundButtonListener;

public class OutOfAdsDialog extends BaseDialog {
    public OutOfAdsDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_no", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
        CocosUtil.findActor(group, "btn_sure", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gotoChestPage();
            }
        });
    }

    private void gotoChestPage() {
        // On any other screen type the page switch is skipped and the dialog only closes.
        if (screen instanceof HomeScreen) {
            ((HomeScreen) screen).switchToMarketPage(0);
        }
        close();
    }
}
