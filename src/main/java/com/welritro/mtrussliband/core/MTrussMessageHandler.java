/*
 * Android Handler that turns numbered messages into UI actions on a MTrussSDKHandler activity:
 * showing text, filling the option list, alerts and dialogs, exiting or backgrounding the game,
 * and opening web or market links. The activity is held only weakly and fetched again for each
 * message. msg.what selects the action, and msg.obj carries its text argument. That argument is
 * dereferenced directly in every case except 0. Static flags on MTrussSDKHandler and MTrussSDK are
 * read and updated as a side effect.
 */
package com.welritro.mtrussliband.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.welritro.mtrussliband.lib.HttpUtil;
import com.welritro.mtrussliband.lib.StringCodec;
import com.welritro.mtrussliband.lib.AccountInfo;
import com.welritro.mtrussliband.wid.Disclaimer;
import com.welritro.mtrussliband.wid.AlertPopup;
import com.welritro.mtrussliband.wid.Styles;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * The Class MTrussMessageHandler.
 */
class MTrussMessageHandler extends Handler {
	
	/** The handle ref. */
	private final WeakReference<MTrussSDKHandler> handleRef;

	/**
	 * Instantiates a new m truss message handler.
	 *
	 * @param handle the handle
	 */
	MTrussMessageHandler(MTrussSDKHandler handle) {
		// A weak reference lets the activity be collected even while this handler is still alive.
		this.handleRef = new WeakReference<MTrussSDKHandler>(handle);
	}

