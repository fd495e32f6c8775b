/*
 * Builds the daily-level page. It creates the view on the given group, puts a presenter over it
 * with the daily-level manager and settings data, links the two, and returns the view.
 */
package com.quavivex.mvps.leveldaily;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.DailyLevelManager;

public class LevelDailyFactory {

    public LevelDailyView createView(Group group, LevelDailyView.Adapter adapter) {
        LevelDailyView view = new LevelDailyView(group, adapter);

        LevelDailyPresenter presenter = new LevelDailyPresenter(
                view,
                DailyLevelManager.getInstance(),
                Configuration.settingData
        );
        presenter.setupDependency();

        return view;
    }
}
