/*
 * A developer overlay that shows FPS and the sprite batch's render-call count. On the game screen
 * it also adds a hidden panel of level state and a column pair of touch buttons that change the
 * player plane or flip global debug flags. act does nothing beyond advancing children unless
 * Configuration.goldenFinger is set. When it is set, act rewrites both labels and recolours two
 * buttons. Two keyboard handlers can be registered with GalaxyAttackGame. They map raw key codes
 * to the same kinds of actions, plus dialogs, rewards, energy and asset reloads.
 */
package com.quavivex.gameGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.assets.Configuration;
import com.quavivex.collisionUtils.CollideType;
import com.quavivex.dialogs.ChestClaimedDialog;
import com.quavivex.dialogs.UnlockHintDialog;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.ChestManager;
import com.quavivex.managers.EnergyManager;
import com.quavivex.objects.Bullet;
import com.quavivex.objects.EnemyBullet.EnemyBullet;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.objects.playerObject.PlayerSkillBoomManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.GameScreen;
import com.quavivex.ui.ImageLabel;
import com.quavivex.utils.listeners.ButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;

public class DebugGroup extends Group {
    /**
     * Decides whether the game-only parts exist: labelSecret and the buttons are created only when
     * this is a GameScreen, and act checks the same condition before touching them.
     */
    BaseScreen screen;
    Label label;
    Label labelSecret;

    ImageLabel up;
    ImageLabel cPlane;
    ImageLabel cMax;
    ImageLabel wudi;
    ImageLabel hidePolygon;

    ImageLabel shoot;

    ImageLabel down;
    ImageLabel revive;
    /**
     * Public static, shown by act as "[a,b,c]" on the secret label; only the first three entries
     * are printed.
     */
    public static int[] loseCondition = {0, 0, 0};
    public static int loseLimit = 0;

    public DebugGroup(BaseScreen screen) {
        this.screen = screen;
        // The cast requires the shared batch to be a PolygonSpriteBatch, since renderCalls is read
        // from it here and in act.
        addActor(label = new Label("FPS:" + "    " + Gdx.graphics.getFramesPerSecond()
                + "\n" + "RENDER CALL:" + "   " + ((PolygonSpriteBatch) GalaxyAttackGame.getBatch()).renderCalls, new Label.LabelStyle(Assets.instance.fontMap.get("general_36"), Color.WHITE)));

        // The overlay covers the screen, so disabling touch keeps this label from taking input
        // meant for the game beneath it.
        label.setTouchable(Touchable.disabled);
        // act adds a line the label was not sized for: the text grows up from the screen's bottom edge
        label.setAlignment(Align.bottomLeft);
        // Outside a GameScreen, labelSecret and every button field stay null.
        if (screen instanceof GameScreen) {
            labelSecret = new Label("", new Label.LabelStyle(Assets.instance.fontMap.get("general_36"), Color.WHITE));
            // Anchored by its top-left corner 200 units below the adjusted screen height, so added
            // lines extend downward.
            labelSecret.setPosition(0,Configuration.adjustScreenHeight-200,Align.topLeft);
            // Stays hidden until key 129 in the game key handler toggles it.
            labelSecret.setVisible(false);
            addActor(labelSecret);
            initGoldFinger();
        }

    }

