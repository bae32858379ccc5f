package com.briverio.game.natives;

/**
 * The folders and files that libgame reads and writes.
 */
public class FileMgr {
	public static native void SetAppDir(String path);
	public static native void SetDocDir(String path);
	public static native void SetApkPath(String path);
}
