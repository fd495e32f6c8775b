/*
 * Builds a scrollable list of daily missions or achievements, plus a row of duty chests on the
 * mission tab, all from counters kept in the settings. init detaches the row template and puts a
 * ScrollPane where the placeholder sits, and initButtons then sets up the tabs. From then on,
 * every update recomputes the red dots and the duty slots and rebuilds every row from fresh
 * entries. Each entry carries a claim action that grants the reward and flies it from the row's
 * icon to the top bar. After a claim, the click handler calls update, so the list and the dots
 * reflect the new state.
 */
package com.quavivex.screen;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.assets.SettingData;
import com.quavivex.config.mission.MissionPointItem;
import com.quavivex.constants.Constant;
import com.quavivex.loader.beans.AchievementBean;
import com.quavivex.loader.beans.MissionBean;
import com.quavivex.loader.beans.RewardBean;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.RewardsManager;
import com.quavivex.managers.SoundManager;
import com.quavivex.missionhints.HintItem;
import com.quavivex.missionhints.MissionHintManager;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.ItemObtainer;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.RedDotHelper;
import com.quavivex.utils.Scene2DCloner;
import com.quavivex.utils.ScreenUtils;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.widgets.TabButton;

import java.util.Arrays;

/**
 * Today's missions with the duty chests of the missions claimed, and the achievements. A row shows
 * the progress kept in the settings (today's counters, lifetime counters, levels passed); a
 * finished one is claimed for its reward, which flies to the top bar.
 */
public class MissionScreen extends BaseScreen {

    /** DDNA item source of an achievement reward (daily missions report 3). */
    private static final int ACHIEVEMENT_REWARD_REASON = 4;
    /**
     * Vertical space between two rows, added to the template's height to get the row pitch.
     */
    private static final float ROW_GAP = 10;

    /**
     * showRows walks the states in numeric order, so these values also set the list order:
     * claimable, then in progress, then claimed.
     */
    private static final int STATE_CLAIMABLE = 0;
    private static final int STATE_IN_PROGRESS = 1;
    private static final int STATE_CLAIMED = 2;

    /**
     * One row of the list; claim gets the row's reward icon, where the reward flies from.
     */
    private static class Entry {
        String title;
        String description;
        int progress;
        int target;
        int rewardItemId;
        int rewardCount;
        int state;
        ClaimAction claim;
    }

    private interface ClaimAction {
        void claim(Actor rewardIcon);
    }

    /**
     * Settings hold every counter and claimed flag read below, and the claim actions write back
     * into them.
     */
    private final SettingData settingData = Configuration.settingData;
    private final MissionHintManager missionHintManager = MissionHintManager.getInstance();
    private final RewardsManager rewardsManager = RewardsManager.getInstance();
    private final Scene2DCloner cloner = new Scene2DCloner(false);
    /**
     * Detached from the scene in init and used only as the source that createRow clones.
     */
    private Group rowTemplate;
    private Group listContent;
    private ScrollPane pane;
    private Actor listPlaceholder;
    private Group dutyGroup;
    private TabButton missionTab;
    private TabButton achievementTab;
    /**
     * The tab currently shown; update reads it to choose which entries to build and whether to
     * refresh the duty chests.
     */
    private boolean achievementsShown;

    public MissionScreen(GalaxyAttackGame game) {
        super(game);
        TAG = "mission";
    }

