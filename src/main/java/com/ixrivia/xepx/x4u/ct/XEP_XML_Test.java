/*
 * Builds an XEP configuration document from string literals and runs it through a SAX parse whose
 * events go to a Serializer bound to standard output. Running main constructs the class, and the
 * constructor does all the work in a fixed order: it creates a namespace-aware parser, attaches
 * the Serializer as content handler, then parses the constant from memory. The document is the
 * only shared state, and reading it needs no file or network input. Any setup or parse error is
 * printed and swallowed, so the program ends normally either way.
 */
package com.ixrivia.xepx.x4u.ct;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Holds one XEP configuration document as a Java string. The class has no state of its own; only
 * the constant and an entry point that writes the document back out through a Serializer.
 */
public class XEP_XML_Test {
    public static final String xep_xml =
      "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +

      "<!-- ======================================================= -->" +
      "<!-- RenderX XEP Configuration                               -->" +
      "<!-- ======================================================= -->" +

      "<config xmlns=\"http://www.ixrivia.com/XEP/config\">" +

      "<!-- ======================================================= -->" +
      "<!-- Formatter options                                       -->" +
      "<!-- ======================================================= -->" +
      "<options>" +
      "<option name=\"LICENSE\" value=\"license.xml\"/>" +
      "<option name=\"TMPDIR\" value=\"/tmp\"/>" +
      "<!-- Backend options -->" +
      "<generator-options format=\"PDF\">" +
      "<option name=\"COMPRESS\" value=\"true\"/>" +
      "</generator-options>" +
      "<generator-options format=\"PostScript\">" +
      "<option name=\"LANGUAGE_LEVEL\" value=\"3\"/>" +
      "<option name=\"CLONE_EPS\" value=\"false\"/>" +
      "</generator-options>" +
      "</options>" +

      "<!-- ======================================================= -->" +
      "<!-- Fonts                                                   -->" +
      "<!-- ======================================================= -->" +
      "<fonts xmlns=\"http://www.ixrivia.com/XEP/config\" xml:base=\"../../AFM/\" default-family=\"Helvetica\">" +

      "<!-- Base Adobe fonts. -->" +
      "<font-group label=\"Base 14\" embed=\"false\">" +
      "<font-family name=\"Courier\">" +
      "<font><font-data afm=\"Courier.afm\"/></font>" +
      "<font style=\"oblique\"><font-data afm=\"Courier-Oblique.afm\"/></font>" +
      "<font weight=\"bold\"><font-data afm=\"Courier-Bold.afm\"/></font>" +
      "<font weight=\"bold\" style=\"oblique\"><font-data afm=\"Courier-BoldOblique.afm\"/></font>" +
      "</font-family>" +
      "<font-family name=\"Helvetica\">" +
      "<font><font-data afm=\"Helvetica.afm\"/></font>" +
      "<font style=\"oblique\"><font-data afm=\"Helvetica-Oblique.afm\"/></font>" +
      "<font weight=\"bold\"><font-data afm=\"Helvetica-Bold.afm\"/></font>" +
      "<font weight=\"bold\" style=\"oblique\"><font-data afm=\"Helvetica-BoldOblique.afm\"/></font>" +
      "</font-family>" +
      "<font-family name=\"Times\" ligatures=\"&#xFB01; &#xFB02;\">" +
      "<font><font-data afm=\"Times-Roman.afm\"/></font>" +
      "<font style=\"italic\"><font-data afm=\"Times-Italic.afm\"/></font>" +
      "<font weight=\"bold\"><font-data afm=\"Times-Bold.afm\"/></font>" +
      "<font weight=\"bold\" style=\"italic\"><font-data afm=\"Times-BoldItalic.afm\"/></font>" +
      "</font-family>" +
      "<font-family name=\"Symbol\">" +
      "<font><font-data afm=\"Symbol.afm\"/></font>" +
      "</font-family>" +
      "<font-family name=\"ZapfDingbats\">" +
      "<font><font-data afm=\"ZapfDingbats.afm\"/></font>" +
      "</font-family>" +
      "</font-group>" +

