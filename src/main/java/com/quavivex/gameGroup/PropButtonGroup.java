/*
 * Floats one button per prop, bomb or shield, around the player plane and keeps each button in a
 * map keyed by prop state. addProp installs the icon, lays the buttons out and attaches a click
 * handler. That handler notifies the GamePanel, applies the prop, then drops the button through
 * removeProp, which also clears the state from the panel. Each act re-centres the group on the
 * plane and takes its visibility from the panel. Each draw fades and disables the buttons while
 * the touch panel is held.
 */
package com.quavivex.gameGroup;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.gameGroup.GamePanel.PropState;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.objects.playerObject.PlayerSkillBoomManager;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.Log;
import com.quavivex.utils.listeners.LClickListener;

import java.util.HashMap;

public class PropButtonGroup extends Group {
    /**
     * One button per prop state; adding the same state again replaces the map entry, while the
     * earlier button stays a child.
     */
    private HashMap<PropState, Actor> propStateActorHashMap;
    private GamePanel gamePanel;

    public PropButtonGroup(GamePanel gamePanel) {
        propStateActorHashMap = new HashMap<>();
        this.gamePanel = gamePanel;
    }

    public void addProp(PropState propState, Group button) {
        addActor(button);

        // The icon name comes from item bean 3 for a bomb and item bean 4 for a shield; any other
        // state falls through to an empty name.
        String iconAddress = propState == PropState.bomb
            ? Assets.instance.itemBeans.get(3).getIcon_address(true)
            : propState == PropState.shield ? Assets.instance.itemBeans.get(4).getIcon_address(true) : "";

        // The button group has to contain a child named prop_icon, and that child must be an
        // Image.
        Image image = button.findActor("prop_icon");
        image.setDrawable(new TextureRegionDrawable(Assets.instance.ui.findRegion(iconAddress)));
        propStateActorHashMap.put(propState, button);
        // Layout runs after addActor so that the new button is counted.
        updateChildPosition();
        button.setTouchable(Touchable.enabled);
        if (propState == PropState.bomb) {
            button.addListener(new LClickListener() {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    // Order: panel notifications first, then the bomb effect, then the button is
                    // removed and the panel's slow action is cleared.
                    gamePanel.onUserClickedMissileProp();
                    gamePanel.onUserUseBomb();
                    Log.log("PropButtonGroup", "boom in 1s");
                    PlayerSkillBoomManager.boom();
                    removeProp(PropState.bomb);
                    gamePanel.removeSlowActAction();
                }
            });
        } else if (propState == PropState.shield) {
            button.addListener(new LClickListener() {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    Log.log("PropButtonGroup", "shield keep open in 10s");
                    gamePanel.onUserUseShield();
                    // The shield starts on the panel's current plane before the button is removed.
                    gamePanel.getPlayerPlane().startPropsShield();
                    removeProp(PropState.shield);
                    gamePanel.removeSlowActAction();
                }
            });
        }
    }

    public Actor getPropActor(PropState propState) {
        return propStateActorHashMap.get(propState);
    }

    public void removeProp(PropState propState) {
        Actor actor = propStateActorHashMap.remove(propState);
        // The state also leaves the panel's prop-state collection, so the map and the panel stay
        // in step.
        gamePanel.getPropState().remove(propState);
        removeActor(actor);
        updateChildPosition();
    }

    /**
     * Positions are relative to the group, which act centres on the plane. A single button sits
     * 120 above centre; two sit 100 left and right at 80 up. With three or more children, nothing
     * is moved.
     */
    private void updateChildPosition() {
        if (getChildren().size == 1) {
            getChildren().get(0).setPosition(0, 120, Align.center);
        } else if (getChildren().size == 2) {
            getChildren().get(0).setPosition(-100, 80, Align.center);
            getChildren().get(1).setPosition(100, 80, Align.center);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        PlayerPlane playerPlane = gamePanel.getPlayerPlane();
        // Re-centring every frame keeps the buttons following the plane.
        setPosition(playerPlane.getX(Align.center), playerPlane.getY(Align.center), Align.center);
        setVisible(gamePanel.shouldShowPropsButton());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        //触摸面板被按住时，按钮变淡且不可点击
        GamePanel gamePanel = GameScreen.getGamePanel();
        if (gamePanel.getTouchPanel().isTouched()) {
            parentAlpha *= 0.2f;
            // Touchability set during draw governs hit tests until the next draw, so the buttons
            // ignore taps while the touch panel is held.
            setTouchable(Touchable.disabled);
        } else {
            setTouchable(Touchable.enabled);
        }
        super.draw(batch, parentAlpha);
    }
}
