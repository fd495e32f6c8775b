/*
 * Converts the player's whole chip stock into prop 2 once per convert call and keeps a record of
 * the last conversion for the UI. result stays set until resultShown clears it, and a call that
 * finds no chips leaves any earlier result in place.
 */
package com.quavivex.managers;

import com.quavivex.assets.Configuration;
import com.quavivex.assets.SettingData;
import com.quavivex.constants.Constant;

public class PropConvertManager {
    private static PropConvertManager instance;
    private ConvertResult result;
    private final SettingData settingData;

    private PropConvertManager(SettingData settingData) {
        this.settingData = settingData;
    }

    public void convert() {
        convertChip();
    }

    public ConvertResult getResult() {
        return result;
    }

    // Converts all of prop 21 into prop 2 at half rate, capped at 250
    private void convertChip() {
        int chip = settingData.getProp(Constant.PROP_CHIP_ID);
        if (chip <= 0) {
            return;
        }
        // For example 7 chips give ceil(3.5) = 4, and 600 chips give 300, reduced to 250; all
        // chips are removed either way.
        int coin = Math.min(250, (int) Math.ceil(chip * 0.5));
        settingData.subProp(Constant.PROP_CHIP_ID, chip);
        settingData.addProp(2, coin);
        result = new ConvertResult(Constant.PROP_CHIP_ID, 2, chip, coin);
    }

    public void resultShown() {
        result = null;
    }

    public static PropConvertManager getInstance() {
        if (instance == null) {
            instance = new PropConvertManager(Configuration.settingData);
        }
        return instance;
    }

    public static class ConvertResult {
        public final int fromItemId;
        public final int toItemId;
        public final int fromCount;
        public final int toCount;

        public ConvertResult(int fromItemId, int toItemId, int fromCount, int toCount) {
            this.fromItemId = fromItemId;
            this.toItemId = toItemId;
            this.fromCount = fromCount;
            this.toCount = toCount;
        }
    }
}
