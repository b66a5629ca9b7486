// Stand-in for the cocos2d-x engine's activity (the engine is not in this repo): no GL view and
// no engine library, only what the game's Java code calls.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	// The UI thread stands for the engine's GL thread.
	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
