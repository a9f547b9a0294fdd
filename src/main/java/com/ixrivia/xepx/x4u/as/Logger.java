/*
 * Collects log output in memory and hands it out in increments: messages() returns the bytes
 * written since its last call and advances lastlen.
 */
package com.ixrivia.xepx.x4u.as;

import com.ixrivia.xep.lib.DefaultLogger;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;

class Logger extends DefaultLogger {

  private ByteArrayOutputStream log;

  /**
   * Byte count already handed out; available() compares it with the buffer's current size.
   */
  private int lastlen = 0;

  Logger() {
    this(new ByteArrayOutputStream());
  }

  private Logger(ByteArrayOutputStream log) {
    super(new OutputStreamWriter(log));
    this.log = log;
  }

  boolean available() {
    return log.size() != lastlen;
  }

  synchronized String messages() {
    byte[] buf = log.toByteArray();
    String messages = new String(buf, lastlen, buf.length-lastlen);
    lastlen = buf.length;
    return messages;
  }

}
