package com.zendalin.td.xiyou.dangle;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the game as Android does and then does what its Lua scripts do: one Mpay.initPay.
 * mvn -q test -Dtest=StartTowerdefence -Dsim=SUBSCRIBER_ID -Dcodes=MM,EGAME,UNICOM [-Dhandle=N]
 * No stand-in's answer is set here, so every order is unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTowerdefence {

	@Test
	public void start() {
		// Log lines go to standard output, so a command-line run shows what reached the Lua
		// bridge.
		ShadowLog.stream = System.out;
		Towerdefence activity = Robolectric.buildActivity(Towerdefence.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		String sim = System.getProperty("sim", "");
		// An absent or empty -Dsim runs with no SIM.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId(sim.isEmpty() ? null : sim);

		// The codes are initPay's first three arguments in order; fewer than three throws
		// ArrayIndexOutOfBoundsException.
		String[] codes = System.getProperty("codes", "30000000000001,5169265,001").split(",");
		Mpay.initPay(codes[0], codes[1], codes[2], Integer.parseInt(System.getProperty("handle", "1")));
		// Runs the posted callbacks before the test ends, or their result would never be logged.
		shadowOf(Looper.getMainLooper()).idle();

		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
