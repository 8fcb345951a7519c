/*
 * Reports whether the running package carries an expected signing certificate. It reads the
 * package's signatures from PackageManager, hashes each one with SHA and Base64-encodes the digest
 * without line breaks. It then compares that string to the stored constant.
 */
package com.EvdeRix.calendarstatuspro;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.EvdeRix.calendarstatusbase.Data.Logger;

import java.security.MessageDigest;

public class SignatureChecker {
	static final String TAG = SignatureChecker.class.getName();
	
    private static final int GET_SIG = PackageManager.GET_SIGNATURES;
    private static final String SIGNATURE = "9vlvMrmukKsfX3IeAfEdjGFWht4=";

	public static boolean checkAppSignature(Context context) {
		boolean result = false;

        try {
        	PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), GET_SIG);

        	// One matching signature is enough to return true. Any exception, such as a missing
        	// package or digest algorithm, is logged and handled as no match, so the method
        	// returns false.
        	for (Signature signature : packageInfo.signatures) {
        		MessageDigest md = MessageDigest.getInstance("SHA");
        		md.update(signature.toByteArray());
        		String currentSignature = Base64.encodeToString(md.digest(), Base64.NO_WRAP);

        		//Compare signatures
            if (SIGNATURE.equals(currentSignature)) {
        			return true;
        		}
        	}
        } catch (Exception e) {
        	//assumes an issue in checking signature., but we let the caller decide on what to do.
			Logger.e(TAG, "Exception while verifying signature:" + e.getMessage());
        }
        Logger.e(TAG, "Failed to find verified signature");
        return result;
}
}
