/*
 * Sets up process-wide state when the app starts. It keeps the application context for
 * getAppContext, loads the megjb native library and initializes the Unicom SDK with a listener
 * that ignores results.
 */
package com.zendalin.td.xiyou.dangle;

import android.app.Application;
import android.content.Context;

import com.unicom.dcLoader.Utils;

public class MyApplication extends Application {
	
	public static int envType = 0;

	private static Context context;
	
	@Override  
    public void onCreate() {  
        super.onCreate();  
        context = getApplicationContext();  
        
        System.loadLibrary("megjb");           // so库加载
        
        
		//初始化联通SDK
        Utils.getInstances().initSDK(this, new Utils.UnipayPayResultListener() {
            @Override
            public void PayResult(String paycode, int resultCode, int leftday, String msg) {

            }
        });
    }  

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {  
        return MyApplication.context;  
    }  
}