      "<!-- Cyrillic fonts from ParaType. -->" +
      "<font-group label=\"ParaType Cyrillic\" embed=\"true\">" +
      "<font-family name=\"Newton Cyr\" ligatures=\"&#xFB01; &#xFB02;\">" +
      "<font><font-data afm=\"Nwt55__w.afm\" pfa=\"Nwt55__w.pfa\"/></font>" +
      "<font style=\"italic\"><font-data afm=\"Nwt56__w.afm\" pfa=\"Nwt56__w.pfa\"/></font>" +
      "<font weight=\"bold\"><font-data afm=\"Nwt75__w.afm\" pfa=\"Nwt75__w.pfa\"/></font>" +
      "<font weight=\"bold\" style=\"italic\"><font-data afm=\"Nwt76__w.afm\" pfa=\"Nwt76__w.pfa\"/></font>" +
      "</font-family>" +
      "<font-alias name=\"Newton WINC\" value=\"Newton Cyr\"/>" +
      "<font-alias name=\"Times Cyr\" value=\"Newton Cyr\"/>" +
      "<font-family name=\"Pragmatica Cyr\">" +
      "<font><font-data afm=\"Prg55__w.afm\" pfa=\"Prg55__w.pfa\"/></font>" +
      "<font style=\"oblique\"><font-data afm=\"Prg56__w.afm\" pfa=\"Prg56__w.pfa\"/></font>" +
      "<font weight=\"bold\"><font-data afm=\"Prg75__w.afm\" pfa=\"Prg75__w.pfa\"/></font>" +
      "<font weight=\"bold\" style=\"oblique\"><font-data afm=\"Prg76__w.afm\" pfa=\"Prg76__w.pfa\"/></font>" +
      "</font-family>" +
      "<font-alias name=\"Helvetica Cyr\" value=\"Pragmatica Cyr\"/>" +
      "<font-family name=\"Courier Cyr\">" +
      "<font><font-data afm=\"Crr35__c.afm\" pfa=\"Crr35__c.pfa\"/></font>" +
      "<font style=\"oblique\"><font-data afm=\"Crr36__c.afm\" pfa=\"Crr36__c.pfa\"/></font>" +
      "<font weight=\"bold\"><font-data afm=\"Crr55__c.afm\" pfa=\"Crr55__c.pfa\"/></font>" +
      "<font weight=\"bold\" style=\"oblique\"><font-data afm=\"Crr56__c.afm\" pfa=\"Crr56__c.pfa\"/></font>" +
      "</font-family>" +
      "<font-family name=\"Officina Sans Cyr\">" +
      "<font><font-data afm=\"Osn45__c.afm\" pfa=\"Osn45__c.pfa\"/></font>" +
      "<font style=\"italic\"><font-data afm=\"Osn46__c.afm\" pfa=\"Osn46__c.pfa\"/></font>" +
      "<font weight=\"bold\"><font-data afm=\"Osn65__c.afm\" pfa=\"Osn65__c.pfa\"/></font>" +
      "<font weight=\"bold\" style=\"italic\"><font-data afm=\"Osn66__c.afm\" pfa=\"Osn66__c.pfa\"/></font>" +
      "</font-family>" +
      "<font-family name=\"Officina Serif Cyr\" ligatures=\"&#xFB01; &#xFB02;\">" +
      "<font><font-data afm=\"Osr45__c.afm\" pfa=\"Osn45__c.pfa\"/></font>" +
      "<font style=\"italic\"><font-data afm=\"Osr46__c.afm\" pfa=\"Osn46__c.pfa\"/></font>" +
      "<font weight=\"bold\"><font-data afm=\"Osr65__c.afm\" pfa=\"Osn65__c.pfa\"/></font>" +
      "<font weight=\"bold\" style=\"italic\"><font-data afm=\"Osr66__c.afm\" pfa=\"Osn66__c.pfa\"/></font>" +
      "</font-family>" +
      "</font-group>" +

      "<!-- Armenian fonts from ParaType. -->" +
      "<font-group label=\"ParaType Armenian\" embed=\"true\">" +
      "<font-family name=\"Newton AM\" ligatures=\"&#xFB01; &#xFB02; &#xFB13; &#xFB14; &#xFB15; &#xFB16; &#xFB17;\">" +
      "<font><font-data afm=\"NWA55_Am.afm\" pfa=\"NWA55_Am.pfa\" glyph-list=\"NewtonAm.glyphs\"/></font>" +
      "<font style=\"italic\"><font-data afm=\"NWA56_Am.afm\" pfa=\"NWA56_Am.pfa\" glyph-list=\"NewtonAm.glyphs\"/></font>" +
      "<font weight=\"bold\"><font-data afm=\"NWA75_Am.afm\" pfa=\"NWA75_Am.pfa\" glyph-list=\"NewtonAm.glyphs\"/></font>" +
      "<font weight=\"bold\" style=\"oblique\"><font-data afm=\"NWA75_Am.afm\" pfa=\"NWA75_Am.pfa\" glyph-list=\"NewtonAm.glyphs\"/>" +
      "<transform slant-angle=\"16.1\"/><!-- to match the slant of the italic version -->" +
      "</font>" +
      "</font-family>" +
      "<font-alias name=\"Times Armenian\" value=\"Newton AM\"/>" +
      "</font-group>" +

