/*
 * Lets an implementer show or hide its search view on demand.
 */
package com.dralania.org.listener;

/**
 * 用于在切换页面的期间隐藏／现实搜索功能view
 */
public interface ITopSearch {
    void showSearchView();

    void hideSearchView();
}
