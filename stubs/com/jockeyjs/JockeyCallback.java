/*
 * Stand-in for the JockeyJS Android bridge's JockeyCallback (not served by Maven Central).
 */
package com.jockeyjs;

public interface JockeyCallback {
    void call();
}
