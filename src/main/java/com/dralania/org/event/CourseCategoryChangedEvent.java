/*
 * Carries no data, so receivers learn only which type arrived.
 */
package com.dralania.org.event;

/**
 * 课程分类发生变化
 */
public class CourseCategoryChangedEvent {

    public CourseCategoryChangedEvent() {
    }
}
