package com.dralania.org.fragment;

/**
 * The list fragment under the name most list screens use; the list logic is AbsListDataFragment's.
 */
public abstract class BaseListDataFragment extends AbsListDataFragment {
}
