/*
 * Runs one rendering job, either on a background thread through start or directly through render,
 * and reports progress through state. The worker and state() share the failed flag and the thread
 * reference: state() reports FORMATTING while the thread is alive, then FAILURE or SUCCESSFUL
 * depending on failed. render opens the result file and builds the formatter from a configuration
 * path. It feeds the source document, optionally passed through an XSL stylesheet with parameters,
 * into an FOTarget in the configured format. On a failure inside its main try it marks failed,
 * logs the cause unless the thread was stopped, and deletes the partial output.
 */
package com.ixrivia.xepx.x4u.as;

import com.ixrivia.sax.XMLReaderFactory;
import com.ixrivia.xep.FOTarget;
import com.ixrivia.xep.FOTransformer;
import com.ixrivia.xep.FormatterImpl;
import com.ixrivia.xep.lib.ConfigurationException;
import com.ixrivia.xep.lib.LicenseException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class Formatter {

  private Settings settings;
  private Logger logger;
  /**
   * Worker from the latest start call; null before any start and after stop.
   */
  private Thread thread;

  /**
   * Results of state().
   */
  public static final int FORMATTING = 0;
  public static final int FAILURE = -1;
  public static final int SUCCESSFUL = 1;

  /**
   * Written by the worker thread and read by state(); cleared at the start of each run.
   */
  private boolean failed = false;

  Formatter(Settings settings, Logger logger) {
    this.settings = settings;
    this.logger = logger;
  }

  void start(final String xepConfigPath) {
    thread = new Thread() {
      public void run() {
        try {
          // Reset so a failure from an earlier run does not show up in this run's state.
          failed = false;
          render(xepConfigPath);
        } catch (Exception ex) {
          failed = true;
          logger.exception("formatting failed: ", ex);
        }
      }
    };
    thread.start();
  }

  void stop() {
    if (thread != null) {
      // The stopped thread ends inside render, whose catch sees a ThreadDeath: it sets failed and
      // deletes the partial result without logging.
      thread.stop();
    }
    thread = null;
  }

  int state() {
    // With thread cleared by stop(), the answer depends only on failed.
    if (thread != null && thread.isAlive()) return FORMATTING;
    if (failed) return FAILURE;
    return SUCCESSFUL;
  }

  void render(String xepConfigPath) throws IOException, SAXException, TransformerException, ConfigurationException {
    // Opened outside the try, so a file that cannot be created leaves nothing to delete and the
    // exception leaves render.
    OutputStream result = new BufferedOutputStream(new FileOutputStream(settings.result));
    try {
      Properties environment = new Properties();
      environment.put(Settings.XEP_CONFIG_SHORT, xepConfigPath);
      FormatterImpl formatter = new FormatterImpl(environment, logger);
      FOTarget target = null;
      try {

        Properties res = new Properties();
        // With setRes, afpRes goes to the target under the key "RESOURCE"; otherwise the target
        // gets only the stream and format.
        if (settings.setRes) {
          res.put("RESOURCE", settings.afpRes);
        	target = new FOTarget(result, settings.format, res);
        } else 
        	target = new FOTarget(result, settings.format);
        // The file path becomes a URL string used as the system ID, so relative references in the
        // document resolve against the file's location.
        SAXSource source = new SAXSource(
          XMLReaderFactory.createXMLReader(), 
          new InputSource(new File(settings.source).toURL().toString())
        );

        FOTransformer transformer;
        // With transform set, the stylesheet's output feeds the formatter; otherwise FOTransformer
        // is built from the formatter alone.
        if (settings.transform) {
          Source stylesheet = new SAXSource(
            XMLReaderFactory.createXMLReader(), 
            new InputSource(new File(settings.stylesheet).toURL().toString())
          );
          // create transformer
          transformer = new FOTransformer(createTransformer(stylesheet), formatter);
          // set parameters for XSL transform
          for (Enumeration ep = settings.xslparams.elements(); ep.hasMoreElements(); ) {
            // Each xslparams entry is a Vector holding the parameter name (a String) at index 0
            // and its value at index 1; another shape throws here and the run fails.
            Vector param = (Vector) ep.nextElement();
            transformer.setParameter((String) param.elementAt(0), param.elementAt(1));
          }
        }
        else {
          transformer = new FOTransformer(formatter);
        }
        transformer.setLogger(logger);
        // message() adds the nested cause's text, and fatalError only logs, like error, instead of
        // rethrowing.
        transformer.setErrorListener(new ErrorListener() {
          private String message(TransformerException e) throws TransformerException {
            String msg = e.getMessageAndLocation();
            Throwable subex = e.getException();
            if (subex != null) {
              msg = msg + ": " + subex.getMessage();
            }
            return msg;
          }
          public void warning(TransformerException e) throws TransformerException {
            logger.warning(message(e));
          }
          public void error(TransformerException e) throws TransformerException {
            logger.error(message(e));
          }
          public void fatalError(TransformerException e) throws TransformerException {
            logger.error(message(e));
          }
        });
        transformer.transform(source, target);
      }
      finally {
        // Runs whether the transform succeeds or throws, before the outer catch.
        formatter.cleanup();
      }
      // Closed inside the try so a failing close is handled like any other failure and the file is
      // deleted.
      result.close();
    }
    catch (Throwable e) {
      // Catching Throwable covers errors and ThreadDeath too; nothing is rethrown, so callers
      // learn of a failure only from failed and state().
      failed = true;
      // A ThreadDeath comes from stop(), which the user asked for.
      if (!(e instanceof ThreadDeath)) logger.exception(
        e instanceof LicenseException? "license check failed": 
          e instanceof ConfigurationException? "configuration is corrupt": 
            "formatting failed", 
        e
      );
      // Errors here are dropped so the original failure stays the reported one.
      try {
        result.close();
        new File(settings.result).delete();
      }
      catch (Exception ex) {
        // ignore
      }
    }
  }
  
  /**
   * The factory's resolver is copied to the transformer, so URIs resolved during the transform use
   * the same resolver as those resolved while the stylesheet is compiled.
   */
  private Transformer createTransformer(Source stylesource) throws TransformerConfigurationException {
		TransformerFactory factory = createTransformerFactory();
		Transformer trans = factory.newTransformer(stylesource);
		URIResolver res = factory.getURIResolver();
		if (res != null)
			trans.setURIResolver(res);
		return trans;
	}

  private TransformerFactory createTransformerFactory() throws TransformerConfigurationException {
    TransformerFactory factory = null;
    try {
      factory = TransformerFactory.newInstance();
    }
    catch (TransformerFactoryConfigurationError e) {
      throw new TransformerConfigurationException(e.toString());
    }
    // A factory that cannot write to a SAXResult is rejected before any resolver is set.
    if (!factory.getFeature(SAXResult.FEATURE)) {
			throw new TransformerConfigurationException("TransformerFactory does not support SAX result: cannot create FOTransformer");
    }
    // The property names a URIResolver class with a public no-argument constructor; unset or
    // "none" means the default resolution. A missing class, failing constructor or wrong type
    // becomes a TransformerConfigurationException.
    String resolverClassName = System.getProperty("com.ixrivia.jaxp.uriresolver");
    if (resolverClassName == null)
    	resolverClassName = "none";    
    if (!"none".equals(resolverClassName)) {
        try {
        	factory.setURIResolver((URIResolver) Class.forName(resolverClassName).newInstance());
        }
        catch (Exception e) {
    			throw new TransformerConfigurationException("Cannot create URI resolver " + resolverClassName + ": " + e.toString());
        }
    }
    // Fatal errors are logged with their stack through logger.exception; warnings and errors log
    // only the message and location.
    factory.setErrorListener(new ErrorListener() {
    	public void warning(TransformerException e) throws TransformerException {
        logger.warning(e.getMessageAndLocation());
    	}
    	public void error(TransformerException e) throws TransformerException {
        logger.error(e.getMessageAndLocation());
    	}
    	public void fatalError(TransformerException e) throws TransformerException {
        logger.exception(e.getMessageAndLocation(), e);
    	}
    });
    return factory;
  }

}
