/*
 * Runs a Play licensing check and reports its outcome to one caller through CheckInterface. init
 * builds the checker, doCheck stores the caller's callback and starts the check, and the inner
 * callback forwards allow, deny or error with the code also sent as a string. Each forwarded
 * result destroys and clears the shared checker.
 */
package com.pelroria.checklib;

import android.content.Context;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.pelroria.comoninterfaces.CheckInterface;

public class LCheck {

    private LicenseChecker mLicenseChecker = null;
    private CheckInterface mCheckCallback = null;
    private LicenseCheckerCallback mLicenseCheckerCallback = new AppLicenseCheckerCallback();
    
    /**
     * 初始化
     * @param mContext
     * @param deviceID
     * @param packageName
     * @param salt
     * @param pubkey
     */
	public void init(Context mContext,String deviceID,String packageName,byte[] salt,String pubkey){
    	mLicenseChecker = new LicenseChecker(
    			mContext,new ServerManagedPolicy(mContext, new AESObfuscator(salt, packageName, deviceID)),pubkey);
    }
    
    /**
     * 开始验证
     * @param c
     */
    public void doCheck(CheckInterface c){
    	// init must run before each doCheck, because a forwarded result leaves mLicenseChecker
    	// null.
    	mCheckCallback=c;
    	mLicenseChecker.checkAccess(mLicenseCheckerCallback);
    }
    
    public void onDestroy(){
    	// The null check is needed because a delivered result has already destroyed and cleared
    	// the checker.
    	if(mLicenseChecker != null)mLicenseChecker.onDestroy();
    }
    
    class AppLicenseCheckerCallback implements LicenseCheckerCallback{

		public void allow(int reason) {
			// Any exception raised here, including one from the caller's callback, is caught and
			// ignored.
			try{
				if(mCheckCallback != null){
					mLicenseChecker.onDestroy();
					mLicenseChecker=null;
					mCheckCallback.allow(reason,String.valueOf(reason));
				}
			}catch(Exception e){}
		}

		public void dontAllow(int reason) {
			try{
				if(mCheckCallback != null){
					mLicenseChecker.onDestroy();
					mLicenseChecker=null;
					mCheckCallback.dontAllow(reason,String.valueOf(reason));
				}
			}catch(Exception e){}
		}

		public void applicationError(int errorCode) {
			try{
				if(mCheckCallback != null){
					mLicenseChecker.onDestroy();
					mLicenseChecker=null;
					mCheckCallback.error(errorCode,String.valueOf(errorCode));
				}
			}catch(Exception e){}
		}
    	
    }
}
