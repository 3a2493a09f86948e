/*
 * Fills each list row from a TutorialItem, reusing the row the list hands back when there is one
 * and inflating the given layout otherwise. The item decides how the image is drawn: a drawable
 * tinted with the item's colour, or a plain swatch of that colour.
 */
package com.lorrivia.mobile.storage;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The tutorial's list: each row shows the item's image, title and description.
 */
public class TutorialAdapter extends ArrayAdapter<TutorialItem> {
    /**
     * Layout id kept for inflating new rows by hand, because getView is overridden and does not
     * use the superclass's own inflation.
     */
    private final int layout;

    public TutorialAdapter(Context context, int layout, List<TutorialItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        TutorialItem item = getItem(position);
        ImageView image = row.findViewById(R.id.itemImage);
        // Rows are recycled, so each branch resets what the other may have left behind. The
        // drawable branch replaces both the image and the tint. The swatch branch clears any
        // leftover tint before drawing the colour, so the swatch is not tinted a second time.
        if (item.hasDrawable()) {
            image.setImageResource(item.getImage());
            image.setColorFilter(item.getColor());
        } else {
            image.clearColorFilter();
            image.setImageDrawable(new ColorDrawable(item.getColor()));
        }
        ((TextView) row.findViewById(R.id.itemTitle)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.itemDescription)).setText(item.getDescription());
        return row;
    }
}
