/*
 * Drawer menu list adapter holding DrawerMenuItem entries of two kinds, headers and regular items.
 * addHeader and addItem append entries. getItemViewType, getViewTypeCount and isEnabled tell the
 * ListView how to recycle rows and which rows are clickable. getView inflates or reuses a row,
 * caches its views in a MenuRowViewHolder tag, and fills the title, counter and icon from the
 * item.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

public final class MenuAdapter extends ArrayAdapter {

    Context context;

    public MenuAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own layouts and does not use
        // ArrayAdapter's default row.
        super(context, 0);
        this.context = context;
    }

    public final void addHeader(int titleRes) {
        add(new DrawerMenuItem(titleRes, -1, true, (byte) 0));
    }

    public final void addItem(DrawerMenuItem item) {
        add(item);
    }

    @Override
    public final int getItemViewType(int position) {
        // Header items report type 0 and all others type 1. Because getViewTypeCount returns 2,
        // the ListView only hands getView a convertView of the same kind, so a recycled row
        // already has the right layout.
        DrawerMenuItem item = (DrawerMenuItem) getItem(position);

        if (item.header) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final boolean isEnabled(int position) {
        DrawerMenuItem item = (DrawerMenuItem) getItem(position);

        // Headers return false, so they act as section titles that cannot be clicked.
        if (item.header) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        DrawerMenuItem item = (DrawerMenuItem) getItem(position);

        View row = convertView;

        MenuRowViewHolder holder = null;

        // A new row is inflated from the header layout or the counter layout, and its views are
        // looked up once and kept in the tag.
        if (row == null) {
            int layoutId = 0;

            if (item.header) {
                layoutId = R.layout.ns_menu_row_header;
            } else {
                layoutId = R.layout.ns_menu_row_counter;
            }
            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(layoutId, null);

            TextView title = row.findViewById(R.id.menurow_title);
            ImageView icon = row.findViewById(R.id.menurow_icon);
            TextView counter = row.findViewById(R.id.menurow_counter);
            holder = new MenuRowViewHolder(title, icon, counter);
            row.setTag(holder);
        } else {
            Object tag = row.getTag();

            if (row != null && tag instanceof MenuRowViewHolder) {
                holder = (MenuRowViewHolder) tag;
            }
        }

        if (item != null && holder != null) {
            // Text size, text and colour are set again on every bind because a recycled row still
            // carries the settings of its previous item.
            float textSize = DeviceUtils.getTextSizeForScreen(context);

            if (holder.title != null) {
                holder.title.setText(item.titleRes);
                holder.title.setTextSize(textSize);
                try {
                    holder.title.setTextColor(Color.BLACK);
                }catch (Exception ex){}
            }

            if (holder.counter != null) {
                // A count of 3 shows the text 3, while a count of zero or less hides the view.
                if (item.counter > 0) {
                    holder.counter.setVisibility(View.VISIBLE);
                    holder.counter.setText(item.counter + "");
                    try {
                        holder.counter.setTextColor(convertView.getResources().getColor(R.color.gray4));
                    }catch (Exception ex){}
                } else {
                    holder.counter.setVisibility(View.GONE);
                }
            }

            if (holder.icon != null) {
                // Only a positive drawable id shows the icon; an id such as -1 hides it.
                if (item.iconRes > 0) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(item.iconRes);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
            }
        }

        if (holder != null && holder.counter != null) {
            holder.counter.setVisibility(View.GONE);
        }

        return row;
    }
}
