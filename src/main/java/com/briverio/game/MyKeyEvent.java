package com.briverio.game;

/**
 * A key queued for the engine: its code and 0 for pressed, 1 for released.
 */
public class MyKeyEvent {
	public int keyCode;
	public int type;

	MyKeyEvent(int keyCode, int type) {
		this.keyCode = keyCode;
		this.type = type;
	}
}
