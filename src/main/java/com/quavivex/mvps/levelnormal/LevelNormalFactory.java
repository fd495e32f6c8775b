/*
 * Creates the view, creates a presenter for it, and lets setupDependency store that presenter in
 * the view before returning the view.
 */
package com.quavivex.mvps.levelnormal;

import com.badlogic.gdx.scenes.scene2d.Group;

public class LevelNormalFactory {
    public LevelNormalView createView(final Group group, LevelNormalView.Adapter adapter){
        LevelNormalView view = new LevelNormalView(group, adapter);

        LevelNormalPresenter presenter = new LevelNormalPresenter(view);
        presenter.setupDependency();
        return view;
    }
}
