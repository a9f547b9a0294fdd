// Stand-in for the formatting engine's licence error, which can't be had. The stand-in checks no
// licence, so nothing in it throws this.
package com.ixrivia.xep.lib;

public class LicenseException extends ConfigurationException {

  public LicenseException(String msg) {
    super(msg);
  }
}
