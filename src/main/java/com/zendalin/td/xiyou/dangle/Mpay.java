/*
 * Bridges purchase requests from Lua to BillingUtils and returns the outcome to Lua as JSON.
 * initPay stores the Lua function handle, picks an item description from the EgamePay alias and
 * starts billing with mHandler as the result handler. mHandler turns each result code into
 * {"result":"success"} or {"result":"fail"}. mpayCallback then runs the Lua function through
 * Towerdefence.runPayOver and releases the handle. The handle is one static field, so a result
 * goes to whichever handle the latest initPay stored.
 */
package com.zendalin.td.xiyou.dangle;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Mpay {
	
	public static int payCallback = 0;
	
	/**
	 * egameAlias also picks the item text.
	 */
	public static void initPay(String mmCode , String egameAlias , String unicomCode, int luaHandle)
	{
		
		payCallback = luaHandle;
		
		String object_res = "";
		
		// An alias not listed here falls back to 获得经验石. The text is passed as ut_payName, so only
		// the EgamePay path uses it and echoes it back in its result messages.
		if(egameAlias.equals("5169265"))
			object_res = "获得至尊礼包";
		else if(egameAlias.equals("5169266"))
			object_res = "获得孙悟空";
		else if(egameAlias.equals("5169271"))
			object_res = "一键顶级";
		else if(egameAlias.equals("5169270"))
			object_res = "获得新手礼包";
		else if(egameAlias.equals("5169269"))
			object_res = "获得铁扇公主";
		else if(egameAlias.equals("5169264"))
			object_res = "获得技能令牌包";
		else if(egameAlias.equals("5169262"))
			object_res = "获得完美经验石";
		else if(egameAlias.equals("5169268"))
			object_res = "获得红孩儿";
		else if(egameAlias.equals("5169261"))
			object_res = "获得富经验石";
		else if(egameAlias.equals("5169267"))
			object_res = "获得牛魔王";	
		else if(egameAlias.equals("5169263"))
			object_res = "获得金钟罩圣僧";	
		else if(egameAlias.equals("5169259"))
			object_res = "获得福袋";	
		else if(egameAlias.equals("5169272"))
			object_res = "原地复活";	
		else 
			object_res = "获得经验石";	
		
		// BillingUtils keeps the first context and handler it was given, so passing mHandler here
		// only matters on the first call.
		BillingUtils.getInstance(Towerdefence.td_activity, mHandler)
				.billing("YOUR_MM_APP_ID","YOUR_MM_APP_KEY",mmCode,egameAlias,
						object_res,unicomCode);
		
		
		// judgeSim runs after billing has already started, and its value is only printed.
		int billingway = BillingUtils.getInstance(Towerdefence.td_activity, mHandler).judgeSim();
		System.out.println("sim:"+billingway);
		
		Log.d("cocos2d mobi2us Mpay payCode1:%s",mmCode);
		Log.d("cocos2d mobi2us Mpay payCode2:%s",egameAlias);
		Log.d("cocos2d mobi2us Mpay payCode3:%s",unicomCode);
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * first loads Mpay, and that thread needs a Looper.
	 */
	private static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject orderJson = new JSONObject();
			
			// Cancels are reported to Lua as fail. Codes with no case send nothing to Lua.
			// UNSUB_FINISH shares CM_FAIL's value and so reports fail.
			switch (msg.what) {
				// Sent when getSubscriberId() is null.
				case BillingUtils.NO_SIM:
					Log.d("cocos2d mobi2us comhere","8");
					try {
						orderJson.put("result", "fail");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Mpay.mpayCallback(orderJson.toString());
					break;
				case BillingUtils.CM_SUCCESS:
				case BillingUtils.CM_FAIL:
					if(BillingUtils.CM_SUCCESS==msg.what){
						Log.d("cocos2d mobi2us comhere","1");
						try {
							orderJson.put("result", "success");
						}catch (JSONException e) {
							e.printStackTrace();
						}
						Mpay.mpayCallback(orderJson.toString());
					}else{
						Log.d("cocos2d mobi2us comhere","2");
						try {
							orderJson.put("result", "fail");
						}catch (JSONException e) {
							e.printStackTrace();
						}
						Mpay.mpayCallback(orderJson.toString());
					}
					break;
				case BillingUtils.UN_SUCCESS:
					Log.d("cocos2d mobi2us comhere","3");
					try {
						orderJson.put("result", "success");
					}catch (JSONException e) {
						e.printStackTrace();
					}
					Mpay.mpayCallback(orderJson.toString());
					break;
				case BillingUtils.UN_FAIL:
					Log.d("cocos2d mobi2us comhere","4");
					try {
						orderJson.put("result", "fail");
					}catch (JSONException e) {
						e.printStackTrace();
					}
					Mpay.mpayCallback(orderJson.toString());
					break;
				case BillingUtils.UN_CANCEL:
					Log.d("cocos2d mobi2us comhere","5");
					try {
						orderJson.put("result", "fail");
					}catch (JSONException e) {
						e.printStackTrace();
					}
					Mpay.mpayCallback(orderJson.toString());
					break;
				case BillingUtils.CT_SUCCESS:
					Log.d("cocos2d mobi2us comhere","6");
					try {
						orderJson.put("result", "success");
					}catch (JSONException e) {
						e.printStackTrace();
					}
					Mpay.mpayCallback(orderJson.toString());
					break;
				case BillingUtils.CT_FAIL:
					Log.d("cocos2d mobi2us comhere","6");
					try {
						orderJson.put("result", "fail");
					}catch (JSONException e) {
						e.printStackTrace();
					}
					Mpay.mpayCallback(orderJson.toString());
					break;	
				case BillingUtils.CT_CANCEL:
					Log.d("cocos2d mobi2us comhere","7");
					try {
						orderJson.put("result", "fail");
					}catch (JSONException e) {
						e.printStackTrace();
					}
					Mpay.mpayCallback(orderJson.toString());
					break;
			}

		}

	};
	


    /**
     * Runs the Lua call through Towerdefence.runPayOver and releases the handle straight after its
     * first call.
     */
    public static void mpayCallback(final String order) {
    	
    	Log.d("cocos2d mobi2us Mpay result : %s",order);
    	
		Towerdefence.runPayOver(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(payCallback,order);
    			Cocos2dxLuaJavaBridge.releaseLuaFunction(payCallback);
			}
		});
    }
}
