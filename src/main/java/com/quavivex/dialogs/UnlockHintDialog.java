/*
 * Shows the plane unlockId names. The constructor copies the static id, and show sets the icon
 * region and the name from Assets. The get-now button makes sure the package is present before it
 * stores the upgrade target in HomeScreen.initParam and ends the current screen.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.assets.Assets;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.EnsurePackage;
import com.quavivex.utils.zlibgdx.ZGame;
import com.quavivex.utils.listeners.SoundButtonListener;

/**
 * "New plane available": shows the plane of unlockId, set by the caller. Get now goes to the
 * upgrade page on that plane.
 */
public class UnlockHintDialog extends BaseDialog {
    public static int unlockId;
    private final int mUnlockId;

    public UnlockHintDialog(Group group, BaseScreen screen) {
        super(group, screen);
        // The static is copied but not cleared, so later dialogs read the same id until a caller
        // changes it.
        mUnlockId = unlockId;
    }

    @Override
    public void show(Group group) {
        super.show(group);
        // The region name is "player" followed by the id; id 3 looks up "player3" in the ui atlas.
        ZGame.instance.changeDrawable((Image) this.group.findActor("icon"), Assets.instance.ui.findRegion("player" + mUnlockId));
        ((Label) this.group.findActor("name")).setText(Assets.instance.spaceshipUnlockBeans.get(mUnlockId).getName());
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_getNow", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                gotoUpgrade();
            }
        });
    }

    /**
     * The upgrade page needs the extra package.
     */
    private void gotoUpgrade() {
        // The screen switch is passed as a callback and runs only after EnsurePackage lets it
        // through.
        EnsurePackage.call(Assets.instance, screen, 0, () -> {
            // HomeScreen reads initParam when it starts, so it is set before screen.end.
            HomeScreen.initParam = HomeScreen.InitParam.upgrade(0, mUnlockId);
            screen.end(HomeScreen.class);
        });
    }
}
