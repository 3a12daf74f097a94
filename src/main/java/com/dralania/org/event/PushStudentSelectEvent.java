/*
 * Holds two long ids, order_id and teacher_id, both zero by default.
 */
package com.dralania.org.event;

public class PushStudentSelectEvent {
    public long order_id;
    public long teacher_id;

    public PushStudentSelectEvent() {
    }
}
