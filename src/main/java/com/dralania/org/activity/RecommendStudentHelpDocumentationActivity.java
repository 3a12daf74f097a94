/*
 * Shows a static help document: three text views on a titled screen with back navigation are
 * filled from three string resources, and the page does nothing else.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dralania.org.R;

/**
 * 指导文档
 */
public class RecommendStudentHelpDocumentationActivity extends BaseActivity {

    private TextView mDocOneTextView;
    private TextView mDocTwoTextView;
    private TextView mDocThreeTextView;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_recommend_student_help_doc;
    }

    public static void launch(Context context) {
        Intent i = new Intent(context, RecommendStudentHelpDocumentationActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBack();
        // Uses the resource-id form of setTitle rather than passing a getString result.
        setTitle(R.string.recommend_student_help_document);

        mDocOneTextView = (TextView) findViewById(R.id.recommend_student_help_doc_one_textView);
        mDocTwoTextView = (TextView) findViewById(R.id.recommend_student_help_doc_two_textView);
        mDocThreeTextView = (TextView) findViewById(R.id.recommend_student_help_doc_three_textView);

        // The texts are set in code from string resources; the three views have no listeners and
        // are not read anywhere else in this class.
        mDocOneTextView.setText(getString(R.string.recommend_student_help_document_one));
        mDocTwoTextView.setText(getString(R.string.recommend_student_help_document_two));
        mDocThreeTextView.setText(getString(R.string.recommend_student_help_document_three));
    }

}
