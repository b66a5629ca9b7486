/*
 * Routes one in-app purchase to one of three payment SDKs, chosen by the prefix of the SIM
 * subscriber ID, and reports each outcome as a Message to the caller's Handler. billing() reads
 * the prefix and checks a remote config flag keyed by a channel string. It then calls the Purchase
 * SDK, the Unicom Utils SDK or EgamePay. The Purchase path takes two steps: init() calls back
 * IAPListener.onInitFinish, which posts to mHandler, which then calls order(), and the order
 * result returns through onBillingFinish. The singleton keeps the context, result handler,
 * Purchase and listener between these steps, so billing() must set them before any callback
 * arrives.
 */
package com.zendalin.td.xiyou.dangle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.umeng.analytics.game.UMGameAgent;
import com.unicom.dcLoader.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class BillingUtils {
	
	// Sent to mHandlerMain as msg.what when there is no subscriber ID.
	public final static int NO_SIM = -1;

	
	// INIT_FINISH and BILL_START are handled by mHandler, and the others are sent to mHandlerMain.
	// Some values coincide: QUERY_FINISH equals CM_SUCCESS (10002) and UNSUB_FINISH equals CM_FAIL
	// (10003). A receiver that switches on what cannot tell these apart, so the 支付异常 messages sent
	// as UNSUB_FINISH arrive as CM_FAIL.
	public static final int INIT_FINISH = 10000;
	public static final int QUERY_FINISH = 10002;
	public static final int UNSUB_FINISH = 10003;
	public static final int BILL_START = 10001;
	public static final int UN_SUCCESS = 10004;
	public static final int UN_FAIL = 10005;
	public static final int UN_CANCEL = 10006;
	public static final int CM_SUCCESS = 10002;
	public static final int CM_FAIL = 10003;
	public static final int CT_SUCCESS = 10007;
	public static final int CT_FAIL = 10008;
	public static final int CT_CANCEL = 10009;
	

	private static BillingUtils utils = null;
	private Context mContext;
	// 接收计费结果的主界面Handler
	private Handler mHandlerMain;
	// 移动计费SDK
	private Purchase purchase;
	// 移动购买的listener
	private IAPListener mListener;

	// 移动计费的初始化与下单
	public Handler mHandler = new Handler() {

		// The field uses the no-argument Handler constructor, so it runs on the Looper of the
		// thread that first called getInstance, and that thread must have a Looper. The Purchase
		// order is therefore placed on that thread once init has reported back.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case INIT_FINISH:
				// 初始化计费
				try {
					// msg.obj comes from onInitFinish as "<init result>,<payCode>", so element 1
					// is the pay code; for example "初始化结果：ok,P1" yields "P1". The init result is
					// not checked, so the order goes ahead whatever init reported. A missing obj
					// or comma is caught below and reported as UNSUB_FINISH.
					String payCode = ((String) msg.obj).split(",")[1];
					mHandler.obtainMessage(BILL_START, payCode)
							.sendToTarget();
				} catch (Exception e1) {
					e1.printStackTrace();
					mHandlerMain.obtainMessage(UNSUB_FINISH, "支付异常")
							.sendToTarget();
				}
				break;
			case BILL_START:
				// 计费
				try {
					String code = (String) msg.obj;
					// Uses the purchase and mListener that billing() stored; the order result
					// comes back through IAPListener.onBillingFinish.
					purchase.order(mContext, code, mListener);
				} catch (Exception e) {
					e.printStackTrace();
					mHandlerMain.obtainMessage(UNSUB_FINISH, "支付异常")
							.sendToTarget();
				}
				break;

			}
		}

	};

	// Creates the instance on the first call only; later calls ignore their context and handler
	// arguments and return the first instance.
	public static BillingUtils getInstance(Context context, Handler handler) {
		if (utils == null) {
			utils = new BillingUtils(context, handler);
		}
		return utils;
	}

	private BillingUtils(Context context, Handler handler) {
		mContext = context;
		mHandlerMain = handler;
	}

	// Returns -1 when there is no subscriber ID or its prefix matches none of the groups.
	// Otherwise it returns 0, 1 or 2 for the same prefix groups that billing() uses to pick the
	// Purchase, Unicom and EgamePay paths.
	public int judgeSim() {
		int mobileType = BillingUtils.NO_SIM;
		TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telManager.getSubscriberId();

		if (operator != null) {
			if (operator.startsWith("46000") || operator.startsWith("46002")
					|| operator.startsWith("46007")) {
				mobileType=0;
			} else if (operator.startsWith("46001")
					|| operator.startsWith("46006")) {
				mobileType=1;
			} else if (operator.startsWith("46003")
					|| operator.startsWith("46005")) {
				mobileType=2;
			}
		}
		return mobileType;
	}
	
	
	// Only the arguments for the matching path are used: cmmm_* for the Purchase SDK, un_vaccode
	// for Unicom, and ut_payAlias and ut_payName for EgamePay. A subscriber ID whose prefix is in
	// none of the groups produces no message and no toast.
	public void billing(String cmmm_appId, String cmmm_appKey, String cmmm_payCode,String ut_payAlias,String ut_payName,String un_vaccode) {

		// 如果未插入sim卡，提示消费失败
		TelephonyManager telManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telManager.getSubscriberId();
		if (operator != null) {

			boolean bClosed;
			if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46007")) {
				String cmChannel = this.getCmChannel();
				// Drops the first character of the MM_CHANNEL value before building the config
				// key; for example "X123" gives the key "cm_123".
				cmChannel = cmChannel.substring(1, cmChannel.length());

				try {
					// parseBoolean is true only for "true" in any letter case. A missing parameter
					// or any exception leaves bClosed false, so billing goes ahead. When it is
					// true, the path is closed and the caller gets this path's failure code
					// instead.
					bClosed = Boolean.parseBoolean(UMGameAgent.getConfigParams(
							mContext, "cm_" + cmChannel));
				}
				catch (Exception e) {
					bClosed = false;
				}

				if(bClosed){
					Toast.makeText(mContext, "暂不支持移动计费", Toast.LENGTH_LONG).show();
					mHandlerMain.obtainMessage(CM_FAIL, "暂不支持移动计费").sendToTarget();
				}
				else{
					Log.e("BillingUtils", "支持移动计费");	
					// Store the SDK and listener in fields before init. The listener carries the
					// pay code to onInitFinish, and mHandler later reads purchase and mListener to
					// place the order.
					purchase = Purchase.getInstance();
					mListener = new IAPListener(mHandler, cmmm_payCode);
					purchase.setAppInfo(cmmm_appId, cmmm_appKey);
					Log.e("BillingUtils", "appKey+appId存在");

					handlerCmmm();
					
				}
			}
			else if (operator.startsWith("46001") || operator.startsWith("46006")) {
				String unChannel = getUnChannel();

				try {
					// Same closed-flag check as above, keyed by the channel read from the asset
					// file.
					bClosed = Boolean.parseBoolean(UMGameAgent.getConfigParams(mContext, "cm_" + unChannel));
				} catch (Exception e) {
					bClosed = false;
				}
				
				if (bClosed) {
					Toast.makeText(mContext, "暂不支持联通计费", Toast.LENGTH_LONG).show();

					mHandlerMain.obtainMessage(UN_FAIL, "暂不支持联通计费").sendToTarget();
				} else {
					handlerUnicom(un_vaccode);
				}
			}
			else if (operator.startsWith("46003") || operator.startsWith("46005")) {
				String utChannel = getUtChannel();
				try {
					// Same closed-flag check, keyed by the EGAME_CHANNEL meta-data integer.
					bClosed = Boolean.parseBoolean(UMGameAgent.getConfigParams(mContext, "cm_" + utChannel));
				} catch (Exception e) {
					bClosed = false;
				}
				
				if (bClosed) {
					Toast.makeText(mContext, "暂不支持电信计费", Toast.LENGTH_LONG).show();
					mHandlerMain.obtainMessage(CT_FAIL, "").sendToTarget();
				} else {
					handlerUT(ut_payAlias, ut_payName);
				}
			}
		}
		else{
			// A null subscriber ID is treated as no SIM, and the caller receives NO_SIM.
			Toast.makeText(mContext, "请您插入手机卡", Toast.LENGTH_LONG).show();
			mHandlerMain.obtainMessage(NO_SIM, "").sendToTarget();
		}

	}

	// Joins every line of the premessable.txt asset with no separator. On a read error it posts
	// UN_FAIL to mHandlerMain and returns whatever was read so far, possibly empty. billing()
	// still continues with that channel.
	private String getUnChannel() {
		String Result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(mContext.getResources().getAssets().open("premessable.txt"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
			return Result;
		}
		catch (Exception e) {
			mHandlerMain.obtainMessage(UN_FAIL).sendToTarget();
			e.printStackTrace(); 
		}
		return Result;
	}

	// Returns the MM_CHANNEL meta-data string, or "" when it is empty or absent. A
	// NameNotFoundException also posts CM_FAIL, while billing() carries on with "".
	private String getCmChannel() {
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			String msg = appInfo.metaData.getString("MM_CHANNEL");
			if (!TextUtils.isEmpty(msg)) {
				return msg;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			mHandlerMain.obtainMessage(CM_FAIL, "渠道号异常").sendToTarget();
		}
		return "";
	}
	
	// Bundle.getInt returns 0 for a missing key, so an absent EGAME_CHANNEL yields "0" rather than
	// "". The exception path posts CT_FAIL and returns "".
	private String getUtChannel() {
		try {
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			String msg = String.valueOf(appInfo.metaData.getInt("EGAME_CHANNEL"));
			if (!TextUtils.isEmpty(msg)) {
				return msg;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			mHandlerMain.obtainMessage(CT_FAIL, "渠道号异常").sendToTarget();
		}
		return "";
	}
	
	

	// Receives Purchase SDK callbacks. Init and query results go to iapHandler, which billing()
	// sets to mHandler, while order results go straight to mHandlerMain. The download and apply
	// hooks do nothing.
	public class IAPListener implements OnPurchaseListener {
		private final String TAG = "IAPListener";
		private Handler iapHandler;
		private String payCode;

		public IAPListener(Handler handler, String payCode) {
			iapHandler = handler;
			this.payCode = payCode;
		}

		@Override
		public void onAfterApply() {

		}

		@Override
		public void onAfterDownload() {

		}

		@Override
		public void onBeforeApply() {

		}

		@Override
		public void onBeforeDownload() {

		}

		@Override
		public void onBillingFinish(int code, HashMap arg1) {
			Log.d(TAG, "billing finish, status code = " + code);
			String result = "订购结果：订购成功";
			// Codes 102, 104 and 1001 count as success, and the text gets Paycode and TradeID
			// appended when they are present. If the map is null on a success code, no message is
			// sent at all. Any other code sends CM_FAIL with the Purchase.getReason text.
			if (code == 102 || code == 104 || code == 1001) {
				if (arg1 != null) {
					String paycode = (String) arg1.get("Paycode");
					if (paycode != null && paycode.trim().length() != 0) {
						result += ",Paycode:" + paycode;
					}
					String tradeID = (String) arg1.get("TradeID");
					if (tradeID != null && tradeID.trim().length() != 0) {
						result += ",tradeid:" + tradeID;
					}
					Log.e("BillingUtils----订购结果", result + "成功");
					mHandlerMain.obtainMessage(CM_SUCCESS, result)
							.sendToTarget();
				}
			} else {
				result = "订购结果：" + Purchase.getReason(code);
				mHandlerMain.obtainMessage(CM_FAIL, result)
						.sendToTarget();
				Log.e("BillingUtils----订购结果", result + "失败");
			}
		}

		@Override
		public void onInitFinish(int code) {
			Log.d(TAG, "Init finish, status code = " + code);
			String result = "初始化结果：" + Purchase.getReason(code);
			// Appends the pay code after a comma so that mHandler's INIT_FINISH case can split it
			// back out; this is how the pay code reaches order().
			iapHandler.obtainMessage(INIT_FINISH, result + "," + payCode).sendToTarget();
		}

		@Override
		public void onQueryFinish(int code, HashMap aresult) {
			Log.d(TAG,
					"license finish, status code = " + code);
			Message message = iapHandler.obtainMessage(QUERY_FINISH);
			String result = "查询成功,该商品已购买";
			// Code 101 builds the already-purchased text, with LeftDay and OrderId appended when
			// present. The message goes to iapHandler as QUERY_FINISH.
			if (code == 101) {
				String leftday = (String) aresult.get("LeftDay");
				if (leftday != null && leftday.trim().length() != 0) {
					result += ",剩余时间 ： " + leftday;
				}
				String orderID = (String) aresult.get("OrderId");
				if (orderID != null && orderID.trim().length() != 0) {
					result += ",OrderID ： " + orderID;
				}
			} else {
				result = "查询结果：" + Purchase.getReason(code);
			}
			message.obj = result;
			message.sendToTarget();
		}

		@Override
		public void onUnsubscribeFinish(int code) {
			// The unsubscribe result is only printed; no message is posted.
			String result = "退订结果：" + Purchase.getReason(code);
			System.out.println(result);

		}

	}
	

	// Starts the Purchase SDK's init. Success continues asynchronously through onInitFinish, while
	// an exception thrown here posts CM_FAIL.
	private void handlerCmmm() {
		try {
			purchase.init(mContext, mListener);
		} catch (Exception e) {
			e.printStackTrace();
			mHandlerMain.obtainMessage(CM_FAIL, "支付异常")
					.sendToTarget();
		}
	}



	// Passes alias and name as toolsAlias and toolsDesc. Each callback forwards toolsDesc from the
	// returned params as msg.obj, so the receiver sees the item text. errorInt is only logged.
	private void handlerUT(String alias, String name) {
		try {
			HashMap<String, String> payParamsUt = new HashMap<String, String>();
			payParamsUt.put("toolsAlias", alias);
			payParamsUt.put("toolsDesc", name);
			EgamePay.pay(mContext, payParamsUt, new EgamePayListener() {
				@Override
				public void paySuccess(Map<String, String> params) {
					mHandlerMain.obtainMessage(CT_SUCCESS, params.get("toolsDesc")).sendToTarget();
				}

				@Override
				public void payFailed(Map<String, String> params, int errorInt) {
					mHandlerMain.obtainMessage(CT_FAIL, params.get("toolsDesc")).sendToTarget();
					Log.d("cocos2d mobi2us errint","errorcode="+errorInt);
				}

				@Override
				public void payCancel(Map<String, String> params) {
					mHandlerMain.obtainMessage(CT_CANCEL, params.get("toolsDesc")).sendToTarget();
				}  
			});
		} catch (Exception e) {
			mHandlerMain.obtainMessage(CT_FAIL, "支付异常").sendToTarget();
			e.printStackTrace();
		}
	}


	private void handlerUnicom(String vaccode) {
		try {
			// resultCode 1, 2 and 3 map to UN_SUCCESS, UN_FAIL and UN_CANCEL as empty messages;
			// any other code posts nothing.
			Utils.getInstances().pay(mContext, vaccode, new Utils.UnipayPayResultListener() {
				@Override
				public void PayResult(String paycode, int resultCode, int leftday, String msg) {
					switch (resultCode) {
					case 1:
						mHandlerMain.sendEmptyMessage(UN_SUCCESS);
						break;
					case 2:
						mHandlerMain.sendEmptyMessage(UN_FAIL);
						break;
					case 3:
						mHandlerMain.sendEmptyMessage(UN_CANCEL);
						break;
					}

				}
			});
		} catch (Exception e) {
			mHandlerMain.obtainMessage(UN_FAIL).sendToTarget();
			e.printStackTrace();
		}
	}

}
