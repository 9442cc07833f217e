/*
 * Scans a BufferedReader line by line for a regex and returns capture group 1 of each match. After
 * every read the reader is marked. On a match it is reset and advanced just past the match, so the
 * next read resumes mid-line. This lets several matches on one line be found in turn, and a later
 * search on the same parser continues where the last one stopped.
 */
package org.zenteza.framework.java.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PushbackReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regex parser based on line stream ...
 * 
 */
public class RegexParser extends StreamUtils {

	/**
	 * Mark reset management reader maximum size
	 */
	private static final int MARK_BUFFER_SIZE = 10000;

	/**
	 * Stream content
	 */
	private BufferedReader reader;

	/**
	 * Regex parser constructor taking a reader to parse
	 * 
	 * @param reader
	 *            reader to parse
	 * @throws IOException
	 */
	public RegexParser(BufferedReader reader) throws IOException {
		// The reader must support mark and reset, which BufferedReader does.
		this.reader = reader;
	}

	/**
	 * Find all line occurence corresponding to the given regular exression
	 * 
	 * @param regularExpression
	 *            regular expression
	 * @param stopRegularExpression
	 *            stop regular expression (may be null)
	 * @return all occurence matched
	 * @throws IOException
	 *             read error
	 */
	public List<String> findAllExpression(String regularExpression,
			String stopRegularExpression) throws IOException {
		List<String> result = new ArrayList<String>();

		String line = getStringFromReader();
		while (line != null) {
			// stop if stop regex is given and matches this line
			if (stopRegularExpression != null) {
				// Pattern.matches requires the whole line to match, not a substring. The stop line
				// itself is consumed and is not searched.
				if (Pattern.matches(stopRegularExpression, line)) {
					break;
				}
			}

			// Only the first match per call is taken. Because the reader is repositioned after it,
			// the next read returns the rest of the same line. For "a1 a2" with a(\d), the first
			// pass yields 1, then the read of " a2" yields 2.
			String tmpResult = findExpression(line, regularExpression);
			if (tmpResult != null) {
				result.add(tmpResult);
			}

			line = getStringFromReader();
		}
		return result;
	}

	/**
	 * Try to find the regex in the embeded stream
	 * 
	 * @param regularExpression
	 *            regular expression
	 * @return first occurence matched subgroup
	 * @throws IOException
	 *             read error
	 */
	public String findExpression(String regularExpression) throws IOException {
		String result = null;

		String line = getStringFromReader();
		while (line != null) {
			// On a match the reader is left just after it, so a later call resumes from there.
			// With no match the whole stream is consumed and the result is null.
			result = findExpression(line, regularExpression);
			if (result != null) {
				break;
			}
			line = getStringFromReader();
		}
		return result;
	}

	/**
	 * Get one line from embeded reader using markResetable reader to avoid full
	 * stream destruction (but with a slower parsing)
	 * 
	 * @return line from stream file, null at end of stream or on read error
	 */
	private String getStringFromReader() {
		String result = null;
		try {
			// The mark limit bounds how far reset can go back. For a matching line longer than
			// MARK_BUFFER_SIZE characters the reset in findExpression(Matcher) throws an IOException,
			// and findExpression(String, String) puts the rest of the line back instead.
			reader.mark(MARK_BUFFER_SIZE);
			// A read error is swallowed and returns null, which ends any scanning loop as if the
			// stream had ended.
			result = reader.readLine();
		} catch (IOException e) {
			// read error ends the parsing
		}
		return result;
	}

	/**
	 * Find an expression with defined string
	 * 
	 * @param content
	 *            content to parse
	 * @param regularExpression
	 *            regular expression (with subgroup if needed)
	 * @return regular expression first occurence subgroup
	 * @throws IOException
	 */
	public String findExpression(String content, String regularExpression)
			throws IOException {
		// The pattern is compiled on every call, and the caller's regex must contain at least one
		// group for m.group(1).
		Pattern pattern = Pattern.compile(regularExpression);
		Matcher matcher = pattern.matcher(content);
		try {
			return findExpression(matcher);
		} catch (IOException e) {
			// The line was longer than the mark limit: its rest is put back in front of the reader.
			String rest = content.substring(matcher.end()) + "\n";
			PushbackReader pushbackReader = new PushbackReader(reader, rest.length());
			pushbackReader.unread(rest.toCharArray());
			reader = new BufferedReader(pushbackReader);
			return matcher.group(1);
		}
	}

	/**
	 * Find expression from matcher
	 * 
	 * @param m
	 *            matcher to analyse
	 * @return first group (first parenthesis)
	 * @throws IOException
	 *             read error
	 */
	private String findExpression(Matcher m) throws IOException {
		String result = null;
		if (m.find()) {
			// Reset returns to the start of the line just read, and skip then moves past the match
			// end. The mark is set again so that another match on the rest of this line can be
			// found the same way. After an empty match at the line start the reader stays past
			// the line, so that the same line is not read again.
			if (m.end() > 0) {
				reader.reset();
				reader.skip(m.end());
				reader.mark(MARK_BUFFER_SIZE);
			}
			result = m.group(1);
		}
		return result;
	}

	/**
	 * @return the reader
	 */
	public BufferedReader getReader() {
		return reader;
	}

	/**
	 * @param reader
	 *            the reader to set
	 */
	public void setReader(BufferedReader reader) {
		this.reader = reader;
	}

}
