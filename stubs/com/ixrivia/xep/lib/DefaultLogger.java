// Stand-in for the formatting engine's logger, which can't be had: writes one line a message.
package com.ixrivia.xep.lib;

import java.io.IOException;
import java.io.Writer;

public class DefaultLogger {

  private Writer out;

  public DefaultLogger(Writer out) {
    this.out = out;
  }

  public void info(String msg) {
    line(msg);
  }

  public void warning(String msg) {
    line("[warning] " + msg);
  }

  public void error(String msg) {
    line("[error] " + msg);
  }

  public void exception(String msg, Throwable e) {
    line("[error] " + msg + " " + e);
  }

  /**
   * Flushes at once, so that a reader of the underlying stream sees each line as it arrives.
   */
  private synchronized void line(String msg) {
    try {
      out.write(msg + "\n");
      out.flush();
    }
    catch (IOException e) {
      // nowhere left to report it
    }
  }
}
