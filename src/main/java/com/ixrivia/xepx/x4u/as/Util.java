/*
 * Swaps a file name's extension for another.
 */
package com.ixrivia.xepx.x4u.as;

import java.io.File;

class Util {

  static String replext(String filename, String ext) {
    int dot = filename.lastIndexOf(".");
    int sep = filename.lastIndexOf(File.separator);
    // Only a dot after the last separator counts, e.g. with "/" as separator "a.xml" gives "a.pdf"
    // but "dir.v2/doc" gives "dir.v2/doc.pdf".
    if (dot > sep) {
      filename = filename.substring(0, dot);
    }
    return filename + "." + ext;
  }

}
