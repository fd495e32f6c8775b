/*
 * Assembles the daily preparation screen. It builds the view over the given layout root with the
 * configuration's poor flag and creates the presenter from the manager singletons, settings data
 * and the event manager. It calls setupDependency on the presenter before handing the view back,
 * and keeps no reference to either.
 */
package com.quavivex.mvps.dailyprepare;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.DailyLevelManager;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.TimedItemManager;
import com.quavivex.missionhints.MissionHintManager;

public class DailyPrepareFactory {
    public DailyPrepareView createView(Group root, DailyPrepareView.Adapter adapter) {
        DailyPrepareView view = new DailyPrepareView(root, adapter, Configuration.poor);
        DailyPreparePresenter presenter = new DailyPreparePresenter(
                view,
                DailyLevelManager.getInstance(),
                EnergyManager.getInstance(),
                MissionHintManager.getInstance(),
                TimedItemManager.getInstance(),
                Configuration.settingData,
                DDNAManager.getInstance());
        presenter.setupDependency();
        return view;
    }
}
