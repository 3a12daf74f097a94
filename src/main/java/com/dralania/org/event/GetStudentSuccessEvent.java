/*
 * Has no fields, so success carries no details with it.
 */
package com.dralania.org.event;

public class GetStudentSuccessEvent {
    public GetStudentSuccessEvent() {
    }
}