	/**
	 * Exit game.
	 */
	final void exitGame(){	
		// exitGame brings GameSMT to the front with CLEAR_TOP and an "exit" extra set to true. It
		// clears GameSMT.sMessage, and then finishes this activity.
		MTrussSDKHandler handle = this.handleRef.get();
		Intent intent = new Intent(handle,GameSMT.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("exit",true); //$NON-NLS-1$		
		GameSMT.sMessage ="";  //$NON-NLS-1$
		handle.startActivity(intent);
		handle.finish(); 
	}
	
	/**
	 * Send to back.
	 */
	final void sendToBack(){
		MTrussSDKHandler handle = this.handleRef.get();		
		// Passing true moves the whole task to the back even when this activity is not the task
		// root.
		handle.moveTaskToBack(true);
	}
	
	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	public void handleMessage(Message msg){				
		 
		 MTrussSDKHandler handle = this.handleRef.get();		
		
	     switch (msg.what){
	          case 0:
	               // Case 0 is the only case that tolerates a null obj; it simply skips the
	               // message.
	               if (msg.obj != null)
	               {	            	   
	            	   handle.showMessage(msg.obj.toString());
	              }        	   
	               break;		
	          case 1: 
	        	  	handle.showStatus(msg.obj.toString());
	        	  	break;
		
	          case 2: 
	        	  	
					// The obj text is converted to an event id, and the adapter is refilled with
					// that event's items before the loading flag is cleared.
					int eventID = HttpUtil.toInt(msg.obj.toString());
	      	   		handle.sdk.mtConfig.adapter.setItems(handle.sdk.mtConfig.getItems(eventID));
	      	   		MTrussSDKHandler.loading = false;

	      	   		// A pending server alert is shown once and then cleared below, whether or not
	      	   		// it was shown.
	      	   		if(MTrussSDK.GLO_SERVER_ALERT.length() >0){
	      	   			MTrussSDKHandler.showAlert(handle, MTrussSDK.GLO_APP_NAME, MTrussSDK.GLO_SERVER_ALERT);	      	   			
	      	   		}

	      	   		if(!MTrussSDKHandler.disclaimerShown){	
	      	   			// The static flag is set before the account check, so the disclaimer is
	      	   			// considered at most once per process, even when the account status does
	      	   			// not call for it.
	      	   			MTrussSDKHandler.disclaimerShown = true;

	      	   			AccountInfo account = AppState.getAccountInfo(); 					
	      	   			// The disclaimer is shown when there is no account info or the account
	      	   			// status is 1.
	      	   			if(account == null || account.getStatus() == 1){
	      	   				MTrussSDKHandler.disclaimerShown = true;
	      	   				Disclaimer dis = new Disclaimer(Styles.getText("TXT_DISCLAIMER"));	      	   				 //$NON-NLS-1$
	      	   				MTrussSDKHandler.showAlert(handle, dis.title, dis.message);
	      	   			}
	      	   		}	
	      	   		MTrussSDK.GLO_SERVER_ALERT ="" ; //$NON-NLS-1$
	      	   		break;
	      		
	          case 3: 
	        		
	        	  if (msg.obj.toString()==""){ //$NON-NLS-1$
	        		  exitGame();
	        	  }else{
	        		  // The message is shown in a dialog that cannot be cancelled. A custom
	        		  // AlertPopup or a platform AlertDialog is used, depending on
	        		  // Styles.STYLE_DIALOG_CUSTOM, and the OK button of either one calls
	        		  // exitGame.
	        		  if(Styles.STYLE_DIALOG_CUSTOM){
	        			AlertPopup alert = new AlertPopup(handle,MTrussSDK.GLO_APP_NAME, msg.obj.toString(),Styles.getText("TXT_OK"),"","");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	        	  		alert.setOkListener(new OnClickListeneronOK(this));
	        	  		alert.setCancelable(false);
	        	  		alert.show();
	        		  }else{
	        			  AlertDialog.Builder w_build = new AlertDialog.Builder(handle);	        		       
	        			  w_build.setTitle(MTrussSDK.GLO_APP_NAME);
	        			  w_build.setMessage(msg.obj.toString());                         
	        			  w_build.setCancelable(false);	        		       
	        			  w_build.setPositiveButton(Styles.getText("TXT_OK"), new DialogInterface.OnClickListener(){ //$NON-NLS-1$
	        			  		public void onClick(DialogInterface dialog, int which){
	        			  			exitGame();
	        			  		}
	        			  	});
	        			  w_build.show();
	        		  }
	        	  }
	        	  
	        	  break;

	          case 4: 
			        	  // The flag is set before it is read, so nFlag reflects this update. A
			        	  // positive value blocks the start and, unless the game is MTruss
			        	  // controlled, arms the exit timer with nFlag.
			        	  AppState.setFlag(true, 1);
			        	  int nFlag = AppState.getFlag();            	 
			              boolean preventStart = false;

			              if(nFlag > 0){
			            	  if(!Styles.IS_GAME_MTRUSS_CONTROLLED)
			            		  GameSMT.vEnableExitTmr(nFlag);            		
			            	  preventStart = true;
			              }
			            	 
			              // GameSMT receives start permission as the inverse of preventStart, and
			              // then this activity always finishes.
			              GameSMT.notify(handle, !preventStart, nFlag);
			        	  		
			        	  handle.finish(); 
			        	  break;
	          case 5: 	
	        	  	String url = (msg.obj.toString()).replaceAll("GLOMTMSISDN",URLEncoder.encode(StringCodec.encode(MTrussSDK.GLO_MSISDN))); //$NON-NLS-1$
		      		url= url.replaceAll("GLOMTAPPID",MTrussSDK.GLO_APP_ID); //$NON-NLS-1$
		      		url= url.replaceAll("GLOMTCHANID",MTrussSDK.GLO_APP_CHAN_ID); //$NON-NLS-1$

		        	handle.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://"+url))); //$NON-NLS-1$ //$NON-NLS-2$
		      		
		        	break;
	          case 6: 
        		  MTrussSDKHandler.showAlert(handle, MTrussSDK.GLO_APP_NAME, msg.obj.toString());        		  
        		  break;
	          case 7:   
	        	  String sMarketURI = msg.obj.toString();
		      	  Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		      	  marketIntent.setData(Uri.parse("market://"+ sMarketURI)); //$NON-NLS-1$
		      	  handle.startActivity(marketIntent); 
		      	  
		      	  break;
	          case 8:      	  
	      	   	  // Case 8 only redraws the list from items already in the adapter.
	      	   	  handle.sdk.mtConfig.adapter.notifyDataSetChanged();
		      	  break;
	          case 9:          
	        	  if (msg.obj.toString()==""){ //$NON-NLS-1$
	        		  sendToBack();
		        	  }else{
		        		  // This mirrors case 3, except that the OK button calls sendToBack
		        		  // instead of exitGame.
		        		  if(Styles.STYLE_DIALOG_CUSTOM){
		        			AlertPopup alert = new AlertPopup(handle,MTrussSDK.GLO_APP_NAME, msg.obj.toString(),Styles.getText("TXT_OK"),"","");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		        	  		alert.setOkListener(new OnClickListeneronOKSendToback(this));
		        	  		alert.setCancelable(false);
		        	  		alert.show();
		        		  }else{
		        			  AlertDialog.Builder w_build = new AlertDialog.Builder(handle);	        		       
		        			  w_build.setTitle(MTrussSDK.GLO_APP_NAME);
		        			  w_build.setMessage(msg.obj.toString());                         
		        			  w_build.setCancelable(false);	        		       
		        			  w_build.setPositiveButton(Styles.getText("TXT_OK"), new DialogInterface.OnClickListener(){ //$NON-NLS-1$
		        			  		public void onClick(DialogInterface dialog, int which){
		        			  			sendToBack();
		        			  		}
		        			  	});
		        			  w_build.show();
		        		  }
		        	  }
		        	  
		        	  break;

	     }
	     // The message is passed on to the base class after the switch, including when what is not
	     // in the range 0 to 9.
	     super.handleMessage(msg);
	 }
}
