/*
 * Builds one battle spin screen: the view over a scene group, and a presenter fed by the shared
 * manager singletons. It links the two and returns only the view, through which callers reach the
 * presenter.
 */
package com.quavivex.mvps.battlespin;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.BattleSpinManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.RewardVideoManager;
import com.quavivex.managers.RewardsManager;

public class BattleSpinFactory {

    public BattleSpinView createView(Group battleSpinGroup, BattleSpinView.Callback callback) {
        BattleSpinView view = new BattleSpinView(battleSpinGroup, callback);
        BattleSpinPresenter presenter = new BattleSpinPresenter(
                view,
                DDNAManager.getInstance(),
                BattleSpinManager.getInstance(),
                RewardVideoManager.getInstance(),
                ABTestManager.getInstance(),
                RewardsManager.getInstance(),
                EnergyManager.getInstance()
        );
        // Without this link, the view's presenter stays null and its button listeners and
        // forwarded calls would fail.
        presenter.setupDependency();
        return view;
    }


}
