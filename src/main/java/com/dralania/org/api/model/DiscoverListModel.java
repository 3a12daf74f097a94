/*
 * Models a paged discover list: Result holds Data pages, and each page holds Items; getResult
 * hands back data, which may be null.
 */
package com.dralania.org.api.model;

import com.dralania.common.api.model.BaseListResultDataModel;
import com.dralania.common.api.model.BaseListResultModel;
import com.dralania.common.api.model.BaseResultModel;

public class DiscoverListModel extends BaseResultModel {

    public static final String CACHE_KEY = "discover_list";

    public Result data;

    public static class Result extends BaseListResultModel {
        public Data[] list;

        @Override
        public Data[] getList() {
            return list;
        }
    }

    public static class Data extends BaseListResultDataModel {
        public Item[] items;
    }

    /**
     * Item identity rests on event alone, so two items with event "pay" but different titles or
     * icons are equal and collapse to one entry in a HashSet.
     */
    public static class Item {
        public String flag;
        public String event;
        public String icon;
        public String title;
        public String url;
        public int version;
        public int auth;
        public int pointVisibility;
        public int is_new = 0;      // 新增显示标记位

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Item item = (Item) o;

            return event != null ? event.equals(item.event) : item.event == null;

        }

        @Override
        public int hashCode() {
            // Returns 0 for a null event, so all null-event items share a hash, consistent with
            // equals treating them as equal.
            return event != null ? event.hashCode() : 0;
        }
    }

    @Override
    public Result getResult() {
        return data;
    }
}
