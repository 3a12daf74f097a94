/*
 * Holds one field typed only as Serializable, so readers must cast it.
 */
package com.dralania.org.event;

import java.io.Serializable;

public class SelectedCoursesEvent {
    public Serializable list;

    public SelectedCoursesEvent() {
    }

}
