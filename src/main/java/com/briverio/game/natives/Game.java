package com.briverio.game.natives;

/**
 * The game's life cycle in libgame, driven from the GL thread and the activity.
 */
public class Game {
	public static native void Init(int width, int height, int installerChecked);
	public static native void Update();
	public static native void Render();
	public static native void ReloadTextures();
	public static native void Pause();
	public static native void Resume();
	public static native boolean ForceQuit();
	public static native boolean AllowChangeOrientation();
	public static native boolean HasMemoryProblemDevice();
}
