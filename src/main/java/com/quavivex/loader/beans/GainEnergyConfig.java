package com.quavivex.loader.beans;

public class GainEnergyConfig {
    public int diamondGain;
    public int adGain;              // energy gained for watching ad
    public int maxAdTime;
    /**
     * This field is null until assigned, and no length is fixed here.
     */
    public int[] diamondCost;
    public int firstDayEnergyThreshold;   // energy threshold for the first day
    public int energyGuaranteeLevel;
}
