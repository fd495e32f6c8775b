/*
 * Builds the drone upgrade screen by creating the view, then a presenter bound to it with the
 * shared setting data and DDNAManager instance, and wiring the presenter into the view before
 * returning the view.
 */
package com.quavivex.mvps.droneupgrade;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.SoundManager;

public class DroneUpgradeFactory {
    public DroneUpgradeView createView(Group parent, DroneUpgradeView.Adapter adapter) {
        DroneUpgradeView view = new DroneUpgradeView(parent, adapter, SoundManager.getInstance());
        DroneUpgradePresenter presenter = new DroneUpgradePresenter(view,
                Configuration.settingData, DDNAManager.getInstance());
        // Without this call the view has no presenter to report clicks to, and the presenter is
        // handed out only through the view.
        presenter.setupDependency();
        return view;
    }
}
