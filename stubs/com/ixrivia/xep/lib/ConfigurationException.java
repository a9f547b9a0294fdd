// Stand-in for the formatting engine's configuration error, which can't be had.
package com.ixrivia.xep.lib;

public class ConfigurationException extends Exception {

  public ConfigurationException(String msg) {
    super(msg);
  }
}
