package com.lanviza.tracking.logs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Reads the log from the kernel logger's device node /dev/log/main, one entry per read.
 */
public class LogFileReader extends LogReader {

	static final String DEVICE = "/dev/log/main";

	/**
	 * The level letters of the priorities 2 (verbose) to 7 (fatal).
	 */
	private static final String LEVELS = "VDIWEF";

	private volatile InputStream device;

	public LogFileReader(LogLineListener listener) {
		super(listener);
	}

	@Override
	protected void read() throws IOException {
		device = new FileInputStream(DEVICE);
		byte[] entry = new byte[8 * 1024];
		for (int length = device.read(entry); length > 0; length = device.read(entry)) {
			parse(entry, length);
		}
	}

	@Override
	protected void close() {
		InputStream open = device;
		if (open != null) {
			try {
				open.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/**
	 * One entry, little-endian: payload length (2 bytes), header size (2, 0 for the 20-byte first
	 * version), pid, tid, seconds, nanoseconds (4 each); then the payload: priority (1 byte), tag
	 * and message, each ending in a zero byte.
	 */
	void parse(byte[] entry, int length) {
		ByteBuffer header = ByteBuffer.wrap(entry, 0, length).order(ByteOrder.LITTLE_ENDIAN);
		int payloadLength = header.getShort(0) & 0xffff;
		int headerSize = header.getShort(2) & 0xffff;
		int start = headerSize == 0 ? 20 : headerSize;
		int end = Math.min(length, start + payloadLength);
		long timestamp = header.getInt(12) * 1000L + header.getInt(16) / 1000000;
		int priority = entry[start];
		int tagEnd = indexOfZero(entry, start + 1, end);
		int messageEnd = indexOfZero(entry, tagEnd + 1, end);
		String level = priority >= 2 && priority <= 7 ? LEVELS.substring(priority - 2, priority - 1) : "V";
		deliver(timestamp, level, text(entry, start + 1, tagEnd), text(entry, tagEnd + 1, messageEnd));
	}

	private static int indexOfZero(byte[] bytes, int from, int end) {
		int index = from;
		while (index < end && bytes[index] != 0) {
			index++;
		}
		return index;
	}

	private static String text(byte[] bytes, int from, int to) {
		return to > from ? new String(bytes, from, to - from, Charset.forName("UTF-8")) : "";
	}
}
