/*
 * Builds the daily-mode prepare dialog from a loaded actor tree and serves as the passive view of
 * a presenter pair. The constructor looks up named actors and wraps them in widgets whose click
 * callbacks call the presenter. The presenter then pushes state back through the setters.
 * setPresenter must run before start or any click, since every callback dereferences the presenter
 * field. Dialogs and the move into the game go to the Adapter, and the inner LevelList clones one
 * template per level and reports clicks by list index.
 */
package com.quavivex.mvps.dailyprepare;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.dialogs.BuyBoostsDialog;
import com.quavivex.dialogs.PreparePlaneDialog;
import com.quavivex.loader.beans.LevelDailyBean;
import com.quavivex.managers.DailyLevelManager;
import com.quavivex.utils.Scene2DCloner;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;
import com.quavivex.widgets.prepare.BoostsManager;
import com.quavivex.widgets.prepare.PlaneItem;
import com.quavivex.widgets.prepare.RewardItems;
import com.quavivex.widgets.prepare.RewardTitle;
import com.quavivex.widgets.prepare.StartButton;

import java.util.List;

/**
 * The prepare dialog of a daily mode: its levels up to the first locked one, the level's rewards,
 * a bonus plane, two boosts and the start button.
 */
public class DailyPrepareView implements DailyPrepareContracts.View {
    /**
     * Icon region names indexed by LevelData.iconType, so 0 is normal, 1 hard and 2 crazy; an
     * iconType outside 0..2 throws ArrayIndexOutOfBoundsException in setLevels.
     */
    private static final String[] DIFFICULTY_ICONS = {"game_difficulty_normal_icon", "game_difficulty_hard_icon", "game_difficulty_crazy_icon"};
    /**
     * Number of boost slots, looked up as prop_1 and prop_2.
     */
    private static final int BOOST_COUNT = 2;

    private final Adapter adapter;
    /**
     * Not final because it is set after construction; the lambdas below read it when clicked, not
     * when they are created.
     */
    private DailyPrepareContracts.Presenter presenter;
    private final Label title;
    private final PlaneItem planeItem;
    private final Label noPlaneHint;
    private final BoostsManager boostsManager;
    private final Label boostHint;
    private final RewardTitle rewardTitle;
    private final LevelList levelList;
    private final RewardItems rewardItems;
    private final StartButton startButton;
    private final Label startLabel;

    /**
     * poor is passed negated to BoostsManager, the same way the normal prepare view passes it.
     */
    DailyPrepareView(Group root, Adapter adapter, boolean poor) {
        this.adapter = adapter;
        title = root.findActor("title_font_add");
        // The lambda captures this rather than the presenter, so a presenter set later by
        // setPresenter is the one that gets the click.
        planeItem = new PlaneItem(root.findActor("plane_item"), () -> presenter.onChangePlaneClicked());
        noPlaneHint = root.findActor("no_plane_hint");

        Group[] boostGroups = new Group[BOOST_COUNT];
        for (int i = 0; i < boostGroups.length; i++) {
            // Actor names are 1-based: i = 0 finds "prop_1" and i = 1 finds "prop_2".
            boostGroups[i] = root.findActor("prop_" + (i + 1));
        }
        boostsManager = new BoostsManager(boostGroups, !poor, position -> presenter.onBoostClicked(position));
        boostHint = root.findActor("boost_hint");

        rewardTitle = new RewardTitle(root.findActor("reward_title"));
        levelList = new LevelList(root.findActor("level_list"));
        rewardItems = new RewardItems(root.findActor("reward_items"));
        Group start = root.findActor("btn_start");
        startButton = new StartButton(start, () -> presenter.onStartClicked());
        // The "label" child inside the start button, whose text setStartButtonShowGetNow switches
        // between the two captions.
        startLabel = start.findActor("label");
    }

