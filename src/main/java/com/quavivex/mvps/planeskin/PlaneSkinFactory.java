/*
 * Builds the plane-skin screen. It creates the view with the shared sound manager, then builds a
 * presenter on the shared settings and manager singletons. Finally it lets the presenter register
 * itself with the view, so the caller keeps only the view.
 */
package com.quavivex.mvps.planeskin;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.SoundManager;
import com.quavivex.managers.TryPlaneManager;

public class PlaneSkinFactory {

    public PlaneSkinView createView(Group parentGroup, PlaneSkinView.Adapter adapter){
        PlaneSkinView planeSkinView = new PlaneSkinView(parentGroup, adapter, SoundManager.getInstance());
        PlaneSkinContracts.Presenter presenter = new PlaneSkinPresenter(planeSkinView,
                Configuration.settingData, DDNAManager.getInstance(), ABTestManager.getInstance(), TryPlaneManager.getInstance());
        ((PlaneSkinPresenter)presenter).setupDependency();
        return planeSkinView;
    }
}
