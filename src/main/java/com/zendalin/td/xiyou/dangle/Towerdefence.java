package com.zendalin.td.xiyou.dangle;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity. Mpay bills through td_activity and hands the Lua callback back
 * through runPayOver.
 */
public class Towerdefence extends Cocos2dxActivity {

	public static Towerdefence td_activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate and never cleared, so it holds the last activity created.
		td_activity = this;
	}

	// Runs r on the game's thread, where the Lua callback must run.
	public static void runPayOver(Runnable r) {
		// td_activity is null until onCreate has run, so a call before the game starts throws
		// NullPointerException.
		td_activity.runOnGLThread(r);
	}
}
