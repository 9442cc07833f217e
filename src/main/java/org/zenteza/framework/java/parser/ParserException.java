/*
 * Checked exception that wraps XML and SAX failures raised while XPathParser builds its document.
 */
package org.zenteza.framework.java.parser;

public class ParserException extends Exception {

	private static final long serialVersionUID = 4972841861732680310L;

	public ParserException(Throwable t) {
		super("Parser error", t);
	}

}
