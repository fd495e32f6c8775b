/*
 * Binds the energy panel's scene2d actors to the presenter contract. The constructor finds both
 * panels and their children by actor name, so the layout root must contain those names. Clicks on
 * the two buy buttons go to the presenter, and requests that reach outside the panel go to the
 * owning screen through the Adapter. The presenter must be set before any button is clicked.
 */
package com.quavivex.mvps.buyenergy;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Configuration;
import com.quavivex.utils.listeners.SoundButtonListener;

public class BuyEnergyView implements BuyEnergyContracts.View {
    private final Adapter adapter;
    private final Group panelDiamond;
    /**
     * Layout position restored when the ad panel becomes visible again after the diamond panel was
     * centred.
     */
    private final float panelDiamondInitX;
    private final Group panelAd;
    private final Actor diamondItemIcon;
    private final Actor adItemIcon;
    private final Label diamondEnergyCount;
    private final Label adEnergyCount;
    private final Label diamondCost;
    private final Actor diamondBtn;
    private final Actor adBtn;
    private final Actor adBtnBg;
    private final Actor adBtnBgGray;
    private BuyEnergyContracts.Presenter presenter;

    BuyEnergyView(Group root, Adapter adapter) {
        this.adapter = adapter;

        panelDiamond = root.findActor("panel_diamond");
        panelDiamondInitX = panelDiamond.getX();
        panelAd = root.findActor("panel_ad");

        diamondItemIcon = panelDiamond.findActor("item_icon");
        adItemIcon = panelAd.findActor("item_icon");
        diamondEnergyCount = panelDiamond.findActor("energy_count");
        adEnergyCount = panelAd.findActor("energy_count");
        diamondCost = panelDiamond.findActor("diamond_count");
        diamondBtn = panelDiamond.findActor("btn_buy");
        // The ad button is read as a Group because its normal and grayed backgrounds are its
        // children, and setAdButtonEnabled swaps them.
        adBtn = panelAd.<Group>findActor("btn_buy");
        adBtnBg = ((Group) adBtn).findActor("btn_buy_bg");
        adBtnBgGray = ((Group) adBtn).findActor("btn_buy_bg_gray");

        setupListener();
    }

    private void setupListener() {
        this.diamondBtn.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onDiamondClicked();
            }
        });
        this.adBtn.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onAdClicked();
            }
        });
        this.diamondBtn.setTouchable(Touchable.enabled);
        this.adBtn.setTouchable(Touchable.enabled);
    }

    @Override
    public void setDiamondInfo(int diamondGain, int diamondCost) {
        this.diamondCost.setText(Integer.toString(diamondCost));
        // Counts get a multiplication-sign prefix, so a gain of 5 reads ×5.
        this.diamondEnergyCount.setText("×" + diamondGain);
    }

    @Override
    public void setAdInfo(int adGain) {
        this.adEnergyCount.setText("×" + adGain);
    }

    @Override
    public void setAdVisible(boolean visible) {
        panelAd.setVisible(visible);
        if (visible) {
            panelDiamond.setX(panelDiamondInitX);
        } else {
            // With the ad panel hidden, the diamond panel alone is centred horizontally; an
            // adjusted screen width of 720 puts its centre at x 360.
            panelDiamond.setX(Configuration.adjustScreenWidth / 2.0F, Align.center);
        }
    }

    @Override
    public void setAdButtonEnabled(boolean enabled) {
        // Turning off touch as well as swapping the background keeps a not-ready ad button from
        // producing clicks.
        adBtn.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        adBtnBg.setVisible(enabled);
        adBtnBgGray.setVisible(!enabled);
    }

    @Override
    public boolean showVideoAd() {
        return adapter.showVideoAd();
    }

    @Override
    public void showGainItemAnimation(int itemType, int amount, int purchaseType) {
        Actor iconActor;
        switch (purchaseType) {
            case BuyEnergyContracts.View.AD:
                iconActor = adItemIcon;
                break;
            case BuyEnergyContracts.View.DIAMOND:
                iconActor = diamondItemIcon;
                break;
            default:
                // Only the two purchase-type codes from the contract are valid here; any other
                // value fails at once.
                throw new AssertionError();
        }
        // The icon centre is taken in its parent's coordinates, and that parent is passed along as
        // the reference for them.
        adapter.showItemFlyAnimation(itemType, amount,
                iconActor.getX(Align.center), iconActor.getY(Align.center),
                iconActor.getParent());
    }

    @Override
    public void showBuyDiamondDialog(int lack) {
        adapter.showBuyDiamondDialog(lack);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    @Override
    public void setPresenter(BuyEnergyContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Entry points for the owning screen, which drives the presenter's lifecycle and reports ad
     * results through them.
     */
    public void onAdWatched() {
        presenter.onAdWatched();
    }

    public void onAdSkipped() {
        presenter.onAdSkipped();
    }

    public void start() {
        presenter.start();
    }

    public void act(float delta) {
        presenter.act(delta);
    }

    /**
     * Implemented by the owning screen; the view hands it every action that reaches outside the
     * panel.
     */
    public interface Adapter {

        void showItemFlyAnimation(int itemType, int amount,
                                  float x, float y, Actor parent);

        void showBuyDiamondDialog(int lack);

        void updateScreen();

        boolean showVideoAd();
    }
}
