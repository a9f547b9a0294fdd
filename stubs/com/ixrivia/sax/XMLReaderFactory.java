// Stand-in for the formatting engine's SAX reader factory, which can't be had: a JAXP reader.
package com.ixrivia.sax;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XMLReaderFactory {

  /**
   * A namespace-aware XMLReader.
   */
  public static XMLReader createXMLReader() throws SAXException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    try {
      return factory.newSAXParser().getXMLReader();
    }
    catch (ParserConfigurationException e) {
      throw new SAXException(e);
    }
  }
}
