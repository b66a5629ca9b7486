// Stand-in for Umeng's online parameters, which are set on Umeng's server: here only a test puts
// them in params. A key with no value gives "".
package com.umeng.analytics.game;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UMGameAgent {

	public static final Map<String, String> params = new HashMap<String, String>();

	public static String getConfigParams(Context context, String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}
}
