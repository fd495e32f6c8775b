package com.quavivex.home.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntSet;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.ABTestManager;
import com.quavivex.screen.HomeScreen;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.NumberFormatUtils;
import com.quavivex.utils.TopResourceDisplayManager;

/**
 * Decides what the home screen's top bar shows on each page. On the upgrade page the items the
 * shown plane or drone needs take the places of energy and crystals ("item_1" and "item_2" of
 * "upgrade_items"); every other page shows coins, crystals and energy, whose numbers belong to the
 * screen's TopResourceDisplayManager.
 */
public class TopResourceManager {

    /**
     * The screen that owns the bar; the clicks on coins, crystals and energy stay with it.
     */
    public interface Adapter {
    }

    private static final int SLOT_COUNT = 2;

    private final Actor diamond;
    private final Actor energy;
    private final Group[] slots = new Group[SLOT_COUNT];
    private final Image[] slotIcons = new Image[SLOT_COUNT];
    private final Label[] slotCounts = new Label[SLOT_COUNT];
    private final IntArray upgradeItems = new IntArray();
    private final int[] slotItemIds = new int[SLOT_COUNT];
    private int currentPage;

    public TopResourceManager(Group topBar, Adapter adapter) {
        diamond = topBar.findActor("diamond");
        energy = topBar.findActor("energy");
        Group upgradeGroup = topBar.findActor("upgrade_items");
        upgradeGroup.setTouchable(Touchable.disabled);
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots[i] = upgradeGroup.findActor("item_" + (i + 1));
            slotIcons[i] = slots[i].findActor("item_icon");
            slotCounts[i] = slots[i].findActor("item_count");
            slotItemIds[i] = -1;
        }
        currentPage = -1;
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        refresh();
    }

    /**
     * itemIds is the set the upgrade view last asked for; null shows no extra items. Coins and
     * crystals are left out since they have their own displays.
     */
    public void setUpgradeScreenResources(IntSet itemIds) {
        upgradeItems.clear();
        if (itemIds != null) {
            IntSet.IntSetIterator iterator = itemIds.iterator();
            while (iterator.hasNext) {
                int id = iterator.next();
                if (id != TopResourceDisplayManager.PROP_COIN_ID && id != TopResourceDisplayManager.PROP_DIAMOND_ID
                        && id != TopResourceDisplayManager.PROP_ENERGY_ID) {
                    upgradeItems.add(id);
                }
            }
            upgradeItems.sort();
        }
        refresh();
    }

    public void update() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (slotItemIds[i] > 0) {
                slotCounts[i].setText(NumberFormatUtils.formatKMBNumber(Configuration.settingData.getProp(slotItemIds[i])));
            }
        }
    }

    private void refresh() {
        int shown = currentPage == HomeScreen.PAGE_UPGRADE ? Math.min(upgradeItems.size, SLOT_COUNT) : 0;
        for (int i = 0; i < SLOT_COUNT; i++) {
            boolean used = i < shown;
            slots[i].setVisible(used);
            if (used && slotItemIds[i] != upgradeItems.get(i)) {
                // Drawn in the slot's own bounds, whatever the size of the item's picture.
                TextureRegion region = ItemRegionUtils.getItemRegion(upgradeItems.get(i), false);
                if (region != null) {
                    slotIcons[i].setDrawable(new TextureRegionDrawable(region));
                }
            }
            slotItemIds[i] = used ? upgradeItems.get(i) : -1;
        }
        // The first slot sits where energy is, the second where crystals are.
        energy.setVisible(shown < 1 && ABTestManager.getInstance().isEnergyEnabled());
        diamond.setVisible(shown < 2);
        update();
    }
}
