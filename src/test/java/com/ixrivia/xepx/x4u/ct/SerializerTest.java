/*
 * Feeds XML through a namespace-aware SAX parser into Serializer and compares the text written
 * back. This covers escaping, where namespace declarations are placed, the prefix chosen for a
 * default namespace, and processing instructions. It also checks that Serializer rejects end tags
 * that do not match, and that XEP_XML_Test.main prints a configuration that parses as XML.
 */
package com.ixrivia.xepx.x4u.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SerializerTest {
	/**
	 * Serializer ends the XML declaration with the platform line separator, so the expected
	 * strings use it too.
	 */
	private static final String NL = System.getProperty("line.separator");

	private static String write(String doc) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		StringWriter out = new StringWriter();
		reader.setContentHandler(new Serializer(out));
		reader.parse(new InputSource(new StringReader(doc)));
		return out.toString();
	}

	@Test
	public void writesParsedDocumentBack() throws Exception {
		// The default namespace urn:d is written with the prefix b. The p prefix is declared on
		// p:item, its first use, rather than on the root. xml:base is kept without a declaration,
		// &, < and " are escaped in attribute values and & and < in text, and an element with no
		// content is self-closed.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + NL +
			"<b:doc xmlns:b=\"urn:d\" xml:base=\"http://x/\">" +
			"<p:item xmlns:p=\"urn:p\" p:att=\"a&amp;b&lt;c&quot;d\">x &amp; y &lt; z</p:item>" +
			"<b:empty/></b:doc>",
			write("<doc xmlns=\"urn:d\" xmlns:p=\"urn:p\" xml:base=\"http://x/\">" +
				"<p:item p:att=\"a&amp;b&lt;c&quot;d\">x &amp; y &lt; z</p:item><empty/></doc>"));
	}

	@Test
	public void siblingsDeclareTheirNamespaceAndInstructionsKeepTheirData() throws Exception {
		// Each sibling declares b again, because a declaration holds only within its element. The
		// processing instruction's data is kept as written, and r, which has no namespace, gets no
		// prefix.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + NL +
			"<?xml-stylesheet href=\"a.xsl\" type=\"text/xsl\"?>" +
			"<r><b:a xmlns:b=\"urn:x\"/><b:b xmlns:b=\"urn:x\"/></r>",
			write("<?xml-stylesheet href=\"a.xsl\" type=\"text/xsl\"?>" +
				"<r><a xmlns=\"urn:x\"/><b xmlns=\"urn:x\"/></r>"));
	}

	@Test
	public void rejectsBadClosingTags() throws Exception {
		// The handler is driven directly, without a parser, and startElement accepts null
		// attributes here.
		Serializer s = new Serializer(new StringWriter());
		s.startDocument();
		s.startElement("", "a", "a", null);
		try {
			s.endElement("", "b", "b");
			fail("mismatched end tag accepted");
		} catch (SAXException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("does not match") != -1);
		}
		// startDocument is called again so that the second case starts a new document instead of
		// continuing inside the unclosed a.
		s.startDocument();
		s.startElement("", "a", "a", null);
		try {
			s.endElement("urn:new", "a", "a");
			fail("namespace first met on a closing tag accepted");
		} catch (SAXException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("first mentioned") != -1);
		}
	}

	@Test
	public void configTestPrintsTheConfiguration() throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The output is captured as UTF-8 and System.out is restored in finally, so a failure does
		// not leave later tests writing into the buffer.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			XEP_XML_Test.main(new String[0]);
		} finally {
			System.setOut(saved);
		}
		String out = buf.toString("UTF-8");
		assertTrue(out, out.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + NL +
			"<b:config xmlns:b=\"http://www.ixrivia.com/XEP/config\">"));
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// Parsing the raw bytes checks that the output is well-formed XML with the encoding it
		// declares.
		Document parsed = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(buf.toByteArray()));
		assertEquals("config", parsed.getDocumentElement().getLocalName());
		assertTrue(out, out.indexOf("codes=\"es esl spa\"><b:hyphenation pattern=\"eshyph.tex\"/>") != -1);
	}
}
