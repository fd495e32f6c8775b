/*
 * Pairs one BossSkill with a float beginTime, an int launcherID and a boolean unbindLauncher.
 * Instances appear as elements of BossSkillGroup's bossSkillTotals array.
 */
package com.quavivex.unityUtils.boss;

public class BossSkillTotal {

    float beginTime;
    int   launcherID;
    boolean unbindLauncher;
    BossSkill bossSkill;

    public float getBeginTime() {
        return beginTime;
    }

    public int getLauncherID() {
        return launcherID;
    }

    public boolean isUnbindLauncher() {
        return unbindLauncher;
    }

    public BossSkill getBossSkill() {
        return bossSkill;
    }
}