    /**
     * Builds eight 70-by-70 buttons on the same white region, with the text as their caption. Up,
     * max, nextShip and deathless sit at x 0 with y 100 to 400. Collider, noAttack, revive and
     * down sit at x 650.
     */
    private void initGoldFinger() {
        up = new ImageLabel(Assets.instance.ui.findRegion("white"), "up");
        cMax = new ImageLabel(Assets.instance.ui.findRegion("white"), "max");
        cPlane = new ImageLabel(Assets.instance.ui.findRegion("white"), "nextShip");
        wudi = new ImageLabel(Assets.instance.ui.findRegion("white"), "deathless");
        hidePolygon = new ImageLabel(Assets.instance.ui.findRegion("white"), "collider");
        shoot = new ImageLabel(Assets.instance.ui.findRegion("white"), "noAttack");
        down = new ImageLabel(Assets.instance.ui.findRegion("white"), "down");
        revive = new ImageLabel(Assets.instance.ui.findRegion("white"), "revive");

        up.setWidth(70);
        up.setHeight(70);
        cMax.setWidth(70);
        cMax.setHeight(70);
        cPlane.setWidth(70);
        cPlane.setHeight(70);
        wudi.setWidth(70);
        wudi.setHeight(70);
        hidePolygon.setWidth(70);
        hidePolygon.setHeight(70);
        shoot.setWidth(70);
        shoot.setHeight(70);
        down.setSize(70, 70);
        revive.setSize(70, 70);

        up.setY(100);
        cMax.setY(200);
        cPlane.setY(300);
        wudi.setY(400);
        hidePolygon.setX(650);
        hidePolygon.setY(100);

        shoot.setX(650);
        shoot.setY(200);

        down.setY(400);
        down.setX(650);

        revive.setY(300);
        revive.setX(650);

        addActor(up);
        addActor(cPlane);
        addActor(cMax);
        addActor(wudi);
        addActor(hidePolygon);
        addActor(shoot);
        addActor(down);
        addActor(revive);

        // Every button acts in touchUpEffect after calling the ButtonListener's own version, and
        // always reaches the plane through GameScreen's static game panel.
        up.addListener(new ButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                GameScreen.getGamePanel().getPlayerPlane().levelUp();
            }
        });

        down.addListener(new ButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                GameScreen.getGamePanel().getPlayerPlane().levelDown();

            }
        });

        // Cycles the plane type through 1 to 10: type % 10 + 1 turns 4 into 5 and 10 into 1.
        cPlane.addListener(new ButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                int type = GameScreen.getGamePanel().getPlayerPlane().getType();
                GameScreen.getGamePanel().getPlayerPlane().setType(type % 10 + 1, true);
            }
        });
        cMax.addListener(new ButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                GameScreen.getGamePanel().getPlayerPlane().setPlayerPlaneState(PlayerPlane.PlayerPlaneState.max, true);
            }
        });
        // Toggles by reference comparison with the shared CollideAssets.playerPlane. If it
        // matches, the plane gets a fresh CollideType(1, 16); any other value restores the shared
        // one.
        wudi.addListener(new ButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                if (GameScreen.getGamePanel().getPlayerPlane().getCollideType() == CollideAssets.playerPlane) {
                    GameScreen.getGamePanel().getPlayerPlane().setCollideType(new CollideType(1, 16));
                } else {
                    GameScreen.getGamePanel().getPlayerPlane().setCollideType(CollideAssets.playerPlane);
                }
            }
        });
        // The three buttons below only flip static Configuration flags; the code that reads them
        // lies elsewhere.
        hidePolygon.addListener(new ButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                Configuration.objectDebug = !Configuration.objectDebug;
            }
        });
        shoot.addListener(new ButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                Configuration.noShoot = !Configuration.noShoot;
            }
        });
        revive.addListener(new ButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                Configuration.revive = !Configuration.revive;
            }
        });
    }

    /**
     * Adds a keyboard processor whose checks are independent ifs on raw key codes. Any exception
     * is printed and swallowed so a failing debug action stays inside this handler. Returning
     * InputAdapter's keyDown result (false) lets the key still reach other processors.
     */
    private void initNormalKey() {
        GalaxyAttackGame.addInputProcessor(new InputAdapter() {

            @Override
            public boolean keyDown(int keycode) {
                try {
                    if (keycode == 244) {
                        UnlockHintDialog.unlockId = 1;
                        screen.showDialog("cocos/dialogs/unlockHintDialog.json", UnlockHintDialog.class);
                    }
                    // Reloads the CSV data in a fixed order: unload, queue the load, finish
                    // loading, then post-process. The stage root is then hidden for 0.2 seconds
                    // and shown again.
                    if (keycode == 40) {
                        System.out.println("begin reload");
                        Assets.instance.unLoadCsv();
                        Assets.instance.loadCsv();
                        Assets.instance.finishLoading();
                        Assets.instance.loadFinishCsv();
                        System.out.println("reload finished");

                        screen.getStage().getRoot().addAction(Actions.sequence(Actions.visible(false), Actions.delay(0.2f), Actions.visible(true)));
                    }

                    // These keys fly rewards from the same point (360, 640) with no callback. Item
                    // 1 flies with counts 500, 2000, 4000 or 6000; items 2 and 3 fly with counts 2
                    // and 1.
                    if (keycode == 50) {
                        ((BaseScreen) ZGame.instance.getScreen()).itemFly(1, 500, 360, 640, null);
                    }
                    if (keycode == 30) {
                        ((BaseScreen) ZGame.instance.getScreen()).itemFly(1, 2000, 360, 640, null);
                    }
                    if (keycode == 42) {
                        ((BaseScreen) ZGame.instance.getScreen()).itemFly(1, 4000, 360, 640, null);
                    }
                    if (keycode == 41) {
                        ((BaseScreen) ZGame.instance.getScreen()).itemFly(1, 6000, 360, 640, null);
                    }
                    if (keycode == 31) {
                        ((BaseScreen) ZGame.instance.getScreen()).itemFly(2, 2, 360, 640, null);
                    }
                    if (keycode == 52) {
                        ((BaseScreen) ZGame.instance.getScreen()).itemFly(3, 1, 360, 640, null);
                    }
                    // Adds 10 energy and reserves 10 of item 22 on the top resource display before
                    // flying the same 10.
                    if (keycode == 54) {
                        EnergyManager.getInstance().increaseEnergy(10);
                        ((BaseScreen) ZGame.instance.getScreen()).getTopResourceDisplayManager().reserveItemCountForUpdater(22, 10);
                        ((BaseScreen) ZGame.instance.getScreen()).itemFly(22, 10, 360, 640, null);
                    }
                    // Energy changes without any fly animation: plus 10, minus 10, or start the
                    // default unlimited energy.
                    if (keycode == 29) {
                        EnergyManager.getInstance().increaseEnergy(10);
                    }
                    if (keycode == 47) {
                        EnergyManager.getInstance().decreaseEnergy(10);
                    }
                    if (keycode == 32) {
                        EnergyManager.getInstance().startDefaultUnlimitedEnergy();
                    }
                    // The chest dialog is set up through static fields, so type and results are
                    // filled before showDialog. This key sets type 1 with four results; key 35
                    // sets type 3 with five.
                    if (keycode == 34) {
                        ChestClaimedDialog.type = 1;
                        ChestClaimedDialog.results = new ChestManager.Result[4];
                        ChestClaimedDialog.results[0] = new ChestManager.Result();
                        ChestClaimedDialog.results[0].itemId = 1;
                        ChestClaimedDialog.results[0].itemCount = 3000;
                        ChestClaimedDialog.results[0].rarity = 0;
                        ChestClaimedDialog.results[1] = new ChestManager.Result();
                        ChestClaimedDialog.results[1].itemId = 2;
                        ChestClaimedDialog.results[1].itemCount = 3;
                        ChestClaimedDialog.results[1].rarity = 1;
                        ChestClaimedDialog.results[2] = new ChestManager.Result();
                        ChestClaimedDialog.results[2].itemId = 3;
                        ChestClaimedDialog.results[2].itemCount = 2;
                        ChestClaimedDialog.results[2].rarity = 0;
                        ChestClaimedDialog.results[3] = new ChestManager.Result();
                        ChestClaimedDialog.results[3].itemId = 10005;
                        ChestClaimedDialog.results[3].itemCount = 1;
                        ChestClaimedDialog.results[3].rarity = 0;
                        screen.showDialog("cocos/dialogs/chestClaimedDialog.json", ChestClaimedDialog.class);
                    }
                    if (keycode == 35) {
                        ChestClaimedDialog.type = 3;
                        ChestClaimedDialog.results = new ChestManager.Result[5];
                        ChestClaimedDialog.results[0] = new ChestManager.Result();
                        ChestClaimedDialog.results[0].itemId = 1;
                        ChestClaimedDialog.results[0].itemCount = 3000;
                        ChestClaimedDialog.results[0].rarity = 0;
                        ChestClaimedDialog.results[1] = new ChestManager.Result();
                        ChestClaimedDialog.results[1].itemId = 2;
                        ChestClaimedDialog.results[1].itemCount = 3;
                        ChestClaimedDialog.results[1].rarity = 1;
                        ChestClaimedDialog.results[2] = new ChestManager.Result();
                        ChestClaimedDialog.results[2].itemId = 3;
                        ChestClaimedDialog.results[2].itemCount = 2;
                        ChestClaimedDialog.results[2].rarity = 0;
                        ChestClaimedDialog.results[3] = new ChestManager.Result();
                        ChestClaimedDialog.results[3].itemId = 4;
                        ChestClaimedDialog.results[3].itemCount = 3;
                        ChestClaimedDialog.results[3].rarity = 0;
                        ChestClaimedDialog.results[4] = new ChestManager.Result();
                        ChestClaimedDialog.results[4].itemId = 21;
                        ChestClaimedDialog.results[4].itemCount = 2;
                        ChestClaimedDialog.results[4].rarity = 1;
                        screen.showDialog("cocos/dialogs/chestClaimedDialog.json", ChestClaimedDialog.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.keyDown(keycode);
            }
        });
    }

    /**
     * Same pattern as initNormalKey, but every action reaches the plane or panel through
     * GameScreen's static game panel.
     */
    private void initGameKey() {
        GalaxyAttackGame.addInputProcessor(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                try {
                    // Keys 45, 51, 33 and 46 add drones 1 to 4.
                    if (keycode == 45) {
                        GameScreen.getGamePanel().getPlayerPlane().addPlayerDrone(1);
                    }
                    if (keycode == 51) {
                        GameScreen.getGamePanel().getPlayerPlane().addPlayerDrone(2);
                    }
                    if (keycode == 33) {
                        GameScreen.getGamePanel().getPlayerPlane().addPlayerDrone(3);
                    }
                    if (keycode == 46) {
                        GameScreen.getGamePanel().getPlayerPlane().addPlayerDrone(4);
                    }


                    // Keys 8 to 16 select plane types 1 to 9, and key 7 selects type 10.
                    if (keycode == 8) {
                        GameScreen.getGamePanel().getPlayerPlane().setType(1, true);
                    }
                    if (keycode == 9) {
                        GameScreen.getGamePanel().getPlayerPlane().setType(2, true);
                    }
                    if (keycode == 10) {
                        GameScreen.getGamePanel().getPlayerPlane().setType(3, true);
                    }
                    if (keycode == 11) {
                        GameScreen.getGamePanel().getPlayerPlane().setType(4, true);
                    }
                    if (keycode == 12) {
                        GameScreen.getGamePanel().getPlayerPlane().setType(5, true);
                    }
                    if (keycode == 13) {
                        GameScreen.getGamePanel().getPlayerPlane().setType(6, true);
                    }
                    if (keycode == 14) {
                        GameScreen.getGamePanel().getPlayerPlane().setType(7, true);
                    }
                    if (keycode == 15) {
                        GameScreen.getGamePanel().getPlayerPlane().setType(8, true);
                    }
                    if (keycode == 16) {
                        GameScreen.getGamePanel().getPlayerPlane().setType(9, true);
                    }
                    if (keycode == 7) {
                        GameScreen.getGamePanel().getPlayerPlane().setType(10, true);
                    }

                    // Level up and level down mirror the up and down buttons.
                    if (keycode == 19) {
                        GameScreen.getGamePanel().getPlayerPlane().levelUp();
                    }
                    if (keycode == 20) {
                        GameScreen.getGamePanel().getPlayerPlane().levelDown();
                    }

                    if (keycode == 21) {
                        GameScreen.getGamePanel().getPlayerPlane().setPlayerPlaneState(PlayerPlane.PlayerPlaneState.max, true);
                    }

                    // Calls the panel's slowActAction, and key 37 triggers
                    // PlayerSkillBoomManager.boom.
                    if (keycode == 22) {
                        GameScreen.getGamePanel().slowActAction();
                    }

                    if (keycode == 37) {
                        PlayerSkillBoomManager.boom();
                    }

                    //set plane die
                    if (keycode == 43) {
                        GameScreen.getGamePanel().getPlayerPlane().goDie();
                    }

                    //gp end
                    if (keycode == 44) {
                        GameScreen.getGamePanel().setGamePanelState(GamePanel.GamePanelState.end);
                    }
                    // hit the first ally with a test enemy bullet
                    if (keycode == 39) {
                        GamePanel gamePanel = GameScreen.getGamePanel();
                        // If getFirstAlly returns null, the resulting NullPointerException is
                        // caught below and only printed.
                        Bullet b = new EnemyBullet();
                        b.initBullet(10, 1, 0);
                        gamePanel.getFirstAlly().doCollision(b);
                    }
                    if (keycode == 129) {
                        // labelSecret exists only on a GameScreen; elsewhere this line throws, and
                        // the catch prints it.
                        labelSecret.setVisible(!labelSecret.isVisible());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.keyDown(keycode);
            }
        });
    }

    /**
     * Calls super.act first so children and actions still advance, then returns at once unless
     * goldenFinger is on. In that case both labels keep their last text.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (!Configuration.goldenFinger)
            return;
        // Past the early return goldenFinger is set, so the variant name is always the first line,
        // giving text such as "variantName\nFPS:    60\nRENDER CALL:   12".
        label.setText((Configuration.goldenFinger?ABTestManager.getInstance().getVariantName()+"\n":"")+"FPS:" + "    " + Gdx.graphics.getFramesPerSecond()
                + "\n" + "RENDER CALL:" + "   " + ((PolygonSpriteBatch) GalaxyAttackGame.getBatch()).renderCalls
        );

        if (Configuration.goldenFinger) {
            if (screen instanceof GameScreen) {
                // May be null; it is appended only when non-null, as the last part of the text.
                StringBuilder b = GameScreen.getGamePanel().getBossOverlapInfo();
                // The wave is shown 1-based, so GameInfo.wave 0 with totalWave 5 reads "1/5".
                // "Breaking through" is true while checkPass reports the start level as not yet
                // passed.
                labelSecret.setText("current level id: " + GameInfo.startId + "\n"
                                + "wave: " + (GameInfo.wave + 1) + "/" + GameInfo.totalWave + "\n"
                                + "current plane id: " + GameScreen.getGamePanel().getPlayerPlane().getType()+"\n"
                                + "breaking through: "+((!(Configuration.settingData.checkPass(GameInfo.startId)))+"\n")
                                + "loseLimit: "+loseLimit+"\n"
                                + "loseCondition: ["+loseCondition[0]+","+loseCondition[1]+","+loseCondition[2]+"]" +"\n"
                                + "last level lose num: "+ Configuration.settingData.getLastLevelLoseNum()+"\n"
                                + "beg drop num: "+ GameInfo.begDrop +"\n"
                                + (b == null ? "" : b)
                );
            }
            actGameScreen(delta);
        }
    }

    /**
     * Red on the deathless button means the plane still has the shared default collide type. Red
     * on revive means Configuration.revive is on.
     */
    private void actGameScreen(float delta) {
        if (screen instanceof GameScreen) {
            if (GameScreen.getGamePanel().getPlayerPlane().getCollideType() == CollideAssets.playerPlane) {
                wudi.setColor(Color.RED);
            } else {
                wudi.setColor(Color.WHITE);
            }
            if (Configuration.revive) {
                revive.setColor(Color.RED);
            } else {
                revive.setColor(Color.WHITE);
            }
        }
    }


}
