package com.lanviza.modules.audio;

/**
 * One audio sample handed in by the host app.
 */
public class AudioSample {
}
