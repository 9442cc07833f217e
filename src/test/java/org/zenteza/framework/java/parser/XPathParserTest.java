/*
 * Checks that XPathParser builds a queryable tree from malformed HTML, with elements under the x:
 * prefix, and that a broken doctype fails with ParserException.
 */
package org.zenteza.framework.java.parser;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import nu.xom.Node;

import org.junit.Test;

public class XPathParserTest {

    private static XPathParser parse(String html) throws Exception {
        return new XPathParser(new ByteArrayInputStream(html.getBytes()));
    }

    @Test
    public void queriesMalformedHtml() throws Exception {
        XPathParser parser = parse("<html><body><div id=\"state\"><b>up<p>first<p>second</body>");
        // The <b> is never closed, yet "up" is still found as its text child.
        assertEquals("up", parser.query("//x:div[@id='state']/x:b/text()").get(0).getValue());
        Node div = parser.query("//x:div").get(0);
        // Queries relative to a node. Each unclosed <p> becomes its own element, so the second
        // one, at index 1, holds "second".
        assertEquals("second", parser.query(div, ".//x:p").get(1).getValue());
    }

    @Test(expected = ParserException.class)
    public void aMalformedDoctypeIsAParserException() throws Exception {
        // Only the constructor runs, so parsing alone must throw.
        parse("<!DOCTYPE html SYSTEM \"page#top\"><p>x");
    }
}
