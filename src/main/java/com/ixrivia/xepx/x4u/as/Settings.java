/*
 * Plain holder that main or a test fills in and Formatter reads. No field is checked, so transform
 * must be set along with stylesheet, and setRes along with afpRes.
 */
package com.ixrivia.xepx.x4u.as;

import java.util.Vector;

/**
 * What one formatting job reads: the source, the optional stylesheet with its parameters, the
 * output file and its format.
 */
class Settings {

  /**
   * The key under which the formatting engine finds the configuration file's path.
   */
  static final String XEP_CONFIG_SHORT = "CONFIG";

  String source;
  String result;
  String stylesheet;
  String afpRes;
  String format = "PDF";
  boolean transform;
  boolean setRes;

  /**
   * Each element is a Vector with the parameter's name at index 0 and its value at index 1.
   */
  Vector xslparams = new Vector();
}
