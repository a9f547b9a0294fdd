/*
 * Shows log text in a read-only, line-wrapping text area inside a scroll pane with a permanent
 * vertical scrollbar.
 */
package com.ixrivia.xepx.x4u.as;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class LogTab extends JScrollPane {
  private JTextArea textarea;
  private Logger logger;

  LogTab(Logger logger) {
    this.logger = logger;
    textarea = new JTextArea();
    add(textarea);
    textarea.setEditable(false);
    textarea.setLineWrap(true);
    setViewportView(textarea);
    setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);
  }

  void update(String msg) {
    textarea.append(msg);
  }

  void update() {
    // messages() returns just the text added since its previous call, so repeated updates append
    // nothing twice.
    if (logger.available()) textarea.append(logger.messages());
  }

  void clear() {
    textarea.setText("");
  }
}
