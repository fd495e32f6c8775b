/*
 * Supplies BossPlane with five shoot times and five BossShoot actions whose shoot() bodies are all
 * empty.
 */
package com.quavivex.objects.boss;

import com.quavivex.unityUtils.boss.BossBean;

public class BossTestPlane extends BossPlane {
  public BossTestPlane(BossBean bossBean) {
    super(bossBean);
  }

  /**
   * Five increasing values, the same count as the BossShoot array returned below.
   */
  protected float[] initShootArray() {
    return new float[]{3, 6, 9, 12, 15};
  }

  protected BossShoot[] initBossShoot() {
    return new BossShoot[]{new BossShoot() {
      @Override
      public void shoot() {
      }
    }, new BossShoot() {
      @Override
      public void shoot() {
      }
    }, new BossShoot() {
      @Override
      public void shoot() {
      }
    }, new BossShoot() {
      @Override
      public void shoot() {
      }
    }, new BossShoot() {
      @Override
      public void shoot() {
      }
    }};
  }
}
