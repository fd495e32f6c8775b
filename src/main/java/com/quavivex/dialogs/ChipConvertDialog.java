/*
 * Shows one item conversion as a from and to pair. The pair is built in show, and each icon takes
 * the item's picture but keeps the layout's size and centre. The statics are copied into final
 * fields while the instance is created and cleared in the constructor, so a later dialog starts
 * with none. The first close, by btn_ok or any other path, tells PropConvertManager the result was
 * seen and then calls the listener.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.quavivex.managers.PropConvertManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.NumberFormatUtils;
import com.quavivex.utils.listeners.SoundButtonListener;

/**
 * Tells the player that the old items of convertResult (chips) were turned into another item. The
 * result is marked shown when the dialog closes. convertResult and listener are read once at
 * construction.
 */
public class ChipConvertDialog extends BaseDialog {
    public static PropConvertManager.ConvertResult convertResult;
    public static Listener listener;

    /**
     * Field initialisers run before the constructor body, so these copies are taken before the
     * statics are nulled.
     */
    private final PropConvertManager.ConvertResult mResult = convertResult;
    private final Listener mListener = listener;

    public ChipConvertDialog(Group group, BaseScreen screen) {
        super(group, screen);
        convertResult = null;
        listener = null;
    }

    @Override
    public void show(Group container) {
        // mResult is read without a null check, so convertResult must be set before showDialog.
        super.show(container);
        setItem((Group) group.findActor("from_item"), mResult.fromItemId, mResult.fromCount);
        setItem((Group) group.findActor("to_item"), mResult.toItemId, mResult.toCount);
    }

    private void setItem(Group item, int itemId, int count) {
        Image icon = item.findActor("icon");
        // Size and centre are saved before setItemImage, which may change the image's bounds, and
        // are restored after it.
        float w = icon.getWidth(), h = icon.getHeight();
        float x = icon.getX(Align.center), y = icon.getY(Align.center);
        ItemRegionUtils.setItemImage(icon, itemId, false);
        icon.setSize(w, h);
        icon.setPosition(x, y, Align.center);
        ((Label) item.findActor("count")).setText("\u00d7" + NumberFormatUtils.formatKMBNumber(count));
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        Actor btnOk = CocosUtil.findActor(group, "btn_ok", Touchable.enabled);
        btnOk.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
    }

    @Override
    public void close() {
        // This guard limits resultShown and onClose to a single call even if close runs more than
        // once.
        if (!isClosed()) {
            PropConvertManager.getInstance().resultShown();
            if (mListener != null) {
                mListener.onClose();
            }
        }
        super.close();
    }

    @Override
    protected boolean shouldRescale() {
        return true;
    }

    public interface Listener {
        void onClose();
    }
}
