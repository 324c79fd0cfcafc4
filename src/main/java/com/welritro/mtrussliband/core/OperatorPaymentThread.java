/*
 * Runs an operator-billed purchase on a background thread and reports the outcome through
 * MTrussSDK.notifyResult. It adds mtpg=MTrussOp and an optional name=value pair from sLicOption to
 * the SDK's shared parameters. It then posts the request and decodes the reply. The reply is read
 * with different markers for in-app payments (bIsIAP) and for licence purchases.
 */
package com.welritro.mtrussliband.core;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.welritro.mtrussliband.lib.HttpUtil;
import com.welritro.mtrussliband.lib.ProductOption;
import com.welritro.mtrussliband.lib.StringCodec;

/**
 * The Class OperatorPaymentThread.
 */
class OperatorPaymentThread extends Thread {
	
	/** The sdk. */
	final MTrussSDK sdk;

	/**
	 * Instantiates a new operator payment thread.
	 *
	 * @param s the s
	 */
	OperatorPaymentThread(MTrussSDK s) {
		this.sdk = s;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		String response = ""; //$NON-NLS-1$
		String sMSURL = ""; //$NON-NLS-1$
		if(!HttpUtil.isConnected(this.sdk.msactivity)){
			// When offline, the stored MSISDN is cleared before 103 is reported.
			MTrussSDK.GLO_MSISDN = ""; //$NON-NLS-1$
			MTrussSDK.notifyResult(this.sdk, 103, this.sdk.paramPayment);					
		}else{
			List<NameValuePair> params = this.sdk.getParams();
			params.add(new BasicNameValuePair("mtpg","MTrussOp")); //$NON-NLS-1$ //$NON-NLS-2$

			sMSURL = MTrussSDK.HTTP_TRANSPORT+this.sdk.sURL; 

			String sLicOption = this.sdk.paramPayment.sLicOption;

			// The option is split at its first '=', so "k=v=w" adds the name "k" with the value
			// "v=w". An option with no '=' adds nothing.
			if(sLicOption.indexOf("=")> -1){
				String encname = sLicOption.substring(0, sLicOption.indexOf("=")); 
				String encvalue = sLicOption.substring(sLicOption.indexOf("=")+1); 
				params.add(new BasicNameValuePair(encname,encvalue));
			}

			this.sdk.logger.info("iBuyLicOnline-URL:"+sMSURL+"::"+params); //$NON-NLS-1$ //$NON-NLS-2$

			// An empty reply is reported as 103, and so is a decoding exception below.
			response = HttpUtil.sendRequest(sMSURL, sMSURL, params, this.sdk.msactivity,0);
			if (response.length()==0){
				this.sdk.logger.error("iBuyLicOnline-HTTP response is null."); //$NON-NLS-1$
				MTrussSDK.notifyResult(this.sdk, 103, this.sdk.paramPayment);					
			}else{
				try {
					response = AppState.replace(StringCodec.decode(response),"\\n","\n").trim(); //$NON-NLS-1$ //$NON-NLS-2$

				} catch (Exception e) {
					this.sdk.logger.error("iBuyLicOnline-Error encoding URL "+e);
					MTrussSDK.notifyResult(this.sdk, 103, this.sdk.paramPayment);
					return;
				}

				if(response.length() >0) {//success or fail						
					
					if (this.sdk.paramPayment.bIsIAP){
						// For in-app payments only the reply's first character marks success. A
						// "Y" reply gives 101 without calling parseResponse. An ALR reply is
						// parsed and gives 102. Any other reply sends no result from this thread.
						if(response.startsWith("Y")) { //$NON-NLS-1$
							MTrussSDK.notifyResult(this.sdk, 101, this.sdk.paramPayment);
						}else if(response.indexOf("ALR")> -1){ //$NON-NLS-1$
							this.sdk.mtConfig.parseResponse(response, new ArrayList<ProductOption>(), "", "", this.sdk.paramPayment); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							MTrussSDK.notifyResult(this.sdk, 102, this.sdk.paramPayment);
						}
					}else{
						// SYS is checked before ALR, so a reply holding both counts as success
						// (101). Any reply without either marker gives 102.
						if(response.indexOf("SYS")> -1){ //$NON-NLS-1$
							Logger.getInstance().info("isPaymentSuccessful-Payment has completed successfully."); //$NON-NLS-1$
							this.sdk.mtConfig.parseResponse(response, new ArrayList<ProductOption>(), "", "", this.sdk.paramPayment); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							MTrussSDK.notifyResult(this.sdk, 101, this.sdk.paramPayment);
						}else if(response.indexOf("ALR")> -1){ //$NON-NLS-1$
							this.sdk.mtConfig.parseResponse(response, new ArrayList<ProductOption>(), "", "", this.sdk.paramPayment); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							MTrussSDK.notifyResult(this.sdk, 102, this.sdk.paramPayment);
						}else{
							MTrussSDK.notifyResult(this.sdk, 102, this.sdk.paramPayment);
						}
					}						
				}else{
					// A reply that becomes empty after decoding and trimming is reported as 102.
					MTrussSDK.notifyResult(this.sdk, 102, this.sdk.paramPayment);
				}
			}				
		}
	}

}
