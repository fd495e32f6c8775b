/*
 * Builds a full-screen list of other apps entirely in code, with one view tree for portrait and
 * another for landscape, fills the list from the InfoApp singleton through MoreGameAdapter, and on
 * a row tap opens that app's store page and posts a tracking form to a server on a background
 * thread. The play button and, outside the in-app mode, the back key both route to DoodleLauncher
 * with OPEN_URL 4 and start ApiManager.load_config on a new thread. The overridden
 * startActivity(Intent) catches every such launch from this activity and rewrites it by a data
 * marker or the OPEN_URL extra. Constants.checkInAppMoreGame is read in three places: it picks the
 * type_position label, shows the back button, and decides what back does.
 */
package com.pelmerex.unityplugin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivex.galaxyAttack.DoodleLauncher;
import com.quavivex.utils.ServerUrls;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class MoreGameActivity extends Activity {
    /**
     * Application context, set in onCreate and used for assets, resources, ApiManager and
     * InfoApp.load, so none of those hold a reference to this activity.
     */
    Context context;
    /**
     * Created in onCreate and then used only from the worker threads started by a row tap, the
     * play button and the back key.
     */
    private ApiManager apiManager;
    /**
     * Written by each row-tap worker thread: a stored or newly generated key, or a single space
     * when the new key could not be written, which makes the request leave out device_id.
     */
    private String uuid;
    /**
     * Sent as the pid field of every tracking request.
     */
    private String packageName;
    /**
     * Builds the whole UI, then wires the listeners; listView, btn_play and bnt_back are created
     * before the orientation branch so the code after it can attach adapter and listeners
     * whichever branch ran. If the orientation is neither portrait nor landscape, no content view
     * is set and the views are built but never shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = null;
        // The exception is swallowed so a theme that offers no action bar cannot stop the screen
        // from opening.
        try {
            actionBar = this.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } catch (Exception ignored) {
        }

        this.context = getApplicationContext();
        packageName = getPackageName();

        apiManager = new ApiManager(context);
        // Hides the status bar; onConfigurationChanged adds the same flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ListView listView = new ListView(this);
        listView.setDividerHeight(-50);
        listView.setDivider(null);
        ImageView btn_play = new ImageView(this);

        ImageView bnt_back = new ImageView(this);

        // Read once at creation, so the layout picked here stays until the activity is recreated.
        int orientation = context.getResources().getConfiguration().orientation;

        // Portrait: a RelativeLayout holds a vertical column of title, list, play button and
        // social row, with the back button laid over its top-left corner.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            RelativeLayout relativeLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams relativeLayoutPs = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeLayout.setLayoutParams(relativeLayoutPs);

            LinearLayout llMain = new LinearLayout(this);
            llMain.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams llMainPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            llMain.setLayoutParams(llMainPs);
            // Add Text view
            TextView textView = new TextView(this);
            // Height 0 with a weight makes LinearLayout share the column's height by weight. Title
            // 1, list 9 and play button 1 share whatever is left after the play button's own
            // content height; with 1100 px left, the title gets 100, the list 900 and the button
            // 100 extra.
            LinearLayout.LayoutParams textViewPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    0);
            textViewPs.weight = 1.0f;
            textViewPs.gravity = Gravity.CENTER;
            textView.setLayoutParams(textViewPs);
            textView.setText("TRY OUT MORE GAME & APP");
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(Typeface.DEFAULT_BOLD);

            // try-with-resources closes the asset stream; a missing or unreadable asset becomes a
            // RuntimeException that aborts onCreate, so each asset named in this method must ship
            // with the app.
            try (InputStream ims = context.getAssets().open("background_text.png")) {
                Drawable d = Drawable.createFromStream(ims, null);
                textView.setBackground(d);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }

            llMain.addView(textView);

            // Add List View
            LinearLayout.LayoutParams listviewPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    0);
            listviewPs.weight = 9.0f;
            listView.setLayoutParams(listviewPs);
            llMain.addView(listView);

            // 600 is in raw pixels, not dp, so the button's size on screen changes with display
            // density; gravity centres it horizontally in the column.
            LinearLayout.LayoutParams btnPlayPs = new LinearLayout.LayoutParams(600, LinearLayout.LayoutParams.WRAP_CONTENT);
            btnPlayPs.gravity = Gravity.CENTER;
            btnPlayPs.weight = 1.0f;
            btnPlayPs.topMargin = 20;
            btn_play.setLayoutParams(btnPlayPs);
            try (InputStream ims = context.getAssets().open("btn_play.png")) {
                Drawable d = Drawable.createFromStream(ims, null);
                btn_play.setImageDrawable(d);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }

            llMain.addView(btn_play);


            // in-app social
            LinearLayout llSocial = new LinearLayout(this);
            // GONE takes no space and its weight does not count in the split above; nothing in
            // this activity makes the row visible.
            llSocial.setVisibility(View.GONE);
            llSocial.setOrientation(LinearLayout.HORIZONTAL);
            llSocial.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams llSocialPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            llSocialPs.weight = 1.0f;
            llSocial.setLayoutParams(llSocialPs);

            LinearLayout facebookLayout = new LinearLayout(this);
            facebookLayout.setGravity(Gravity.CENTER);
            facebookLayout.setOrientation(LinearLayout.VERTICAL);
            // Width 0 with weight 1 on each of the three entries splits the row's width into equal
            // thirds.
            LinearLayout.LayoutParams facebookLayoutPs = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            facebookLayoutPs.weight = 1.0f;
            facebookLayout.setLayoutParams(facebookLayoutPs);

            ImageView facebookImage = new ImageView(this);
            LinearLayout.LayoutParams facebookImagePs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            facebookImage.setLayoutParams(facebookImagePs);
            try (InputStream ims = context.getAssets().open("icon_facebook.png")) {
                Drawable facebookIcon = Drawable.createFromStream(ims, null);
                facebookImage.setImageDrawable(facebookIcon);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            facebookLayout.addView(facebookImage);

            TextView facebookText = new TextView(this);
            facebookText.setTextSize(10);
            facebookText.setText("FACEBOOK");
            LinearLayout.LayoutParams facebookTextPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            facebookText.setLayoutParams(facebookTextPs);
            facebookLayout.addView(facebookText);
            llSocial.addView(facebookLayout);

            LinearLayout telegramLayout = new LinearLayout(this);
            telegramLayout.setGravity(Gravity.CENTER);
            telegramLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams telegramLayoutPs = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            telegramLayoutPs.weight = 1.0f;
            telegramLayout.setLayoutParams(telegramLayoutPs);

            ImageView telegramImage = new ImageView(this);
            LinearLayout.LayoutParams telegramImagePs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            telegramImage.setLayoutParams(telegramImagePs);
            try (InputStream ims = context.getAssets().open("icon_telegram.png")) {
                Drawable telegramIcon = Drawable.createFromStream(ims, null);
                telegramImage.setImageDrawable(telegramIcon);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            telegramLayout.addView(telegramImage);

            TextView telegramText = new TextView(this);
            telegramText.setTextSize(10);
            telegramText.setText("TELEGRAM");
            LinearLayout.LayoutParams telegramTextPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            telegramText.setLayoutParams(telegramTextPs);
            telegramLayout.addView(telegramText);
            llSocial.addView(telegramLayout);

            LinearLayout discordLayout = new LinearLayout(this);
            discordLayout.setGravity(Gravity.CENTER);
            discordLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams discordLayoutPs = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            discordLayoutPs.weight = 1.0f;
            discordLayout.setLayoutParams(discordLayoutPs);

            ImageView discordImage = new ImageView(this);
            LinearLayout.LayoutParams discordImagePs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            discordImage.setLayoutParams(discordImagePs);
            try (InputStream ims = context.getAssets().open("icon_discord.png")) {
                Drawable discordIcon = Drawable.createFromStream(ims, null);
                discordImage.setImageDrawable(discordIcon);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            discordLayout.addView(discordImage);

            TextView discordText = new TextView(this);
            discordText.setTextSize(10);
            discordText.setText("DISCORD");
            LinearLayout.LayoutParams discordTextPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            discordText.setLayoutParams(discordTextPs);
            discordLayout.addView(discordText);

            llSocial.addView(discordLayout);

            llMain.addView(llSocial);
            relativeLayout.addView(llMain);

            // 100 by 100 px pinned to the top-start corner; it is added after llMain, and
            // RelativeLayout draws later children on top, so it sits over the title.
            RelativeLayout.LayoutParams layout_cancel = new RelativeLayout.LayoutParams(100, 100);
            layout_cancel.addRule(RelativeLayout.ALIGN_PARENT_START);
            layout_cancel.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layout_cancel.topMargin = 40;

            bnt_back.setLayoutParams(layout_cancel);
            // Stays hidden until the in-app check at the end of onCreate turns it on.
            bnt_back.setVisibility(View.GONE);

            try (InputStream ims = context.getAssets().open("btn_back.png")) {
                Drawable playIcon = Drawable.createFromStream(ims, null);
                bnt_back.setImageDrawable(playIcon);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            relativeLayout.addView(bnt_back);
            setContentView(relativeLayout);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Landscape: a horizontal row of a left column (header and list), the fixed-size play
            // button, and a vertical social column.
            LinearLayout llMainLandscape = new LinearLayout(this);
            llMainLandscape.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams llMainLandscapePs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            llMainLandscape.setLayoutParams(llMainLandscapePs);

            LinearLayout llLeftScreen = new LinearLayout(this);
            llLeftScreen.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams llLeftScreenPs = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            llLeftScreenPs.weight = 5.0f;

            llLeftScreen.setLayoutParams(llLeftScreenPs);

            //Add background title
            RelativeLayout rlBackground = new RelativeLayout(this);
            // Fixed 150 px header that holds the title and the overlaid back button.
            RelativeLayout.LayoutParams rlBackgroundPs = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150);
            rlBackground.setLayoutParams(rlBackgroundPs);


            // Add Text view
            TextView textView = new TextView(this);
            // 150 px matches the header's height so the title's background fills it.
            LinearLayout.LayoutParams textViewPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    150);
            textViewPs.gravity = Gravity.CENTER;
            textView.setLayoutParams(textViewPs);
            textView.setText("TRY OUT MORE GAME & APP");
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            try (InputStream ims = context.getAssets().open("background_text.png")) {
                Drawable d = Drawable.createFromStream(ims, null);
                textView.setBackground(d);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }

            rlBackground.addView(textView);

            RelativeLayout.LayoutParams layout_cancel = new RelativeLayout.LayoutParams(100, 100);
            layout_cancel.addRule(RelativeLayout.ALIGN_PARENT_START);
            layout_cancel.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layout_cancel.topMargin = 35;

            bnt_back.setLayoutParams(layout_cancel);
            bnt_back.setVisibility(View.GONE);
            try (InputStream ims = context.getAssets().open("btn_back.png")) {
                Drawable playIcon = Drawable.createFromStream(ims, null);
                bnt_back.setImageDrawable(playIcon);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            // Added after the title so it is drawn on top of it.
            rlBackground.addView(bnt_back);

            llLeftScreen.addView(rlBackground);


            // Add List View
            LinearLayout.LayoutParams listviewPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // MATCH_PARENT height fills the rest of the left column below the 150 px header.
            listView.setLayoutParams(listviewPs);
            llLeftScreen.addView(listView);

            llMainLandscape.addView(llLeftScreen);


            // The button's fixed 600 px plus its 100 and 50 px margins come out of the row first;
            // the left column, the only visible child with weight, takes the rest, so a 2400 px
            // wide screen leaves it 1650 px.
            LinearLayout.LayoutParams btnPlayPs = new LinearLayout.LayoutParams(600, 200);
            btnPlayPs.gravity = Gravity.CENTER;
            listviewPs.weight = 2.0f;
            btnPlayPs.leftMargin = 100;
            btnPlayPs.rightMargin = 50;
            btn_play.setLayoutParams(btnPlayPs);

            try (InputStream ims = context.getAssets().open("btn_play.png")) {
                Drawable d = Drawable.createFromStream(ims, null);
                btn_play.setImageDrawable(d);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }

            llMainLandscape.addView(btn_play);

            // in-app social
            LinearLayout llSocial = new LinearLayout(this);
            // Hidden like the portrait social row, so its weight of 1 does not take width from the
            // left column.
            llSocial.setVisibility(View.GONE);
            llSocial.setOrientation(LinearLayout.VERTICAL);
            llSocial.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams llSocialPs = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            llSocialPs.weight = 1.0f;
            llSocial.setLayoutParams(llSocialPs);

            LinearLayout facebookLayout = new LinearLayout(this);
            facebookLayout.setGravity(Gravity.CENTER);
            facebookLayout.setOrientation(LinearLayout.VERTICAL);
            // Height 0 with weight 1 stacks the three entries in equal thirds of the column's
            // height.
            LinearLayout.LayoutParams facebookLayoutPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            facebookLayoutPs.weight = 1.0f;
            facebookLayout.setLayoutParams(facebookLayoutPs);

            ImageView facebookImage = new ImageView(this);
            LinearLayout.LayoutParams facebookImagePs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            facebookImage.setLayoutParams(facebookImagePs);
            try (InputStream ims = context.getAssets().open("icon_facebook.png")) {
                Drawable facebookIcon = Drawable.createFromStream(ims, null);
                facebookImage.setImageDrawable(facebookIcon);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            facebookLayout.addView(facebookImage);

            TextView facebookText = new TextView(this);
            facebookText.setTextSize(10);
            facebookText.setText("FACEBOOK");
            LinearLayout.LayoutParams facebookTextPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            facebookText.setLayoutParams(facebookTextPs);
            facebookLayout.addView(facebookText);
            llSocial.addView(facebookLayout);

            LinearLayout telegramLayout = new LinearLayout(this);
            telegramLayout.setGravity(Gravity.CENTER);
            telegramLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams telegramLayoutPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            telegramLayoutPs.weight = 1.0f;
            telegramLayout.setLayoutParams(telegramLayoutPs);

            ImageView telegramImage = new ImageView(this);
            LinearLayout.LayoutParams telegramImagePs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            telegramImage.setLayoutParams(telegramImagePs);
            try (InputStream ims = context.getAssets().open("icon_telegram.png")) {
                Drawable telegramIcon = Drawable.createFromStream(ims, null);
                telegramImage.setImageDrawable(telegramIcon);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            telegramLayout.addView(telegramImage);

            TextView telegramText = new TextView(this);
            telegramText.setTextSize(10);
            telegramText.setText("TELEGRAM");
            LinearLayout.LayoutParams telegramTextPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            telegramText.setLayoutParams(telegramTextPs);
            telegramLayout.addView(telegramText);
            llSocial.addView(telegramLayout);

            LinearLayout discordLayout = new LinearLayout(this);
            discordLayout.setGravity(Gravity.CENTER);
            discordLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams discordLayoutPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            discordLayoutPs.weight = 1.0f;
            discordLayout.setLayoutParams(discordLayoutPs);

            ImageView discordImage = new ImageView(this);
            LinearLayout.LayoutParams discordImagePs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            discordImage.setLayoutParams(discordImagePs);
            try (InputStream ims = context.getAssets().open("icon_discord.png")) {
                Drawable discordIcon = Drawable.createFromStream(ims, null);
                discordImage.setImageDrawable(discordIcon);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            discordLayout.addView(discordImage);

            TextView discordText = new TextView(this);
            discordText.setTextSize(10);
            discordText.setText("DISCORD");
            LinearLayout.LayoutParams discordTextPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            discordText.setLayoutParams(discordTextPs);
            discordLayout.addView(discordText);

            llSocial.addView(discordLayout);

            llMainLandscape.addView(llSocial);
            setContentView(llMainLandscape);
        }
        // Chosen once at creation and captured by the row-click listener, so every tracking
        // request from this screen carries the same label.
        final String typePosition = Constants.checkInAppMoreGame ? Constants.InAppMoreGame : Constants.MoreGame;
        // The first locale supplies the lc and lg fields; it is captured here, so a later locale
        // change only shows after recreation. Configuration.getLocales needs API level 24.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // InfoApp.load runs before the adapter reads InfoApp.getInstance(), and the click handler
        // later indexes that same instance by row position.
        InfoApp.load(context);
        listView.setAdapter(new MoreGameAdapter(getApplicationContext(), InfoApp.getInstance()));
        // A row tap does two independent things: it opens the store page, then it sends the
        // tracking request, which runs even when the store app is absent.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // open google play app
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // position indexes the InfoApp singleton list, so it must stay in step with the
                // adapter's rows.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + InfoApp.getInstance().get(position).app_id));
                // With the package set, a device without that store app throws
                // ActivityNotFoundException, which is only logged; no browser fallback is tried.
                // The call goes through this class's startActivity, and with no OPEN_URL extra
                // (read as 0) it falls through to the plain launch unless the URI contains
                // "lref=more_game".
                intent.setPackage("com.android.vending");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.d(Constants.TAG, "Store app not found: " + e);
                }

                // Call api manager click
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection conn = null;
                        try {
                            // With no stored key, a random UUID is generated and stored; if
                            // storing fails the single-space marker is used, and the request below
                            // then omits device_id.
                            if (apiManager.readLicensekey() == null) {
                                String tempUuid = UUID.randomUUID().toString();
                                boolean result = apiManager.writeLicensekey(tempUuid);
                                if (result) {
                                    uuid = tempUuid;
                                } else {
                                    uuid = " ";
                                }
                            } else {
                                uuid = apiManager.readLicensekey();
                            }

                            // Builds a form-style body with the values joined in as they are, for
                            // example
                            // pid=<package>&is_update=true&ref_ad=<app_id>&device_id=<key>&lc=US&lg=en&position=2&type_position=<label>.
                            String trackingUrl = "pid=" + packageName + "&is_update=true" + "&ref_ad=" + InfoApp.getInstance().get(position).app_id
                                    + (uuid.equals(" ") ? "" : "&device_id=" + uuid)
                                    + "&lc=" + locale.getCountry() + "&lg=" + locale.getLanguage() + "&position=" + position + "&type_position=" + typePosition;

                            URL url = new URL(ServerUrls.of("https://api.moregame.example/api/v3/users/info"));
                            conn = (HttpURLConnection) url.openConnection();

                            // Output must be enabled before getOutputStream is called, or that
                            // call throws.
                            conn.setDoOutput(true);

                            conn.setRequestMethod("POST");

                            // Closing the stream in try-with-resources completes the body before
                            // getInputStream reads the response.
                            try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                                wr.write(trackingUrl.getBytes(StandardCharsets.UTF_8));
                            }

                            // HttpURLConnection throws an IOException here for an error status of
                            // 400 or above, which reaches the catch below and is only logged.
                            InputStream responseStream = conn.getInputStream();
                            // No charset is given, so the platform default is used, which is UTF-8
                            // on Android.
                            BufferedReader streamReader = new BufferedReader(new InputStreamReader(responseStream));


                            StringBuilder responseStrBuilder = new StringBuilder();
                            try {
                                String inputStr;
                                while ((inputStr = streamReader.readLine()) != null)
                                    responseStrBuilder.append(inputStr).append('\r');
                            } finally {
                                streamReader.close();
                            }
                            // A body that is not a JSON object, or one without a "data" key,
                            // throws JSONException into the catch. getString coerces the value, so
                            // "data" may be a nested object or a JSON-encoded string; both are
                            // parsed again. The result is only logged.
                            JSONObject json = new JSONObject(responseStrBuilder.toString());

                            JSONObject jsonAppItem = new JSONObject(json.getString("data"));
                            Log.d(Constants.TAG, "response click item more game: " + jsonAppItem);

                        } catch (Exception e) {
                            Log.d(Constants.TAG, "Error click item more game!!!" + e);
                        } finally {
                            // Runs on success and failure alike, releasing the connection.
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    }
                });
                thread.start();

            }
        });
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the startActivity override below: OPEN_URL 4 builds a fresh
                // DoodleLauncher intent and finishes this activity, then the worker thread starts
                // load_config.
                Intent intent_new_app = new Intent(MoreGameActivity.this, DoodleLauncher.class);
                intent_new_app.putExtra("OPEN_URL", 4);
                startActivity(intent_new_app);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        apiManager.load_config();
                    }
                });
                thread.start();
            }
        });

        // The back button only appears in in-app mode; its tap goes through onBackPressed.
        if (Constants.checkInAppMoreGame) {
            bnt_back.setVisibility(View.VISIBLE);
            bnt_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!Constants.checkInAppMoreGame) {
            Intent intent_new_app = new Intent(MoreGameActivity.this, DoodleLauncher.class);
            intent_new_app.putExtra("OPEN_URL", 4);
            startActivity(intent_new_app);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    apiManager.load_config();
                }
            });
            thread.start();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void startActivity(Intent intent) {
        Uri data = intent.getData();
        // A substring test on the whole URI string, so the marker matches anywhere: in the query,
        // the path or the host.
        if (data != null && data.toString().contains("lref=more_game")) {
            // Khởi tạo intent với target là MoreGameActivity
            Intent moreGameIntent = new Intent(MoreGameActivity.this, MoreGameActivity.class);
            super.startActivity(moreGameIntent);
        } else {
            // getIntExtra returns the default 0 when the extra is absent or is not an int, so such
            // intents reach the final pass-through branch.
            if (intent.getIntExtra("OPEN_URL", 0) == 2) {
                // Khởi tạo intent với target là MoreGameActivity
                Intent moreGameIntent = new Intent(MoreGameActivity.this, MoreGameActivity.class);
                super.startActivity(moreGameIntent);
            } else if (intent.getIntExtra("OPEN_URL", 0) == 3) {
                Intent newAppIntent = new Intent(MoreGameActivity.this, DialogNewApp.class);
                super.startActivity(newAppIntent);
            } else if (intent.getIntExtra("OPEN_URL", 0) == 4) {
                Intent launchIntent = new Intent(MoreGameActivity.this, DoodleLauncher.class);
                super.startActivity(launchIntent);
                // Finishing after the launch takes this screen off the back stack, so back from
                // DoodleLauncher does not return here.
                finish();
            } else {
                super.startActivity(intent);
            }
        }
    }
}
