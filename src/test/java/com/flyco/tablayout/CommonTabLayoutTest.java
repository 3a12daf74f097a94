package com.flyco.tablayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonTabLayoutTest {

    private static CustomTabEntity tab(final String title) {
        return new CustomTabEntity() {
            public String getTabTitle() {
                return title;
            }

            public int getTabSelectedIcon() {
                return 0;
            }

            public int getTabUnselectedIcon() {
                return 0;
            }
        };
    }

    @Test
    public void showsTabsAndReportsTheSelectedOne() {
        CommonTabLayout tabs = new CommonTabLayout(Robolectric.buildActivity(Activity.class).setup().get());
        final List<String> events = new ArrayList<String>();
        ArrayList<CustomTabEntity> data = new ArrayList<CustomTabEntity>();
        data.add(tab("全部"));
        data.add(tab("待付款"));
        data.add(tab("已付款"));
        tabs.setTabData(data);
        tabs.setOnTabSelectListener(new OnTabSelectListener() {
            public void onTabSelect(int position) {
                events.add("select " + position);
            }

            public void onTabReselect(int position) {
                events.add("reselect " + position);
            }
        });

        assertEquals(3, tabs.getChildCount());
        assertEquals("待付款", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        tabs.getChildAt(2).performClick();
        tabs.getChildAt(2).performClick();
        tabs.getChildAt(0).performClick();

        assertEquals("[select 2, reselect 2, select 0]", events.toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());
    }
}
