/*
 * Builds a special-event view and presenter around a parent group, giving the presenter the shared
 * event manager, settings data and analytics manager. setupDependency registers the presenter with
 * the view, so the returned view already holds its presenter.
 */
package com.quavivex.mvps.specialevent;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.SpecialEventManager;

public class SpecialEventFactory {
    public SpecialEventView createView(Group parent, SpecialEventView.Adapter adapter) {
        SpecialEventView view = new SpecialEventView(parent, adapter);
        SpecialEventPresenter presenter = new SpecialEventPresenter(view,
                SpecialEventManager.getInstance(),
                Configuration.settingData,
                DDNAManager.getInstance());
        presenter.setupDependency();
        return view;
    }
}
