// Stand-in for the formatting engine's output target, which can't be had.
package com.ixrivia.xep;

import java.io.OutputStream;
import java.util.Properties;

public class FOTarget {

  OutputStream out;
  String format;
  Properties options;

  public FOTarget(OutputStream out, String format) {
    this(out, format, new Properties());
  }

  /**
   * format is PDF, PostScript or AFP. The option RESOURCE names the AFP resource file.
   */
  public FOTarget(OutputStream out, String format, Properties options) {
    this.out = out;
    this.format = format;
    this.options = options;
  }
}
