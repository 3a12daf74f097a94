/*
 * Has no fields, so a refresh cannot say which entries changed.
 */
package com.dralania.org.event;

/**
 * 抢报名学生列表刷新
 */
public class GrabStudentListRefreshEvent {


    public GrabStudentListRefreshEvent() {
    }
}
