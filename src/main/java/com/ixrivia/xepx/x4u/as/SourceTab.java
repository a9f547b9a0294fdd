/*
 * Displays the document at a URL read-only in a scrolling editor pane; a failure to load it leaves
 * the constructor as an IOException.
 */
package com.ixrivia.xepx.x4u.as;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

class SourceTab extends JScrollPane {
  SourceTab(URL fileURL) throws IOException {
    JEditorPane pane = new JEditorPane();
    pane.setEditable(false);
    pane.setPage(fileURL);
    setViewportView(pane);
    setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);
  }
}
