/*
 * Stand-in for FlycoTabLayout's CustomTabEntity (not served by Maven Central): one tab's title and
 * icons (drawable ids, 0 = none).
 */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
