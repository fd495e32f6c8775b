/*
 * Adds a timed rotation to a boss's movement while a skill runs, but only for boss id 21, which is
 * skin id 20, and skill indexes 1 to 4; every other plane, boss or index is ignored.
 */
package com.quavivex.constants;

import com.quavivex.objects.baseObject.BasePlane;
import com.quavivex.objects.boss.AniBossPlane;
import com.quavivex.objects.boss.BossRotateAction;

public class BossTotalSkillAction {
    public static void addBossSkillAction(BasePlane bossPlane, int skillIndex, float durationTime) {
        if (!(bossPlane instanceof AniBossPlane)) {
            return;
        }

        AniBossPlane aniBossPlane = (AniBossPlane) bossPlane;
        int bossID = aniBossPlane.getBossBean().getSkinId() + 1;
        switch (bossID) {
            case 21:
                if (skillIndex == 1) {
                    // All four indexes add the same BossRotateAction with durationTime minus 0.5
                    // as the last argument; for example, 3 s gives 2.5, and anything under 0.5
                    // gives a negative value.
                    aniBossPlane.getBossMove().addSkillAction(new BossRotateAction(bossPlane, 18, 0.5f, durationTime - 0.5f));
                } else if (skillIndex == 2) {
                    aniBossPlane.getBossMove().addSkillAction(new BossRotateAction(bossPlane, 18, 0.5f, durationTime - 0.5f));
                } else if (skillIndex == 3) {
                    aniBossPlane.getBossMove().addSkillAction(new BossRotateAction(bossPlane, 18, 0.5f, durationTime - 0.5f));
                } else if (skillIndex == 4) {
                    aniBossPlane.getBossMove().addSkillAction(new BossRotateAction(bossPlane, 18, 0.5f, durationTime - 0.5f));
                }
                break;
        }
    }
}
