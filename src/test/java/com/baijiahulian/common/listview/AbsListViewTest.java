/*
 * Drives AbsListView through its three states with a minimal string adapter. Right after
 * setAdapter the progress view shows; noDataChanged swaps it for the empty view; adding items
 * hides both.
 */
package com.baijiahulian.common.listview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbsListViewTest {

    /**
     * Smallest concrete adapter: each row is a bare TextView whose text is set to the item's
     * string.
     */
    static class Adapter extends AbsListDataAdapter<String> {
        @Override
        protected ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(new TextView(parent.getContext()));
        }

        @Override
        protected void setData(ViewHolder viewHolder, int position, String data) {
            ((TextView) viewHolder.itemView).setText(data);
        }
    }

    @Test
    public void listShowsLoadingThenEmptyThenItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AbsListView list = new AbsListView(activity);
        activity.setContentView(list);
        Adapter adapter = new Adapter();
        list.setAdapter(adapter);
        assertEquals(View.VISIBLE, list.getProgressView().getVisibility());
        assertEquals(View.GONE, list.getEmptyView().getVisibility());

        adapter.noDataChanged();
        assertEquals(View.GONE, list.getProgressView().getVisibility());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());

        // clearData comes first, so the two added items are the whole list, which gives count 2
        // and "b" at index 1.
        adapter.clearData();
        adapter.addAll(new String[]{"a", "b"});
        assertEquals(2, adapter.getItemCount());
        assertEquals("b", adapter.getData(1));
        assertEquals(View.GONE, list.getEmptyView().getVisibility());
        assertEquals(View.GONE, list.getProgressView().getVisibility());
    }
}
