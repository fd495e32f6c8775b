/*
 * Drives the in-game settings menu. It toggles the music, sound and vibration flags in
 * Configuration.settingData and shows each one as an ON/OFF label. It opens the daily reward,
 * notification, exit and help screens, and it handles Facebook login, logout and gift-code
 * redemption. Button handlers are attached in initButtons, and update refreshes the daily reward
 * red dot from the shared settings on every call. Server outcomes all follow one pattern: a
 * loading dialog appears first, the callback hands it a FbLoadingCallback through setResponseup,
 * and the next dialog opens only when loading reports it has finished. This class is also the
 * FbloginCallback passed to the launcher, so login and logout results come back to it.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.NotificationManager;
import com.quavivex.managers.RateManager;
import com.quavivex.network.FbID;
import com.quavivex.network.GalaxyServerUtils;
import com.quavivex.network.callback.RedeemCallback;
import com.quavivex.network.callback.SyncDataCallback;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.FbloginCallback;
import com.quavivex.utils.ItemObtainer;
import com.quavivex.utils.Log;
import com.quavivex.utils.RedDotHelper;
import com.quavivex.utils.ServerUrls;
import com.quavivex.utils.listeners.RedeemDialogCallback;
import com.quavivex.utils.listeners.SoundButtonListener;

public class MenuDialog extends BaseDialog implements FbloginCallback {
    /**
     * Confirmation panel for Facebook logout. It starts hidden and is shown only from
     * onFbLogoutClicked, and while it is visible the back action closes it instead of the menu.
     */
    Group panel_logout_confirm;
    private Group dailyRewardRedDot;
    /**
     * Set the first time the logout panel opens, so its two button listeners are attached only
     * once. Without it, each logout tap would stack another listener, and one confirm would run
     * the logout once per stacked copy.
     */
    private boolean logoutListenersAdded;

    public MenuDialog(Group group, BaseScreen screen) {
        super(group, screen);
        panel_logout_confirm = group.findActor("panel_logout_confirm");
        // Hidden up front so the menu opens without the confirmation overlay.
        panel_logout_confirm.setVisible(false);
    }

    @Override
    protected void layout() {
        super.layout();
    }

    @Override
    public void show(Group group) {
        super.show(group);
        // Runs after super.show, so the red dot is looked up on each showing. update reads
        // dailyRewardRedDot, so it relies on show having run first.
        setupRedDots();
    }

    private void setupRedDots() {
        dailyRewardRedDot = group.findActor("daily_reward_red_dot");
        RedDotHelper.setupSmallRedDotAnimation(dailyRewardRedDot);
    }

    @Override
    public void update() {
        super.update();
        // Re-evaluated on every update call, so the dot disappears as soon as isDailyReward turns
        // false.
        dailyRewardRedDot.setVisible(Configuration.settingData.isDailyReward());

    }

    @Override
    protected void initButtons() {
        super.initButtons();
        // The labels are synced with the stored settings before any listener is attached, so the
        // menu opens showing the current state.
        updateMusic();
        updateSound();
        updateVibrate();
        updateFacebook();
        CocosUtil.findActor(group, "item_music", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onMusicClicked();
            }
        });
        CocosUtil.findActor(group, "item_sound", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onSoundClicked();
            }
        });
        CocosUtil.findActor(group, "item_vibrate", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onVibrateClicked();
            }
        });
        CocosUtil.findActor(group, "item_rate_us", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onRateUsClicked();
            }
        });
        CocosUtil.findActor(group, "item_daily_reward", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onDailyRewardClicked();
            }
        });
        CocosUtil.findActor(group, "item_notification", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onNotificationClicked();
            }
        });
        CocosUtil.findActor(group, "item_help", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onHelpClicked();
            }
        });
        CocosUtil.findActor(group, "item_facebook", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onFacebookClicked();
            }
        });
        CocosUtil.findActor(group, "item_gift", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onGiftClicked();
            }
        });
        CocosUtil.findActor(group, "item_exit", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onExitClicked();
            }
        });
        CocosUtil.findActor(group, "item_facebook_link", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onFacebookLinkClicked();
            }
        });
        // Debug cheat: tapping the title adds props
        if (Configuration.goldenFinger) {
            CocosUtil.findActor(group, "title_font_add", Touchable.enabled).addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Configuration.settingData.addProp(2, 1000);
                }
            });
        }
    }

    @Override
    public void onBack() {
        // Back first dismisses the logout confirmation if it is open. One back press therefore
        // cancels logout without closing the whole menu.
        if (panel_logout_confirm.isVisible()) {
            panel_logout_confirm.setVisible(false);
        } else {
            super.onBack();
        }
    }

    /**
     * Shared formatter for the three toggle rows: true gives a white ON and false gives a red OFF.
     */
    private void updateLabel(Label label, boolean b) {
        label.setText(b ? "ON" : "OFF");
        label.setColor(b ? Color.WHITE : Color.RED);
    }

    public void updateMusic() {
        // Each toggle row is a Group holding a child Label named font, whose text is rewritten
        // from the stored flag.
        updateLabel(((Group) group.findActor("item_music")).findActor("font"),
                Configuration.settingData.isMusic());
    }

    public void updateSound() {
        updateLabel(((Group) group.findActor("item_sound")).findActor("font"),
                Configuration.settingData.isSound());
    }

    public void updateVibrate() {
        updateLabel(((Group) group.findActor("item_vibrate")).findActor("font"),
                Configuration.settingData.isVibrate());
    }

    private void onMusicClicked() {
        // Flips the stored flag and then redraws the label, so the label always reflects
        // settingData rather than a local copy.
        Configuration.settingData.setMusic(!Configuration.settingData.isMusic());
        updateMusic();
    }

    private void onSoundClicked() {
        Configuration.settingData.setSound(!Configuration.settingData.isSound());
        updateSound();
    }

    private void onVibrateClicked() {
        Configuration.settingData.setVibrate(!Configuration.settingData.isVibrate());
        updateVibrate();
    }

    private void onHelpClicked() {
        GalaxyAttackGame.launcherListener.startFAQ();
    }


    private void onRateUsClicked() {
        RateManager.getInstance().gotoRate();
        DDNAManager.getInstance().onPopupShow("rate", 2);
    }

    private void onDailyRewardClicked() {
        // DailyRewardDialog.showClose is a static handoff, so it has to be set before showDialog
        // is called.
        DailyRewardDialog.showClose = true;
        screen.showDialog("cocos/dialogs/dailyRewardDialog.json", DailyRewardDialog.class);
    }

    private void onNotificationClicked() {
        screen.showDialog("cocos/dialogs/notificationDialog.json", NotificationDialog.class);
    }

    /**
     * Login state is read from FbID each time. Calling this after any login or logout change is
     * enough to switch the button between LOG IN and LOG OUT.
     */
    private void updateFacebook() {
        ((Label) ((Group) group.findActor("item_facebook")).findActor("font")).setText(FbID.getInstance().isFbLogin()
                ? "LOG OUT" : "LOG IN");
    }

    /**
     * The same button logs in or out depending on the current FbID state. Logout goes through the
     * confirmation panel instead of acting at once.
     */
    private void onFacebookClicked() {
        if (FbID.getInstance().isFbLogin()) {
            onFbLogoutClicked();
        } else {
            onFbLoginClicked();
        }
    }

    private void onFbLoginClicked() {
        // Passes this dialog as the callback, so the result comes back through onFbloginSuccess or
        // onFbloginError.
        GalaxyAttackGame.launcherListener.onFbLoginClicked(this);
        DDNAManager.getInstance().onUserClickFacebookLogin();
    }

    private void onFbLogoutClicked() {
        panel_logout_confirm.setVisible(true);
        if (!logoutListenersAdded) {
            logoutListenersAdded = true;
            CocosUtil.findActor(panel_logout_confirm, "btn_logout", Touchable.enabled).addListener(
                    new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The panel is hidden before the launcher is asked to log out. The launcher
                    // reports back through this dialog's FbloginCallback methods.
                    panel_logout_confirm.setVisible(false);
                    GalaxyAttackGame.launcherListener.onFbLogoutClicked(MenuDialog.this);
                }
            });
            CocosUtil.findActor(panel_logout_confirm, "btn_close", Touchable.enabled).addListener(
                    new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    panel_logout_confirm.setVisible(false);
                }
            });
        }
        // Logged each time the panel opens, including later openings where the listeners are not
        // added again.
        DDNAManager.getInstance().onUserClickFacebookLogout();
    }

    @Override
    public void onFbloginSuccess(String id) {
        // The loading dialog is shown before the sync starts, so it is on screen while
        // GalaxyServerUtils.syncData runs.
        FbLoadingDialog fbLoadingDialog = (FbLoadingDialog) screen.showDialog("cocos/" +
                "dialogs/fbLoadingDialog.json", FbLoadingDialog.class);
        GalaxyServerUtils.syncData(id, false, true, new SyncDataCallback() {
            @Override
            public void onSyncDataSuccessWithData() {
                // Follow-up work is queued on the loading dialog rather than run here, so the
                // success dialog appears only after loading finishes.
                fbLoadingDialog.setResponseup(new FbLoadingDialog.FbLoadingCallback() {
                    @Override
                    public void onFbLoadingFinished() {
                        updateFacebook();
                        screen.showDialog("cocos/dialogs/fbLoginSuccessDialog.json", FbLoginSuccessDialog.class);
                        // Only this path, the one that reports data, also calls screen.update, so
                        // the underlying screen redraws from the synced state.
                        screen.update();
                    }
                });
            }

            @Override
            public void onSyncDataSuccess() {
                fbLoadingDialog.setResponseup(new FbLoadingDialog.FbLoadingCallback() {
                    @Override
                    public void onFbLoadingFinished() {

                        updateFacebook();
                        screen.showDialog("cocos/dialogs/fbLoginSuccessDialog.json", FbLoginSuccessDialog.class);
                    }
                });
            }

            @Override
            public void onSyncDataFailure() {
                // The failure is reported at once, before loading finishes, while the error dialog
                // waits for the loading callback.
                DDNAManager.getInstance().onFacebookLoginResult(false);
                fbLoadingDialog.setResponseup(new FbLoadingDialog.FbLoadingCallback() {
                    @Override
                    public void onFbLoadingFinished() {
                        screen.showDialog("cocos/dialogs/fbServerErrorDialog.json", FbServerFailureDialog.class);
                    }
                });
            }
        });
    }

    @Override
    public void onFbloginError() {
        // The report is posted with postRunnable, so it runs on the libGDX render thread on the
        // next frame rather than on the calling thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                DDNAManager.getInstance().onFacebookLoginResult(false);
            }
        });
    }

    @Override
    public void onFblogoutSuccess() {
        // The stored ID is cleared before updateFacebook, so the label is rebuilt from the
        // logged-out state.
        FbID.getInstance().clearID();
        updateFacebook();
    }

    private void onGiftClicked() {
        DDNAManager.getInstance().onUserClickGift();
        GalaxyAttackGame.launcherListener.showRedeemDialog(new RedeemDialogCallback() {
            @Override
            public void onOK(String text) {
                // An empty code is ignored: no loading dialog is shown and no request is sent.
                if (text.length() > 0) {
                    final FbLoadingDialog fbLoadingDialog = (FbLoadingDialog) screen.showDialog("cocos" +
                            "/dialogs/fbLoadingDialog.json", FbLoadingDialog.class);
                    // The request carries the UUID and ID from FbID along with the typed code. The
                    // outcome arrives in one of the four RedeemCallback methods.
                    GalaxyServerUtils.redeem(FbID.getInstance().getUUID(), FbID.getInstance().getID(), text,
                            new RedeemCallback() {

                        @Override
                        public void onRedeemSuccess(final int[][] redeemItems) {
                            Log.log("GalaxyServerUtils", "onRedeemSuccess");
                            fbLoadingDialog.setResponseup(new FbLoadingDialog.FbLoadingCallback() {
                                @Override
                                public void onFbLoadingFinished() {
                                    Log.log("GalaxyServerUtils", "onFbLoadingFinished");
                                    // Each row of redeemItems is a pair [id, count], split here
                                    // into two parallel arrays. For example, {{5,3},{7,1}} becomes
                                    // itemIds {5,7} and itemCounts {3,1}. An empty array yields
                                    // two empty arrays.
                                    int[] itemIds = new int[redeemItems.length];
                                    int[] itemCounts = new int[redeemItems.length];
                                    for (int i = 0; i < redeemItems.length; i++) {
                                        itemIds[i] = redeemItems[i][0];
                                        itemCounts[i] = redeemItems[i][1];
                                        DDNAManager.getInstance().onItemGet(
                                                itemIds[i], itemCounts[i], 32);
                                    }
                                    // Items are granted into settingData before the screen
                                    // refreshes, so the screen shows the updated totals.
                                    ItemObtainer.obtainItems(itemIds, itemCounts, Configuration.settingData);
                                    MenuDialog.this.screen.update();
                                    // The static fields are assigned before showDialog is called,
                                    // so ItemObtainedDialog has this reward to list.
                                    ItemObtainedDialog.itemIds = itemIds;
                                    ItemObtainedDialog.itemCounts = itemCounts;
                                    screen.showDialog("cocos/dialogs/itemObtainedDialog.json", ItemObtainedDialog.class);
                                }
                            });
                        }

                        @Override
                        public void onRedeemFailureInvalidCode() {
                            Log.log("Redeem", "onRedeemFailure ");
                            fbLoadingDialog.setResponseup(new FbLoadingDialog.FbLoadingCallback() {
                                @Override
                                public void onFbLoadingFinished() {
                                    // Invalid and already used codes share the same message, so
                                    // the two cases look identical to the player.
                                    TipDialog.message = "The gift code is incorrect\n or has been used.";
                                    screen.showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
                                }
                            });
                        }

                        @Override
                        public void onRedeemFailureUsed() {
                            fbLoadingDialog.setResponseup(new FbLoadingDialog.FbLoadingCallback() {
                                @Override
                                public void onFbLoadingFinished() {
                                    TipDialog.message = "The gift code is incorrect\n or has been used.";
                                    screen.showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
                                }
                            });
                        }

                        @Override
                        public void onRedeemFailureNetwork() {
                            // Network failures also wait for the loading dialog to finish before
                            // the tip appears.
                            fbLoadingDialog.setResponseup(new FbLoadingDialog.FbLoadingCallback() {
                                @Override
                                public void onFbLoadingFinished() {
                                    TipDialog.message = "Error! Please check your\n internet connecting.";
                                    screen.showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onLikeUs() {
                Log.log("GalaxyServerUtils", "onLikeUs ");
                // "Like us" in the redeem dialog reuses the same link handler, so it logs the same
                // event and opens the same page.
                onFacebookLinkClicked();
            }
        });
    }


    private void onExitClicked() {
        // Data is saved before the exit dialog appears, so progress is stored no matter what is
        // chosen there.
        Configuration.saveData();
        NotificationManager.getInstance().onExitDialogShow();
        screen.showDialog("cocos/dialogs/exitDialog.json", ExitDialog.class);
    }

    private void onFacebookLinkClicked() {
        DDNAManager.getInstance().onUserClickGiftDialogLikeUs();
        // The page address goes through ServerUrls.of before Gdx.net.openURI hands it to the
        // platform.
        Gdx.net.openURI(ServerUrls.of("https://www.facebook.com/examplestudio/examplestudio"));
    }
}
