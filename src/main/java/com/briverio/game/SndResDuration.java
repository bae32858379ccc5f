/*
 * Pairs a sound resource id with its duration in milliseconds.
 */
package com.briverio.game;

public class SndResDuration {
	SndResDuration(int resource, long millis) {
		this.millis = millis;
		rid = resource;
	}

	public long millis;
	public int rid;
	public String name;
}
