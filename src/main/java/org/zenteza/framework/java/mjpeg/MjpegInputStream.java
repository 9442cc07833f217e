/*
 * Reads the JPEG frames of a multipart MJPEG stream one at a time. The part headers between frames
 * are skipped: a frame runs from the JPEG start marker (FF D8) to the end marker (FF D9).
 */
package org.zenteza.framework.java.mjpeg;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.zenteza.framework.java.parser.ParserException;
import org.zenteza.framework.java.parser.StreamUtils;

/**
 * Mjpeg frame reader
 * 
 */
public class MjpegInputStream extends DataInputStream {

	private static final int MARKER = 0xFF;
	private static final int START_OF_IMAGE = 0xD8;
	private static final int END_OF_IMAGE = 0xD9;

	public MjpegInputStream(InputStream stream) {
		super(new BufferedInputStream(stream));
	}

	/**
	 * Opens the stream at the properties' url
	 */
	public static MjpegInputStream readUrl(MjpegInputSreamProperties properties)
			throws IOException, ParserException {
		return new MjpegInputStream(StreamUtils.getStreamFromContent(properties.getUrl()));
	}

	/**
	 * Returns the next JPEG frame
	 * 
	 * @throws IOException
	 *             when the stream fails or ends before a whole frame
	 */
	public ByteArrayInputStream readMjpegStream() throws IOException {
		int previous = readUnsignedByte();
		int current = readUnsignedByte();
		while (previous != MARKER || current != START_OF_IMAGE) {
			previous = current;
			current = readUnsignedByte();
		}
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(previous);
		frame.write(current);
		do {
			previous = current;
			current = readUnsignedByte();
			frame.write(current);
		} while (previous != MARKER || current != END_OF_IMAGE);
		return new ByteArrayInputStream(frame.toByteArray());
	}
}
