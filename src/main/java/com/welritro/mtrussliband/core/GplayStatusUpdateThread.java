/*
 * Reports the result of an external store purchase to the server and turns the server's answer
 * into a notifyResult code. The constructor captures the purchase fields. run adds them to the
 * SDK's shared parameters as gp* entries, together with licid and mtprovider, and retries the
 * request up to five times. The final code depends on whether any reply arrived and on the status
 * string passed in, not on the content of the reply.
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
 * The Class GplayStatusUpdateThread.
 */
class GplayStatusUpdateThread extends Thread {
	
	/** The sdk. */
	final MTrussSDK sdk;
	
	/** The product id. */
	private final String productId;
	
	/** The provider. */
	private final String provider;
	
	/** The status. */
	private final String status;
	
	/** The order id. */
	private final String orderId;
	
	/** The package name. */
	private final String packageName;
	
	/** The purchase time. */
	private final String purchaseTime;
	
	/** The purchase state. */
	private final String purchaseState;
	
	/** The purchase token. */
	private final String purchaseToken;

	/**
	 * Instantiates a new gplay status update thread.
	 *
	 * @param s the s
	 * @param mtProvider the mt provider
	 * @param gStatus the g status
	 * @param gOrderId the g order id
	 * @param gPackageName the g package name
	 * @param gProductId the g product id
	 * @param gPurchaseTime the g purchase time
	 * @param gPurchaseState the g purchase state
	 * @param gPurchaseToken the g purchase token
	 */
	GplayStatusUpdateThread(MTrussSDK s, String mtProvider,String gStatus, String gOrderId, String gPackageName, String gProductId, String gPurchaseTime,String gPurchaseState, String gPurchaseToken) {
		this.sdk = s;
		this.provider = mtProvider;
		this.status = gStatus;
		this.orderId = gOrderId;
		this.packageName = gPackageName;
		this.productId = gProductId;
		this.purchaseTime = gPurchaseTime;
		this.purchaseState = gPurchaseState;
		this.purchaseToken = gPurchaseToken;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {

		String response = ""; //$NON-NLS-1$
		String sMSURL = ""; //$NON-NLS-1$
		int tries=0; 
		
		// When offline the thread does nothing, and no result is reported to the SDK.
		if(HttpUtil.isConnected(this.sdk.msactivity)){
			List<NameValuePair> params = this.sdk.getParams();	 
			params.add(new BasicNameValuePair("mtpg","MTrussExternBilling")); //$NON-NLS-1$ //$NON-NLS-2$
			sMSURL = MTrussSDK.HTTP_TRANSPORT+this.sdk.sURL; 

			params.add(new BasicNameValuePair("licid",this.sdk.paramPayment.sLicID)); //$NON-NLS-1$
			params.add(new BasicNameValuePair("mtprovider",this.provider)); //$NON-NLS-1$
			params.add(new BasicNameValuePair("gpstatus", this.status)); //$NON-NLS-1$
			params.add(new BasicNameValuePair("gporderId",this.orderId)); 
			params.add(new BasicNameValuePair("gppackageName",this.packageName)); 
			params.add(new BasicNameValuePair("gpproductId",this.productId)); 
			params.add(new BasicNameValuePair("gppurchaseTime",this.purchaseTime)); 
			params.add(new BasicNameValuePair("gppurchaseState",this.purchaseState)); 
			params.add(new BasicNameValuePair("gppurchaseToken",this.purchaseToken)); 

			// The whole parameter list is logged, including every purchase field.
			this.sdk.logger.info("vUpdateGplayStatustoServer-URL:"+sMSURL+"::"+params); //$NON-NLS-1$ //$NON-NLS-2$
			
			// The loop stops after the first attempt that leaves a non-empty decoded reply. For
			// example, three empty replies followed by a good one make four requests; five empty
			// replies end the loop with response still empty.
			while(tries<5 && response.length()==0){
				tries++;	
				// response is reset each time so that a failed attempt cannot carry over text from
				// an earlier attempt.
				response	="";	
				try{					
					String rawResponse = HttpUtil.sendRequest(sMSURL, sMSURL, params, this.sdk.msactivity,0);	
					if(rawResponse.length() >0) {//success or fail					
						// response is set before parseResponse runs, so if parsing throws, the
						// loop still ends because a reply was received.
						response = AppState.replace(StringCodec.decode(rawResponse),"\\n","\n").trim(); //$NON-NLS-1$ //$NON-NLS-2$
						this.sdk.mtConfig.parseResponse(response, new ArrayList<ProductOption>(), "", "", this.sdk.paramPayment); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}catch(Exception ex){ 
					// a failed attempt is retried while tries remain
				}
			}	
			
			// 103 means that no attempt gave a usable reply. Otherwise the status supplied by the
			// caller decides the code: "OK" gives 101 and anything else gives 102.
			if(response.length() ==0){					
				MTrussSDK.notifyResult(this.sdk, 103, this.sdk.paramPayment);		
			}else if(this.status.equals("OK")){ //$NON-NLS-1$
				MTrussSDK.notifyResult(this.sdk, 101, this.sdk.paramPayment);
			}else{
				MTrussSDK.notifyResult(this.sdk, 102, this.sdk.paramPayment);
			}
		}
	}
}
