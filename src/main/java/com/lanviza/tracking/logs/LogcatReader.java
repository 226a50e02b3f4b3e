package com.lanviza.tracking.logs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the log through a logcat process in its "time" format.
 */
public class LogcatReader extends LogReader {

	/**
	 * "12-17 17:10:22.500 I/Tag     ( 1234): message": time, level, tag padded with spaces, pid,
	 * message.
	 */
	private static final Pattern LINE =
		Pattern.compile("^(\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}) ([VDIWEFA])/(.*?)\\(\\s*\\d+\\): (.*)$");

	/**
	 * The format of the time with the year put in front, since logcat leaves it out.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	private volatile Process process;

	public LogcatReader(LogLineListener listener) {
		super(listener);
	}

	@Override
	protected void read() throws IOException {
		process = new ProcessBuilder("logcat", "-v", "time").redirectErrorStream(true).start();
		BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		for (String line = lines.readLine(); line != null; line = lines.readLine()) {
			parse(line);
		}
	}

	@Override
	protected void close() {
		Process running = process;
		if (running != null) {
			running.destroy();
		}
	}

	/**
	 * Hands a line in the time format on; other lines, such as "--------- beginning of main", are
	 * skipped. The time is local, in the current year.
	 */
	void parse(String line) {
		Matcher matcher = LINE.matcher(line);
		if (!matcher.matches()) {
			return;
		}
		try {
			String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
			long timestamp = timeFormat.parse(year + "-" + matcher.group(1)).getTime();
			deliver(timestamp, matcher.group(2), matcher.group(3).trim(), matcher.group(4));
		} catch (ParseException e) {
			// not a line of the log
		}
	}
}
