/*
 * Has no fields and an empty constructor, so it holds no data.
 */
package com.dralania.org.event;

public class AddRecommendCourseEvent3 {

    public AddRecommendCourseEvent3() {
    }
}
