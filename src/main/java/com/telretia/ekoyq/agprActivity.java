/*
 * Activity with no window title bar that otherwise keeps the default Activity behaviour.
 */
package com.telretia.ekoyq;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

public class agprActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The title feature is requested before super.onCreate, ahead of any content being set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }
}
