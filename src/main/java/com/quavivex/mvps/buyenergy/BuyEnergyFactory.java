/*
 * Builds the energy purchase view, creates its presenter from the shared manager singletons and
 * settings data, and links the two. The returned view has its presenter set before the caller gets
 * it.
 */
package com.quavivex.mvps.buyenergy;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.GainEnergyManager;
import com.quavivex.managers.RewardVideoManager;

public class BuyEnergyFactory {
    public BuyEnergyView createView(Group root, BuyEnergyView.Adapter adapter) {
        BuyEnergyView view = new BuyEnergyView(root, adapter);
        new BuyEnergyPresenter(view, RewardVideoManager.getInstance(),
                EnergyManager.getInstance(), Configuration.settingData,
                GainEnergyManager.getInstance())
                .setupDependency();
        return view;
    }
}
