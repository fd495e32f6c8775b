/*
 * Assembles the plane upgrade screen: it creates the view under the given parent, then builds a
 * presenter around that view, the settings data, the user event tracker and the singleton
 * managers, and calls setupDependency before handing back the view.
 */
package com.quavivex.mvps.planeupgrade;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.PlaneUpgradeManager;
import com.quavivex.managers.SoundManager;
import com.quavivex.managers.TryPlaneManager;

public class PlaneUpgradeFactory {
    public PlaneUpgradeView createView(Group parent, PlaneUpgradeView.Adapter uiInfoAdapter, boolean isShowingOverlay){
        PlaneUpgradeView view = new PlaneUpgradeView(parent,uiInfoAdapter, SoundManager.getInstance(),isShowingOverlay);
        PlaneUpgradePresenter presenter = new PlaneUpgradePresenter(view, Configuration.settingData,
                DDNAManager.getInstance(), GalaxyAttackGame.launcherListener.getUserEventTracker(), PlaneUpgradeManager.getInstance(),
                TryPlaneManager.getInstance(), ABTestManager.getInstance());
        // Runs after both objects exist, and the factory keeps no reference to the presenter once
        // it returns.
        presenter.setupDependency();
        return view;
    }
}
