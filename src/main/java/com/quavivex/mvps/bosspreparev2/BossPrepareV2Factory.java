/*
 * Builds the view over an existing scene2d group, creates a presenter with the singleton energy,
 * reward-video and mission-hint managers, and links the two so the caller needs to keep only the
 * view.
 */
package com.quavivex.mvps.bosspreparev2;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.managers.EnergyManager;
import com.quavivex.managers.RewardVideoManager;
import com.quavivex.missionhints.MissionHintManager;

public class BossPrepareV2Factory {
    public BossPrepareV2View create(Group _rootGroup, BossPrepareV2View.Adapter _adapter) {
        BossPrepareV2View view = new BossPrepareV2View(_rootGroup, _adapter);

        BossPrepareV2Presenter presenter = new BossPrepareV2Presenter(view, EnergyManager.getInstance(),
                RewardVideoManager.getInstance(), MissionHintManager.getInstance());

        presenter.setupDependency();
        return view;
    }
}
