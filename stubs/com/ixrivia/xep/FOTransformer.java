// Stand-in for the formatting engine's transformer, which can't be had: it runs the JAXP
// transform into Apache FOP, which writes the target.
package com.ixrivia.xep;

import com.ixrivia.xep.lib.DefaultLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.FopConfParser;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.fop.events.Event;
import org.apache.fop.events.EventFormatter;
import org.apache.fop.events.EventListener;
import org.apache.fop.events.model.EventSeverity;

public class FOTransformer {

  private Transformer transformer;
  private DefaultLogger logger;

  /**
   * No stylesheet: the source is XSL-FO already.
   */
  public FOTransformer(FormatterImpl formatter) throws TransformerConfigurationException {
    this(TransformerFactory.newInstance().newTransformer(), formatter);
  }

  public FOTransformer(Transformer transformer, FormatterImpl formatter) {
    this.transformer = transformer;
    this.logger = formatter.logger;
  }

  public void setParameter(String name, Object value) {
    transformer.setParameter(name, value);
  }

  public void setLogger(DefaultLogger logger) {
    this.logger = logger;
  }

  public void setErrorListener(ErrorListener listener) {
    transformer.setErrorListener(listener);
  }

  /**
   * Formats the transform's output into the target, in its format.
   */
  public void transform(Source source, FOTarget target) throws TransformerException {
    String mime;
    if ("PDF".equals(target.format)) mime = MimeConstants.MIME_PDF;
    else if ("PostScript".equals(target.format)) mime = MimeConstants.MIME_POSTSCRIPT;
    else if ("AFP".equals(target.format)) mime = MimeConstants.MIME_AFP;
    else throw new TransformerException("unknown output format " + target.format);
    SAXResult result;
    try {
      URI base = new File(".").toURI();
      FopFactory factory;
      String res = target.options.getProperty("RESOURCE");
      if (res == null) {
        factory = FopFactory.newInstance(base);
      }
      else {
        // The document's images go into the AFP resource file.
        String conf = "<fop version=\"1.0\"><renderers><renderer mime=\"" + MimeConstants.MIME_AFP + "\">" +
          "<resource-group-file>" + new File(res).toURI() + "</resource-group-file>" +
          "<default-resource-levels bitmap=\"external\" goca=\"external\"/>" +
          "</renderer></renderers></fop>";
        factory = new FopConfParser(new ByteArrayInputStream(conf.getBytes("UTF-8")), base)
          .getFopFactoryBuilder().build();
      }
      FOUserAgent agent = factory.newFOUserAgent();
      agent.getEventBroadcaster().addEventListener(new EventListener() {
        public void processEvent(Event event) {
          String msg = EventFormatter.format(event);
          EventSeverity severity = event.getSeverity();
          if (severity == EventSeverity.ERROR || severity == EventSeverity.FATAL) logger.error(msg);
          else if (severity == EventSeverity.WARN) logger.warning(msg);
          else logger.info(msg);
        }
      });
      result = new SAXResult(factory.newFop(mime, agent, target.out).getDefaultHandler());
    }
    catch (Exception e) {
      throw new TransformerException(e);
    }
    transformer.transform(source, result);
  }
}
