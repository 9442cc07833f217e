/*
 * Parses possibly malformed HTML into a XOM document by way of the TagSoup SAX reader. It then
 * answers XPath queries against that document. The constructor reads and parses the whole stream
 * at once and turns XML and SAX failures into ParserException. Both query methods use one shared
 * namespace context, so element names in an expression must carry the x: prefix.
 */
package org.zenteza.framework.java.parser;

import java.io.IOException;
import java.io.InputStream;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Node;
import nu.xom.Nodes;
import nu.xom.ParsingException;
import nu.xom.ValidityException;
import nu.xom.XPathContext;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * HTML parser that use XPath query expression
 */
public class XPathParser extends StreamUtils {

    /**
     * XPath Context
     */
    private final XPathContext context;

    /**
     * Xml Document
     */
    private Document document;

    /**
     * Default XPath constructor
     *
     * @param stream html content stream
     * @throws IOException
     * @throws ParserException
     */
    public XPathParser(InputStream stream) throws IOException,
            ParserException {

        // TagSoup places elements in the XHTML namespace, so an expression must be written as
        // //x:div rather than //div.
        context = new XPathContext("x", "http://www.w3.org/1999/xhtml");

        try {
            // TagSoup reads malformed html as well-formed xml
            XMLReader tagsoup = XMLReaderFactory
                    .createXMLReader("org.ccil.cowan.tagsoup.Parser");

            Builder builder = new Builder(tagsoup);

            // The whole stream is read here, and the stream is not closed by this code.
            document = builder.build(stream);
        } catch (ValidityException e) {
            throw new ParserException(e);
        } catch (SAXException e) {
            throw new ParserException(e);
        } catch (ParsingException e) {
            throw new ParserException(e);
        }

    }

    public Nodes query(String xpath) {
        // Queries run from the root element with the x prefix bound.
        return document.getRootElement().query(xpath, context);
    }

    public Nodes query(Node node, String xpath) {
        return node.query(xpath, context);
    }
}
