package com.dralania.org.activity.invitationcard;

/**
 * Base type for views, tied to their presenter type T.
 */
public interface TeacherBaseView<T extends TeacherBasePresenter> {

    /**
     * Attaches the presenter to this view.
     */
    void setPresenter(T presenter);

}
