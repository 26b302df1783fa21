package com.irfaan008.irbottomnavigation;

/**
 * Stand-in for the irbottomnavigation library, which no registry serves: one tab of the bar, a
 * name and an icon.
 */
public class SpaceItem {
    final String name;
    final int icon;

    public SpaceItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
