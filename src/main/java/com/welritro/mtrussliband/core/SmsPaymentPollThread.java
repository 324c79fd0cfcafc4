/*
 * Polls the server until an SMS payment is confirmed, turned down, cancelled, or out of poll
 * budget, and then reports 101 or 106. Each round builds fresh parameters from sdk.getParams,
 * sends the round counter and the budget, and decodes the reply. The reply's markers are read
 * differently for in-app payments and for licence purchases. Between rounds the thread sleeps for
 * AppState.pollInterval milliseconds. MTrussSDK.paymentCancelled is checked throughout and
 * suppresses any final report.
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
 * The Class SmsPaymentPollThread.
 */
class SmsPaymentPollThread extends Thread {
	
	/** The sdk. */
	final MTrussSDK sdk;

	/**
	 * Instantiates a new sms payment poll thread.
	 *
	 * @param s the s
	 */
	SmsPaymentPollThread(MTrussSDK s) {
		this.sdk = s;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {		
		try {
			if(HttpUtil.isConnected(this.sdk.msactivity)){

				String sMSURL = MTrussSDK.HTTP_TRANSPORT+this.sdk.sURL; 

				Logger.getInstance().info("isSMSPaymentSuccessfulBSO-URL: " + sMSURL); //$NON-NLS-1$
				boolean bPaymentSuccessful = false;
				boolean bStopPaymentPoll = false;
				// iSleep is both the sleep time in milliseconds and the amount the counter
				// advances each round.
				int iSleep = AppState.pollInterval;
				int ntmpCount = 1;

				// The loop ends on success, on a stop (ALR or cancellation), or when the counter
				// passes AppState.pollCount.
				while (ntmpCount <= AppState.pollCount && !bPaymentSuccessful && !MTrussSDK.paymentCancelled && !bStopPaymentPoll) {

					//Prepare for HTTP request parameters
					List<NameValuePair> params = this.sdk.getParams();

					// tcount is the current counter value, not a simple round number, because the
					// counter advances by iSleep.
					params.add(new BasicNameValuePair("tcount",String.valueOf(ntmpCount))); //$NON-NLS-1$
					params.add(new BasicNameValuePair("mcount",String.valueOf(AppState.pollCount))); //$NON-NLS-1$
					params.add(new BasicNameValuePair("mtpg","MTrussPin")); //$NON-NLS-1$ //$NON-NLS-2$

					String response = HttpUtil.sendRequest(sMSURL, sMSURL, params, this.sdk.msactivity,0);						
					// An empty reply is only logged, and polling continues.
					if (response.length()==0){
						Logger.getInstance().error("isSMSPaymentSuccessfulBSO-HTTP response is null."); //$NON-NLS-1$
					}else{
						response = StringCodec.decode(response);
						response = AppState.replace(response,"\\n","\n").trim(); //$NON-NLS-1$ //$NON-NLS-2$

						Logger.getInstance().info("isSMSPaymentSuccessfulBSO-Response: " + response); //$NON-NLS-1$

						if (this.sdk.paramPayment.bIsIAP){
							// For in-app payments, a reply starting with "Y" is success. An ALR
							// reply is parsed and stops polling without success.
							if(response.startsWith("Y")){ //$NON-NLS-1$
								bPaymentSuccessful = true;
								bStopPaymentPoll = true;
							}else if(response.indexOf("ALR")> -1){ //$NON-NLS-1$
								this.sdk.mtConfig.parseResponse(response, new ArrayList<ProductOption>(), "", "", this.sdk.paramPayment); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								bStopPaymentPoll = true;
							}
						}else{
							if(response.indexOf("SYS")> -1){ //$NON-NLS-1$
								bPaymentSuccessful = true;
								Logger.getInstance().info("isSMSPaymentSuccessfulBSO-Payment has completed successfully."); //$NON-NLS-1$
								this.sdk.mtConfig.parseResponse(response, new ArrayList<ProductOption>(), "", "", this.sdk.paramPayment); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								// break leaves at once, skipping the cancellation check, the sleep
								// and the counter update.
								break;
							}else if(response.indexOf("ALR")> -1){ //$NON-NLS-1$
								this.sdk.mtConfig.parseResponse(response, new ArrayList<ProductOption>(), "", "", this.sdk.paramPayment); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								bStopPaymentPoll = true;
							} 
						}
					}

					// A cancellation during the request stops the loop before the next sleep.
					if (MTrussSDK.paymentCancelled) {
						bStopPaymentPoll = true;
					}

					if (!bStopPaymentPoll){
						try {
							sleep(iSleep); 
						}
						catch (InterruptedException e) {
							// An interrupted sleep is logged and polling continues.
							Logger.getInstance().info("isSMSPaymentSuccessfulBSO-Thread.sleep() has been interrupted. "+e); //$NON-NLS-1$
						}
					}

					if (!this.sdk.noPollTimeout){
						// With pollInterval 5000 and pollCount 60000, the counter runs 1, 5001, …
						// 55001, which gives 12 requests before 60001 ends the loop. With
						// noPollTimeout set the counter stays at 1, so only success, ALR or
						// cancellation can end the loop.
						ntmpCount = ntmpCount + iSleep;
					}
				}

				// An ALR stop also ends here, so it is reported as 106 like a timeout. A cancelled
				// payment reports nothing.
				if (!bPaymentSuccessful) {
					Logger.getInstance().info("IsPaymentSuccessful-Time-out has occured."); //$NON-NLS-1$

					if (!MTrussSDK.paymentCancelled) {
						MTrussSDK.notifyResult(this.sdk, 106, this.sdk.paramPayment);
					}
					return;
				}
				else {
					if (!MTrussSDK.paymentCancelled) {
						MTrussSDK.notifyResult(this.sdk, 101, this.sdk.paramPayment);
					}
					return;
				}
			}else{
				// When offline no polling happens, and vWaitforMT is called instead of reporting a
				// result.
				this.sdk.vWaitforMT();
			}

		}catch(Exception ex){

			// Any exception, including one from decoding or parsing, is reported as 103.
			MTrussSDK.notifyResult(this.sdk, 103, this.sdk.paramPayment);
		}
	}

}
