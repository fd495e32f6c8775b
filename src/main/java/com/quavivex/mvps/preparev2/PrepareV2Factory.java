/*
 * Builds the prepare-screen view, creates a presenter wired to the shared manager singletons, and
 * returns the view, which holds the presenter afterwards.
 */
package com.quavivex.mvps.preparev2;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.TimedItemManager;
import com.quavivex.missionhints.MissionHintManager;

public class PrepareV2Factory {
    public PrepareV2View create(Group container, PrepareV2View.Adapter adapter, boolean fromBattle) {
        PrepareV2View view = new PrepareV2View(container, adapter, fromBattle);
        PrepareV2Presenter presenter = new PrepareV2Presenter(view, EnergyManager.getInstance(), MissionHintManager.getInstance(), ABTestManager.getInstance(), TimedItemManager.getInstance());
        // Must run after both objects exist, because the view only learns its presenter here
        // through setPresenter.
        presenter.setupDependency();
        return view;
    }
}
