/*
 * Builds regex strings whose group 1 captures a tag's inner text. The \b keeps a tag such as "a"
 * from matching "abbr", and the greedy (.*) reaches the last closing tag.
 */
package org.zenteza.framework.java.parser;

/**
 * Html regex pattern builders
 * 
 */
public class HtmlRegex {

    public static String getTagContent(String tag) {
        return "<" + tag + "\\b[^>]*>(.*)</" + tag + ">";
    }

    public static String getTagContent(String tag, String attributeId,
            String attributeValue) {
        return "<" + tag + "[^>]*" + attributeId + "=\""
                + attributeValue + "\">(.*)</" + tag + ">";
    }
}
