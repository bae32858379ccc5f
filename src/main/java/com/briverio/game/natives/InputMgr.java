/*
 * Native entry points through which the activity and the renderer pass input to libgame; key types
 * are 0 for pressed and 1 for released, as the engine log in the tests shows.
 */
package com.briverio.game.natives;

/**
 * Touches, keys, joystick and accelerometer handed to libgame.
 */
public class InputMgr {
	public static native void AddTouchEvent(float x, float y, int type, int id);
	public static native void AddKeyEvent(int keyCode, int type);
	public static native void AddJoystickKeyEvent(int keyCode, int type);
	public static native void SetJoystickState(int state);
	public static native void SetAxisCount(int count);
	public static native void SetJoystickAxis(int axis, float value);
	public static native void SetAcceleration(float x, float y, float z);
}
