/*
 * Sale dialog whose init override only calls the parent's, so it behaves like SaleDialog.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.screen.BaseScreen;

public class AniSaleDialog extends SaleDialog {

  public AniSaleDialog(Group addTo, BaseScreen screen) {
    super(addTo, screen);
  }

  @Override
  protected void init() {
    super.init();
  }

}