    @Override
    protected void init() {
        super.init();
        SoundManager.getInstance().onMenuScreenInited();
        scene.setTouchable(Touchable.childrenOnly);
        rowTemplate = (Group) scene.findActor("row_template");
        // The template is taken out of the scene so it is never drawn itself, and it is made
        // visible so that its clones show.
        rowTemplate.remove();
        rowTemplate.setVisible(true);
        dutyGroup = (Group) scene.findActor("duty_group");

        listContent = new Group();
        pane = new ScrollPane(listContent);
        // Only vertical scrolling is allowed; the rows are centred horizontally to the pane width.
        pane.setScrollingDisabled(true, false);
        listPlaceholder = scene.findActor("list_placeholder");
        // The pane is inserted just after the placeholder in the placeholder's parent and takes
        // its bounds, so it draws in the placeholder's place.
        listPlaceholder.getParent().addActorAfter(listPlaceholder, pane);
        pane.setBounds(listPlaceholder.getX(), listPlaceholder.getY(), listPlaceholder.getWidth(), listPlaceholder.getHeight());
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        ScreenUtils.setupCoinAndDiamond(scene, this);
        CocosUtil.findActor(scene, "btn_back", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                end(HomeScreen.class);
            }
        });
        missionTab = new TabButton((Group) scene.findActor("tab_missions"));
        achievementTab = new TabButton((Group) scene.findActor("tab_achievements"));
        missionTab.addClickRunnable(() -> selectTab(false));
        achievementTab.addClickRunnable(() -> selectTab(true));
        // Called last because selectTab reads both tabs, the duty group and the pane, which exist
        // only once init and initButtons have run.
        selectTab(false);
    }

    private void selectTab(boolean achievements) {
        achievementsShown = achievements;
        // A tab is enabled only while its page is hidden, so the page that is showing cannot be
        // selected again.
        missionTab.setEnabled(achievements);
        achievementTab.setEnabled(!achievements);
        dutyGroup.setVisible(!achievements);
        // The list takes the duty chests' room on the achievement tab.
        float top = achievements ? dutyGroup.getY() + dutyGroup.getHeight() : listPlaceholder.getY() + listPlaceholder.getHeight();
        // The bottom stays at the placeholder's y and only the top moves, so the achievement list
        // grows upward by the duty group's room.
        pane.setHeight(top - listPlaceholder.getY());
        update();
        // Scroll 0 is the top of the pane; the reset comes after update because showRows restores
        // the old scroll position.
        pane.setScrollY(0);
        pane.updateVisualScroll();
    }

    @Override
    public void update() {
        super.update();
        // Skips all work until init and initButtons have built the list and the tabs.
        if (listContent == null || missionTab == null) {
            return;
        }
        RedDotHelper.setRedDotCount((Group) scene.findActor("mission_red_dot"),
                settingData.getUnclaimedDailyMissionsCount() + settingData.getUnclaimedDailyDutiesCount());
        RedDotHelper.setRedDotCount((Group) scene.findActor("achievement_red_dot"),
                settingData.getUnclaimedAchievementsCount());
        if (!achievementsShown) {
            updateDuties();
        }
        showRows(achievementsShown ? achievementEntries() : missionEntries());
    }

    @Override
    protected boolean back() {
        if (super.back()) {
            end(HomeScreen.class);
        }
        return false;
    }

    // Daily missions

    private Array<Entry> missionEntries() {
        Array<Entry> entries = new Array<Entry>();
        // Slots are 1-based; each slot stores the id of the mission drawn for it, and a slot whose
        // id has no bean is left out.
        for (int i = 1; i <= Constant.MISSION_NUM; i++) {
            final int slot = i;
            final MissionBean bean = Assets.instance.missionBeans.get(settingData.getDailyMissionInt(i));
            if (bean == null) {
                continue;
            }
            Entry entry = new Entry();
            entry.title = bean.getDescription();
            entry.target = bean.getTarget();
            // Progress is clamped to the target, so a counter of 7 against a target of 5 shows
            // 5/5.
            entry.progress = Math.min(settingData.getTodayGameObtain(bean.getMission_type()), entry.target);
            entry.state = settingData.getDailyMissionGray(i) ? STATE_CLAIMED
                    : entry.progress >= entry.target ? STATE_CLAIMABLE : STATE_IN_PROGRESS;
            setReward(entry, rewardsManager.getRewardBean(bean.getRewardsId()));
            // The claim uses the progress captured when the row was built, not a value re-read
            // when it is tapped.
            final int progress = entry.progress;
            entry.claim = new ClaimAction() {
                @Override
                public void claim(Actor rewardIcon) {
                    HintItem item = HintItem.mission(bean, slot, progress, progress, true);
                    // Rewards fly only when the hint manager accepts the claim.
                    if (missionHintManager.claimItem(item)) {
                        flyRewards(item.getClaimRewards(), rewardIcon);
                    }
                }
            };
            entries.add(entry);
        }
        return entries;
    }

    private void setReward(Entry entry, Array<RewardBean> rewards) {
        // Only the first reward bean is shown, at its minimum count. With no beans the entry keeps
        // item 0, and createRow then hides the icon.
        if (rewards.size > 0) {
            entry.rewardItemId = rewards.first().getItemId();
            entry.rewardCount = rewards.first().getMinNum();
        }
    }

    /**
     * Slots "duty_1".. hold the duty chests by rising target: claimed missions open them.
     */
    private void updateDuties() {
        // The config array is cloned so that sorting by target leaves the shared config order
        // untouched.
        MissionPointItem[] items = Assets.instance.gameConfig.getMissionConfig().getMissionPointItems().clone();
        Arrays.sort(items, (a, b) -> a.getTarget() - b.getTarget());
        final int claimedMissions = settingData.getMissionGrayNum();
        // The largest target fills the bar; with no items it falls back to 1, which avoids a
        // division by zero.
        int maxTarget = items.length > 0 ? items[items.length - 1].getTarget() : 1;
        ((Label) dutyGroup.findActor("duty_count")).setText("CLAIMED MISSIONS " + claimedMissions);
        Actor bar = dutyGroup.findActor("duty_bar");
        Actor barBg = dutyGroup.findActor("duty_bar_bg");
        // For example, a 306-wide background, a largest target of 10 and 4 claimed missions give
        // (306 - 6) * 0.4 = 120.
        bar.setWidth((barBg.getWidth() - 6) * Math.min(1f, claimedMissions / (float) Math.max(1, maxTarget)));

        // Runs until no actor named duty_N exists, so the layout decides how many slots there are.
        // Slots beyond the item count are hidden.
        for (int i = 0; ; i++) {
            final Group slot = (Group) dutyGroup.findActor("duty_" + (i + 1));
            if (slot == null) {
                break;
            }
            // Each update rebuilds the slot, so old listeners are cleared first or clicks would
            // claim once per past update.
            slot.clearListeners();
            slot.setVisible(i < items.length);
            if (i >= items.length) {
                continue;
            }
            final MissionPointItem item = items[i];
            // The fallback group is granted when the main group's items are owned already, as in
            // the hints.
            final boolean fallback = ItemObtainer.isRewardBeansObtainable(rewardsManager.getRewardBean(item.getRewardGroupId()), settingData);
            Array<RewardBean> rewards = rewardsManager.getRewardBean(fallback ? item.getFallbackRewardGroupId() : item.getRewardGroupId());
            Entry entry = new Entry();
            setReward(entry, rewards);
            final Image icon = (Image) slot.findActor("icon");
            setIcon(icon, entry.rewardItemId);
            ((Label) slot.findActor("count")).setText("x" + entry.rewardCount);
            ((Label) slot.findActor("target")).setText(Integer.toString(item.getTarget()));
            boolean claimed = settingData.getDailyMissionActivityGray(item.getId());
            // A chest opens once the number of claimed missions reaches its target, unless it was
            // claimed already.
            boolean claimable = !claimed && claimedMissions >= item.getTarget();
            slot.findActor("claimed").setVisible(claimed);
            slot.findActor("claimable").setVisible(claimable);
            slot.setTouchable(claimable ? Touchable.enabled : Touchable.disabled);
            if (claimable) {
                slot.addListener(new SoundButtonListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        HintItem hint = HintItem.duty(item, claimedMissions, claimedMissions, true, fallback);
                        if (missionHintManager.claimItem(hint)) {
                            flyRewards(hint.getClaimRewards(), icon);
                        }
                        // Runs whether or not the claim succeeded, so the chests and dots redraw
                        // from the settings.
                        update();
                    }
                });
            }
        }
    }

    private void flyRewards(Array<RewardsManager.Result> rewards, Actor icon) {
        if (rewards == null) {
            return;
        }
        for (RewardsManager.Result result : rewards) {
            fly(result.itemId, result.count, icon);
        }
    }

    private void fly(int itemId, int count, Actor icon) {
        // The count is reserved for the top bar's updater before the flight starts; the icon's
        // centre is given in its parent's coordinates.
        getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, count);
        itemFly(itemId, count, icon.getX(Align.center), icon.getY(Align.center), icon.getParent());
    }

    // Achievements

    /**
     * One row per achievement type: its first unclaimed level, or its last level once all are
     * claimed. Types without data are left out.
     */
    private Array<Entry> achievementEntries() {
        Array<Entry> entries = new Array<Entry>();
        for (int type = 1; type <= Constant.ACHIEVEMENT_NUM; type++) {
            // Walks past finished levels, up to ACHIEVEMENT_MAX_LEVEL. With a maximum of 5 and
            // levels 1–2 finished, it stops at 3; with all 5 finished, it stops at 5.
            int level = 1;
            while (level < Constant.ACHIEVEMENT_MAX_LEVEL && settingData.getAchievementFinished(type, level)) {
                level++;
            }
            AchievementBean bean = getAchievementBean(type, level);
            // A level counts as all claimed when it has no bean, or when the walk stopped at the
            // last level and that level is finished too.
            boolean allClaimed = bean == null || settingData.getAchievementFinished(type, level);
            if (bean == null) {
                // A missing level shows the previous level's data instead; at level 1 this asks
                // for level 0, which yields null, so the type is skipped.
                bean = getAchievementBean(type, level - 1);
            }
            if (bean == null) {
                continue;
            }
            entries.add(achievementEntry(type, level, bean, allClaimed));
        }
        return entries;
    }

    private static AchievementBean getAchievementBean(int type, int level) {
        // Beans are keyed as type * 100 + level, so type 2 at level 3 is 203.
        return level < 1 ? null : Assets.instance.achievementBeans.get(type * 100 + level);
    }

    private Entry achievementEntry(final int type, final int level, final AchievementBean bean, boolean claimed) {
        Entry entry = new Entry();
        entry.title = bean.getName();
        entry.description = bean.getDescription();
        // Target type 1 asks for a level passed, any other a lifetime counter.
        if (bean.getTarget_type() == 1) {
            entry.target = 1;
            // Here target_num is a level id, and progress is 1 once that level has been passed.
            entry.progress = settingData.checkPass(bean.getTarget_num()) ? 1 : 0;
        } else {
            entry.target = bean.getTarget_num();
            entry.progress = Math.min(settingData.getTotalGameObtain(bean.getAchieve_type()), entry.target);
        }
        entry.state = claimed ? STATE_CLAIMED : entry.progress >= entry.target ? STATE_CLAIMABLE : STATE_IN_PROGRESS;
        entry.rewardItemId = bean.getItem_id();
        entry.rewardCount = bean.getItem_num();
        final int done = entry.progress;
        final int target = entry.target;
        entry.claim = new ClaimAction() {
            @Override
            public void claim(Actor rewardIcon) {
                // Checks again at tap time so that an unfinished or already claimed level grants
                // nothing; the level is marked finished before the item is given.
                if (done < target || settingData.getAchievementFinished(type, level)) {
                    return;
                }
                settingData.setAchievementFinished(type, level, true);
                ItemObtainer.Result result = ItemObtainer.obtainItem(bean.getItem_id(), bean.getItem_num(), settingData);
                DDNAManager.getInstance().onItemGet(result.id, result.count, ACHIEVEMENT_REWARD_REASON);
                fly(result.id, result.count, rewardIcon);
            }
        };
        return entry;
    }

    // Rows

    /**
     * Claimable rows first, then those in progress, then the claimed ones; each keeps its order
     * within its state.
     */
    private void showRows(Array<Entry> entries) {
        // The scroll position is kept across the rebuild, so a claim does not jump the list back
        // to the top.
        float scrollY = pane.getScrollY();
        listContent.clearChildren();
        float rowHeight = rowTemplate.getHeight() + ROW_GAP;
        // Content is at least as tall as the pane, so with few rows they still sit at the top,
        // since scene2d's y grows upward.
        float height = Math.max(entries.size * rowHeight, pane.getHeight());
        listContent.setSize(pane.getWidth(), height);
        int index = 0;
        // Each state takes a full pass over the entries, which keeps the entries' own order within
        // a state.
        for (int state = STATE_CLAIMABLE; state <= STATE_CLAIMED; state++) {
            for (Entry entry : entries) {
                if (entry.state == state) {
                    Group row = createRow(entry);
                    // Rows stack down from the top. For example, a 100-high template gives a 110
                    // pitch, and in a 500-high list the first row sits at y 390 and the second at
                    // 280.
                    row.setPosition((pane.getWidth() - row.getWidth()) / 2, height - (index + 1) * rowHeight);
                    listContent.addActor(row);
                    index++;
                }
            }
        }
        pane.layout();
        pane.setScrollY(scrollY);
        pane.updateVisualScroll();
    }

    private Group createRow(final Entry entry) {
        final Group row = cloner.cloneActor(rowTemplate);
        ((Label) row.findActor("title")).setText(entry.title);
        Label description = row.findActor("description");
        description.setText(entry.description == null ? "" : entry.description);
        ((Label) row.findActor("progress")).setText(entry.progress + "/" + entry.target);
        Actor bar = row.findActor("bar");
        // The bar is scaled from the template's full width; at 3/10 a 200-wide bar becomes 60.
        bar.setWidth(bar.getWidth() * entry.progress / Math.max(1, entry.target));
        final Image rewardIcon = row.findActor("reward_icon");
        setIcon(rewardIcon, entry.rewardItemId);
        rewardIcon.setVisible(entry.rewardItemId != 0);
        ((Label) row.findActor("reward_count")).setText(entry.rewardItemId != 0 ? "x" + entry.rewardCount : "");

        Actor claim = row.findActor("btn_claim");
        claim.setVisible(entry.state == STATE_CLAIMABLE);
        row.findActor("btn_claim_off").setVisible(entry.state == STATE_IN_PROGRESS);
        row.findActor("claimed").setVisible(entry.state == STATE_CLAIMED);
        // Only claimable rows get a listener; after the claim, update rebuilds the whole list from
        // the settings.
        if (entry.state == STATE_CLAIMABLE) {
            claim.setTouchable(Touchable.enabled);
            claim.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    entry.claim.claim(rewardIcon);
                    update();
                }
            });
        }
        return row;
    }

    /**
     * The item's icon, kept to the size and centre the layout gives the image.
     */
    private static void setIcon(Image icon, int itemId) {
        // The size and centre are recorded before the image is set and restored after it, so every
        // icon keeps the layout's box.
        float width = icon.getWidth();
        float height = icon.getHeight();
        Vector2 center = new Vector2(icon.getX(Align.center), icon.getY(Align.center));
        ItemRegionUtils.setItemImage(icon, itemId, false);
        icon.setSize(width, height);
        icon.setOrigin(Align.center);
        icon.setPosition(center.x, center.y, Align.center);
    }
}
