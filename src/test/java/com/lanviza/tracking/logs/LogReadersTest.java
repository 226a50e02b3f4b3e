/*
 * Feeds hand-made input to the logcat reader and the logger-entry reader and checks the lines they
 * report. A listener notes each line as "time level tag: message" and counts down a latch on
 * failure. The readers are started before parse is called and stopped after, and a pause in
 * between has to drop what follows.
 */
package com.lanviza.tracking.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * How the readers turn the device log into lines: on a device, logcat's output and the logger's
 * entries; the machine the tests run on has neither.
 */
public class LogReadersTest {

	/**
	 * Notes each line as "time level tag: message", and failures.
	 */
	private static class Lines implements LogLineListener {

		/**
		 * Only the test thread calls parse here, so a plain list is enough.
		 */
		final List<String> lines = new ArrayList<>();

		final CountDownLatch failed = new CountDownLatch(1);

		@Override
		public void onLog(long timestamp, String level, String tag, String message) {
			lines.add(timestamp + " " + level + " " + tag + ": " + message);
		}

		@Override
		public void onReaderFailed() {
			failed.countDown();
		}
	}

	@Test
	public void logcatLinesAreParsedWhileRunningAndOthersSkipped() throws Exception {
		Lines listener = new Lines();
		LogcatReader reader = new LogcatReader(listener);
		reader.start();

		// The "beginning of main" divider is not a log line and has to be skipped.
		reader.parse("--------- beginning of main");
		// The tag keeps its inner space and the message keeps its parentheses; the pid part "(
		// 1234)" is dropped.
		reader.parse("12-17 17:10:22.500 W/Host App( 1234): disk (almost) full");
		reader.pause();
		// Parsed while paused, so this line must not reach the listener.
		reader.parse("12-17 17:10:23.000 I/Host( 1234): while paused");
		reader.stop();

		Calendar time = Calendar.getInstance();
		// A logcat line has no year, so the expected time uses the current year with December 17,
		// 17:10:22.500 local time.
		time.set(time.get(Calendar.YEAR), Calendar.DECEMBER, 17, 17, 10, 22);
		time.set(Calendar.MILLISECOND, 500);
		assertEquals(List.of(time.getTimeInMillis() + " W Host App: disk (almost) full"), listener.lines);
	}

	@Test
	public void loggerEntriesOfBothHeaderSizesAreParsed() {
		Lines listener = new Lines();
		LogFileReader reader = new LogFileReader(listener);
		reader.start();

		// Priority 6 must map to E and 3 to D; a zero header-size field has to be taken as a
		// 20-byte header, the second entry gives 24.
		byte[] first = entry(0, 20, 6, "Host", "failed");
		reader.parse(first, first.length);
		byte[] second = entry(24, 24, 3, "Net", "up");
		reader.parse(second, second.length);
		reader.stop();

		assertEquals(List.of("1700000000250 E Host: failed", "1700000000250 D Net: up"), listener.lines);
	}

	@Test
	public void fileReaderWithoutTheDeviceNodeFails() throws Exception {
		Lines listener = new Lines();
		new LogFileReader(listener).start();

		// With no logger device node on the test machine, the reader must report failure within 5
		// s.
		assertTrue(listener.failed.await(5, TimeUnit.SECONDS));
	}

	/**
	 * A logger entry at 1700000000.25 s: the header size field, then the payload at offset start.
	 */
	private static byte[] entry(int headerSize, int start, int priority, String tag, String message) {
		byte[] tagBytes = tag.getBytes(StandardCharsets.UTF_8);
		byte[] messageBytes = message.getBytes(StandardCharsets.UTF_8);
		// Priority byte, tag, terminating zero, message, terminating zero: for Host and failed
		// that is 1 + 4 + 1 + 6 + 1 = 13.
		int payload = 1 + tagBytes.length + 1 + messageBytes.length + 1;
		ByteBuffer entry = ByteBuffer.allocate(start + payload).order(ByteOrder.LITTLE_ENDIAN);
		// Little-endian header: payload length, header size, pid 1234, tid 1235, then 1700000000 s
		// and 250000000 ns, read back as 1700000000250 ms.
		entry.putShort((short) payload).putShort((short) headerSize).putInt(1234).putInt(1235)
			.putInt(1700000000).putInt(250000000);
		// Moving to start leaves zero padding between the 20 header bytes written and a larger
		// header size.
		entry.position(start);
		entry.put((byte) priority).put(tagBytes).put((byte) 0).put(messageBytes).put((byte) 0);
		return entry.array();
	}
}
