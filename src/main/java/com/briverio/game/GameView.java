package com.briverio.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The game's full-screen GL view. Touches and the keys that reach it are queued on its renderer,
 * which hands them to the engine on the GL thread.
 */
public class GameView extends GLSurfaceView {
	public static Context game_context;
	public GameRenderer mRenderer;

	public GameView(Context context) {
		super(context);
		game_context = context;
		setFocusableInTouchMode(true);
	}

	/**
	 * The type is the masked action (0 down, 1 up, 2 move...). A move reports every pointer, other
	 * actions the pointer that they concern.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		for(int i = 0; i < event.getPointerCount(); i++) {
			if(action == MotionEvent.ACTION_MOVE || i == event.getActionIndex()) {
				mRenderer.queueTouchEvent(new MyTouchEvent(event.getX(i), event.getY(i), action, event.getPointerId(i)));
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mRenderer.queueKeyEvent(new MyKeyEvent(keyCode, 0));
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		mRenderer.queueKeyEvent(new MyKeyEvent(keyCode, 1));
		return super.onKeyUp(keyCode, event);
	}
}
