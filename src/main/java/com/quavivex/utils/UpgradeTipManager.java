/*
 * Shows one tip at a time for the current plane by fading a dialog group in and out on a timer.
 * The constructor groups all tip beans by plane id. setCurrentPlane, activate and deactivate pick
 * which plane's tips run. act advances a small state machine: waiting until the dialog should
 * appear, then showing until it should fade out. Each plane change hides the dialog, reshuffles
 * the tip order and restarts the cycle. While inactive, requested plane ids are only remembered
 * and applied on the next activate.
 */
package com.quavivex.utils;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntMap;
import com.quavivex.assets.Assets;
import com.quavivex.loader.beans.PlaneTipBean;
import com.quavivex.utils.zlibgdx.Label4;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpgradeTipManager {
    private final Group group;
    private final Label4 label;
    /**
     * Plane id mapped to every tip bean that names that plane, in the order the bean map yields
     * them.
     */
    private final IntMap<Array<PlaneTipBean>> tips;
    /**
     * Shuffled positions into currentArray; currentIndex walks this list so each tip is shown once
     * before the cycle repeats.
     */
    private List<Integer> order;
    private int state;
    private float time;
    private int currentPlaneId;
    private Array<PlaneTipBean> currentArray;
    private int lastCurrentPlaneId;
    private boolean active;
    private int currentIndex;
    /**
     * Seconds to wait before the next showing: FIRST_WAITING_DURATION right after a plane change,
     * WAITING_DURATION after each hide.
     */
    private float hidingWaitTime;

    private static final int STATE_INACTIVE = 0;
    private static final int STATE_WAITING = 1;
    private static final int STATE_SHOWING = 2;

    private static final int TOTAL_LINE = 3;

    private static final float WAITING_DURATION = 20;
    private static final float SHOWING_DURATION = 4;
    private static final float FIRST_WAITING_DURATION = 4;

    private static final float SHOW_ANI_DURATION = 1;
    private static final float HIDE_ANI_DURATION = 1;

    public UpgradeTipManager(Group group) {
        this.group = group;
        label = LabelUtils.replaceLabel((Label) group.findActor("dialog_content"));
        time = 0;
        currentPlaneId = -1;
        tips = createTipsMap(Assets.instance.planeTipBeans);
        int maxCount = 0;
        for (Array<PlaneTipBean> planeTipBeans : tips.values()) {
            maxCount = Math.max(maxCount, planeTipBeans.size);
        }
        // Sized to the largest tip list so refilling in onCurrentPlaneChanged rarely needs to grow
        // it.
        order = new ArrayList<Integer>(maxCount);
        state = STATE_INACTIVE;
        forceHideTipDialog();
    }

    private IntMap<Array<PlaneTipBean>> createTipsMap(ArrayMap<Integer, PlaneTipBean> planeTipBeans) {
        IntMap<Array<PlaneTipBean>> tips = new IntMap<Array<PlaneTipBean>>(10);
        for (PlaneTipBean bean : planeTipBeans.values()) {
            int planeId = bean.getPlaneId();
            Array<PlaneTipBean> beanArray = tips.get(planeId);
            if (beanArray == null) {
                beanArray = new Array<PlaneTipBean>();
                tips.put(planeId, beanArray);
            }
            beanArray.add(bean);
        }
        return tips;
    }

    public void setCurrentPlane(int planeId) {
        // While inactive, the id is stored for activate to apply later, and the running cycle is
        // left untouched.
        if (!active) {
            lastCurrentPlaneId = planeId;
            return;
        }
        // Passing the same id again does not restart the cycle or reshuffle.
        if (currentPlaneId != planeId) {
            currentPlaneId = planeId;
            onCurrentPlaneChanged();
        }
    }

    private void onCurrentPlaneChanged() {
        forceHideTipDialog();
        time = 0;
        currentIndex = 0;
        currentArray = tips.get(currentPlaneId);
        // A plane without tips goes inactive, so startHiding's modulo by order.size() is only
        // reached with a non-empty order.
        if (currentArray != null && currentArray.size > 0) {
            state = STATE_WAITING;
            hidingWaitTime = FIRST_WAITING_DURATION;
            order.clear();
            for (int i = 0; i < currentArray.size; i++) {
                order.add(i);
            }
            Collections.shuffle(order);
        } else {
            state = STATE_INACTIVE;
        }
    }

    private void forceHideTipDialog() {
        // Clearing actions first cancels any fade still running, so it cannot bring the dialog
        // back after alpha is forced to 0.
        group.clearActions();
        group.setColor(1, 1, 1, 0);
    }

    public void act(float deltaTime) {
        switch (state) {
            case STATE_WAITING:
                time += deltaTime;
                if (time >= hidingWaitTime) {
                    startShowing();
                }
                break;
            case STATE_SHOWING:
                time += deltaTime;
                // The 1-second fade-in is counted inside these 4 seconds. Example timeline: 4 s
                // wait, 4 s shown, fade out, 20 s wait, next tip.
                if (time >= SHOWING_DURATION) {
                    startHiding();
                }
                break;
            default:
                break;
        }
    }

    private void startHiding() {
        time = 0;
        hideTipDialog();
        // Wraps to the start after the last shuffled tip, with no reshuffle until the plane
        // changes.
        currentIndex = (currentIndex + 1) % order.size();
        state = STATE_WAITING;
        hidingWaitTime = WAITING_DURATION;
    }

    private void startShowing() {
        time = 0;
        initMessage(currentArray.get(order.get(currentIndex)));
        showTipDialog();
        state = STATE_SHOWING;
    }

    private void showTipDialog() {
        group.addAction(Actions.alpha(1, SHOW_ANI_DURATION));
    }

    private void hideTipDialog() {
        group.addAction(Actions.alpha(0, HIDE_ANI_DURATION));
    }

    private void initMessage(PlaneTipBean planeTipBean) {
        label.setText(planeTipBean.getMessage());
    }

    public void activate() {
        active = true;
        // Re-applies the remembered plane; deactivate set currentPlaneId to -1, so a real plane id
        // counts as a change and restarts the cycle.
        setCurrentPlane(lastCurrentPlaneId);
    }

    public void deactivate() {
        // Saved before the reset below, because that reset sets currentPlaneId to -1.
        lastCurrentPlaneId = currentPlaneId;
        // Runs while still active, so the change handler hides the dialog. If active were cleared
        // first, -1 would only overwrite lastCurrentPlaneId.
        setCurrentPlane(-1);
        active = false;
    }
}
