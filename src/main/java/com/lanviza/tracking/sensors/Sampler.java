package com.lanviza.tracking.sensors;

/**
 * One reading that EventSampler takes every second.
 */
public abstract class Sampler {

	public abstract void sample();
}
