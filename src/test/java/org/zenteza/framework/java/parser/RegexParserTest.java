/*
 * Checks RegexParser over a reader made by StreamUtils. findExpression gives the first group of
 * the next match, continuing after the last match and across lines. findAllExpression collects
 * every match until a line that is exactly the stop text.
 */
package org.zenteza.framework.java.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class RegexParserTest {

    private static RegexParser parser(String content) throws Exception {
        return new RegexParser(StreamUtils.getReaderFromContent(content));
    }

    @Test
    public void findExpressionGivesEachMatchInTurn() throws Exception {
        RegexParser parser = parser("<ul><li>a1</li> <li>a2</li>\n<li>a3</li></ul>");
        // getTagContent gives a greedy (.*) group, which would run from a1 to the last </li> on
        // the line. Making it lazy stops it at the first one.
        assertEquals("a1", parser.findExpression(HtmlRegex.getTagContent("li")
                .replace("(.*)", "(.*?)")));
        assertEquals("a2", parser.findExpression("<li>(\\w+)</li>"));
        assertEquals("a3", parser.findExpression("<li>(\\w+)</li>"));
        // After a3 nothing is left to match, so null is returned.
        assertNull(parser.findExpression("<li>(\\w+)</li>"));
    }

    @Test
    public void findAllExpressionStopsAtAWholeStopLine() throws Exception {
        RegexParser parser = parser("<p>x1 x2</p>\n<p>x3 end</p>\nend\n<p>x4</p>");
        // The "end" inside "<p>x3 end</p>" does not stop the search. Only the line that is exactly
        // "end" does, and x4 after it stays for the next call.
        assertEquals(Arrays.asList("1", "2", "3"), parser.findAllExpression("x(\\d)", "end"));
        assertEquals("4", parser.findExpression("x(\\d)"));
    }

    @Test(timeout = 10000)
    public void findAllExpressionMovesOnAfterEmptyMatchesAndPastLongLines() throws Exception {
        // "(x*)" matches empty on each line. One empty result per line, two in all, shows that the
        // parser moves on after an empty match instead of repeating it.
        assertEquals(Arrays.asList("", ""), parser("<p>a</p>\n<p>b</p>").findAllExpression("(x*)", null));
        String longLine = "<p>" + "x".repeat(20000) + "</p><b>1</b><b>2</b>";
        // Matches after a 20000-character run on the same line are still found, and the search
        // then continues to the next line for 3.
        assertEquals(Arrays.asList("1", "2", "3"), parser(longLine + "\n<b>3</b>").findAllExpression("<b>(\\d)</b>", null));
    }

    @Test
    public void tagContentRegexesCaptureTheInnerText() throws Exception {
        // The "a" tag pattern must not match the <abbr> tag before it.
        assertEquals("link", parser("<abbr>no</abbr> <a href=\"#\">link</a>").findExpression(HtmlRegex.getTagContent("a")));
        // The id filter skips the div with id "other" and matches even when class comes before id.
        assertEquals("this", parser("<div id=\"other\">no</div><div class=\"c\" id=\"main\">this</div>")
                .findExpression(HtmlRegex.getTagContent("div", "id", "main")));
    }
}
