/*
 * Fetches in-app purchase options for the current licence id and either reports them or starts a
 * payment for the first directly payable option. It adds mtpg=MTrussIAP, iapid and act=getopt to
 * the SDK's shared parameters, and posts the request. The reply is handled in one of two ways,
 * chosen by MTrussSDK.GLO_IAP_VER. The results are reported as 203 or 204, or the thread hands off
 * to sdk.makePayment.
 */
package com.welritro.mtrussliband.core;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.welritro.mtrussliband.lib.HttpUtil;
import com.welritro.mtrussliband.lib.ProductOption;
import com.welritro.mtrussliband.lib.StringCodec;
import com.welritro.mtrussliband.wid.PaymentItem;

/**
 * The Class IapOptionsThread.
 */
class IapOptionsThread extends Thread {
	
	/** The sdk. */
	final MTrussSDK sdk;

	/**
	 * Instantiates a new iap options thread.
	 *
	 * @param s the s
	 */
	IapOptionsThread(MTrussSDK s) {
		this.sdk = s;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {

		String response = ""; //$NON-NLS-1$
		String sMSURL = ""; //$NON-NLS-1$

		// Offline is reported as 103. A failed or empty reply is reported as 204 instead.
		if(!HttpUtil.isConnected(this.sdk.msactivity)){

			MTrussSDK.notifyResult(this.sdk, 103, this.sdk.paramPayment);
		}else{
			List<NameValuePair> params = this.sdk.getParams();	 
			sMSURL = MTrussSDK.HTTP_TRANSPORT+this.sdk.sURL;

			params.add(new BasicNameValuePair("mtpg","MTrussIAP")); //$NON-NLS-1$ //$NON-NLS-2$
			// sLicID is sent as the IAP id.
			params.add(new BasicNameValuePair("iapid",String.valueOf(this.sdk.paramPayment.sLicID))); //$NON-NLS-1$
			params.add(new BasicNameValuePair("act", "getopt")); //$NON-NLS-1$ //$NON-NLS-2$

			this.sdk.logger.info("getIAPOptions-URL:"+sMSURL+"::"+params); //$NON-NLS-1$ //$NON-NLS-2$
			response = HttpUtil.sendRequest(sMSURL, sMSURL, params, this.sdk.msactivity,0);

			if (response.length()==0){
				this.sdk.logger.error("iBuyLicOnline-HTTP response is null."); //$NON-NLS-1$
				MTrussSDK.notifyResult(this.sdk, 204, this.sdk.paramPayment);
			}else{

				try {
					// In version 1 and below, raw newlines are stripped before decoding, and then
					// escaped \n sequences are restored. A successful parseResponse gives 203, and
					// a failure gives 204.
					if(MTrussSDK.GLO_IAP_VER<=1){
						response = response.replace("\n","");
						response = AppState.replace(StringCodec.decode(response),"\\n","\n").trim(); //$NON-NLS-1$ //$NON-NLS-2$
						if(this.sdk.mtConfig.parseResponse(response, new ArrayList<ProductOption>(), "", "", this.sdk.paramPayment)){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							MTrussSDK.notifyResult(this.sdk, 203, this.sdk.paramPayment);
							return;
						}else{

							MTrussSDK.notifyResult(this.sdk, 204, this.sdk.paramPayment);
							return;

						}
					}else if(this.sdk.mtConfig.parseOptions(response,false)){ //$NON-NLS-1$
						// A successful parseOptions that produced options is reported as 204 here
						// and ends the thread.
						if(this.sdk.mtConfig.options.size()>0){
							MTrussSDK.notifyResult(this.sdk, 204, this.sdk.paramPayment);
							return;
						}									
					}

					// the first option of type 0 is paid for directly
					for(int i = 0 ;i<this.sdk.mtConfig.options.size();i++){
						// The scan below runs only when parseOptions returned false or left no
						// options, so it walks whatever options mtConfig holds at that point.
						if(this.sdk.mtConfig.options.get(i).type ==0){ //$NON-NLS-1$
							PaymentItem wid = new PaymentItem(this.sdk.mtConfig.options.get(i),this.sdk.msactivity);								
							// The new payment becomes the argument to makePayment. The message is
							// cleared first, and the return skips the 204 report at the bottom.
							MTPayment param = MTrussSDK.createPayment(this.sdk,wid,true);								
							this.sdk.setMessage(""); //$NON-NLS-1$
							this.sdk.makePayment(param);
							return;
						}
					}						
				} catch (Exception e) {
					// Any exception from decoding, parsing or starting the payment is reported as
					// 204.
					this.sdk.logger.error("getIAPOptions-Error encoding URL "+e); //$NON-NLS-1$
					MTrussSDK.notifyResult(this.sdk, 204, this.sdk.paramPayment);
					return;
				}

				// This is reached when no option of type 0 exists. The reply is logged after the
				// result has been sent.
				MTrussSDK.notifyResult(this.sdk, 204, this.sdk.paramPayment);
				this.sdk.logger.info("getIAPOptions-"+response); //$NON-NLS-1$

			}
		}
	}

}
