/*
 * Section titles, section-to-position lookup and position selection for a list.
 */
package com.dralania.common.app.views.abslistview;

public interface MySectionIndexer {

	public String[] getSections();

	public void setSelection(int position);

	public int getPositionForSection(int section);
}
