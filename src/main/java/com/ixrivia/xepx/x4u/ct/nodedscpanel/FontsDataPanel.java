/*
 * Builds a panel whose single-column grid fills its whole area with one empty scroll pane.
 */
package com.ixrivia.xepx.x4u.ct.nodedscpanel;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FontsDataPanel extends JPanel
{
	private GridLayout gridLayout = new GridLayout();
	private JScrollPane fontDetScrollPane = new JScrollPane();

	public FontsDataPanel()
	{
		this.setLayout(gridLayout);
		// Columns go to one before rows go to zero, because GridLayout rejects zero rows and zero
		// columns at once.
		gridLayout.setColumns(1);
		gridLayout.setRows(0);
		this.add(fontDetScrollPane, null);
	}
}
