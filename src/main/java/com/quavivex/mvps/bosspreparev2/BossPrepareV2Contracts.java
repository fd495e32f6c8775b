/*
 * Defines the contract between a boss-preparation screen's view and its presenter. The presenter
 * receives clicks, ad results and per-frame ticks, and pushes difficulty, reward, start-button and
 * title state back through the view. Difficulty indices run from 0 to TOTAL_DIFFICULTY - 1.
 */
package com.quavivex.mvps.bosspreparev2;

import com.quavivex.GameInfo;
import com.quavivex.PendingAction;
import com.quavivex.mvps.BaseContracts;

public interface BossPrepareV2Contracts {
    int TOTAL_DIFFICULTY = 3;
    int DIFFICULTY_NORMAL = 0;
    int DIFFICULTY_HARD = 1;
    int DIFFICULTY_CRAZY = 2;

    interface View extends BaseContracts.BaseView<Presenter> {

        void ensureAssetsDownloaded(Runnable runnable);

        void setDifficultyState(int difficulty, boolean isSelected, boolean locked);

        void setHintItems(BossPrepareV2Presenter.ObtainableItem[] hintItems);

        /**
         * cdRemainingInSecond only matters when showCD is true; available chooses between the
         * coloured and the disabled button background.
         */
        void setStartBtnState(int difficulty, boolean showCD, boolean available, int cdRemainingInSecond, int energyCost);

        void setCurrentDifficulty(int difficulty);

        void setTitle(String title);

        void gotoGame(GameInfo.BattlePrepareInfo gameInfo);

        boolean showVideoAd(PendingAction pendingAction);

        void showPassPreviousModeFirst(int difficulty);

        void showBuyEnergyDialog();
    }

    interface Presenter extends BaseContracts.BasePresenter {
        void act(float deltaTime);

        void onDifficultyButtonClicked(int difficulty);

        void onStartClicked();

        void onAdWatched(PendingAction pendingAction);

        void onAdSkipped(PendingAction pendingAction);

        /**
         * Takes an external level id whose difficulty is 1-based; the presenter shifts it to the
         * 0-based indices above.
         */
        void start(int levelId);

        int getCurrentLevelId();
    }
}
