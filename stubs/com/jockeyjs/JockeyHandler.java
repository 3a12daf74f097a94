/*
 * Stand-in for the JockeyJS Android bridge's JockeyHandler (not served by Maven Central): handles
 * one type of page event; the payload is the page's JSON object as a Map (numbers as Double).
 */
package com.jockeyjs;

import java.util.Map;

public abstract class JockeyHandler {
    protected abstract void doPerform(Map<Object, Object> payload);
}
