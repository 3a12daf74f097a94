/*
 * Acts as a menu screen with two entries: one opens the traffic analysis screen
 * (DataCenterActivity), the other opens ConvertionRateActivity. Each tap first logs an analytics
 * event under the same event id, told apart by its label value.
 */
package com.dralania.org.activity.datacenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class DataCenterListActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_data_center_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBack();
        setTitle(getString(R.string.main_data));

        findViewById(R.id.activity_data_center_list_pie).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The event is logged before the activity starts, so it is counted on
                        // every tap.
                        MobclickAgent.onEvent(v.getContext(), "sy_shujuzhongxin_click", "流量分析");
                        Intent intent = new Intent(DataCenterListActivity.this,
                                DataCenterActivity.class);
                        startActivity(intent);
                    }
                });

        findViewById(R.id.activity_data_center_list_convertion_rate).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(v.getContext(), "sy_shujuzhongxin_click", "转化统计");
                        Intent intent = new Intent(DataCenterListActivity.this,
                                ConvertionRateActivity.class);
                        startActivity(intent);
                    }
                });
    }
}
