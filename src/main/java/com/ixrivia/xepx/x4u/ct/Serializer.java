/*
 * Writes SAX events as XML text through a buffered writer. A start tag stays open (opentag) until
 * the next event decides whether it ends with ">" or, for an empty element, "/>". Namespace URIs
 * get prefixes from uritab and prefixtab, taken from the incoming qualified name when free and
 * generated otherwise. Declarations are written on the elements and attributes that use them,
 * except for the root's namespace. The elementNames stack checks that each end tag matches its
 * start tag.
 */
package com.ixrivia.xepx.x4u.ct;

import com.ixrivia.util.Hashtable;
import com.ixrivia.util.Stack;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class Serializer implements ContentHandler {
	private BufferedWriter out = null;
	/**
	 * Root element's namespace; elements and attributes in it write no xmlns of their own.
	 */
	private String topURI = null;
	/**
	 * Maps URI to prefix; prefixtab maps back. Neither is cleared by startDocument, so prefixes
	 * persist across documents.
	 */
	private Hashtable uritab = new Hashtable();
	private Hashtable prefixtab = new Hashtable();
	/**
	 * False only when the stream constructor falls back to the default encoding; then characters
	 * above 0x7F are written as numeric references.
	 */
	private boolean hasUTF8 = true;
	/**
	 * True while a start tag still lacks its ">". It starts true, so startDocument must come first
	 * or the first tag is preceded by a stray ">".
	 */
	private boolean opentag = true;
	/**
	 * Set only by the file-name constructor, so endDocument closes a file it opened and leaves
	 * caller-supplied streams open.
	 */
	private boolean closeOnExit = false;
	private Stack elementNames = new Stack();
	/**
	 * Last number tried for a generated prefix; it only grows, so a number is not tried twice.
	 */
	private int prefIndex = 0;
	/**
	 * Leaves out null; setWriter must be called before any event.
	 */
	public Serializer() {
	}
	public Serializer(String name) throws IOException {
		this(new FileOutputStream(name));
		closeOnExit = true;
	}
	public Serializer(OutputStream ostream) throws IOException {
		try {
			setWriter(new OutputStreamWriter(ostream, "UTF8"));
			hasUTF8 = true;
		} catch (UnsupportedEncodingException e) {
			setWriter(new OutputStreamWriter(ostream));
			hasUTF8 = false;
		}
	}
	/**
	 * hasUTF8 stays true here, so non-ASCII characters go to the writer unescaped.
	 */
	public Serializer(Writer writer) {
		setWriter(writer);
	}
	public void setWriter(Writer writer) {
		out = new BufferedWriter(writer);
	}
	public Writer getWriter() {
		return out;
	}
	public void startDocument() throws SAXException {
		// Resets per-document state but keeps the prefix tables.
		opentag = false;
		elementNames.clear();
		topURI = null;
		try {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			out.newLine();
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}
	public void endDocument() throws SAXException {
		try {
			if (opentag) {
				out.write(">");
				opentag = false;
			}
			out.flush();
			// Only the file-name constructor sets closeOnExit.
			if (closeOnExit)
				out.close();
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}
	// todo: push xml:space
	public void processingInstruction(String target, String data) throws SAXException {
		try {
			if (opentag) {
				out.write(">");
				opentag = false;
			}
			out.write("<?");
			// The target is escaped as markup; data is written as given.
			writeMarkupElement(target);
			if (data != null && data.length() > 0) {
				out.write(' ');
				out.write(data);
			}
			out.write("?>");
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}
	public void characters(char[] ch, int start, int length) throws SAXException {
		try {
			if (opentag) {
				out.write(">");
				opentag = false;
			}
			writePCDATA(ch, start, length);
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}
	// todo: check xml:space
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		characters(ch, start, length);
	}
        /**
         * Prefix mappings are ignored; declarations come from the URIs on elements and attributes
         * instead.
         */
        public void skippedEntity(String name) {}
        public void startPrefixMapping(String prefix, String uri) {}
        public void endPrefixMapping(String prefix) {}
        public void setDocumentLocator(Locator locator) {}
	public void startElement(String uri, String name, String qname, Attributes attrs) throws SAXException {
		String prefix = null;
		// A null local name keeps qname as given; an empty URI gives an unprefixed name.
		if (name != null) {
			if (uri == null || uri.length() == 0) {
				qname = name;
			}
			else {
				prefix = (String) uritab.get(uri);
				if (prefix == null) {
					if (uri.equals("http://www.w3.org/XML/1998/namespace"))
						prefix = "xml";
					else
						prefix = assignPrefix(uri, qname);
				}
				// The name is rebuilt from the chosen prefix, so an incoming "p:x" whose prefix is
				// bound to another URI is renamed with a generated prefix.
				qname = prefix + ':' + name;
			}
		}
		elementNames.push(qname);
		try {
			// The parent gets content, so it can no longer close as "/>".
			if (opentag)
				out.write(">");
			out.write("<");
			writeMarkupElement(qname);
			// Declares the element's namespace unless it is topURI, the root element's URI, which
			// the root declares for the whole document.
			if (name != null &&
				 uri != null && uri.length() != 0 &&
				 !uri.equals("http://www.w3.org/XML/1998/namespace") &&
				 !uri.equals(topURI)) {
				// Elements in a non-root namespace repeat this declaration on every start tag.
				out.write(" xmlns:");
				writeMarkupElement(prefix);
				out.write("=\"");
				writeMarkupElement(uri);
				out.write('"');
				// Stack size 1 means the element pushed above is the root.
				if (topURI == null && elementNames.size() == 1)
					topURI = uri;
			}
			if (attrs != null) {
				// Per tag, so each attribute namespace is declared at most once on this element.
				Hashtable usedURIs = new Hashtable();
				for (int i = 0, len = attrs.getLength(); i < len; ++i) {
					String aname = attrs.getLocalName(i);
					String auri = attrs.getURI(i);
					String aqname = attrs.getQName(i);
					if (aname != null) {
						if (auri == null || auri.length() == 0) {
							aqname = aname;
						}
						else {
							// Reuses prefix; the element's own prefix was already written.
							prefix = (String) uritab.get(auri);
							if (prefix == null) {
								if (auri.equals("http://www.w3.org/XML/1998/namespace"))
									prefix = "xml";
								else
									prefix = assignPrefix(auri, aqname);
							}
							aqname = prefix + ':' + aname;
							if (!usedURIs.containsKey(auri) &&
								 !auri.equals(uri) &&
								 !auri.equals(topURI) &&
								 !auri.equals("http://www.w3.org/XML/1998/namespace")) {
								out.write(" xmlns:");
								writeMarkupElement(prefix);
								out.write("=\"");
								writeMarkupElement(auri);
								out.write('"');
								usedURIs.put(auri, prefix);
							}
						}
					}
					// Attributes without a local name keep their qualified name as given.
					out.write(" ");
					writeMarkupElement(aqname);
					out.write('=');
					out.write('"');
					writeMarkupElement(attrs.getValue(i));
					out.write('"');
				}
			}
			// Left open so endElement can write "/>" if nothing follows.
			opentag = true;
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}
	public void endElement(String uri, String name, String qname) throws SAXException {
		// The name is rebuilt the same way as in startElement, so its prefix must already be in
		// uritab.
		String elementName = (String) elementNames.pop();
		if (name != null) {
			if (uri == null || uri.length() == 0) {
				qname = name;
			}
			else {
				String prefix = (String) uritab.get(uri);
				if (prefix == null) {
					if ("http://www.w3.org/XML/1998/namespace".equals(uri))
						prefix = "xml";
					else
						throw new SAXException("Namespace '" + uri +
							"' first mentioned on the closing tag '" + name + "'");
				}
				qname = prefix + ':' + name;
			}
		}
		// For example, a start tag "a" followed by an end tag "b", both without a namespace,
		// throws here.
		if (!qname.equals(elementName))
			throw new SAXException("Open tag '" + elementName +
				"' does not match closing tag '" + qname + "'");
		try {
			// Nothing was written since the start tag, so the element closes as empty.
			if (opentag) {
				out.write("/>");
				opentag = false;
			}
			else {
				out.write("</");
				writeMarkupElement(elementName);
				out.write(">");
			}
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}
	/**
	 * Writes the specified characters, as escape sequences where necessary.
	 */
	protected void writeNormalized(char[] chs, int start, int length, boolean markup) throws IOException {
		// With markup true, quotes, apostrophes, newlines and tabs are escaped too; text keeps
		// them literal. Without UTF-8, characters above 0x7F become decimal references, e.g. 233
		// gives "&#233;".
		for (int i = 0; i < length; ++i) {
			char ch = chs[start + i];
			switch (ch) {
				case '&' : out.write("&amp;");    break;
				case '<' : out.write("&lt;");     break;
				case '>' : out.write("&gt;");     break;
				case '"' : if (markup) out.write("&quot;");
				           else out.write('"');   break;
				case '\'': if (markup) out.write("&apos;");
				           else out.write('\''); break;
				case '\n': if (markup) out.write("&#xA;");
				           else out.write('\n'); break;
				case '\t': if (markup) out.write("&#x9;");
				           else out.write('\t'); break;
				default:
					if (!hasUTF8 && ch > '\u007F')
						out.write("&#" + (int)ch + ";");
					else
						out.write(ch);
					break;
			}
		}
	}
	/**
	 * Writes a name or attribute value: writeNormalized, escaping quotes, newlines and tabs too.
	 */
	protected void writeMarkupElement(String s) throws IOException {
		writeNormalized(s.toCharArray(), 0, s.length(), true);
	}
	/**
	 * Writes text content: writeNormalized, keeping quotes, newlines and tabs literal.
	 */
	protected void writePCDATA(char[] chs, int start, int length) throws IOException {
		writeNormalized(chs, start, length, false);
	}
	/**
	 * Return the prefix to use for a namespace.
	 */
	protected String assignPrefix(String uri, String qname) throws SAXException {
		String prefix = null;
		// The incoming prefix is kept unless another URI already holds it.
		if (qname != null && qname.indexOf(':') != -1) {
		  prefix = qname.substring(0, qname.indexOf(':'));
		  if (prefixtab.containsKey(prefix))
				prefix = null;
		}
		if (prefix == null) {
		  int base = prefixCharacters.length;
		  // prefIndex is written in base 26, least significant digit first, with 0 as "a": 1 gives
		  // "b", 26 gives "ab", 27 gives "bb". Numbering starts at 1, so "a" alone is not
		  // produced.
		  for (++prefIndex; prefIndex < Integer.MAX_VALUE; prefIndex++) {
		    int ord = prefIndex;
		    prefix = "";
		    while (ord != 0) {
		      int digit = ord % base;
		      ord = (ord - digit) / base;
		      prefix += prefixCharacters[digit];
		    }
		    // xml is predefined for the "http://www.w3.org/XML/1998/namespace" URI
		    if (!prefix.equals("xml") && !prefixtab.containsKey(prefix))
		      break;
		  }
			// no luck
			if (prefIndex == Integer.MAX_VALUE) throw new SAXException(
				"Cannot assign more than " + (Integer.MAX_VALUE-2) + 
				" different prefixes"
			);
		}
		// Only reached for a URI not yet in uritab, so no existing binding is replaced.
		uritab.put(uri, prefix);
		prefixtab.put(prefix, uri);
		return prefix;
	}
	/**
	 * Digits for generated prefixes; the array length of 26 is the base.
	 */
	private static final String[] prefixCharacters =  {
		"a", "b", "c", "d", "e", "f", "g", "h", "i",
		"j", "k", "l", "m", "n", "o", "p", "q", "r",
		"s", "t", "u", "v", "w", "x", "y", "z"
	};

        /**
         * The zero-length characters call only closes a pending start tag. The comment text is
         * written without escaping.
         */
        public void comment(char[] characters, int start, int length) throws SAXException {
          // write the comment in a brutal manner. Terminate open start tags
          try {
            characters(characters, 0, 0);
                
            // print comment 
            out.write("<!--" + new String(characters, start, length) + "-->");
            // Flushed at once; other events reach the writer only when the buffer fills or at
            // endDocument.
            out.flush();
          } catch (java.io.IOException ex) {
            throw new SAXException(ex);
          }
        }        
}