    @Override
    public void setPresenter(DailyPrepareContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    public void start(int dailyType) {
        presenter.start(dailyType);
    }

    /**
     * Counts down the timed boosts.
     */
    public void act() {
        boostsManager.act();
    }

    public void onScreenUpdated() {
        presenter.onScreenUpdated();
    }

    @Override
    public void setTitle(String title) {
        this.title.setText(title);
    }

    @Override
    public void setPlane(int planeId, int skin) {
        planeItem.setPlane(planeId, skin);
    }

    @Override
    public void setLevelInfo(List<DailyPrepareContracts.LevelData> levelDataList, boolean infinite) {
        // infinite is not used here. setLevels hides every selection background, so
        // setSelectedLevel has to follow a call to this method for any level to show as selected.
        levelList.setLevels(levelDataList);
    }

    @Override
    public void setSelectedLevel(int level, boolean resetScroll) {
        // An index outside the built list only clears every highlight and skips scrolling.
        levelList.setSelected(level, resetScroll);
    }

    @Override
    public void setBoostItems(int[] skillPoint) {
        boostsManager.setItems(skillPoint);
    }

    @Override
    public void showBuyBoostsDialog(int itemType, BuyBoostsDialog.Listener listener) {
        adapter.showBuyBoostsDialog(itemType, listener);
    }

    @Override
    public void showBuyPlaneBoostsDialog(int propId, int price) {
        adapter.showBuyPlaneBoostsDialog(propId, price);
    }

    @Override
    public void setStartButton(int type, boolean open, int energyCost) {
        startButton.setState(type, open, energyCost);
    }

    @Override
    public void showPlaneChooseDialog(int currentPlaneId, int[] planeIdList, PreparePlaneDialog.PlaneListener listener, boolean[] timed, long[] expireTime) {
        adapter.showPlaneChooseDialog(currentPlaneId, planeIdList, listener, timed, expireTime);
    }

    @Override
    public void setStartButtonShowGetNow(boolean isShow) {
        startLabel.setText(isShow ? "GET NOW" : "START");
    }

    /**
     * Shows the rewards of level index of the daily type.
     */
    @Override
    public void setRewardType(int dailyType, int index) {
        // Beans are looked up by 1-based level number, so index 0 fetches level 1. The claimed
        // array is a fresh boolean array of the same length, so every reward shows as not yet
        // claimed.
        LevelDailyBean bean = DailyLevelManager.getInstance().getLevelBean(dailyType, index + 1);
        rewardItems.setItems(bean.getBonusType(), bean.getBonusNum(), new boolean[bean.getBonusType().length]);
    }

    @Override
    public void setBoostTimedState(boolean[] isActive, long[] expireTime) {
        boostsManager.setTimedState(isActive, expireTime);
    }

    @Override
    public void setBoostState(int[] counts, boolean[] selected, boolean[] noProps) {
        // The fourth flag array that BoostsManager takes is a new array sized to counts, so it is
        // false for every boost.
        boostsManager.setStates(counts, selected, noProps, new boolean[counts.length]);
    }

    @Override
    public void setPageDifficulty(int pageDifficulty) {
        rewardTitle.setDifficulty(pageDifficulty);
    }

    @Override
    public void gotoGame(GameInfo.BattlePrepareInfo prepareInfo) {
        adapter.gotoGame(prepareInfo);
    }

    @Override
    public void showUnlockDialog(String message) {
        adapter.showUnlockDialog(message);
    }

    /**
     * Names the planes the level can be flown with when the player has none of them.
     */
    @Override
    public void setNoPlaneHint(boolean visible, int[] hintPlaneList) {
        // Visibility is set first; when hidden, the earlier text is left in the label but not
        // drawn.
        noPlaneHint.setVisible(visible);
        if (visible) {
            StringBuilder text = new StringBuilder("Fly with: ");
            for (int i = 0; i < hintPlaneList.length; i++) {
                if (i > 0) text.append(", ");
                // Each plane id is looked up in spaceshipUnlockBeans. For example, hintPlaneList
                // {3, 7} gives "Fly with: " followed by the name of plane 3, a comma and space,
                // and the name of plane 7.
                text.append(Assets.instance.spaceshipUnlockBeans.get(hintPlaneList[i]).getName());
            }
            noPlaneHint.setText(text);
        }
    }

    @Override
    public void showBuyEnergyDialog() {
        adapter.showBuyEnergyDialog();
    }

    @Override
    public void setBoostHint(String hint) {
        boostHint.setText(hint);
    }

    /**
     * The levels in a horizontal strip, cloned from the container's "level_item" template. A
     * locked level tells the presenter instead of being selected.
     */
    class LevelList {
        /**
         * Source actor for every item clone; it is detached from the container in the constructor,
         * so only clones are shown.
         */
        private final Group template;
        private final Table table = new Table();
        private final ScrollPane scrollPane;
        private final Scene2DCloner cloner = new Scene2DCloner(false);
        /**
         * Clones in list order, so the position of an item here equals the index passed to the
         * presenter and to setSelected.
         */
        private final Array<Group> items = new Array<>();

        LevelList(Group container) {
            template = container.findActor("level_item");
            // Taken out of the container so the original does not draw beside the scroll pane; it
            // stays usable as the cloning source.
            template.remove();
            scrollPane = new ScrollPane(table);
            // Horizontal scrolling stays on and vertical scrolling is turned off, giving a one-row
            // strip.
            scrollPane.setScrollingDisabled(false, true);
            // The pane takes the container's size at construction time; later resizes of the
            // container are not followed.
            scrollPane.setSize(container.getWidth(), container.getHeight());
            container.addActor(scrollPane);
        }

        void setLevels(List<DailyPrepareContracts.LevelData> levels) {
            // Both the table cells and the items array are emptied so that stale clones, and their
            // listeners, from the previous list are dropped.
            table.clearChildren();
            items.clear();
            for (int i = 0; i < levels.size(); i++) {
                final DailyPrepareContracts.LevelData data = levels.get(i);
                // A final copy of i for the click listener, which runs long after the loop has
                // ended.
                final int index = i;
                Group item = cloner.cloneActor(template);
                // Children are made untouchable so a tap anywhere on the item hits the item group,
                // where the listener is added.
                for (Actor child : item.getChildren()) child.setTouchable(Touchable.disabled);
                ((Label) item.findActor("name")).setText(data.name);
                ZGame.instance.changeDrawable((Image) item.findActor("icon"), Assets.instance.ui.findRegion(DIFFICULTY_ICONS[data.iconType]));
                item.findActor("lock").setVisible(data.locked);
                item.findActor("bg_selected").setVisible(false);
                // data is captured when the list is built, so a level that becomes unlocked keeps
                // its locked behaviour until setLevels is called again.
                item.addListener(new SoundButtonListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (data.locked) {
                            presenter.onLockedLevelClicked(index);
                        } else {
                            presenter.onLevelChanged(index);
                        }
                    }
                });
                items.add(item);
                // Each cell takes the template's own size, with 6 px of padding on the left and
                // right and none on top or bottom.
                table.add(item).width(item.getWidth()).height(item.getHeight()).pad(0, 6, 0, 6);
            }
            // Lays out now so the items have positions before setSelected scrolls to one of them.
            scrollPane.layout();
        }

