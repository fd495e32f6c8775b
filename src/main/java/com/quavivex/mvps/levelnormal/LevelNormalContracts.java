/*
 * Defines the two sides of the normal-level map screen. The presenter is started with focus and
 * animation options and is ticked each frame through act. isBusy tells the caller whether the
 * presenter is still counting down. The view builds a scrollable plane from an adapter and carries
 * out focus, star-animation and dialog requests.
 */
package com.quavivex.mvps.levelnormal;

import com.quavivex.GameInfo;
import com.quavivex.mvps.BaseContracts;
import com.quavivex.ui.LevelPlane;

public interface LevelNormalContracts {
    interface View extends BaseContracts.BaseView<Presenter>{
        void focusOnLevel(int focusLevelPlanetIndex);
        void focusOnBossLevel(int focusLevelPlanetIndex);
        void playStarAnimation(int index, int stars, boolean animateStar);
        void createPlane(Adapter adapter, int levelNum, int bossNum);


        void showPrepareDialog(GameInfo.BattlePrepareInfo battlePrepareInfo, boolean skipAnimation);
        void showStageLockedDialog();
        void showBossPrepareDialog(int bossLevelId);
        /**
         * Adds nothing to LevelPlane.Adapter; it is the type the presenter passes to createPlane.
         */
        interface Adapter extends LevelPlane.Adapter{

        }
    }

    interface Presenter extends BaseContracts.BasePresenter{
        void start(int focusMainLevel, boolean animateStar, int currentLevelIndexInScreen, int currentStarsInScreen, boolean autoClickPlane);
        void act(float delta);
        boolean isBusy();
    }
}
