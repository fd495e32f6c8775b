/*
 * Puts a LevelPlane inside a ScrollPane added to the given Group and forwards start, act and
 * isBusy to the presenter. Dialog requests go to an outer Adapter supplied by the caller, which
 * also provides the texture atlas. createPlane is called from the presenter's start, so the plane
 * and pane are null until then. The focus methods check for that; playStarAnimation, the scroll
 * toggles and the position queries need start to have run. A visibility set earlier is remembered
 * and applied when the pane is created.
 */
package com.quavivex.mvps.levelnormal;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.quavivex.GameInfo;
import com.quavivex.assets.Configuration;
import com.quavivex.ui.LevelPlane;

public class LevelNormalView implements LevelNormalContracts.View {
    private LevelNormalContracts.Presenter presenter;
    private final Group group;
    /**
     * Caller-side callbacks; different from the LevelPlane adapter that createPlane receives under
     * the same name.
     */
    private final Adapter adapter;
    private LevelPlane levelPlane;
    private ScrollPane scrollPane;
    private boolean visible;

    LevelNormalView(Group group, Adapter adapter){
        this.group = group;
        this.adapter = adapter;
    }

    /**
     * validate lays out the pane first so the scroll target matches the plane's current size.
     * updateVisualScroll then jumps straight to the target instead of smoothing toward it.
     */
    public void focusOnLevel(int focusLevelPlanetIndex) {
        if(levelPlane == null) return;
        scrollPane.validate();
        scrollPane.setScrollY(levelPlane.getFocusLevelY(focusLevelPlanetIndex));
        scrollPane.updateVisualScroll();
    }

    public void focusOnBossLevel(int focusLevelPlanetIndex){
        if(levelPlane == null) return;
        scrollPane.validate();
        scrollPane.setScrollY(levelPlane.getBossFocusLevelY(focusLevelPlanetIndex));
        scrollPane.updateVisualScroll();
    }

    @Override
    public void playStarAnimation(int index, int stars, boolean animateStar) {
        scrollPane.validate();
        levelPlane.playStarAnimation(index, stars, animateStar);
    }

    /**
     * The plane gets its data from the presenter's adapter and its textures from this view's
     * adapter; the pane fills the adjusted screen size.
     */
    @Override
    public void createPlane(LevelNormalContracts.View.Adapter adapter, int levelNum, int bossNum){
        levelPlane = new LevelPlane(levelNum, adapter, bossNum, this.adapter.getAtlas());
        scrollPane = new ScrollPane(levelPlane);
        group.addActor(scrollPane);
        scrollPane.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);

        levelPlane.takeControlOfParentScrollPane();



        // Applies any visibility chosen through setVisible before the pane existed.
        scrollPane.setVisible(visible);
    }

    @Override
    public void showPrepareDialog(GameInfo.BattlePrepareInfo battlePrepareInfo, boolean skipAnimation) {
        this.adapter.showPrepareDialog(battlePrepareInfo, skipAnimation);
    }

    @Override
    public void showStageLockedDialog() {
        this.adapter.showStageLockedDialog();
    }

    @Override
    public void showBossPrepareDialog(int bossLevelId) {
        adapter.showBossPrepareDialog(bossLevelId);
    }

    /**
     * Called by the presenter's setupDependency; it must happen before start, act or isBusy, which
     * all call the presenter.
     */
    public void setPresenter(LevelNormalContracts.Presenter presenter){
        this.presenter = presenter;
    }

    public void start(int focusMainLevel, boolean animateStar, int currentLevelIndexInScreen, int currentStarsInScreen, boolean autoClickPlane)
    {
        presenter.start(focusMainLevel, animateStar, currentLevelIndexInScreen, currentStarsInScreen, autoClickPlane);
    }

    public boolean isBusy(){
        return presenter.isBusy();
    }

    public void act(float delta){
        presenter.act(delta);
    }

    /**
     * Stored so that createPlane can apply it if the pane does not exist yet.
     */
    public void setVisible(boolean visible){
        this.visible = visible;

        if(scrollPane != null){
            scrollPane.setVisible(visible);
        }
    }

    public void disableScroll() {
        scrollPane.setFlickScroll(false);
    }

    public void enableScroll(){
        scrollPane.setFlickScroll(true);
    }

    /**
     * localToStageCoordinates converts the plane-local vector in place, and that same vector is
     * returned.
     */
    public Vector2 getFirstLevelStagePosition(Vector2 position) {
        Vector2 levelPlanetPosition = levelPlane.getLevelPlanetPosition(0, position);
        levelPlane.localToStageCoordinates(levelPlanetPosition);
        return levelPlanetPosition;
    }


    public Vector2 getFirstBossLevelStagePosition(Vector2 position){
        Vector2 bossIconPosition = levelPlane.getBossIconPosition(0, position);
        levelPlane.localToStageCoordinates(bossIconPosition);
        return bossIconPosition;
    }

    public interface Adapter {
        void showPrepareDialog(GameInfo.BattlePrepareInfo battlePrepareInfo, boolean skipAnimation);
        void showStageLockedDialog();
        TextureAtlas getAtlas();
        void showBossPrepareDialog(int bossLevelId);
    }

}
