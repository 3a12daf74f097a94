/*
 * Holds no fields, so a receiver gets only the type itself.
 */
package com.dralania.org.event;

/**
 * 创建班级 - 更新通讯录老师列表
 */
public class UpdateTeacherListEvent {

    public UpdateTeacherListEvent() {
    }
}
