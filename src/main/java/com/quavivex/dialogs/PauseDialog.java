/*
 * Pause menu during play. Resume closes the dialog. Menu tells the game panel first and then ends
 * the screen in favour of HomeScreen. Three switches invert the sound, music and vibration flags
 * in Configuration.settingData. Each switch calls update, which redraws all three switch_on
 * markers from the stored flags, so the markers always match the settings.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quavivex.assets.Configuration;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.GameScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.LClickListener;
import com.quavivex.utils.listeners.SoundButtonListener;

public class PauseDialog extends BaseDialog {
    public PauseDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "pauseDialog";
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_menu", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // The game panel is notified before screen.end, while the game screen is still the
                // active one.
                GameScreen.getGamePanel().onNavigateToMenu();
                screen.end(HomeScreen.class);
            }
        });
        CocosUtil.findActor(group, "btn_resume", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                close();
            }
        });
        CocosUtil.findActor(group, "sound_switch", Touchable.enabled).addListener(new LClickListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                Configuration.settingData.setSound(!Configuration.settingData.isSound());
                // update redraws all three markers, not just this one. Each reads its own flag, so
                // the others stay unchanged.
                update();
            }
        });
        CocosUtil.findActor(group, "music_switch", Touchable.enabled).addListener(new LClickListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                Configuration.settingData.setMusic(!Configuration.settingData.isMusic());
                update();
            }
        });
        CocosUtil.findActor(group, "vibrate_switch", Touchable.enabled).addListener(new LClickListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                Configuration.settingData.setVibrate(!Configuration.settingData.isVibrate());
                update();
            }
        });
    }

    @Override
    public void update() {
        // super.update runs first, then the markers are set. Each switch group needs a child named
        // switch_on.
        super.update();
        ((Group) group.findActor("sound_switch")).findActor("switch_on").setVisible(Configuration.settingData.isSound());
        ((Group) group.findActor("music_switch")).findActor("switch_on").setVisible(Configuration.settingData.isMusic());
        ((Group) group.findActor("vibrate_switch")).findActor("switch_on").setVisible(Configuration.settingData.isVibrate());
    }
}