      "<!-- Other Type1 fonts -->" +
      "<font-group label=\"Assorted Type 1\" embed=\"true\">" +
      "<font-family name=\"Pushkin\">" +
      "<font style=\"italic\"><font-data afm=\"Pushkin.afm\" pfa=\"Pushkin.pfa\" glyph-list=\"Pushkin.glyphs\"/></font>" +
      "</font-family>" +
      "<font-family name=\"Zapf Chancery\" ligatures=\"&#xFB01; &#xFB02;\">" +
      "<font style=\"italic\"><font-data afm=\"uzcmi8a.afm\" pfa=\"uzcmi8a.pfa\"/></font>" +
      "</font-family>" +
      "<font-family name=\"AntiquaEE\" ligatures=\"&#xFB01; &#xFB02;\">" +
      "<font><font-data afm=\"Ue03004t.afm\" pfa=\"Ue03004t.pfa\"/></font>" +
      "</font-family>" +
      "<font-family name=\"OmegaSerifIPA\">" +
      "<font><font-data afm=\"IPA.afm\" pfa=\"IPA.pfa\" glyph-list=\"IPA.glyphs\"/></font>" +
      "</font-family>" +
      "<font-alias name=\"OmegaIPA\" value=\"OmegaSerifIPA\"/>" +
      "<font-alias name=\"Phonetic\" value=\"OmegaSerifIPA\"/>" +
      "<font-family name=\"Cheq\">" +
      "<font><font-data afm=\"Cheq.afm\" pfa=\"Cheq.pfa\" glyph-list=\"Cheq.glyphs\"/></font>" +
      "</font-family>" +
      "<font-alias name=\"Chess\" value=\"Cheq\"/>" +
      "</font-group>" +


      "<!-- Windows TrueType fonts. These are stored in the Windows directory, so we redefine the base to look for fonts -->" +
      "<font-group xml:base=\"file:/C:/Windows/Fonts/\" label=\"Windows TrueType\" embed=\"true\" subset=\"true\">" +
      "<font-family name=\"Arial\">" +
      "<font><font-data ttf=\"arial.ttf\"/></font>" +
      "<font style=\"oblique\"><font-data ttf=\"ariali.ttf\"/></font>" +
      "<font weight=\"bold\"><font-data ttf=\"arialbd.ttf\"/></font>" +
      "<font weight=\"bold\" style=\"oblique\"><font-data ttf=\"arialbi.ttf\"/></font>" +
      "</font-family>" +
      "<font-alias name=\"ArialMT\" value=\"Arial\"/>" +
      "<font-family name=\"Times New Roman\" ligatures=\"&#xFB01; &#xFB02;\">" +
      "<font><font-data ttf=\"times.ttf\"/></font>" +
      "<font style=\"italic\"><font-data ttf=\"timesi.ttf\"/></font>" +
      "<font weight=\"bold\"><font-data ttf=\"timesbd.ttf\"/></font>" +
      "<font weight=\"bold\" style=\"italic\"><font-data ttf=\"timesbi.ttf\"/></font>" +
      "</font-family>" +
      "<font-family name=\"Courier New\">" +
      "<font><font-data ttf=\"cour.ttf\"/></font>" +
      "<font style=\"oblique\"><font-data ttf=\"couri.ttf\"/></font>" +
      "<font weight=\"bold\"><font-data ttf=\"courbd.ttf\"/></font>" +
      "<font weight=\"bold\" style=\"oblique\"><font-data ttf=\"courbi.ttf\"/></font>" +
      "</font-family>" +

      "<font-family name=\"Tahoma\" embed=\"true\">" +
      "<font><font-data ttf=\"tahoma.ttf\"/></font>" +
      "<font weight=\"bold\"><font-data ttf=\"tahomabd.ttf\"/></font>" +
      "</font-family>" +
      "<font-family name=\"Verdana\" embed=\"true\">" +
      "<font><font-data ttf=\"verdana.ttf\"/></font>" +
      "<font style=\"oblique\"><font-data ttf=\"verdanai.ttf\"/></font>" +
      "<font weight=\"bold\"><font-data ttf=\"verdanab.ttf\"/></font>" +
      "<font weight=\"bold\" style=\"oblique\"><font-data ttf=\"verdanaz.ttf\"/></font>" +
      "</font-family>" +
      "<font-family name=\"Palatino\" embed=\"true\" ligatures=\"&#xFB00; &#xFB01; &#xFB02; &#xFB03; &#xFB04; &#xFB05; &#xFB06;\">" +
      "<font><font-data ttf=\"pala.ttf\"/></font>" +
      "<font style=\"italic\"><font-data ttf=\"palai.ttf\"/></font>" +
      "<font weight=\"bold\"><font-data ttf=\"palab.ttf\"/></font>" +
      "<font weight=\"bold\" style=\"italic\"><font-data ttf=\"palabi.ttf\"/></font>" +
      "</font-family>" +
      "</font-group>" +

