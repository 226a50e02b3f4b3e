package com.lanviza.tracking.sensors.samplers;

import com.lanviza.events.Event;
import com.lanviza.queue.EventQueue;
import com.lanviza.tracking.sensors.Sampler;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Queues the app's CPU use each second, in percent of all cores, from the time /proc/self/stat
 * gives the process; with it go the samples added since the last one, summed by kind (kind 0: the
 * size of each screenshot sent).
 */
public class CpuSampler extends Sampler {

	/**
	 * Linux counts process time in ticks of 10 ms.
	 */
	private static final long TICK_MS = 10;

	private final EventQueue queue;

	private final Map<String, Integer> samples = new HashMap<>();

	private long lastTicks = -1;

	private long lastTime;

	public CpuSampler(EventQueue queue) {
		this.queue = queue;
	}

	@Override
	public void sample() {
		long ticks;
		try {
			ticks = processTicks();
		} catch (IOException | RuntimeException e) {
			return;
		}
		long now = System.currentTimeMillis();
		if (lastTicks >= 0 && now > lastTime) {
			long cores = Runtime.getRuntime().availableProcessors();
			Map<String, Object> payload = new HashMap<>();
			payload.put("cpu", (ticks - lastTicks) * TICK_MS * 100 / ((now - lastTime) * cores));
			synchronized (samples) {
				if (!samples.isEmpty()) {
					payload.put("samples", new HashMap<>(samples));
					samples.clear();
				}
			}
			queue.add(new Event(32, payload));
		}
		lastTicks = ticks;
		lastTime = now;
	}

	public void addSample(int kind, int value) {
		synchronized (samples) {
			String key = String.valueOf(kind);
			Integer sum = samples.get(key);
			samples.put(key, sum == null ? value : sum + value);
		}
	}

	/**
	 * User and system time of this process: fields 14 and 15, counted after the name in brackets.
	 */
	private static long processTicks() throws IOException {
		try (BufferedReader stat = new BufferedReader(new FileReader("/proc/self/stat"))) {
			String line = stat.readLine();
			String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
			return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
		}
	}
}
