/*
 * Lifecycle contract that requires presenters to provide a destroy teardown hook.
 */
package com.dralania.org.activity.invitationcard;

public interface TeacherBasePresenter {
    void destroy();
}
