/*
 * Shows a special event's reward track as a vertical scroll list. A list of one-off rows comes
 * first, then a block of repeating rows that tiles upward for as long as the content height
 * allows. The setters on the view store beans, per-loop states, fallback flags and the collected
 * count. HeightConverter maps that count to a content height, which drives the progress bar and
 * indicator and centers the ScrollPane. EndlessScrollableContent reuses a pool of cloned row
 * groups and places only the rows inside the visible window. render must run every frame: it
 * drives the eased plane-fly animation, during which count and state updates are stored but not
 * shown. It also refreshes the banner that previews the next locked special row above the window.
 */
package com.quavivex.mvps.specialevent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Cullable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.loader.beans.SpecialEventRewardBean;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.IntObjPair;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.NumberFormatUtils;
import com.quavivex.utils.RedDotHelper;
import com.quavivex.utils.Scene2DCloner;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

import java.util.Iterator;
import java.util.List;

public class SpecialEventView implements SpecialEventContracts.View {
    /**
     * Resolves each state-dependent texture from the adapter's atlas once, so that rows can swap
     * drawables on a state change without looking up atlas regions by name again.
     */
    static class Drawables {
        public final Drawable normalRewardClaimableArrow;
        public final Drawable normalRewardClaimedArrow;
        public final Drawable normalRewardLockedArrow;

        public final Drawable normalRewardClaimableLine;
        public final Drawable normalRewardClaimedLine;
        public final Drawable normalRewardLockedLine;

        public final Drawable normalRewardBgClaimable;
        public final Drawable normalRewardBgClaimed;
        public final Drawable normalRewardBgLocked;

        public final Drawable specialRewardBgLocked;
        public final Drawable specialRewardLineClaimable;
        public final Drawable specialRewardLineClaimed;
        public final Drawable specialRewardLineLocked;

        public final Drawable beltKnotNormal;
        public final Drawable beltKnotClaimable;
        public final Drawable beltKnotSpecial;

        Drawables(TextureAtlas ta) {
            normalRewardClaimableArrow = new TextureRegionDrawable(ta.findRegion("special_event_normal_reward_claimable_arrow"));
            normalRewardClaimedArrow = new TextureRegionDrawable(ta.findRegion("special_event_normal_reward_claimed_arrow"));
            normalRewardLockedArrow = new TextureRegionDrawable(ta.findRegion("special_event_normal_reward_locked_arrow"));

            normalRewardClaimableLine = new TextureRegionDrawable(ta.findRegion("special_event_normal_reward_claimable_line"));
            normalRewardClaimedLine = new TextureRegionDrawable(ta.findRegion("special_event_normal_reward_claimed_line"));
            normalRewardLockedLine = new TextureRegionDrawable(ta.findRegion("special_event_normal_reward_locked_line"));

            normalRewardBgClaimable = new TextureRegionDrawable(ta.findRegion("special_event_reward_bg_claimable"));
            normalRewardBgClaimed = new TextureRegionDrawable(ta.findRegion("special_event_reward_bg_claimed"));
            normalRewardBgLocked = new TextureRegionDrawable(ta.findRegion("special_event_reward_bg_locked"));

            specialRewardBgLocked = new TextureRegionDrawable(ta.findRegion("special_event_special_reward_bg_locked"));
            specialRewardLineClaimable = new TextureRegionDrawable(ta.findRegion("special_event_special_reward_line_claimable"));
            specialRewardLineClaimed = new TextureRegionDrawable(ta.findRegion("special_event_special_reward_line_claimed"));
            specialRewardLineLocked = new TextureRegionDrawable(ta.findRegion("special_event_special_reward_line_locked"));

            beltKnotNormal = new TextureRegionDrawable(ta.findRegion("special_event_belt_knot_normal"));
            beltKnotClaimable = new TextureRegionDrawable(ta.findRegion("special_event_belt_knot_claimable"));
            beltKnotSpecial = new TextureRegionDrawable(ta.findRegion("special_event_belt_knot_special"));
        }
    }

    /**
     * Host callbacks the view delegates to: screen refresh, shop navigation, the atlas and
     * skeleton data used for building visuals, and the item dialog and fly animation drawn over a
     * given overlay actor.
     */
    public interface Adapter {
        void updateScreen();

        void gotoShop(int shopId);

        TextureAtlas getTextureAtlas();

        SkeletonData getAnimationSkeletonData();

        void showItemObtainSourceDialog(int itemId);

        void showItemFlyAnimation(int itemId, int itemCount, float x, float y, Actor overlayTarget);
    }

    /**
     * Values of the view's own state field. While it is STATE_ANIMATING, shop and claim clicks are
     * ignored, and incoming counts and reward states are only stored until stopAnimation applies
     * them.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_ANIMATING = 1;
    /**
     * Content-space y of the bottom of the first one-off row; the first row is laid out from here.
     */
    private static final float FIRST_ITEM_Y = 120.f;
    /**
     * Space added above the last row when there are no repeating rows, so the final row can scroll
     * clear of the pane's top edge.
     */
    private static final float TOP_PADDING = 100.0f;
    /**
     * Length of the plane-fly animation in seconds; render ends the animation once this much time
     * has built up.
     */
    private static final float ANIMATION_DURATION = 0.7f;
    /**
     * Extra space kept below the indicator's center so that at small counts it stays fully above
     * the content bottom.
     */
    private static final float PROGRESS_INDICATOR_HEIGHT_EXTRA = 58.0f;

    private final Group group;
    private final Adapter adapter;
    private final Drawables drawables;
    private final Group normalTemplate;
    private final Group specialTemplate;
    private final Group progressIndicator;
    private final SpecialItem bannerItem;
    /**
     * Reused for every animation; its dummy state map replaces the real states in the content
     * while the animation runs.
     */
    private final AnimateData animateData = new AnimateData();
    /**
     * Scratch objects reused on every frame and every fly animation, so no new objects are made
     * per call.
     */
    private final TopItem tmpTopItem;
    private final Vector2 tmpPos;

    /**
     * Vertical gaps between rows, measured from layout markers in calculateDistances. The second
     * one is used wherever a special-style row is on either side of the gap.
     */
    private float normalItemDist;
    private float normalSpecialItemDist;
    private ScrollPane pane;
    private EndlessScrollableContent content;
    private SpecialEventContracts.Presenter presenter;
    private IntMap<SpecialEventRewardBean> rewardBeansMap;
    private int state;
    private int collectItemId;
    /**
     * Starts at -1 so that the first setCollectItemCount call is never skipped by the duplicate
     * check, even when the count is 0.
     */
    private int collectItemCount = -1;
    /**
     * Latest real states keyed by bean id, with one entry per loop count. They are kept while
     * animating so stopAnimation can put them back.
     */
    private IntMap<IntArray> rewardStates;
    private final Scene2DCloner scene2DCloner;

    private Group shopRedDot;

    /**
     * The setup order matters. The templates and indicator must leave the layout tree before any
     * clones exist or the content adopts the indicator. calculateDistances must fill the gaps
     * before setRewardItems lays out rows. setPresenter must be called before start or any click.
     */
    SpecialEventView(Group group, Adapter adapter) {
        this.group = group;
        this.adapter = adapter;
        drawables = new Drawables(adapter.getTextureAtlas());
        tmpPos = new Vector2();

        createBg();

        scene2DCloner = new Scene2DCloner(false);
        normalTemplate = (Group) this.group.findActor("normal_item_template");
        specialTemplate = (Group) this.group.findActor("special_item_template");
        progressIndicator = (Group) this.group.findActor("progress_indicator");
        // Taken out of the loaded layout so that EndlessScrollableContent can add it as a child;
        // the indicator then scrolls together with the rows.
        progressIndicator.remove();

        // Only clones of these templates are shown. Their positions stay readable after removal,
        // and calculateDistances below relies on that.
        normalTemplate.remove();
        specialTemplate.remove();
        // Wraps an existing group from the layout instead of a clone. render fills it with the
        // next locked special row that lies above the visible window.
        bannerItem = new SpecialItem((Group) this.group.findActor("banner"));
        state = STATE_NORMAL;
        tmpTopItem = new TopItem();

        calculateDistances();
        createScrollPane();
        layout();
        setupShopButton();
        setupItemSourceButton();
    }

