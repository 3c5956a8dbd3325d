package archer.bigkool.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

/**
 * The launcher activity: loads the game's native code and sets up Facebook, whose login and
 * game request results come back through onActivityResult.
 */
public class ArcherBigkoolClient extends Activity {
	static {
		// The game's native library, which implements the native methods of FacebookNativeHandle.
		System.loadLibrary("cocos2dcpp");
	}

	private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		FacebookNativeHandle.inital(this, callbackManager);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
