/*
 * Checks that LogTab.update moves only messages not yet shown from the Logger, with warning and
 * error prefixes, so that a repeated update adds nothing and leaves the logger empty.
 */
package com.ixrivia.xepx.x4u.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JTextArea;

import org.junit.Test;

public class LogTabTest {
  @Test
  public void updateAppendsOnlyWhatIsNew() {
    Logger logger = new Logger();
    LogTab tab = new LogTab(logger);
    JTextArea text = (JTextArea) tab.getViewport().getView();
    logger.warning("one");
    tab.update();
    logger.error("two");
    tab.update();
    tab.update();
    assertEquals("[warning] one\n[error] two\n", text.getText());
    assertFalse(logger.available());
    assertEquals("", logger.messages());
  }
}
