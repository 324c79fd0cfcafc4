/*
 * Submits an e-pin on a background thread and reports the outcome through MTrussSDK.notifyResult
 * as code 101, 102 or 103. It starts from the SDK's shared parameter list and adds the pin. It may
 * also add one name=value pair taken from the payment's sLicOption. It posts the request to
 * HTTP_TRANSPORT plus sURL, decodes the reply, and chooses the code from markers found in the
 * reply text.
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
 * The Class EpinPaymentThread.
 */
class EpinPaymentThread extends Thread {
	
	/** The sdk. */
	final MTrussSDK sdk;
	
	/** The epin. */
	private final String epin;

	/**
	 * Instantiates a new epin payment thread.
	 *
	 * @param s the s
	 * @param pin the pin
	 */
	EpinPaymentThread(MTrussSDK s,String pin) {
		this.sdk = s;
		this.epin=pin;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() { 

		String response = ""; 	 //$NON-NLS-1$
		String sEpinURL = ""; //$NON-NLS-1$

		// With no connection it sends no request and reports 103 at once.
		if(!HttpUtil.isConnected(this.sdk.msactivity)){
			MTrussSDK.notifyResult(this.sdk, 103, this.sdk.paramPayment);
		}else{
			List<NameValuePair> params = this.sdk.getParams();	 
			params.add(new BasicNameValuePair("mtpg","mtrussepin")); //$NON-NLS-1$ //$NON-NLS-2$
			params.add(new BasicNameValuePair("epin", this.epin)); //$NON-NLS-1$				
			sEpinURL = MTrussSDK.HTTP_TRANSPORT+this.sdk.sURL; 

			String sLicOption = this.sdk.paramPayment.sLicOption;

			// The option is split at its first '=', so "lic=a=b" adds the name "lic" with the
			// value "a=b". An option with no '=' adds nothing.
			if(sLicOption.indexOf("=")> -1){
				String encname = sLicOption.substring(0, sLicOption.indexOf("=")); 
				String encvalue = sLicOption.substring(sLicOption.indexOf("=")+1); 
				params.add(new BasicNameValuePair(encname,encvalue));
			}

			// the parameters carry the e-pin, so only the URL is logged
			this.sdk.logger.info("iBuyLicPinWapHelperOnline-URL:"+sEpinURL); //$NON-NLS-1$

			// An empty string here means the request produced no reply, and that is reported as
			// 103.
			response = HttpUtil.sendRequest(sEpinURL, sEpinURL, params, this.sdk.msactivity,0);

			if (response.length()==0){
				this.sdk.logger.error("iBuyLicOnline-HTTP response is null."); //$NON-NLS-1$
				MTrussSDK.notifyResult(this.sdk, 103, this.sdk.paramPayment);
			}else{
				try {
					// The reply is decoded, then literal backslash-n sequences become real
					// newlines, then it is trimmed. A decode failure reports 103 and returns, so
					// none of the branches below run.
					response = AppState.replace(StringCodec.decode(response),"\\n","\n").trim(); //$NON-NLS-1$ //$NON-NLS-2$

				} catch (Exception e) {
					this.sdk.logger.error("iBuyLicOnline-Error encoding URL "+e);
					MTrussSDK.notifyResult(this.sdk, 103, this.sdk.paramPayment);
					return;
				}

				// A reply that is empty only after decoding and trimming counts as 102, not 103.
				if(response.length() >0) {//success or fail					
					// The markers may appear anywhere in the text, and SYS is tested first, so a
					// reply holding both SYS and ALR counts as success.
					if(response.indexOf("SYS")> -1){ //$NON-NLS-1$
						Logger.getInstance().info("isPaymentSuccessful-Payment has completed successfully."); //$NON-NLS-1$
						// parseResponse receives a fresh empty option list and empty strings, and
						// its boolean result is ignored on this path.
						this.sdk.mtConfig.parseResponse(response, new ArrayList<ProductOption>(), "", "", this.sdk.paramPayment); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						MTrussSDK.notifyResult(this.sdk, 101, this.sdk.paramPayment);
					}else if(response.indexOf("ALR")> -1){ //$NON-NLS-1$
						this.sdk.mtConfig.parseResponse(response, new ArrayList<ProductOption>(), "", "", this.sdk.paramPayment); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						MTrussSDK.notifyResult(this.sdk, 102, this.sdk.paramPayment);
					}else{
						MTrussSDK.notifyResult(this.sdk, 102, this.sdk.paramPayment);
					} 
				}else{
					MTrussSDK.notifyResult(this.sdk, 102, this.sdk.paramPayment);
				}
			}				
		}
	}

}
