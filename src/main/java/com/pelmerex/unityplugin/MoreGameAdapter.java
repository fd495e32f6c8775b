/*
 * Adapter that draws the promoted apps as cards in a list view. It builds each row in code the
 * first time and only rebinds it on later calls. The list passed in is stored by reference, so
 * getCount, getItem and getView read it as it stands at each call.
 */
package com.pelmerex.unityplugin;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the "more games" list, built in code: a card with the app's saved icon and its name.
 * Row i is apps.get(i), the index the list's click handler reads back.
 */
public class MoreGameAdapter extends BaseAdapter {
    /**
     * Icon side in pixels, the unit that LinearLayout.LayoutParams takes.
     */
    private static final int ICON_SIZE = 160;
    /**
     * Pixels by which the card is drawn inside the row's edges. The padding is 36 left and right
     * and 24 top and bottom, so the content sits 24 pixels inside the card sideways and 12 pixels
     * vertically.
     */
    private static final int CARD_INSET = 12;

    private final Context context;
    private final List<InfoApp> apps;

    public MoreGameAdapter(Context context, List<InfoApp> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public InfoApp getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is a row this method built earlier, so the cast holds and its two
        // children are reused as they are.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // AbsListView.LayoutParams is the type a list view expects of its rows.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            GradientDrawable card = new GradientDrawable();
            card.setColor(Color.rgb(30, 50, 90));
            card.setCornerRadius(24);
            row.setBackground(new InsetDrawable(card, CARD_INSET));
            row.setPadding(3 * CARD_INSET, 2 * CARD_INSET, 3 * CARD_INSET, 2 * CARD_INSET);

            ImageView icon = new ImageView(context);
            icon.setLayoutParams(new LinearLayout.LayoutParams(ICON_SIZE, ICON_SIZE));
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            row.addView(icon);

            TextView name = new TextView(context);
            // A width of 0 with weight 1 gives the name all the space left beside the icon.
            LinearLayout.LayoutParams namePs = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            namePs.weight = 1.0f;
            namePs.leftMargin = 2 * CARD_INSET;
            name.setLayoutParams(namePs);
            name.setTextColor(Color.WHITE);
            name.setTextSize(18);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            row.addView(name);
        }
        // Children are read by index: 0 is the icon and 1 is the name, the order in which they
        // were added.
        InfoApp app = apps.get(position);
        // null while the icon is not saved yet: the row then shows the name alone
        ((ImageView) row.getChildAt(0)).setImageBitmap(BitmapFactory.decodeFile(app.iconFile(context).getPath()));
        ((TextView) row.getChildAt(1)).setText(app.name);
        return row;
    }
}
