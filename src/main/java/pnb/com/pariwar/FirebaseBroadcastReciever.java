/*
 * Handles two broadcast actions. On "registrationComplete" it subscribes to the "global" messaging
 * topic and checks the stored registration id. On "pushNotification" it shows the intent's
 * "message" extra in a long toast. Any other action does nothing.
 */
package pnb.com.pariwar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import encryption.EncryptionUtil;

/**
 * Firebase BroadCast Reciever 
 */

public class FirebaseBroadcastReciever extends BroadcastReceiver {

	private String tag = FirebaseBroadcastReciever.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("registrationComplete")) {

			//SubscribeTopic
			FirebaseMessaging.getInstance().subscribeToTopic("global");

			//Check FireBase Registration Id
			checkRegistrationId(context);
		Log.i(tag,"first");
		} else if (intent.getAction().equals("pushNotification")) {
			// new push notification is received
			Log.i(tag,"second");
			String message = intent.getStringExtra("message");

			// A missing "message" extra gives null, so the toast then reads "Push notification:
			// null".
			Toast.makeText(context, "Push notification: " + message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads the Firebase Registration Id from shared preferences
	 * and runs it through encryption and decryption.
	 */	
	private void checkRegistrationId(Context ctx) {
		Log.i(tag,"method called");
	    // The id is read from the private "ah_firebase" preferences under "regId", with null when
	    // it has never been stored.
	    SharedPreferences pref1 = ctx.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
	    String regId = pref1.getString("regId", null);
		// TextUtils.isEmpty is true for both null and "", so either case shows the short toast
		// instead of the encrypt and decrypt steps.
		if (!TextUtils.isEmpty(regId)){
			try{

				new EncryptionUtil();
				String encrypedStr =	EncryptionUtil.encrypt(regId);
				new EncryptionUtil();
				EncryptionUtil.decrypt(encrypedStr);

		}catch (Exception e){
				// Any exception from encrypt or decrypt is only printed, so a failure does not
				// reach onReceive.
				e.printStackTrace();
			}
		}else
			Toast.makeText(ctx, "Firebase Reg Id is not received yet!", Toast.LENGTH_SHORT).show();
	}
}
