/*
 * Lets the player switch three notification types on or off: free spin, full energy and daily
 * reward. Each type has a row group with two children. Its switch child inverts a flag in
 * Configuration.settingData on touch-up, and its switch_on child is visible only while that flag
 * is true. The update helpers re-read the flag, so the visual always follows the stored value.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quavivex.assets.Configuration;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.LClickListener;

public class NotificationDialog extends BaseDialog {
    public NotificationDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        // Switch visuals are synced from the stored flags before the listeners are added, so the
        // dialog opens showing the saved state.
        updateFreeSpin();
        updateFullEnergy();
        updateDailyReward();
        CocosUtil.findActor((Group) group.findActor("free_spin"), "switch", Touchable.enabled)
                .addListener(new LClickListener() {
        @Override
            public void touchUpEffect() {
                // The base touch-up effect runs first, then the flag is inverted and redrawn.
                super.touchUpEffect();
                Configuration.settingData.setNotificationFreeSpin(!Configuration.settingData.isNotificationFreeSpin());
                updateFreeSpin();
            }
        });
        CocosUtil.findActor((Group) group.findActor("full_energy"), "switch", Touchable.enabled)
                .addListener(new LClickListener() {
                   @Override
                   public void touchUpEffect() {
                       super.touchUpEffect();
                       Configuration.settingData.setNotificationFullEnergy(!Configuration.settingData.isNotificationFullEnergy());
                       updateFullEnergy();
                   }
                });
        CocosUtil.findActor((Group) group.findActor("daily_reward"), "switch", Touchable.enabled)
                .addListener(new LClickListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                Configuration.settingData.setNotificationDailyReward(!Configuration.settingData.isNotificationDailyReward());
                updateDailyReward();
            }
        });
    }

    /**
     * switch_on is looked up inside its own row group, since all three rows use the same child
     * name.
     */
    private void updateFreeSpin() {
        ((Group) group.findActor("free_spin")).findActor("switch_on")
                .setVisible(Configuration.settingData.isNotificationFreeSpin());
    }

    private void updateFullEnergy() {
        ((Group) group.findActor("full_energy")).findActor("switch_on")
                .setVisible(Configuration.settingData.isNotificationFullEnergy());
    }

    private void updateDailyReward() {
        ((Group) group.findActor("daily_reward")).findActor("switch_on")
                .setVisible(Configuration.settingData.isNotificationDailyReward());
    }
}
