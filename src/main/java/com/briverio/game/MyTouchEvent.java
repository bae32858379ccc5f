package com.briverio.game;

/**
 * A touch queued for the engine: position, masked action and pointer id.
 */
public class MyTouchEvent {
	public float x;
	public float y;
	public int type;
	public int id;

	MyTouchEvent(float x, float y, int type, int id) {
		this.x = x;
		this.y = y;
		this.type = type;
		this.id = id;
	}
}
