/*
 * Runs Formatter end to end with the configuration stubs/xep.xml on small documents written to a
 * temporary folder: plain FO to PDF, XML with a stylesheet and a parameter to PostScript, and FO
 * with an image to AFP with a resource file. Each run polls state() until it leaves FORMATTING,
 * then checks the output file and the logged messages. The failure cases are a missing source, a
 * bad configuration, a URI resolver class that cannot be loaded and an endlessly recursive
 * template. A last case checks that stop() removes a partly written file.
 */
package com.ixrivia.xepx.x4u.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FormatterTest {
  private static final String CONFIG = "stubs/xep.xml";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Logger logger;

  /**
   * Wraps body in the smallest FO document the tests need: one A4 page master named p, whose body
   * flow receives the body.
   */
  private static String fo(String body) {
    return "<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><fo:layout-master-set>" +
      "<fo:simple-page-master master-name=\"p\" page-width=\"210mm\" page-height=\"297mm\">" +
      "<fo:region-body/></fo:simple-page-master></fo:layout-master-set>" +
      "<fo:page-sequence master-reference=\"p\"><fo:flow flow-name=\"xsl-region-body\">" +
      body + "</fo:flow></fo:page-sequence></fo:root>";
  }

  /**
   * Writes the text as UTF-8 into the temporary folder, which the rule deletes after each test,
   * and returns the path.
   */
  private String write(String name, String text) throws IOException {
    File file = new File(tmp.getRoot(), name);
    Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
    out.write(text);
    out.close();
    return file.getPath();
  }

  /**
   * Only the result is placed in the temporary folder; the source path is used as given, so a test
   * can name a file that does not exist. The format stays PDF and transform stays false.
   */
  private Settings settings(String source, String result) {
    Settings settings = new Settings();
    settings.source = source;
    settings.result = new File(tmp.getRoot(), result).getPath();
    return settings;
  }

  /**
   * A new Logger is stored in the field on each run, so that logger.messages() in a test sees only
   * the last run. The poll stops after 60 s, and a state still FORMATTING then fails the caller's
   * assertion instead of hanging the test.
   */
  private int run(Settings settings, String config) throws InterruptedException {
    logger = new Logger();
    Formatter formatter = new Formatter(settings, logger);
    formatter.start(config);
    long end = System.currentTimeMillis() + 60000;
    while (formatter.state() == Formatter.FORMATTING && System.currentTimeMillis() < end) {
      Thread.sleep(50);
    }
    return formatter.state();
  }

  /**
   * ISO-8859-1 maps each byte to one char, so binary PDF or PostScript reads without decoding
   * errors, and ASCII markers can be searched with startsWith and indexOf.
   */
  private static String read(String path) throws IOException {
    return new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1");
  }

  @Test
  public void formatsFoToPdf() throws Exception {
    Settings settings = settings(write("a.fo", fo("<fo:block>Hello</fo:block>")), "a.pdf");
    assertEquals(Formatter.SUCCESSFUL, run(settings, CONFIG));
    assertTrue(read(settings.result).startsWith("%PDF"));
  }

  @Test
  public void transformsXmlWithParameterToPostScript() throws Exception {
    // The parameter who reaches the first block and the document's text reaches the second, so
    // both values must appear in the output.
    String xsl = write("s.xsl", "<xsl:stylesheet version=\"1.0\" " +
      "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:param name=\"who\"/>" +
      "<xsl:template match=\"/\">" +
      fo("<fo:block><xsl:value-of select=\"$who\"/></fo:block><fo:block><xsl:value-of select=\"doc\"/></fo:block>") +
      "</xsl:template></xsl:stylesheet>");
    Settings settings = settings(write("d.xml", "<doc>Planet</doc>"), "d.ps");
    settings.format = "PostScript";
    settings.transform = true;
    settings.stylesheet = xsl;
    Vector param = new Vector();
    param.addElement("who");
    param.addElement("Galaxy");
    settings.xslparams.addElement(param);
    assertEquals(Formatter.SUCCESSFUL, run(settings, CONFIG));
    String ps = read(settings.result);
    // The test expects each value as a PostScript string literal followed by t.
    assertTrue(ps, ps.indexOf("(Galaxy) t") != -1);
    assertTrue(ps, ps.indexOf("(Planet) t") != -1);
  }

  @Test
  public void writesAfpWithResourceFile() throws Exception {
    File png = tmp.newFile("i.png");
    // A blank 8×8 image is enough to give the AFP output a bitmap to place in the resource file.
    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
    Settings settings = settings(write("i.fo",
      fo("<fo:block><fo:external-graphic src=\"" + png.toURI() + "\"/></fo:block>")), "i.afp");
    settings.format = "AFP";
    settings.setRes = true;
    settings.afpRes = new File(tmp.getRoot(), "res.afp").getPath();
    assertEquals(Formatter.SUCCESSFUL, run(settings, CONFIG));
    assertTrue(new File(settings.result).length() > 0);
    assertTrue(new File(settings.afpRes).length() > 0);
  }

  @Test
  public void failuresAreLoggedAndLeaveNoOutput() throws Exception {
    // The settings object is reused through the steps below, and each run replaces the logger, so
    // every messages() check reads only that run's log.
    Settings settings = settings(new File(tmp.getRoot(), "missing.fo").getPath(), "m.pdf");
    assertEquals(Formatter.FAILURE, run(settings, CONFIG));
    assertFalse(new File(settings.result).exists());
    assertTrue(logger.messages().indexOf("formatting failed") != -1);

    settings = settings(write("b.fo", fo("<fo:block>x</fo:block>")), "b.pdf");
    // The first run gives a configuration file that does not exist; the second gives well-formed
    // XML whose root is not the expected one.
    assertEquals(Formatter.FAILURE, run(settings, new File(tmp.getRoot(), "none.xml").getPath()));
    assertTrue(logger.messages().indexOf("configuration is corrupt") != -1);
    assertEquals(Formatter.FAILURE, run(settings, write("other.xml", "<config/>")));
    assertTrue(logger.messages().indexOf("configuration is corrupt") != -1);

    settings.transform = true;
    settings.stylesheet = write("t.xsl", "<xsl:stylesheet version=\"1.0\" " +
      "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"/>");
    // Naming a class that does not exist makes building the transform fail. The property is
    // cleared in finally so that later runs and tests do not inherit it.
    System.setProperty("com.ixrivia.jaxp.uriresolver", "no.such.Resolver");
    try {
      assertEquals(Formatter.FAILURE, run(settings, CONFIG));
    } finally {
      System.clearProperty("com.ixrivia.jaxp.uriresolver");
    }
    assertTrue(logger.messages().indexOf("Cannot create URI resolver") != -1);

    // Template r calls itself with no end, so the transform fails partway, and the output file
    // must not be left behind.
    settings.stylesheet = write("r.xsl", "<xsl:stylesheet version=\"1.0\" " +
      "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:template match=\"/\">" +
      "<xsl:call-template name=\"r\"/></xsl:template><xsl:template name=\"r\">" +
      "<xsl:call-template name=\"r\"/></xsl:template></xsl:stylesheet>");
    assertEquals(Formatter.FAILURE, run(settings, CONFIG));
    assertFalse(new File(settings.result).exists());
  }

  @Test
  public void stopDeletesThePartialOutputAndFails() throws Exception {
    StringBuffer pages = new StringBuffer();
    // 5000 blocks, each forced onto a new page, keep the job running long enough to be stopped
    // after its output passes 100000 bytes.
    for (int i = 0; i < 5000; i++) {
      pages.append("<fo:block break-before=\"page\">Page " + i + "</fo:block>");
    }
    Settings settings = settings(write("s.fo", fo(pages.toString())), "s.pdf");
    File result = new File(settings.result);
    Formatter formatter = new Formatter(settings, new Logger());
    formatter.start(CONFIG);
    while (result.length() < 100000 && formatter.state() == Formatter.FORMATTING) {
      Thread.sleep(10);
    }
    // Fails if the job finished before writing 100000 bytes, since the stop would then test
    // nothing.
    assertEquals(Formatter.FORMATTING, formatter.state());
    formatter.stop();
    // Waits up to 500 × 20 ms = 10 s for the partial file to disappear.
    for (int i = 0; i < 500 && result.exists(); i++) {
      Thread.sleep(20);
    }
    assertFalse(result.exists());
    assertEquals(Formatter.FAILURE, formatter.state());
  }
}
