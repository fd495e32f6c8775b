/*
 * Builds a promotion popup in code from the InfoApp list. onCreate reloads that list from the
 * stored config and keeps the first entry whose banner file is in the cache directory. Only then
 * does it lay out the name, the banner and a row of buttons. A single listener serves both the
 * banner and the install button: it opens the store page through an ACTION_VIEW intent and
 * finishes the activity, so the popup is gone when the store closes.
 */
package com.pelmerex.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Popup that promotes one new app: the first listed app whose banner ApiManager saved, shown with
 * its name. The banner and the install button open its store page; close returns. With no such
 * app it closes at once.
 */
public class DialogNewApp extends Activity {
    private InfoApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // load clears and refills the static list, so the search below sees the config as it was
        // last stored.
        InfoApp.load(getApplicationContext());
        for (InfoApp listed : InfoApp.getInstance()) {
            // Only the banner is checked: an app whose icon is saved but whose banner is not is
            // passed over.
            if (listed.bannerFile(this).exists()) {
                app = listed;
                break;
            }
        }
        // Leaving before any layout is built is needed, because the code below reads the name and
        // files of app.
        if (app == null) {
            finish();
            return;
        }

        LinearLayout llMain = new LinearLayout(this);
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.setGravity(Gravity.CENTER_HORIZONTAL);
        llMain.setPadding(30, 30, 30, 30);

        TextView name = new TextView(this);
        name.setText(app.name);
        name.setTextSize(18);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setGravity(Gravity.CENTER);
        llMain.addView(name);

        ImageView banner = new ImageView(this);
        banner.setAdjustViewBounds(true);
        banner.setImageBitmap(BitmapFactory.decodeFile(app.bannerFile(this).getPath()));
        // Full width together with adjustViewBounds lets the banner's height follow its own aspect
        // ratio.
        LinearLayout.LayoutParams bannerPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bannerPs.topMargin = 20;
        bannerPs.bottomMargin = 20;
        banner.setLayoutParams(bannerPs);
        llMain.addView(banner);

        LinearLayout llButtons = new LinearLayout(this);
        llButtons.setOrientation(LinearLayout.HORIZONTAL);
        Button close = new Button(this);
        close.setText("CLOSE");
        llButtons.addView(close);
        Button install = new Button(this);
        install.setText("INSTALL");
        install.setTextColor(Color.WHITE);
        install.setBackgroundColor(Color.rgb(40, 150, 60));
        llButtons.addView(install);
        llMain.addView(llButtons);
        setContentView(llMain);

        // The listener reads the field app, which is fixed before any click can happen.
        View.OnClickListener openStore = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.storeUrl())));
                finish();
            }
        };
        banner.setOnClickListener(openStore);
        install.setOnClickListener(openStore);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
