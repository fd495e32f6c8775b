/*
 * Keeps the top-bar coin, diamond and energy counters in step with ItemFlyGroupV2 flying-item
 * animations. The caller reserves a count for a resource id, which the display holds back. An
 * updater created for that id reports items as they land and is counted back in, and its end
 * releases the reservation. Each resource is optional: a missing label or group leaves its slot
 * null, and calls for that id do nothing or return null. Ids other than 1, 2 and 22 are ignored.
 */
package com.quavivex.utils;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.quavivex.managers.ABTestManager;
import com.quavivex.ui.ItemFlyGroupV2;

public class TopResourceDisplayManager {

    public static final int PROP_COIN_ID = 1;
    public static final int PROP_DIAMOND_ID = 2;
    public static final int PROP_ENERGY_ID = 22;

    private final Display coin;
    private final Display diamond;
    private final EnergyUpdater energy;

    public TopResourceDisplayManager(Label coinLabel, Label diamondLabel, Group energyGroup) {
        // Null labels or groups leave the slot null, which the private helpers below treat as a
        // no-op.
        this.coin = coinLabel == null ? null : new LabelDisplay(coinLabel);
        this.diamond = diamondLabel == null ? null : new LabelDisplay(diamondLabel);
        this.energy = energyGroup == null ? null : EnergyUpdater.create(energyGroup);
    }

    public void update(int coin, int diamond) {
        if (this.coin != null) {
            this.coin.update(coin);
        }
        if (this.diamond != null) {
            this.diamond.update(diamond);
        }
    }

    private ItemFlyGroupV2.Updater newUpdater(Display display) {
        if (display == null) {
            return null;
        } else {
            return display.newUpdater();
        }
    }

    public ItemFlyGroupV2.Updater newUpdater(int id) {

        if(id == PROP_COIN_ID){
            return newUpdater(coin);
        }else if(id == PROP_DIAMOND_ID){
            return newUpdater(diamond);
        }else if(id == PROP_ENERGY_ID){
            return newUpdater(energy);
        }
        return null;
    }

    private void reserveItemCountForUpdater(Display display, int count) {
        if (display != null) {
            display.reverseCountForUpdater(count);
        }
    }

    public void reserveItemCountForUpdater(int id, int count) {

        if(id == PROP_COIN_ID){
            reserveItemCountForUpdater(coin,count);
        }else if(id == PROP_DIAMOND_ID){
            reserveItemCountForUpdater(diamond,count);
        }else if(id == PROP_ENERGY_ID){
            reserveItemCountForUpdater(energy,count);
        }

    }

    /**
     * Looks up the coin and diamond groups and casts their font children to Label, so a font child
     * of another type throws ClassCastException.
     */
    public static TopResourceDisplayManager create(Group root) {
        Group gCoin = root.findActor("coin");
        Group gDiamond = root.findActor("diamond");

        Label coinFont = gCoin == null ? null : (Label) gCoin.findActor("coin_font");
        Label diamondFont = gDiamond == null ? null : (Label) gDiamond.findActor("diamond_font");
        Group energy = root.findActor("energy");

        // When the energy test is off, the widget is hidden and dropped, so no energy updates or
        // act ticks reach it.
        if(!ABTestManager.getInstance().isEnergyEnabled() && energy != null){
            energy.setVisible(false);
            energy = null;
        }


        return new TopResourceDisplayManager(coinFont, diamondFont,energy);
    }

    private void freeReservedItemCount(Display display, int count) {
        if (display != null) {
            display.freeReservedItemCount(count);
        }
    }

    public void freeReservedItemCount(int id, int count) {
        if(id == PROP_COIN_ID){
            freeReservedItemCount(coin,count);
        }else if(id == PROP_DIAMOND_ID){
            freeReservedItemCount(diamond,count);
        }else if(id == PROP_ENERGY_ID){
            freeReservedItemCount(energy,count);
        }
    }

    public boolean isEmpty() {
        return coin == null && diamond == null && energy == null;
    }

    public void act(float delta){
        if(energy != null){
            energy.act(delta);
        }
    }

    public interface Display {
        void update(int count);

        void reverseCountForUpdater(int count);

        ItemFlyGroupV2.Updater newUpdater();

        void freeReservedItemCount(int count);
    }

    private static class LabelDisplay implements Display {

        // UI真正显示相关
        private final Label label;
        private int realCount;
        private int pendingCount;
        /**
         * realCount is the true total from update, pendingCount the reserved amount not yet shown,
         * and updaters the animations currently running.
         */
        private final Array<Updater> updaters;

        LabelDisplay(Label label) {
            this.label = label;
            // An unordered array with initial capacity 10 suffices because the updaters are only
            // summed and removed by identity.
            this.updaters = new Array<>(false, 10);
        }

        public void update(int count) {
            this.realCount = count;
            updateLabel();
        }

        private int currentDisplayNumber() {
            // Shows the real total minus reservations, plus whatever running updaters have
            // delivered, capped at the reservation. For example, with real 150 and 50 reserved it
            // shows 100; an updater at 20 makes it 120; reports totaling 70 still add only 50.
            int result = realCount - pendingCount;
            int updaterPending = 0;
            for (Updater updater : updaters) {
                updaterPending += updater.currentCount;
            }
            result += Math.min(updaterPending, pendingCount);
            return result;
        }

        public void reverseCountForUpdater(int count) {
            this.pendingCount += count;
            updateLabel();
        }

        public ItemFlyGroupV2.Updater newUpdater() {
            return new Updater();
        }

        private void onUpdaterUpdated(Updater updater) {
            updateLabel();
        }

        private void onUpdaterStarted(Updater updater) {
            updaters.add(updater);
            updateLabel();
        }

        private void onUpdaterEnded(Updater updater) {
            // The finished updater's full total is released even if its last reported count was
            // lower, and the reservation is clamped at zero.
            this.pendingCount = Math.max(this.pendingCount - updater.totalCount, 0);
            updaters.removeValue(updater, true);
            updateLabel();
        }

        private void updateLabel() {
            int number = currentDisplayNumber();
            String text = NumberFormatUtils.formatKMBNumber(number);
            label.setText(text);
        }

        private class Updater implements ItemFlyGroupV2.Updater {
            private int currentCount;
            private int totalCount;

            @Override
            public void start(int currentCount, int totalCount) {
                this.totalCount = totalCount;
                // Registering on start means an update made before start changes the count but is
                // not added to the label.
                onUpdaterStarted(this);
            }

            @Override
            public void update(int currentCount) {
                this.currentCount = currentCount;
                onUpdaterUpdated(this);
            }

            @Override
            public void end() {
                onUpdaterEnded(this);
            }
        }

        public void freeReservedItemCount(int count) {
            // Releases a reservation without an updater, clamped at zero, so the label moves back
            // toward the real count.
            pendingCount = Math.max(pendingCount - count, 0);
            updateLabel();
        }
    }
}