        void setSelected(int index, boolean resetScroll) {
            for (int i = 0; i < items.size; i++) {
                items.get(i).findActor("bg_selected").setVisible(i == index);
            }
            // Scrolls only for a real item; -1 or an index past the end just leaves every
            // highlight off.
            if (resetScroll && index >= 0 && index < items.size) {
                Group item = items.get(index);
                // Lays out again so the item's x position is up to date before it is used as the
                // scroll target.
                scrollPane.layout();
                // Centres the item horizontally but not vertically; updateVisualScroll then jumps
                // straight there instead of animating.
                scrollPane.scrollTo(item.getX(), item.getY(), item.getWidth(), item.getHeight(), true, false);
                scrollPane.updateVisualScroll();
            }
        }
    }

    /**
     * Implemented by the dialog's owner; the view forwards every call unchanged.
     */
    public interface Adapter {
        void gotoGame(GameInfo.BattlePrepareInfo battleInfo);

        void showBuyBoostsDialog(int propId, BuyBoostsDialog.Listener listener);

        void showBuyPlaneBoostsDialog(int propId, int price);

        void showPlaneChooseDialog(int initChoose, int[] availablePlanes, PreparePlaneDialog.PlaneListener listener, boolean[] timed, long[] expireTime);

        void showUnlockDialog(String message);

        void showBuyEnergyDialog();
    }
}