      // Other fonts
      "<font-group embed=\"true\" subset=\"true\" label=\"Other Fonts\">" +
      "<font-family name=\"TITUSCyberbitBasic\">" +
      "<font><font-data ttf=\"tituscbz.ttf\"/></font>" +
      "</font-family>" +
      "</font-group>" +

      "<!-- Required aliases -->" +
      "<font-alias name=\"monospace\" value=\"Courier\"/>" +
      "<font-alias name=\"sans-serif\" value=\"Helvetica\"/>" +
      "<font-alias name=\"serif\" value=\"Times\"/>" +
      "<font-alias name=\"cursive\" value=\"Times\"/>" +
      "<font-alias name=\"fantasy\" value=\"Zapf Chancery\"/>" +
      "</fonts>" +


      "<!-- ======================================================= -->" +
      "<!-- Language-specific data: hyphenation, line breaking, etc -->" +
      "<!-- ======================================================= -->" +
      "<languages default-language=\"en-US\" xml:base=\"../hyphen/\">" +
      "<language name=\"English (US)\" codes=\"none en-US eng-US\">" +
      "<hyphenation pattern=\"hyphen.tex\"/>" +
      "</language>" +
      "<language name=\"English (UK)\" codes=\"en-GB eng-GB en eng\">" +
      "<hyphenation pattern=\"ukhyphen.tex\"/>" +
      "</language>" +
      "<language name=\"Russian\" codes=\"ru rus\">" +
      "<hyphenation pattern=\"ruhyphal.tex\" encoding=\"koi8-r\"/>" +
      "</language>" +
      "<language name=\"French\" codes=\"fr fra fre\">" +
      "<hyphenation pattern=\"frhyph_rx.tex\"/>" +
      "</language>" +
      "<language name=\"German\" codes=\"de deu ger\">" +
      "<hyphenation pattern=\"dehyph_rx.tex\"/>" +
      "</language>" +
      "<language name=\"Spanish\" codes=\"es esl spa\">" +
      "<hyphenation pattern=\"eshyph.tex\"/>" +
      "</language>" +
      "</languages>" +

      "</config>";

    /**
     * Parses xep_xml with a namespace-aware SAX parser and writes it to System.out through a
     * Serializer. What fails is printed to System.err.
     */
    public XEP_XML_Test() {
        // Every step sits in one try, so a failure in configuring the factory, creating the parser
        // or parsing ends the constructor at the first failing step, and no later step runs.
        try {
            // A new factory is made for each construction. The implementation comes from the
            // standard JAXP lookup, so which parser actually runs depends on the classpath and
            // system properties.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // This must be set before newSAXParser below, because a factory's settings apply only
            // to parsers it creates afterwards. With it on, each startElement gets the config
            // namespace URI and a local name, and xml:base arrives with the XML namespace URI. The
            // xmlns declarations come as prefix-mapping events rather than as attributes. The
            // inner fonts element redeclares the same default namespace, so its elements keep that
            // URI.
            factory.setNamespaceAware(true);
            // The XMLReader is taken from the SAXParser so that a ContentHandler can be registered
            // directly, instead of passing a DefaultHandler to SAXParser.parse.
            XMLReader reader = factory.newSAXParser().getXMLReader();
            // Only a ContentHandler is registered, so the XML comments in the string produce no
            // events, because SAX reports comments through a LexicalHandler and none is set.
            // Character references, such as those in the ligatures values, are already replaced by
            // the characters they name when the attributes reach the Serializer. The handler
            // receives events as parsing proceeds, so a parse error partway through can come after
            // output has already been written.
            reader.setContentHandler(new Serializer(System.out));
            // The input is a character stream, so the encoding named in the XML declaration is not
            // used to decode it; the String's characters are read as they are. No system ID is
            // given, and the xml:base values reach the handler as plain attributes, not resolved
            // against any base by this call.
            reader.parse(new InputSource(new StringReader(xep_xml)));
        } catch (Exception e) {
            // Exception covers ParserConfigurationException, SAXException including
            // SAXParseException, and IOException. After printing the trace the constructor returns
            // normally, and the caller gets no sign of the failure. Errors such as
            // OutOfMemoryError are not Exceptions and still propagate.
            e.printStackTrace();
        }
    }

    /**
     * Reads no arguments. Its only action is the construction below, which prints the document.
     */
    public static void main(String[] args) {
        // The new instance is discarded at once. Because the constructor swallows exceptions, main
        // returns normally and the process exits with status zero even when parsing failed.
        new XEP_XML_Test();
    }
}