    /**
     * Unlike the shop and claim handlers, this click is forwarded even while the plane animation
     * runs.
     */
    private void setupItemSourceButton() {
        Group itemSourceBtn = (Group) group.findActor("get_item_button");
        itemSourceBtn.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onItemSourceButtonClicked();
            }
        });
    }

    @Override
    public void showItemObtainSourceDialog(int itemId) {
        adapter.showItemObtainSourceDialog(itemId);
    }

    /**
     * Puts a skeleton animation in place of the shop icon, scaled to 0.4, and sets up the red dot
     * that setShopRedDotVisible toggles.
     */
    private void setupShopButton() {
        Group shopButton = (Group) group.findActor("shop_button");
        Actor shopIcon = shopButton.findActor("icon");
        BaseAnimation shopAni = new BaseAnimation(adapter.getAnimationSkeletonData());
        ZGame.instance.changeToAnimation(shopIcon, shopAni, "3", 1);
        shopAni.setScale(0.4f);

        CocosUtil.findActor(group, "shop_button", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A shop click during the plane animation does nothing.
                if (state == STATE_NORMAL) {
                    presenter.onShopClicked();
                }
            }
        });

        shopRedDot = (Group) group.findActor("shop_red_dot");
        RedDotHelper.setupSmallRedDotAnimation(shopRedDot);
    }

    @Override
    public void setShopRedDotVisible(boolean visible) {
        shopRedDot.setVisible(visible);
    }

    /**
     * Stretches the sky region to the full adjusted screen width and keeps its aspect ratio. For
     * example, a 360x640 region at width 720 gets height 1280. Adding it at index 0 draws it
     * behind the other children of the bottom group.
     */
    private void createBg() {
        TextureAtlas.AtlasRegion skyRegion = Assets.instance.bgNormal1.findRegion("down");
        Image sky = new Image(skyRegion);
        float skyRatio = sky.getHeight() / sky.getWidth();
        sky.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenWidth * skyRatio);

        Group bottom = (Group) group.findActor("bottom");
        bottom.addActorAt(0, sky);
    }

    /**
     * Moves the top group up by however much the screen is taller than the base design height, so
     * it stays pinned to the top edge. For example, a height of 1400 against a base of 1280 gives
     * y = 120.
     */
    private void layout() {
        Actor top = group.findActor("top");
        top.setY(Configuration.adjustScreenHeight - Constant.BASE_HEIGHT);
    }

    /**
     * Derives the two row gaps from template positions. normalItemDist is the space from the
     * marker's y up to the normal template's bottom, minus one row height. For example, marker y
     * 100 and template y 260 with height 140 give 20. normalSpecialItemDist is the gap from the
     * normal template's top to the special template's bottom. Only the marker's y is needed, so
     * the marker is removed.
     */
    private void calculateDistances() {
        Actor prevNormalDistHolder = group.findActor("prev_normal_item_dist");
        prevNormalDistHolder.remove();
        float firstItemRealY = prevNormalDistHolder.getY();
        normalItemDist = normalTemplate.getY() - firstItemRealY - normalTemplate.getHeight();
        normalSpecialItemDist = specialTemplate.getY() - normalTemplate.getY() - normalTemplate.getHeight();
    }

    /**
     * The pane is inserted right after the placeholder in the same parent, so it takes the
     * placeholder's draw order. Its height grows by the same extra screen height as the top group,
     * so taller screens show more of the track.
     */
    private void createScrollPane() {
        content = new EndlessScrollableContent(progressIndicator);
        pane = new ScrollPane(content);

        Actor placeHolder = group.findActor("scroll_pane_placeholder");
        placeHolder.getParent().addActorAfter(placeHolder, pane);
        pane.setPosition(placeHolder.getX(), placeHolder.getY());
        pane.setWidth(placeHolder.getWidth());
        pane.setHeight(placeHolder.getHeight() + Configuration.adjustScreenHeight - Constant.BASE_HEIGHT);
    }

    @Override
    public void setCollectItemId(int itemId) {
        collectItemId = itemId;
        content.setCollectItemId(itemId);
    }

    /**
     * A repeated count is ignored. While animating, the count is only recorded and stopAnimation
     * shows it later. Otherwise the bar and indicator move to the count's height and the pane
     * centers there.
     */
    @Override
    public void setCollectItemCount(int count) {
        if (collectItemCount == count) {
            return;
        }
        collectItemCount = count;
        if (state == STATE_NORMAL) {
            content.setCollectItemCount(count);
            focusPaneAt(content.getHeightAtCount(count));
        }
    }

    @Override
    public void setRewardItems(List<SpecialEventRewardBean> normalBeans, List<SpecialEventRewardBean> loopBeans) {
        // The id-to-bean map is built from the first list only; cloneDummyStateForAnimation looks
        // beans up by id through it.
        rewardBeansMap = createRewardBeansMap(normalBeans);
        content.setBeans(normalBeans, loopBeans);
        // Lays out the pane at once so that its scroll limits reflect the new content height
        // before any focusPaneAt call.
        pane.validate();
    }

    /**
     * If two beans share an id, the later bean replaces the earlier one in the map.
     */
    private IntMap<SpecialEventRewardBean> createRewardBeansMap(List<SpecialEventRewardBean> beans) {
        IntMap<SpecialEventRewardBean> rs = new IntMap<>();

        for (SpecialEventRewardBean bean : beans) {
            rs.put(bean.getId(), bean);
        }

        return rs;
    }

    @Override
    public void setFallbackRewards(IntMap<BooleanArray> fallbackRewards) {
        content.setFallbackItems(fallbackRewards);
    }

    @Override
    public void setPlaneIcon(int planeId) {
        content.progressIndicator.setPlaneIcon(planeId);
    }

    @Override
    public void setRewardsInfo(IntMap<IntArray> states) {
        // Each IntArray is indexed by loop count: index 0 is the one-off pass and index n is
        // repeat cycle n.
        rewardStates = states;
        if (state == STATE_NORMAL) {
            resetRewardItemsState();
        }
    }

    protected void resetRewardItemsState() {
        this.content.setStates(rewardStates);
    }

    /**
     * Copies the real states. Any entry equal to 1 (claimable) whose required count lies in
     * (fromCount, toCount] is changed to 2 (locked) and recorded as an (index, bean) pair. Rows
     * the plane is about to pass therefore start locked and are turned back on as the animation
     * reaches them. For example, itemCnt 50, loopStep 30 and index 2 give a required count of 110.
     * Moving from 100 to 120 hides that row's claimable state until the count reaches 110.
     * rewardStates must already be set.
     */
    private IntMap<IntArray> cloneDummyStateForAnimation(int fromCount, int toCount,
                                                         Array<IntObjPair<SpecialEventRewardBean>> stateModifiedItems) {
        IntMap<IntArray> rs = new IntMap<>();

        stateModifiedItems.clear();
        for (IntMap.Entry<IntArray> item : rewardStates) {
            int id = item.key;
            int[] stateArr = item.value.items;
            int size = item.value.size;
            SpecialEventRewardBean bean = rewardBeansMap.get(id);
            IntArray newState = new IntArray(size);
            for (int i = 0; i < size; ++i) {
                // The local state shadows the view field inside this loop.
                int requiredCnt = bean.getItemCnt() + bean.getLoopStep() * i;
                int state = stateArr[i];
                if (requiredCnt > fromCount && requiredCnt <= toCount && state == 1) {
                    newState.add(2);
                    stateModifiedItems.add(new IntObjPair<SpecialEventRewardBean>(i, bean));
                } else {
                    newState.add(state);
                }
            }
            rs.put(id, newState);
        }

        return rs;
    }

    @Override
    public void showPlaneFlyAnimation(int fromCount, int toCount) {
        // When the count does not increase, nothing is animated and the pane just recenters on the
        // target.
        if (fromCount >= toCount) {
            focusPaneAt(content.getHeightAtCount(toCount));
            return;
        }

        state = STATE_ANIMATING;
        // Turning off flick scrolling stops the user from dragging the pane against the scroll
        // positions the animation sets on each frame.
        pane.setFlickScroll(false);

        animateData.time = 0.0f;
        animateData.start = content.getHeightAtCount(fromCount);
        animateData.end = content.getHeightAtCount(toCount);
        animateData.dummyState = cloneDummyStateForAnimation(fromCount, toCount, animateData.stateModifiedItems);
        content.setStates(animateData.dummyState);

        // Hides the indicator's looping skeleton while it moves; stopAnimation shows it again.
        content.hideIndicatorAnimation();
    }

    /**
     * ScrollPane measures scrollY downward from the top, while content heights grow upward.
     * Subtracting from maxY puts the given height at the pane's vertical middle. For example, maxY
     * 5000, pane height 800 and height 1200 give scrollY 4200. updateVisualScroll jumps there at
     * once instead of easing.
     */
    private void focusPaneAt(float height) {
        pane.setScrollY(pane.getMaxY() - (height - pane.getHeight() / 2));
        pane.updateVisualScroll();
    }

    /**
     * Must be called every frame. Negative dt is treated as 0. The frame that ends the animation
     * returns early, so the banner is not refreshed on that frame. The banner is hidden whenever
     * no locked special row is found above the window.
     */
    public void render(float dt) {
        if (state == STATE_ANIMATING) {
            animateData.time += Math.max(0, dt);
            if (animateData.time >= ANIMATION_DURATION) {
                stopAnimation();
                return;
            }
            updateAnimation();
        }
        boolean hasReward = content.getNextInvisibleLockedReward(tmpTopItem);
        if (hasReward) {
            bannerItem.setBaseInfo(tmpTopItem.bean, tmpTopItem.loopCount, tmpTopItem.fallback, collectItemId, tmpTopItem.level);
            bannerItem.setState(SpecialItem.STATE_LOCKED);
        }
        bannerItem.group.setVisible(hasReward);
    }

    /**
     * pow2Out makes the plane move fast at first and then slow down. Halfway through the time, t
     * is 0.75, so the height is three quarters of the way from start to end. The shown count is
     * converted back from that height so that the label matches the bar. Rows the count has
     * reached are then turned back on.
     */
    protected void updateAnimation() {
        float t = Interpolation.pow2Out.apply(animateData.time / ANIMATION_DURATION);
        float animTargetY = MathUtils.lerp(animateData.start, animateData.end, t);
        int animTargetCount = content.getCountAtHeight(animTargetY);
        content.setCollectItemCount(animTargetCount);
        focusPaneAt(animTargetY);
        updateAnimationDummyState(animTargetCount);
    }

    /**
     * Restores the real states and the most recently stored count, which may have changed during
     * the animation, and centers on that count. It then lets the user scroll and claim again.
     */
    protected void stopAnimation() {
        resetRewardItemsState();
        content.setCollectItemCount(collectItemCount);
        focusPaneAt(content.getHeightAtCount(collectItemCount));
        pane.setFlickScroll(true);
        content.showIndicatorAnimation();
        state = STATE_NORMAL;
    }

    /**
     * Each recorded row whose required count has been reached goes back to 1 in the dummy map and
     * is removed from the list, so it is turned on only once. entry.num holds the loop index and
     * entry.str the bean. The content renders straight from this map, so the change shows on the
     * next draw.
     */
    protected void updateAnimationDummyState(int animTargetCount) {
        Iterator<IntObjPair<SpecialEventRewardBean>> iter = animateData.stateModifiedItems.iterator();
        while (iter.hasNext()) {
            IntObjPair<SpecialEventRewardBean> entry = iter.next();
            SpecialEventRewardBean modItem = entry.str;
            int loopCount = entry.num;
            int modItemRequiredCount = modItem.getItemCnt() + modItem.getLoopStep() * loopCount;
            if (modItemRequiredCount <= animTargetCount) {
                animateData.dummyState.get(modItem.getId()).set(loopCount, 1);
                iter.remove();
            }
        }
    }

    @Override
    public void gotoShop(int shopId) {
        adapter.gotoShop(shopId);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    @Override
    public void setPresenter(SpecialEventContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * setPresenter must have been called first.
     */
    public void start(int openLevel) {
        presenter.start(openLevel);
    }

    public void onScreenExited() {
        presenter.onScreenExited();
    }

    public void onScreenUpdated() {
        presenter.onScreenUpdated();
    }

    /**
     * Finds the reward icon's center for this row in content coordinates and passes the content as
     * the overlay target, so the fly animation starts at the row. If the row is not found, tmpPos
     * keeps its previous value.
     */
    @Override
    public void showItemFlyAnimation(int rewardId, int loopCnt, int itemId, int itemCount) {
        content.getItemFlyActorPosition(rewardId, loopCnt, tmpPos);
        adapter.showItemFlyAnimation(itemId, itemCount, tmpPos.x, tmpPos.y, content);
    }

    /**
     * Keeps the anchor point chosen by align fixed while the image resizes to the new drawable's
     * minimum size. It then moves the origin to that anchor so that scaling pivots there. For
     * example, with Align.right a wider line still ends at the same right edge.
     */
    static void changeDrawable(Image image, Drawable drawable, int align) {
        float x = image.getX(align);
        float y = image.getY(align);
        image.setDrawable(drawable);
        image.setSize(drawable.getMinWidth(), drawable.getMinHeight());
        image.setPosition(x, y, align);
        image.setOrigin(align);
    }

    /**
     * Holds the elapsed time, the start and end content heights, the dummy state map shown during
     * the animation, and the rows still waiting to be turned back on.
     */
    static class AnimateData {
        public float time;
        public float start;
        public float end;
        public IntMap<IntArray> dummyState;
        public Array<IntObjPair<SpecialEventRewardBean>> stateModifiedItems;

        public AnimateData() {
            stateModifiedItems = new Array<IntObjPair<SpecialEventRewardBean>>();
        }
    }

    /**
     * Wraps the marker that rides at the top of the filled bar and shows the current count, the
     * collected item's icon and the chosen plane image.
     */
    static class ProgressIndicator {
        private final Group group;
        private final Image countIcon;
        private final Label countLabel;
        private final Image planeIcon;

        private BaseAnimation indicatorAnimation;

        ProgressIndicator(Group group) {
            this.group = group;
            countLabel = (Label) group.findActor("collect_count");
            countIcon = (Image) group.findActor("collect_icon");
            planeIcon = (Image) group.findActor("plane_icon");
            createAnimation();
        }

        /**
         * The plane image comes from the ui atlas region named "player" followed by the id.
         */
        public void setPlaneIcon(int jetId) {
            TextureAtlas sp = Assets.instance.ui;
            TextureAtlas.AtlasRegion r = sp.findRegion("player" + jetId);
            ZGame.instance.changeDrawable(planeIcon, r);
        }

        public void setCollectItemId(int itemId) {
            ItemRegionUtils.setItemImage(countIcon, itemId, false);
        }

        public void setCollectItemCount(int count) {
            countLabel.setText(ZGame.instance.formatString(count));
        }

        /**
         * When Configuration.poor is set, no skeleton is made and indicatorAnimation stays null;
         * hideAnimation and showAnimation check for that. Adding it at index 0 puts it behind the
         * icons, centered in the group.
         */
        private void createAnimation() {
            if (Configuration.poor) {
                return;
            }

            indicatorAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/special_event_plane.json", SkeletonData.class));
            indicatorAnimation.setAnimation(0, "1", true);

            group.addActorAt(0, indicatorAnimation);
            indicatorAnimation.setPosition(group.getWidth() / 2.0f, group.getHeight() / 2.0f);
        }

        public Group getGroup() {
            return group;
        }

        /**
         * Centers the group on y, but never lower than half its height plus the extra margin. For
         * example, a 100-tall group is never centered below 108.
         */
        public void setY(float y) {
            group.setY(Math.max(group.getHeight() / 2.0f + PROGRESS_INDICATOR_HEIGHT_EXTRA, y), Align.center);
        }

        public void hideAnimation() {
            if (indicatorAnimation != null)
                indicatorAnimation.setVisible(false);
        }

        public void showAnimation() {
            if (indicatorAnimation != null)
                indicatorAnimation.setVisible(true);
        }
    }

    /**
     * Maps between collected count and content height as a piecewise-linear curve through (row
     * center, required count) points. Normal steps cover the one-off rows; loop steps cover one
     * repeat cycle, using counts for loop 1. Past the last loop step the cycle repeats. Each
     * repeat adds the last loop height minus the last normal height, and the last loop count minus
     * the last normal count. Steps must be added in increasing height and count.
     */
    private static class HeightConverter {
        private final IntArray normalPartCount = new IntArray();
        private final FloatArray normalPartHeight = new FloatArray();

        private final IntArray loopPartCount = new IntArray();
        private final FloatArray loopPartHeight = new FloatArray();

        public HeightConverter() {
        }

        public void addNormalStep(float h, int cnt) {
            normalPartCount.add(cnt);
            normalPartHeight.add(h);
        }

        public void addLoopStep(float h, int cnt) {
            loopPartCount.add(cnt);
            loopPartHeight.add(h);
        }

        public void clear() {
            normalPartCount.clear();
            normalPartHeight.clear();

            loopPartCount.clear();
            loopPartHeight.clear();
        }

        private static int last(IntArray arr) {
            return arr.get(arr.size - 1);
        }

        private static float last(FloatArray arr) {
            return arr.get(arr.size - 1);
        }

        /**
         * Finds the first normal step above y and interpolates from the step below it, or from (0,
         * 0). For example, with steps (200,10) and (400,30), y 300 gives p 0.5 and so 10 +
         * round(20 * 0.5) = 20.
         */
        public int heightToCount(float y) {
            float p = -1.f;

            int startCount = 0;
            float startHeight = 0;
            int endCount = -1;
            float endHeight = 0;

            float[] normalH = normalPartHeight.items;
            int[] normalCnt = normalPartCount.items;
            for (int i = 0; i < normalPartHeight.size; ++i) {
                if (y < normalH[i]) {
                    endCount = normalCnt[i];
                    endHeight = normalH[i];
                    break;
                } else {
                    startHeight = normalH[i];
                    startCount = normalCnt[i];
                }
            }

            if (endCount >= 0) {
                p = MathUtils.clamp((y - startHeight) / (endHeight - startHeight), 0, 1);
                return startCount + Math.round((endCount - startCount) * p);
            }

            // Above the normal part, nloops counts whole cycles above the last normal step. When
            // nloops is positive, the starting point becomes the last loop step of the previous
            // cycle, and the cycle's steps are scanned shifted by nloops. For example, last normal
            // (400,30) and loop steps (500,40) and (600,50) give a step of 200 and a count step of
            // 20. Then y 750 gives nloops 1, start (700,60), end (800,70), and 65.
            if (loopPartCount.size > 0) {
                float loopH = last(loopPartHeight);
                int loopCnt = last(loopPartCount);
                float step = loopH - startHeight;
                int cntStep = loopCnt - startCount;
                int nloops = (int) Math.floor((y - startHeight) / step);

                if (nloops > 0) {
                    startHeight = loopH + step * (nloops - 1);
                    startCount = loopCnt + cntStep * (nloops - 1);
                }

                float[] loopHeight = loopPartHeight.items;
                int[] loopCount = loopPartCount.items;
                for (int i = 0; i < loopPartHeight.size; ++i) {
                    float currH = loopHeight[i] + nloops * step;
                    int currCnt = loopCount[i] + cntStep * nloops;
                    if (y < currH) {
                        endHeight = currH;
                        endCount = currCnt;
                        break;
                    } else {
                        startHeight = currH;
                        startCount = currCnt;
                    }
                }
                p = MathUtils.clamp((y - startHeight) / (endHeight - startHeight), 0, 1);
                return startCount + Math.round((endCount - startCount) * p);
            }

            // With no loop steps and y above every normal step, the count extrapolates across one
            // more copy of the last gap, up to twice the last count. For example, (200,10) and
            // (400,30) with y 500 give endHeight 600, p 0.5, and 45. With a single step, the gap
            // is that step's own height.
            if (startCount == 0) {
                return 0;
            }

            float step = normalPartHeight.size <= 1 ? 0 : normalPartHeight.get(normalPartHeight.size - 2);
            endHeight = startHeight + (startHeight - step);
            p = MathUtils.clamp((y - startHeight) / (endHeight - startHeight), 0, 1);
            return startCount + MathUtils.round((startCount * p));
        }

        /**
         * The inverse of heightToCount along the same points. A count below the first step
         * interpolates from (0, 0). For example, with (200,10) and (400,30), count 5 maps to 100
         * and count 20 maps to 300. A negative count clamps to height 0.
         */
        public float countToHeight(int count) {
            float p = -1.f;

            int startCount = 0;
            float startHeight = 0;
            int endCount = -1;
            float endHeight = 0;

            int[] normalCnt = normalPartCount.items;
            float[] normalH = normalPartHeight.items;
            for (int i = 0; i < normalPartHeight.size; ++i) {
                if (count < normalCnt[i]) {
                    endCount = normalCnt[i];
                    endHeight = normalH[i];
                    break;
                } else {
                    startHeight = normalH[i];
                    startCount = normalCnt[i];
                }
            }

            if (endCount >= 0) {
                p = MathUtils.clamp((float) (count - startCount) / (endCount - startCount), 0, 1);
                return MathUtils.lerp(startHeight, endHeight, p);
            }

            // Mirrors the extrapolation in heightToCount. For example, count 45 after (400,30)
            // gives p 0.5 and height 500, which converts back to 45.
            if (loopPartCount.size <= 0) {
                if (startCount != 0) {
                    p = (float) (count - startCount) / startCount;
                    float step = normalPartHeight.size <= 1 ? 0 : normalPartHeight.get(normalPartHeight.size - 2);
                    endHeight = startHeight + (startHeight - step);
                    return MathUtils.lerp(startHeight, endHeight, MathUtils.clamp(p, 0, 1));
                } else {
                    return 0;
                }
            }

            int loopCnt = last(loopPartCount);
            int cntStep = loopCnt - startCount;
            float loopH = last(loopPartHeight);
            float step = loopH - startHeight;

            // Integer division gives the number of whole cycles past the normal part. The loop
            // count step must be non-zero, or this throws ArithmeticException. For example, count
            // 65 with the points above gives n 1, start (600,50), end (800,70) after passing
            // (700,60), and height 750.
            int n = (count - startCount) / cntStep;

            if (n > 0) {  // have looped before.
                startHeight = loopH + step * (n - 1);
                startCount = loopCnt + cntStep * (n - 1);
            }

            int[] loopCount = loopPartCount.items;
            for (int i = 0; i < loopPartCount.size; ++i) {
                int currCnt = loopCount[i] + cntStep * n;
                float currH = loopPartHeight.items[i] + step * n;
                if (count < currCnt) {
                    endHeight = currH;
                    endCount = currCnt;
                    break;
                } else {
                    startHeight = currH;
                    startCount = currCnt;
                }
            }

            p = MathUtils.clamp((float) (count - startCount) / (endCount - startCount), 0, 1);
            return MathUtils.lerp(startHeight, endHeight, p);
        }
    }

    /**
     * Filled in by getNextInvisibleLockedReward with the row the banner should preview.
     */
    private static class TopItem {
        public SpecialEventRewardBean bean;
        public int loopCount;
        public boolean fallback;
        public int level;
    }

    /**
     * Holds the scroll pane's content. Its height is the laid-out height plus padding, or the
     * large fixed ENDLESS_HEIGHT when repeating rows exist. Rows are not kept as one child each.
     * Instead each draw hides every pooled item and places just the ones overlapping the culling
     * area.
     */
    class EndlessScrollableContent extends Group {
        /**
         * The most content height the pane can scroll through when repeating rows exist, and so
         * the number of repeat cycles a user can reach.
         */
        private static final float ENDLESS_HEIGHT = 999999.0f;
        private final FloatArray normalItemsY;
        private final FloatArray loopItemsY;
        private final Array<NormalItem> normalItemCaches;
        private final Array<SpecialItem> specialItemCaches;
        private final float normalItemHeight;
        private final float specialItemHeight;
        private final ProgressBar progressBar;
        private final ProgressIndicator progressIndicator;
        private final HeightConverter heightConverter = new HeightConverter();

        private List<SpecialEventRewardBean> normalBeans;
        private List<SpecialEventRewardBean> loopBeans;
        private int collectItemId;
        private int count;
        private IntMap<BooleanArray> fallbackItems;
        private IntMap<IntArray> states;
        private int currentUsedNormalItem;
        private int currentUsedSpecialItem;
        private float oneLoopHeight;
        private float loopStartY;
        private float tmpHeight;
        private float tmpY;

        /**
         * Fills the pools with 7 normal and 3 special items first, so that first() always has an
         * element for reading row heights and fly positions. The bar sits at x 196 with a bar
         * height of 200 until a count is set. The indicator group is added last so that later rows
         * go before it and it draws on top.
         */
        EndlessScrollableContent(Group progressIndicatorGroup) {
            progressIndicator = new ProgressIndicator(progressIndicatorGroup);
            normalItemsY = new FloatArray();
            loopItemsY = new FloatArray();
            normalItemCaches = new Array<NormalItem>();
            specialItemCaches = new Array<SpecialItem>();
            currentUsedNormalItem = 0;
            currentUsedSpecialItem = 0;
            progressBar = new ProgressBar(adapter.getTextureAtlas());

            addActor(progressBar);
            progressBar.setPosition(196.0f, 0);
            progressBar.setBarHeight(200.0f);
            addActor(progressIndicator.getGroup());

            for (int i = 0; i < 7; ++i) {
                getNormalItem();
            }

            for (int i = 0; i < 3; ++i) {
                getSpecialItem();
            }
            normalItemHeight = normalItemCaches.first().getGroup().getHeight();
            specialItemHeight = specialItemCaches.first().getGroup().getHeight();
        }

        public void setCollectItemId(int collectItemId) {
            this.collectItemId = collectItemId;
            progressIndicator.setCollectItemId(collectItemId);
        }

        public void setFallbackItems(IntMap<BooleanArray> fallbackItems) {
            this.fallbackItems = fallbackItems;
        }

        public void setStates(IntMap<IntArray> states) {
            this.states = states;
        }

        /**
         * Lays out the one-off rows upward from FIRST_ITEM_Y. Each row's bottom y is stored, and
         * its center and required count are added to the converter. The following gap is the wider
         * one when the row has a non-zero show type. For example, 100-tall normal rows with a gap
         * of 20 sit at 120, 240, 360.
         */
        public void setBeans(List<SpecialEventRewardBean> normalBeans, List<SpecialEventRewardBean> loopBeans) {
            this.normalBeans = normalBeans;
            this.loopBeans = loopBeans;

            normalItemsY.clear();
            loopItemsY.clear();

            heightConverter.clear();
            tmpY = FIRST_ITEM_Y;
            for (int i = 0; i < normalBeans.size(); ++i) {
                SpecialEventRewardBean bean = normalBeans.get(i);
                normalItemsY.add(tmpY);
                tmpHeight = getItemHeight(bean.getShowType());
                heightConverter.addNormalStep(tmpY + tmpHeight / 2, bean.getItemCnt());
                tmpY += tmpHeight;

                if (bean.getShowType() != 0) {
                    tmpY += normalSpecialItemDist;
                } else {
                    // normal style
                    int idx = i + 1;
                    // A normal item also gets the wider gap before a following bean whose show
                    // type is non-zero. The last normal item gets it before the first loop bean
                    // when that bean is shown as special.
                    if (idx < normalBeans.size() && normalBeans.get(idx).getShowType() != 0) {
                        tmpY += normalSpecialItemDist;
                    } else if (idx >= normalBeans.size() &&
                            !loopBeans.isEmpty() && loopBeans.get(0).getShowType() != 0) {
                        tmpY += normalSpecialItemDist;
                    } else {
                        tmpY += normalItemDist;
                    }
                }
            }

            // Repeating rows are stored relative to this y, so cycle k's row i sits at loopStartY
            // + k * oneLoopHeight + its stored y.
            loopStartY = tmpY;

            // With no repeating rows, the content and bar stop just above the last row.
            if (loopBeans.isEmpty()) {
                progressBar.setHeight(tmpY + TOP_PADDING);
                setHeight(tmpY + TOP_PADDING);
                return;
            }

            setHeight(ENDLESS_HEIGHT);
            progressBar.setHeight(ENDLESS_HEIGHT);

            // The row after a cycle's last row is the first repeating row of the next cycle, so
            // that row's show type sets the trailing gap. Converter counts are for the first
            // repeat, itemCnt plus one loopStep. oneLoopHeight includes the trailing gap, so
            // cycles stack without overlap.
            tmpY = 0;
            int i = 0;
            for (SpecialEventRewardBean bean : loopBeans) {
                ++i;
                SpecialEventRewardBean bean2 = i < loopBeans.size() ? loopBeans.get(i) : loopBeans.get(0);
                loopItemsY.add(tmpY);
                tmpHeight = getItemHeight(bean.getShowType());
                heightConverter.addLoopStep(tmpY + tmpHeight / 2 + loopStartY, bean.getItemCnt() + bean.getLoopStep());
                tmpY += tmpHeight;

                if (bean.getShowType() != 0) {
                    tmpY += normalSpecialItemDist;
                } else if (bean2.getShowType() != 0) {
                    tmpY += normalSpecialItemDist;
                } else {
                    tmpY += normalItemDist;
                }
            }
            oneLoopHeight = tmpY;
        }

        /**
         * The culling area is the visible window in content coordinates, set by the ScrollPane.
         * super.draw draws the children before the rows are reassigned below, so the placement
         * computed here is what the next draw shows. Both parts run when the window straddles
         * loopStartY.
         */
        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            Rectangle cullingRect = getCullingArea();
            progressBar.setCullingArea(cullingRect);
            float cullBottom = cullingRect.y;
            float cullTop = cullingRect.y + cullingRect.getHeight();

            currentUsedNormalItem = 0;
            currentUsedSpecialItem = 0;
            for (NormalItem e : normalItemCaches) {
                e.getGroup().setVisible(false);
            }
            for (SpecialItem e : specialItemCaches) {
                e.getGroup().setVisible(false);
            }

            if (cullBottom < loopStartY) {
                drawNonLoopPart(cullBottom, cullTop);
            }

            if (cullTop > loopStartY && !loopBeans.isEmpty()) {
                drawLoopPart(cullBottom, cullTop);
            }
        }

        /**
         * A row is placed when any part of it overlaps the window. Levels of the one-off rows
         * start at 1.
         */
        private void drawNonLoopPart(float cullBottom, float cullTop) {
            float[] y = normalItemsY.items;
            for (int i = 0; i < normalItemsY.size; ++i) {
                float currY = y[i];

                SpecialEventRewardBean bean = normalBeans.get(i);
                if (currY + getItemHeight(bean.getShowType()) > cullBottom && currY < cullTop) {
                    drawItem(bean, 0, currY, 1 + i);
                }
            }
        }

        /**
         * Takes the next pooled item for the bean's show type. The fallback flag and state are
         * read by loop count; a missing entry means not fallback and locked. setBaseInfo runs
         * before setState, so setReward sees the item's old state, but refreshState then sets the
         * count visibility again.
         */
        private void drawItem(SpecialEventRewardBean bean, int loopCount, float y, int level) {
            Item item = bean.getShowType() == 0 ?
                    getNormalItem() : getSpecialItem();
            BooleanArray fallbacks = fallbackItems.get(bean.getId());
            boolean fallback = fallbacks.size > loopCount ? fallbacks.get(loopCount) : false;
            IntArray statesArr = states.get(bean.getId());
            int state = statesArr.size > loopCount ? statesArr.get(loopCount) : SpecialItem.STATE_LOCKED;
            item.setBaseInfo(bean, loopCount, fallback, collectItemId, level);
            item.setState(state);
            item.getGroup().setVisible(true);
            item.getGroup().setY(y);
        }

        /**
         * Grows the pool when needed. New groups go in before the indicator so it stays on top.
         * The counter is reset at every draw, so the same slots are handed out again on each
         * frame.
         */
        private NormalItem getNormalItem() {
            while (currentUsedNormalItem >= normalItemCaches.size) {
                NormalItem item = new NormalItem();
                normalItemCaches.add(item);
                addActorBefore(progressIndicator.getGroup(), item.getGroup());
            }
            return normalItemCaches.get(++currentUsedNormalItem - 1);
        }

        private SpecialItem getSpecialItem() {
            while (currentUsedSpecialItem >= specialItemCaches.size) {
                SpecialItem item = new SpecialItem();
                specialItemCaches.add(item);
                addActorBefore(progressIndicator.getGroup(), item.getGroup());
            }
            return specialItemCaches.get(++currentUsedSpecialItem - 1);
        }

        /**
         * Starts at the number of whole cycles below the window bottom, clamped at 0, and keeps
         * drawing cycles whose start lies below the window top. For example, loopStartY 1000,
         * oneLoopHeight 500 and window 1800 to 2600 draw cycles 1, 2 and 3.
         */
        private void drawLoopPart(float cullBottom, float cullTop) {
            float loopPartHeight = cullTop - loopStartY;
            int loopIdx = Math.max(0, (int) Math.floor((cullBottom - loopStartY) / oneLoopHeight));
            while (loopIdx * oneLoopHeight < loopPartHeight) {
                drawOneCycle(loopIdx, cullBottom, cullTop);
                ++loopIdx;
            }
        }

        /**
         * Passes loop count cycle + 1, since loop count 0 is the one-off pass. Levels continue
         * after the one-off rows. For example, with 5 one-off and 3 repeating rows, cycle 0's
         * first row is level 6.
         */
        private void drawOneCycle(int loopIdx, float cullBottom, float cullTop) {
            float[] y = loopItemsY.items;
            int startIndex = normalItemsY.size + 1 + loopItemsY.size * loopIdx;
            for (int i = 0; i < loopItemsY.size; ++i) {
                float currY = y[i] + loopIdx * oneLoopHeight + loopStartY;

                SpecialEventRewardBean bean = loopBeans.get(i);
                if (currY + getItemHeight(bean.getShowType()) > cullBottom && currY < cullTop) {
                    drawItem(bean, 1 + loopIdx, currY, startIndex + i);
                }
            }
        }

        private float getItemHeight(int showType) {
            return showType == 0 ?
                    normalItemHeight : specialItemHeight;
        }

        /**
         * Logs every call, then puts both the bar top and the indicator at the count's height and
         * updates the label.
         */
        public void setCollectItemCount(int count) {
            this.count = count;
            float h = heightConverter.countToHeight(count);
            Gdx.app.log("SpecialEventView", "count to height " + count + " " + h);
            progressBar.setBarHeight(h);
            progressIndicator.setY(h);
            progressIndicator.setCollectItemCount(count);
        }

        public float getHeightAtCount(int count) {
            return heightConverter.countToHeight(count);
        }

        public int getCountAtHeight(float y) {
            return heightConverter.heightToCount(y);
        }

        public void hideIndicatorAnimation() {
            progressIndicator.hideAnimation();
        }

        public void showIndicatorAnimation() {
            progressIndicator.showAnimation();
        }

        /**
         * Uses the first pooled item of the type to measure, since each pooled item is cloned from
         * the same template. Gives the reward icon's center in row-group coordinates plus the
         * group's x. y is left relative to the row's bottom for the caller to add.
         */
        private void getItemFlyActorPositionRelativeToItemGroup(int showType, Vector2 outPos) {
            Array<? extends Item> list = showType == 0 ?
                    normalItemCaches : specialItemCaches;

            Item item = list.first();
            Actor itemActor = item.getItemActor();
            outPos.set(itemActor.getWidth() / 2.0f, itemActor.getHeight() / 2.0f);
            itemActor.localToAscendantCoordinates(item.getGroup(), outPos);
            outPos.add(item.getGroup().getX(), 0);
        }

        /**
         * Loop count 0 searches the one-off rows. Any other count places the repeating row in
         * cycle loopCnt - 1. If the id is not found, outPos is left untouched.
         */
        public void getItemFlyActorPosition(int rewardId, int loopCnt, Vector2 outPos) {
            if (loopCnt == 0) {
                List<SpecialEventRewardBean> list = normalBeans;
                for (int i = 0; i < list.size(); ++i) {
                    SpecialEventRewardBean bean = list.get(i);
                    if (bean.getId() == rewardId) {
                        getItemFlyActorPositionRelativeToItemGroup(bean.getShowType(), outPos);
                        outPos.y += normalItemsY.get(i);
                        return;
                    }
                }
            } else {
                List<SpecialEventRewardBean> list = loopBeans;
                for (int i = 0; i < list.size(); ++i) {
                    SpecialEventRewardBean bean = list.get(i);
                    if (bean.getId() == rewardId) {
                        getItemFlyActorPositionRelativeToItemGroup(bean.getShowType(), outPos);
                        outPos.y += loopItemsY.get(i) + loopStartY + oneLoopHeight * (loopCnt - 1);
                        return;
                    }
                }
            }
        }

        /**
         * Looks upward for the first row with a non-zero show type that is locked and whose bottom
         * is above the window top. One-off rows are checked only while the window bottom is below
         * loopStartY, and they use state index 0. Returns false when no states have been set yet
         * or there are no repeating rows.
         */
        public boolean getNextInvisibleLockedReward(TopItem out) {
            if (states == null) {
                return false;
            }
            Rectangle cullRect = getCullingArea();
            float cullBottom = cullRect.y;

            if (cullBottom < loopStartY) {
                for (int i = 0; i < normalItemsY.size; ++i) {
                    SpecialEventRewardBean bean = normalBeans.get(i);
                    if (bean.getShowType() == 0) {
                        continue;
                    }
                    IntArray statesArr = states.get(bean.getId());
                    int state = statesArr.size > 0 ? statesArr.get(0) : SpecialItem.STATE_LOCKED;
                    if (state == SpecialItem.STATE_LOCKED) {
                        if (normalItemsY.items[i] > cullBottom + cullRect.height) {
                            out.bean = bean;
                            out.loopCount = 0;
                            BooleanArray fallbacks = fallbackItems.get(bean.getId());
                            out.fallback = fallbacks.size > 0? fallbacks.get(0) : false;
                            out.level = i+1;
                            return true;
                        }
                    }
                }
            }

            // Repeat cycles are searched from the one under the window bottom upward, one cycle
            // per pass. Entries past the end of a state array count as locked.
            int loopIdx = Math.max(0, (int) Math.floor((cullBottom - loopStartY) / oneLoopHeight));
            if (loopItemsY.size == 0) {
                return false;
            }

            while (true) {
                // loop counts are 1-based, cycle indices 0-based
                int loopCount = loopIdx + 1;
                for (int i = 0; i < loopItemsY.size; ++i) {
                    SpecialEventRewardBean bean = loopBeans.get(i);
                    if (bean.getShowType() == 0) {
                        continue;
                    }

                    IntArray statesArr = states.get(bean.getId());
                    int state = statesArr.size > loopCount ? statesArr.get(loopCount) : SpecialItem.STATE_LOCKED;
                    if (state == SpecialItem.STATE_LOCKED) {
                        float currY = loopItemsY.items[i] + loopIdx * oneLoopHeight + loopStartY;
                        if (currY > cullBottom + cullRect.height) {
                            out.bean = bean;
                            out.loopCount = loopCount;
                            out.level = normalItemsY.size + 1 + loopItemsY.size * loopIdx + i;
                            BooleanArray fallbacks = fallbackItems.get(bean.getId());
                            out.fallback = fallbacks.size > loopCount? fallbacks.get(loopCount) : false;
                            return true;
                        }
                    }
                }
                loopIdx = loopCount;
            }
        }
    }

    /**
     * Draws the track in tiles, only across the culling window plus OVER_DRAW_RANGE on each side.
     * The background is drawn first, then the fill from the same start up to barHeight.
     * setCullingArea copies the rectangle, so the caller may reuse its own.
     */
    static class ProgressBar extends Actor implements Cullable {
        private static final float OVER_DRAW_RANGE = 200.0f;
        private static final float MIN_PROGRESS_HEIGHT = 10.0f;
        private final TextureRegion bg;
        private final TextureRegion bar;
        private final TextureRegion ownedBar;
        private Rectangle cullingArea;
        private IntArray steps;
        private FloatArray yPositions;
        private float barHeight;

        ProgressBar(TextureAtlas atlas) {
            bg = atlas.findRegion("special_event_progress_empty");
            bar = atlas.findRegion("special_event_progress");
            ownedBar = new TextureRegion(bar);
            cullingArea = new Rectangle();
            steps = new IntArray();
            yPositions = new FloatArray();
            barHeight = 0.0f;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            float x = getX();

            // Rounds the start down to a multiple of the background tile height so tiles keep
            // fixed positions while scrolling. For example, window y 1050, range 200 and tile
            // height 64 give floor(850 / 64) * 64 = 832.
            float startY = (float) (Math.floor((cullingArea.y + -OVER_DRAW_RANGE) / bg.getRegionHeight()) * bg.getRegionHeight());
            float y = startY;
            batch.setColor(1, 1, 1, parentAlpha);
            float drawX = x - bg.getRegionWidth() / 2.0f;
            float top = cullingArea.y + OVER_DRAW_RANGE + cullingArea.height;
            while (y < top) {
                batch.draw(bg, drawX, y);
                y += bg.getRegionHeight();
            }
            y = startY;
            drawX = x - bar.getRegionWidth() / 2.0f;
            // The fill reaches at least MIN_PROGRESS_HEIGHT, no higher than the actor's height
            // plus the range, and no higher than the window top plus the range.
            float end = Math.max(MIN_PROGRESS_HEIGHT, Math.min(barHeight, getHeight() + OVER_DRAW_RANGE));
            end = Math.min(cullingArea.height + cullingArea.y + OVER_DRAW_RANGE, end);
            while (y < end) {
                float remain = end - y;
                if (remain > bar.getRegionHeight()) {
                    batch.draw(bar, drawX, y);
                } else {
                    // Moves the copy's top edge down in texture space so that only the bottom
                    // remain pixels of the bar tile are drawn. For example, a 64-pixel tile with
                    // 20 pixels left starts 44 pixels lower in the texture. It is reset from bar
                    // on every use.
                    ownedBar.setRegionY((int) (bar.getRegionY() + bar.getRegionHeight() - remain));
                    batch.draw(ownedBar, drawX, y);
                    break;
                }
                y += bar.getRegionHeight();
            }
        }

        public void setBarHeight(float h) {
            barHeight = h;
        }

        @Override
        public void setCullingArea(Rectangle cullingArea) {
            this.cullingArea.set(cullingArea);
        }
    }

    /**
     * Shared row logic. setState and setBaseInfo refresh visuals only when a value changes, which
     * makes reusing pooled items on every frame cheap. state starts at -1, so the first setState
     * always refreshes.
     */
    abstract class Item {
        public SpecialEventRewardBean rewardBean;
        public boolean fallbackReward;
        public int collectItemId;
        public int state = -1;
        public int loopCount;
        protected int level;
        protected boolean timedItem;

        public void setState(int newState) {
            if (state == newState) {
                return;
            }
            state = newState;
            refreshState();
        }

        public void setBaseInfo(SpecialEventRewardBean rewardBean, int loopCount, boolean fallbackReward,
                                int collectItemId, int level) {
            if (this.rewardBean == rewardBean && this.loopCount == loopCount && this.fallbackReward == fallbackReward
                    && this.collectItemId == collectItemId && this.level == level) {
                return;
            }
            this.rewardBean = rewardBean;
            this.loopCount = loopCount;
            this.fallbackReward = fallbackReward;
            this.collectItemId = collectItemId;
            this.level = level;
            refreshBaseInfo();
        }

        public abstract Actor getItemActor();

        protected abstract void refreshState();

        protected abstract void refreshBaseInfo();

        public abstract Group getGroup();

        protected abstract float getRewardIconInitScale();

        /**
         * The label shows this row's required count, itemCnt plus loopStep times the loop count.
         * The icon moves left by however much wider the label is than in the template, keeping
         * icon and text together. For example, a template width of 40 and a new width of 60 shift
         * the icon 20 left.
         */
        protected void setCollectItem(Image collectIcon, Label collectCountLabel, float initX, float initWidth) {
            ItemRegionUtils.setItemImage(collectIcon, collectItemId, false);
            collectCountLabel.setText(ZGame.instance.formatString(rewardBean.getItemCnt() + rewardBean.getLoopStep() * loopCount));
            collectIcon.setX(initX + (initWidth - collectCountLabel.getPrefWidth()), Align.center);
        }

        /**
         * The fallback flag switches both the reward id and its count. Piece items are drawn at
         * 80% of the template scale. Timed items show the count as minutes in their own group;
         * others show a shortened number.
         */
        protected void setReward(Image rewardIcon, Label rewardCountLabel, Group timedItemGroup, Label timedItemDuration) {
            int rewardItemId = fallbackReward ? rewardBean.getFallbackRewardId() : rewardBean.getRewardItemId();
            ItemRegionUtils.setItemImage(rewardIcon, rewardItemId, true);
            rewardIcon.setScale(Constant.isPieceItem(rewardItemId) ? getRewardIconInitScale() * 0.8f : getRewardIconInitScale());

            int rewardCnt = fallbackReward ? rewardBean.getFallbackRewardCnt() : rewardBean.getRewardCnt();
            timedItem = Constant.isTimedItem(rewardItemId);
            if (timedItem) {
                timedItemDuration.setText(rewardCnt + "m");
            } else {
                rewardCountLabel.setText(NumberFormatUtils.formatKMBNumberShorterWithFloatPoint(rewardCnt));
            }

            updateRewardCountState(timedItem, state, rewardCountLabel, timedItemGroup);
        }

        /**
         * State 0 is treated as claimed; it is STATE_CLAIMED for normal rows and STATE_NORMAL for
         * special rows.
         */
        protected void updateRewardCountState(boolean timed, int state, Label rewardCountLabel, Group timedItemGroup) {
            boolean claimed = state == SpecialItem.STATE_NORMAL;
            rewardCountLabel.setVisible(!claimed && !timed);
            timedItemGroup.setVisible(!claimed && timed);
        }

        /**
         * The bean id and loop count are read when the click happens, so a pooled item now showing
         * a different row claims that row. Clicks during the plane animation are ignored.
         */
        protected void addListener(Actor actor) {
            actor.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (SpecialEventView.this.state == STATE_NORMAL) {
                        presenter.onClaimClicked(rewardBean.getId(), loopCount);
                    }
                }
            });
        }
    }

    /**
     * States 1, 0 and 2 mean claimable, claimed and locked, the same numbers SpecialItem uses.
     */
    class NormalItem extends Item {
        public static final int STATE_CLAIMABLE = 1;
        public static final int STATE_CLAIMED = 0;
        public static final int STATE_LOCKED = 2;

        private final Group group;
        private final Image knot;
        private final Image line;
        private final Image arrow;
        private final Image rewardBg;
        private final Actor claimedMark;
        private final Image collectIcon;
        private final Label collectCountLabel;
        private final Image rewardIcon;
        private final Label rewardCountLabel;
        private final float initCollectIconX;
        private final float initCollectCountLabelWidth;
        private final float rewardIconInitScale;
        private final Group timedItemGroup;
        private final Label timedItemDuration;
        private final Label levelLabel;
        private final BaseAnimation claimableAni;

        /**
         * Clones the normal template. Its starting icon x, label width and icon scale are read
         * before any refresh, so they hold template values. The claimable skeleton is attached to
         * the reward background at scale 0.8333333.
         */
        NormalItem() {
            group = (Group) scene2DCloner.cloneActor(normalTemplate);
            knot = (Image) group.findActor("knot");
            line = (Image) group.findActor("line");
            arrow = (Image) group.findActor("arrow");
            rewardBg = (Image) group.findActor("item_bg");
            claimedMark = group.findActor("item_claimed");
            collectIcon = (Image) group.findActor("icon");
            collectCountLabel = (Label) group.findActor("count");
            rewardIcon = (Image) group.findActor("item_icon");
            rewardCountLabel = (Label) group.findActor("item_count");
            addListener(group.findActor("reward_group"));

            initCollectIconX = collectIcon.getX(Align.center);
            initCollectCountLabelWidth = collectCountLabel.getPrefWidth();
            rewardIconInitScale = rewardIcon.getScaleX();

            timedItemGroup = (Group) group.findActor("timed_item_group");
            timedItemDuration = (Label) group.findActor("timed_item_duration");
            levelLabel = (Label) group.findActor("level");

            claimableAni = new BaseAnimation(Assets.instance.assetManager.get("animations/huodongkuang.json", SkeletonData.class));
            ZGame.instance.addToAnimation(rewardBg, claimableAni, "2", 1);
            claimableAni.setScale(0.8333333f);
        }

        @Override
        public Group getGroup() {
            return group;
        }

        /**
         * A claimed row hides its level, collect info and knot and shows the claimed mark. Line,
         * arrow and background drawables swap by state. They stay anchored right or center because
         * the textures differ in size. A state value outside the three leaves those drawables as
         * they were.
         */
        @Override
        protected void refreshState() {
            claimableAni.setVisible(state == STATE_CLAIMABLE);
            levelLabel.setVisible(state != STATE_CLAIMED);
            collectCountLabel.setVisible(state != STATE_CLAIMED);
            collectIcon.setVisible(state != STATE_CLAIMED);
            claimedMark.setVisible(state == STATE_CLAIMED);

            updateRewardCountState(timedItem, state, rewardCountLabel, timedItemGroup);

            knot.setVisible(state != STATE_CLAIMED);
            if (state != STATE_CLAIMED) {
                Drawable beltKnotDrawable = state == STATE_CLAIMABLE ? drawables.beltKnotClaimable : drawables.beltKnotNormal;
                changeDrawable(knot, beltKnotDrawable, Align.center);
            }

            switch (state) {
                case STATE_CLAIMABLE:
                    changeDrawable(line, drawables.normalRewardClaimableLine, Align.right);
                    changeDrawable(arrow, drawables.normalRewardClaimableArrow, Align.right);
                    changeDrawable(rewardBg, drawables.normalRewardBgClaimable, Align.center);
                    break;
                case STATE_CLAIMED:
                    changeDrawable(line, drawables.normalRewardClaimedLine, Align.right);
                    changeDrawable(arrow, drawables.normalRewardClaimedArrow, Align.right);
                    changeDrawable(rewardBg, drawables.normalRewardBgClaimed, Align.center);
                    break;
                case STATE_LOCKED:
                    changeDrawable(line, drawables.normalRewardLockedLine, Align.right);
                    changeDrawable(arrow, drawables.normalRewardLockedArrow, Align.right);
                    changeDrawable(rewardBg, drawables.normalRewardBgLocked, Align.center);
                    break;
            }
        }

        @Override
        protected void refreshBaseInfo() {
            setReward(rewardIcon, rewardCountLabel, timedItemGroup, timedItemDuration);
            setCollectItem(collectIcon, collectCountLabel, initCollectIconX, initCollectCountLabelWidth);
            levelLabel.setText(Integer.toString(level));
            levelLabel.setFontScale(level >= 10 ? 0.94f : 1.0f);
        }

        @Override
        protected float getRewardIconInitScale() {
            return rewardIconInitScale;
        }

        @Override
        public Actor getItemActor() {
            return rewardIcon;
        }
    }

    /**
     * Built either from a fresh template clone for the pool or around an existing group for the
     * banner. Both paths share the same lookups.
     */
    class SpecialItem extends Item {
        public static final int STATE_CLAIMABLE = 1;
        public static final int STATE_NORMAL = 0;
        public static final int STATE_LOCKED = 2;

        private final Group group;
        private final Image knot;
        private final Image arrow;
        private final Image rewardBg;
        private final Actor claimedMark;
        private final Image collectIcon;
        private final Label collectCountLabel;
        private final Label rewardCountLabel;
        private final Image rewardItemIcon;
        private final float initCollectIconX;
        private final float initCollectCountLabelWidth;
        private final float rewardIconInitScale;
        private final Group timedItemGroup;
        private final Label timedItemDuration;
        private final Image claimedWindowBg;
        private final Image claimableWindowBg;
        private final Image lockedWindowBg;
        private final Label levelLabel;
        private final BaseAnimation claimableAni;

        SpecialItem() {
            this((Group) scene2DCloner.cloneActor(specialTemplate));
        }

        SpecialItem(Group group) {
            this.group = group;
            knot = (Image) this.group.findActor("knot");
            arrow = (Image) this.group.findActor("arrow");
            rewardBg = (Image) this.group.findActor("item_bg");
            claimedMark = this.group.findActor("item_claimed");
            collectIcon = (Image) this.group.findActor("icon");
            collectCountLabel = (Label) this.group.findActor("count");
            rewardCountLabel = (Label) this.group.findActor("item_count");
            rewardItemIcon = (Image) this.group.findActor("item_icon");

            timedItemGroup = (Group) this.group.findActor("timed_item_group");
            // The duration label is looked up inside the timed group rather than the whole row.
            timedItemDuration = (Label) timedItemGroup.findActor("timed_item_duration");

            claimedWindowBg = (Image) this.group.findActor("claimed_window_bg");
            claimableWindowBg = (Image) this.group.findActor("claimable_window_bg");
            lockedWindowBg = (Image) this.group.findActor("locked_window_bg");

            levelLabel = (Label) this.group.findActor("level");

            addListener(this.group.findActor("reward_group"));

            initCollectIconX = collectIcon.getX(Align.center);
            initCollectCountLabelWidth = collectCountLabel.getPrefWidth();
            rewardIconInitScale = rewardItemIcon.getScaleX();

            claimableAni = new BaseAnimation(Assets.instance.assetManager.get("animations/huodongkuang.json", SkeletonData.class));
            ZGame.instance.addToAnimation(claimableWindowBg, claimableAni, "tx1", 1);
        }

        @Override
        public Group getGroup() {
            return group;
        }

        /**
         * Shows exactly one of the three window backgrounds for the three known states. The arrow
         * uses the special line drawables, while the claimable and claimed backgrounds reuse the
         * normal-row drawables.
         */
        @Override
        protected void refreshState() {
            claimableAni.setVisible(state == STATE_CLAIMABLE);
            levelLabel.setVisible(state != STATE_NORMAL);
            collectIcon.setVisible(state != STATE_NORMAL);
            collectCountLabel.setVisible(state != STATE_NORMAL);
            claimedMark.setVisible(state == STATE_NORMAL);

            updateRewardCountState(timedItem, state, rewardCountLabel, timedItemGroup);

            knot.setVisible(state != STATE_NORMAL);
            if (state != STATE_NORMAL) {
                Drawable beltKnotDrawable = state == STATE_CLAIMABLE ? drawables.beltKnotClaimable : drawables.beltKnotSpecial;
                changeDrawable(knot, beltKnotDrawable, Align.center);
            }
            lockedWindowBg.setVisible(state == STATE_LOCKED);
            claimableWindowBg.setVisible(state == STATE_CLAIMABLE);
            claimedWindowBg.setVisible(state == STATE_NORMAL);
            switch (state) {
                case STATE_CLAIMABLE:
                    changeDrawable(arrow, drawables.specialRewardLineClaimable, Align.right);
                    changeDrawable(rewardBg, drawables.normalRewardBgClaimable, Align.center);
                    break;
                case STATE_NORMAL:
                    changeDrawable(arrow, drawables.specialRewardLineClaimed, Align.right);
                    changeDrawable(rewardBg, drawables.normalRewardBgClaimed, Align.center);
                    break;
                case STATE_LOCKED:
                    changeDrawable(arrow, drawables.specialRewardLineLocked, Align.right);
                    changeDrawable(rewardBg, drawables.specialRewardBgLocked, Align.center);
                    break;
            }
        }

        @Override
        protected void refreshBaseInfo() {
            setReward(rewardItemIcon, rewardCountLabel, timedItemGroup, timedItemDuration);
            setCollectItem(collectIcon, collectCountLabel, initCollectIconX, initCollectCountLabelWidth);
            levelLabel.setText(Integer.toString(level));
            levelLabel.setFontScale(level >= 10 ? 0.94f : 1.0f);
        }

        @Override
        protected float getRewardIconInitScale() {
            return rewardIconInitScale;
        }

        @Override
        public Actor getItemActor() {
            return rewardItemIcon;
        }
    }
}
