/*
 * Keeps the main window, a Swing timer and the log tab together.
 */
package com.ixrivia.xepx.x4u.as;

import javax.swing.Timer;

class UI {
  RootFrame rootframe;
  Timer timer;
  LogTab logtab;
}
