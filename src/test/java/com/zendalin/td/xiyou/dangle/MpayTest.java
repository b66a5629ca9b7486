/*
 * Robolectric tests that start Towerdefence, set what each billing class answers, call
 * Mpay.initPay as the Lua scripts do and read the Cocos2dxLuaJavaBridge log lines as the game's
 * result. startGame resets the static answers, BillingUtils' kept instance and the online
 * parameters, then builds a fresh activity and grants READ_PHONE_STATE, so no test sees another's
 * state. The subscriber ID set by insertSim picks which billing path runs.
 */
package com.zendalin.td.xiyou.dangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.egame.terminal.paysdk.EgamePay;

import com.umeng.analytics.game.UMGameAgent;
import com.unicom.dcLoader.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of Mpay.initPay, as the Lua scripts call it, read where they reach the Lua bridge. */
@RunWith(RobolectricTestRunner.class)
public class MpayTest {

	/**
	 * These are the strings the Lua callback receives, logged after "call <handle> ".
	 */
	private static final String SUCCESS = "{\"result\":\"success\"}";
	private static final String FAIL = "{\"result\":\"fail\"}";

	private Towerdefence activity;

	@Before
	public void startGame() throws Exception {
		// BillingUtils keeps the first Context it is given; each test has a new activity.
		Field utils = BillingUtils.class.getDeclaredField("utils");
		utils.setAccessible(true);
		// The field is static, so the receiver is null; this makes the next getInstance build on
		// this test's activity.
		utils.set(null, null);
		Purchase.billingCode = Purchase.NOT_PAID;
		Utils.payResult = 2;
		EgamePay.answer = EgamePay.FAIL;
		UMGameAgent.params.clear();
		activity = Robolectric.buildActivity(Towerdefence.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	private void insertSim(String subscriberId) {
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId(subscriberId);
	}

	// Buys as the Lua scripts do and returns what reached the Lua bridge.
	private List<String> buy(String egameAlias, int handle) {
		Mpay.initPay("30000000000001", egameAlias, "001", handle);
		// Lua callbacks reach the bridge through runOnUiThread, so they are logged only once the
		// main looper runs its queue.
		shadowOf(Looper.getMainLooper()).idle();
		return logs("Cocos2dxLuaJavaBridge");
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void startSetsTheGameActivity() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		// Utils.initSDK logs the package name of the context it gets, so this shows that startup
		// initialised it with the game's own package.
		assertEquals("initSDK com.zendalin.td.xiyou.dangle", logs("Utils").get(0));
		assertSame(activity, Towerdefence.td_activity);
	}

	@Test
	public void chinaMobilePaysOrFailsThenReleasesTheHandle() {
		insertSim("460021234567890");
		// 102 is one of the codes Purchase counts as paid, so the order answers with a result map.
		Purchase.billingCode = 102;
		assertEquals(List.of("call 5 " + SUCCESS, "release 5"), buy("5169265", 5));
		ShadowLog.clear();
		Purchase.billingCode = Purchase.NOT_PAID;
		// A failed order still releases the handle, so the Lua function is freed either way.
		assertEquals(List.of("call 6 " + FAIL, "release 6"), buy("5169265", 6));
	}

	@Test
	public void chinaUnicomPaysOrCancels() {
		insertSim("460061234567890");
		Utils.payResult = 1;
		assertEquals("call 1 " + SUCCESS, buy("5169265", 1).get(0));
		ShadowLog.clear();
		// Result code 3 means cancelled, and a cancel reaches Lua as the same fail string.
		Utils.payResult = 3;
		assertEquals("call 1 " + FAIL, buy("5169265", 1).get(0));
	}

	@Test
	public void chinaTelecomPaysForTheItemTextOfItsAlias() {
		insertSim("460051234567890");
		EgamePay.answer = EgamePay.SUCCESS;
		assertEquals("call 1 " + SUCCESS, buy("5169266", 1).get(0));
		buy("9999999", 1);
		// An alias with no item text of its own still pays, with the text of a default item.
		assertEquals(List.of("pay 5169266 获得孙悟空", "pay 9999999 获得经验石"), logs("EgamePay"));
	}

	@Test
	public void noSimToastsAndFails() {
		// A null subscriber ID reads as no SIM.
		insertSim(null);
		assertEquals("call 1 " + FAIL, buy("5169265", 1).get(0));
		assertEquals("请您插入手机卡", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachCarrierSwitchedOffByItsOnlineParameter() {
		Purchase.billingCode = 102;
		Utils.payResult = 1;
		EgamePay.answer = EgamePay.SUCCESS;
		String[][] carriers = {
				{ "460001234567890", "cm_1001", "暂不支持移动计费" },
				{ "460011234567890", "cm_3003", "暂不支持联通计费" },
				{ "460031234567890", "cm_2002", "暂不支持电信计费" } };
		for (String[] carrier : carriers) {
			ShadowLog.clear();
			insertSim(carrier[0]);
			// Although all three billing answers are set to paid, a "true" value for the key turns
			// that path off, and the payment fails with the matching toast.
			UMGameAgent.params.put(carrier[1], "true");
			assertEquals(carrier[2], "call 1 " + FAIL, buy("5169265", 1).get(0));
			assertEquals(carrier[2], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void judgeSimByPrefix() {
		BillingUtils billing = BillingUtils.getInstance(activity, new Handler(Looper.getMainLooper()));
		// 46004 and a non-Chinese prefix are expected to match no path, as is a missing ID below.
		String[] ids = { "46000", "46002", "46007", "46001", "46006", "46003", "46005", "46004", "310260" };
		int[] types = { 0, 0, 0, 1, 1, 2, 2, -1, -1 };
		for (int i = 0; i < ids.length; i++) {
			insertSim(ids[i] + "1234567890");
			assertEquals(ids[i], types[i], billing.judgeSim());
		}
		insertSim(null);
		assertEquals(-1, billing.judgeSim());
	}
}
