/*
 * Drives the top-bar energy display: each act() frame reads the energy manager, fills a progress
 * bar with the time elapsed toward the next regained point, and shows either an unlimited marker
 * or a capped "current /max" label. Energy reserved for flying items is held in pendingCount and
 * kept off the label, then added back as each item updater reports progress. An updater registers
 * itself on start and, on end, releases its total from the reservation.
 */
package com.quavivex.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.quavivex.gameGroup.ProgressBar;
import com.quavivex.managers.EnergyManager;
import com.quavivex.ui.ItemFlyGroupV2;

public class EnergyUpdater implements TopResourceDisplayManager.Display {
  private final Group group;
  private final EnergyManager energyManager;

  private final Label energyNum;
  private final Actor energyUnlimited;
  private final ProgressBar energyProgress;

  /**
   * Energy reserved for items still in flight; grows through reverseCountForUpdater and shrinks
   * through freeReservedItemCount or when an updater ends.
   */
  private int pendingCount;
  private final Array<Updater> updaters;

  private static final int DISPLAY_MAX_ENERGY = 999;
  /**
   * Starts at -1 so the first updateNum always writes the label; afterwards the text is only
   * rebuilt when the shown number changes.
   */
  private int lastDisplayEnergy;

  public EnergyUpdater(Group group, EnergyManager energyManager) {
    this.group = group;
    this.energyManager = energyManager;

    energyNum = group.findActor("energy_num");
    energyUnlimited = group.findActor("energy_unlimited");
    energyProgress = new ProgressBar((Image)group.findActor("energy_progress"));

    pendingCount = 0;
    updaters = new Array<>(false, 4);
    lastDisplayEnergy = -1;
  }

  public void act(float dt) {
    int displayEnergy = getDisplayEnergy(energyManager.getCurrentEnergy());
    updateProgress();
    updateNum(displayEnergy);
  }

  private void updateNum(int displayEnergy) {
    displayEnergy = Math.min(displayEnergy, DISPLAY_MAX_ENERGY);
    // Any left time of zero or more counts as unlimited here, so the label is hidden and only the
    // unlimited actor shows.
    if (energyManager.getUnlimitedEnergyLeftTime() >= 0) {
      energyNum.setVisible(false);
      energyUnlimited.setVisible(true);
    } else {
      energyNum.setVisible(true);
      energyUnlimited.setVisible(false);
      if (lastDisplayEnergy != displayEnergy) {
        lastDisplayEnergy = displayEnergy;
        energyNum.setText(displayEnergy + " /" + energyManager.getMaxRegainEnergy());
      }
    }
  }

  private int getDisplayEnergy(int energy) {
    int flyingCount = 0;
    for (Updater updater : updaters) {
      flyingCount += updater.currentCount;
    }
    // Capping by the reservation keeps the display at or below the real energy; e.g. energy 50,
    // pending 10 and updaters reporting 4 give 50 - 10 + 4 = 44.
    flyingCount = Math.min(flyingCount, pendingCount);
    int displayCount = energy - pendingCount + flyingCount;
    return displayCount;
  }

  private void updateProgress() {
    if (energyManager.isFull() || energyManager.getUnlimitedEnergyLeftTime() > 0) {
      energyProgress.update(1);
    } else {
      int curWait = energyManager.getNextEnergyMilliseconds();
      long totalWait = energyManager.getEnergyDuration();
      // Fraction of the regain interval already elapsed, clamped to 0..1; e.g. a total of 300000
      // ms with 120000 ms left gives 0.6.
      energyProgress.update(MathUtils.clamp((float)(totalWait - curWait) / totalWait, 0, 1));
    }
  }

  @Override
  public void update(int value) {

  }

  @Override
  public void reverseCountForUpdater(int count) {
    pendingCount += count;
  }

  @Override
  public ItemFlyGroupV2.Updater newUpdater() {
    return new Updater();
  }

  @Override
  public void freeReservedItemCount(int count) {
    pendingCount -= count;
  }

  private class Updater implements ItemFlyGroupV2.Updater {
    private int currentCount;
    private int totalCount;

    @Override
    public void start(int currentCount, int totalCount) {
      this.totalCount = totalCount;
      onUpdaterStarted(this);
    }

    @Override
    public void update(int currentCount) {
      this.currentCount = currentCount;
    }

    @Override
    public void end() {
      onUpdaterEnded(this);
    }
  }

  private void onUpdaterStarted(Updater updater) {
    updaters.add(updater);
  }

  private void onUpdaterEnded(Updater updater) {
    // Clamped at zero so releasing more than the remaining reservation cannot drive the count
    // negative.
    pendingCount = Math.max(pendingCount - updater.totalCount, 0);
    updaters.removeValue(updater, true);
  }


  public static EnergyUpdater create(Group group) {
    return new EnergyUpdater(group, EnergyManager.getInstance());
  }
}
