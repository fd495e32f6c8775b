/*
 * shouldShow is the static gate for this dialog. The id of the active event is captured once, when
 * the instance is created. show marks that event's dialog as shown, puts the collect item into the
 * icon slot and starts the countdown, which act refreshes every frame. The go button closes the
 * dialog, stores the event id and the return route in SpecialEventScreen's statics, and ends the
 * current screen.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.quavivex.managers.SpecialEventManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.screen.SpecialEventScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.TimeStringUtils;
import com.quavivex.utils.WebTime;
import com.quavivex.utils.listeners.SoundButtonListener;

/**
 * Announces the running special event once per event run: its collect item, the time left and a
 * way into the event screen.
 */
public class SpecialEventDialog extends BaseDialog {
    private final SpecialEventManager manager = SpecialEventManager.getInstance();
    /**
     * Field initializers run once per instance, so the dialog keeps showing this event even if the
     * active event changes while it is open.
     */
    private final int eventId = manager.getCurrentActiveEventId();
    private Label timeLabel;

    public SpecialEventDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    /**
     * True when an event is open to the player and its dialog has not been shown in this run.
     */
    public static boolean shouldShow() {
        SpecialEventManager manager = SpecialEventManager.getInstance();
        int id = manager.getCurrentActiveEventId();
        // An id of -1 means no event is active.
        return id != -1 && !manager.isDialogShown(id);
    }

    @Override
    public void show(Group container) {
        super.show(container);
        // After this call, shouldShow returns false for the same event id.
        manager.onDialogShown(eventId);
        Image icon = group.findActor("event_icon");
        // The icon's layout size and centre are saved first so the item image can be put back into
        // the same slot after its drawable changes.
        float w = icon.getWidth(), h = icon.getHeight();
        float x = icon.getX(Align.center), y = icon.getY(Align.center);
        ItemRegionUtils.setItemImage(icon, manager.getEventCollectPropId(eventId), false);
        icon.setSize(w, h);
        icon.setPosition(x, y, Align.center);
        timeLabel = group.findActor("time_left");
        updateTime();
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_go", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onGoClicked();
            }
        });
    }

    private void onGoClicked() {
        close();
        // SpecialEventScreen reads these statics, so they must be set before screen.end switches
        // screens.
        SpecialEventScreen.eventId = eventId;
        SpecialEventScreen.returnScreen = new SpecialEventScreen.ReturnHome(HomeScreen.InitParam.home());
        screen.end(SpecialEventScreen.class);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updateTime();
    }

    private void updateTime() {
        // Event end times are in seconds.
        long left = manager.getCurrentEventEndTime(eventId) - WebTime.getNowTime() / 1000;
        timeLabel.setText(TimeStringUtils.getTimeString(left, true));
    }

    @Override
    protected boolean shouldRescale() {
        // Opts this dialog into the base dialog's rescaling.
        return true;
    }
}
