package com.dralania.org.event;

/**
 * 我的推荐课程(1,2,3) 与 课程列表页中的课程状态同步
 */
public class DelRecommendCourseEvent {

    public DelRecommendCourseEvent() {
    }
}
