/*
 * Holds energy timing settings in public fields, with an empty constructor and a copy constructor.
 */
package com.quavivex.loader.beans;

public class EnergyConfig {
    public EnergyConfig() {
    }

    /**
     * Copies all three fields; they are primitives, so the copy does not change when the source
     * changes.
     */
    public EnergyConfig(EnergyConfig energyConfig) {
        this.energyRegainDuration = energyConfig.energyRegainDuration;
        this.maxRegainEnergy = energyConfig.maxRegainEnergy;
        this.unlimitedEnergyDuration = energyConfig.unlimitedEnergyDuration;
    }

    public long energyRegainDuration;
    public int maxRegainEnergy;
    public long unlimitedEnergyDuration;
}
