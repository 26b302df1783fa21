package com.irfaan008.irbottomnavigation;

/**
 * Stand-in for the irbottomnavigation library, which no registry serves: what the bar reports.
 */
public interface SpaceOnClickListener {
    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
