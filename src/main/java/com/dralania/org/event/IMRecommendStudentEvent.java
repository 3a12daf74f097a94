/*
 * An empty marker type with no state of its own.
 */
package com.dralania.org.event;

public class IMRecommendStudentEvent {

    public IMRecommendStudentEvent() {
    }
}
