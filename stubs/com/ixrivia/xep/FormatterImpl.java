// Stand-in for the formatting engine, which can't be had: it checks the configuration file, and
// FOTransformer hands the formatting to Apache FOP.
package com.ixrivia.xep;

import com.ixrivia.sax.XMLReaderFactory;
import com.ixrivia.xep.lib.ConfigurationException;
import com.ixrivia.xep.lib.DefaultLogger;

import java.io.File;
import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class FormatterImpl {

  static final String CONFIG_NS = "http://www.ixrivia.com/XEP/config";

  DefaultLogger logger;

  /**
   * Reads the configuration file named by the CONFIG property: it must be XML whose root is
   * config in CONFIG_NS.
   */
  public FormatterImpl(Properties environment, DefaultLogger logger) throws ConfigurationException {
    this.logger = logger;
    String config = environment.getProperty("CONFIG");
    final String[] root = new String[2];
    try {
      XMLReader reader = XMLReaderFactory.createXMLReader();
      reader.setContentHandler(new DefaultHandler() {
        public void startElement(String uri, String name, String qname, Attributes attrs) {
          if (root[1] == null) {
            root[0] = uri;
            root[1] = name;
          }
        }
      });
      reader.parse(new InputSource(new File(config).toURI().toString()));
    }
    catch (Exception e) {
      throw new ConfigurationException("cannot read the configuration " + config + ": " + e);
    }
    if (!CONFIG_NS.equals(root[0]) || !"config".equals(root[1])) {
      throw new ConfigurationException(config + ": the root element is not config in " + CONFIG_NS);
    }
  }

  /**
   * Nothing is held between jobs, so there is nothing to release.
   */
  public void cleanup() {
  }
}
