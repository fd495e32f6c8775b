/*
 * Confirmation dialog whose panel_logout control closes it, after BaseDialog's own initButtons has
 * run.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.SoundButtonListener;

public class FbLogoutDialog extends BaseDialog {
    public FbLogoutDialog(Group rootGroup, BaseScreen screen){
        super(rootGroup,screen);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        // The panel must exist in the layout, because its lookup result is used without a null
        // check.
        CocosUtil.findActor(group, "panel_logout", Touchable.enabled).addListener(new SoundButtonListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
    }
}
