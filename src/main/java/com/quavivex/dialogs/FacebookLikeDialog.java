/*
 * Shows a dialog that invites the player to visit a social page and rewards 4000 of item type 1
 * when they press go. The background texture is loaded in syncLoad, attached in show and released
 * in disposeResources, so those calls must run in that order. Show, go and exit events are
 * reported to FacebookLikeManager and DDNAManager. The go button also opens the page, credits the
 * reward, starts a fly animation from the reward icon and closes the dialog.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.FacebookLikeManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.ServerUrls;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;

public class FacebookLikeDialog extends BaseDialog {

    private static final String FACEBOOK_LINK = "https://www.facebook.com/example.page";
    private static final int COIN_COUNT = 4000;

    private Texture bgTexture;

    public FacebookLikeDialog(Group rootGroup, BaseScreen screen){
        super(rootGroup, screen);
    }

    @Override
    protected void syncLoad() {
        super.syncLoad();
        // Owned by this dialog and disposed in disposeResources.
        bgTexture = new Texture(Gdx.files.internal("image/single/facebook_like_dialog_bg.webp"));
    }

    @Override
    public void show(Group rootGroup) {
        super.show(rootGroup);
        ((Image)group.findActor("bg")).setDrawable(new TextureRegionDrawable(new TextureRegion(bgTexture)));
        FacebookLikeManager.getInstance().onFacebookDialogShow();
        ((Label)group.findActor("coin_count")).setText("+" + ZGame.instance.formatString(COIN_COUNT));
        DDNAManager.getInstance().onFacebookLikeDialogShown();
    }

    @Override
    protected void disposeResources() {
        super.disposeResources();
        ((Image)group.findActor("bg")).setDrawable(null);
        bgTexture.dispose();
    }

    @Override
    public void onBack() {
        // An exit is reported only while the dialog is still open, so a back press after closing
        // is not counted.
        if(!isClosed()){
            DDNAManager.getInstance().onUserExitFacebookLikeDialog();
        }
        super.onBack();
    }

    @Override
    protected void initButtons(){
        // The close button may be missing from the layout, hence the null check; the go button
        // below has no such check and must exist.
        Actor actor = CocosUtil.findActor(group, "btn_close", Touchable.enabled);
        if(actor!=null) {
            actor.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    DDNAManager.getInstance().onUserExitFacebookLikeDialog();
                    close();
                }
            });
        }
        CocosUtil.findActor(group, "btn_go",Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI(ServerUrls.of(FACEBOOK_LINK));
                FacebookLikeManager.getInstance().onGoClicked();
                Configuration.settingData.addProp(1, COIN_COUNT);

                // The 4000 coins are reserved in the top display before the fly starts. getX(1)
                // and getY(1) use alignment 1, which is the centre in libGDX, so the items fly
                // from the middle of the reward icon.
                screen.getTopResourceDisplayManager().reserveItemCountForUpdater(1, COIN_COUNT);
                Actor actorTarget = group.findActor("reward_coin_icon");
                screen.itemFly(1, COIN_COUNT,actorTarget.getX(1),actorTarget.getY(1),actorTarget.getParent());
                screen.update();
                DDNAManager.getInstance().onFacebookLikeDialogGoClicked();
                close();
            }
        });
    }

    @Override
    protected boolean shouldRescale(){
        return true;
    }
}
