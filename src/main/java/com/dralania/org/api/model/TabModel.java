/*
 * Tab entry for the FlycoTabLayout CustomTabEntity interface, pairing a title and two icon values
 * with an extra int id that the interface does not use and only getId exposes.
 */
package com.dralania.org.api.model;

import com.flyco.tablayout.listener.CustomTabEntity;

public class TabModel implements CustomTabEntity {
    int id;
    String title;
    int tabSelectedIcon;
    int tabUnselectedIcon;

    public TabModel(String title, int id) {
        this.id = id;
        this.title = title;
        // The title-only constructor leaves both icons at 0, and the tab layout then reads back 0
        // from both icon getters.
        this.tabSelectedIcon = 0;
        this.tabUnselectedIcon = 0;
    }

    public TabModel(String title, int id, int selectedIcon, int unselectedIcon) {
        this.id = id;
        this.title = title;
        this.tabSelectedIcon = selectedIcon;
        this.tabUnselectedIcon = unselectedIcon;
    }

    public int getId(){return id;}

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return tabSelectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return tabUnselectedIcon;
    }
}
