/*
 * Static native calls into libgame, plus two device strings that are kept on the Java side.
 */
package com.briverio.game.natives;

/**
 * Engine-wide calls into libgame: set-up, device facts, audio, purchases and Play Games state.
 */
public class Utils {
	/**
	 * Padded with zeros or cut to 40 characters, as GameActivityTest checks. GoogleGames passes it
	 * on a failed sign-in.
	 */
	public static String Android_ID;
	public static String DevLocale;

	public static native void Register();
	public static native void InitAll();
	public static native void SetDeviceLanguage(String language);
	public static native void SetDeviceInfo(String manufacturer, String model, String product);
	public static native void PauseFMod();
	public static native void StartFMod();
	public static native void PurchaseResponse(String sku, int result, int quantity);
	public static native void PurchasesRestored();
	/**
	 * GoogleGames passes 1 after a successful sign-in and 0 on disconnect.
	 */
	public static native void GooglePlaySetLogged(int logged);
	public static native void PullFailed();
	public static native void PushFailed();
}
