/*
 * Wires a spin view to a new presenter backed by the analytics, spin and reward-video manager
 * singletons; setupDependency hands the presenter to the view before it is returned.
 */
package com.quavivex.mvps.spin;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.RewardVideoManager;
import com.quavivex.managers.SpinManager;

public class SpinFactory {
    public SpinView create(Group spinGroup, SpinView.Listener listener) {
        SpinView view = new SpinView(spinGroup, listener);
        SpinPresenter presenter = new SpinPresenter(view,
                DDNAManager.getInstance(),
                SpinManager.getInstance(),
                RewardVideoManager.getInstance());
        presenter.setupDependency();
        return view;
    }
}
