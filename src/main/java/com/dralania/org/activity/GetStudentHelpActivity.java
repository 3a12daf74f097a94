/*
 * Shows a static help screen. launch starts it with no extras, and onCreate only enables the back
 * action and sets the title, leaving the content to the activity_get_student_help layout.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralania.org.R;

public class GetStudentHelpActivity extends BaseActivity {

    private static final String TAG = GetStudentHelpActivity.class.getSimpleName();

    @Override
    public String getTAG() {
        return TAG;
    }

    public static void launch(final Context context) {
        Intent i = new Intent(context, GetStudentHelpActivity.class);
        context.startActivity(i);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_get_student_help;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBack();
        setTitle(getString(R.string.get_student_help_title));
    }
}
