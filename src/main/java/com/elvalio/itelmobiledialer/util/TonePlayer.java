/*
 * Plays short DTMF tones through one ToneGenerator that every TonePlayer shares and that the first
 * player creates. Each player keeps its own reference to it, which is null when the generator
 * could not be made, and play ignores codes outside the tone table.
 */
package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the dialpad's DTMF key tones: 0-9 for the digits, 10 for '*', 11 for '#'.
 */
public class TonePlayer {
	private static final int[] TONES = { ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2,
			ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6,
			ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S,
			ToneGenerator.TONE_DTMF_P };
	private static ToneGenerator sharedGenerator;
	private ToneGenerator generator;

	public TonePlayer() {
		try {
			// The class lock lets only one player create the generator, even when players are
			// built on several threads; 80 is the volume on ToneGenerator's 0 to 100 scale.
			synchronized (TonePlayer.class) {
				// If creation throws, sharedGenerator stays null, so the next player tries again.
				if (sharedGenerator == null) {
					sharedGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
				}
				generator = sharedGenerator;
			}
		} catch (RuntimeException e) {
			// no tone generator on this device: keys stay silent
			generator = null;
		}
	}

	public void play(int tone) {
		if (generator != null && tone >= 0 && tone < TONES.length) {
			generator.startTone(TONES[tone], 150);
		}
	}
}
