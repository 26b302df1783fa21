package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the irbottomnavigation library, which no registry serves: a bottom bar of tabs
 * with a centre button in the middle. A tap on a tab, or changeCurrentItem, selects it and tells
 * the listener; a tap on the selected tab reports a reselection.
 */
public class SpaceNavigationView extends LinearLayout {
    private static final String CURRENT_ITEM = "currentItem";
    private static final int SELECTED = Color.parseColor("#FFC107");
    private static final int UNSELECTED = Color.WHITE;

    private final ArrayList<SpaceItem> items = new ArrayList<>();
    private final ArrayList<TextView> tabs = new ArrayList<>();
    private SpaceOnClickListener listener;
    private int currentItem = 0;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.parseColor("#303F9F"));
    }

    public void initWithSaveState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentItem = savedInstanceState.getInt(CURRENT_ITEM, 0);
        }
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        removeAllViews();
        tabs.clear();
        for (int i = 0; i < items.size(); i++) {
            if (i == (items.size() + 1) / 2) {
                addView(centreButton(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(items.get(i).name);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(12);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, items.get(i).icon, 0, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeCurrentItem(index);
                }
            });
            tabs.add(tab);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        paintTabs();
    }

    private View centreButton() {
        TextView centre = new TextView(getContext());
        centre.setText("+");
        centre.setTextSize(28);
        centre.setGravity(Gravity.CENTER);
        centre.setTextColor(Color.BLACK);
        centre.setBackgroundColor(SELECTED);
        centre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCentreButtonClick();
            }
        });
        return centre;
    }

    private void paintTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == currentItem ? SELECTED : UNSELECTED);
        }
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    public void changeCurrentItem(int index) {
        boolean reselected = index == currentItem;
        currentItem = index;
        paintTabs();
        if (listener == null) return;
        if (reselected) {
            listener.onItemReselected(index, items.get(index).name);
        } else {
            listener.onItemClick(index, items.get(index).name);
        }
    }
}
