package com.quavivex.objects.boss;

import com.quavivex.unityUtils.boss.BossBean;

/**
 * Freak 1 (boss skin 20), the elite that spins while it fires its skills 1 to 4
 * (BossTotalSkillAction gives it a BossRotateAction for them). Its skeleton is freak_1.
 */
public class AniFreak1BossPlane extends AniBossPlane {
    public AniFreak1BossPlane(BossBean bossBean) {
        super(bossBean);
    }
}
