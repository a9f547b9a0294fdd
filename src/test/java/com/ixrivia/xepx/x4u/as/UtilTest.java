/*
 * Checks that replext changes the extension of the last name only, and adds one when that name has
 * none.
 */
package com.ixrivia.xepx.x4u.as;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {
  @Test
  public void replextReplacesOnlyTheLastNamesExtension() {
    assertEquals("x.pdf", Util.replext("x.fo", "pdf"));
    assertEquals("a.b/c.pdf", Util.replext("a.b/c", "pdf"));
  }
}
