package archer.bigkool.client;

import android.content.Context;

/**
 * Values kept in the app's SharedPreferences file, Constants.PREFS_NAME, under the keys of
 * Constants.PREFS_KEY_NAME.
 */
public class SessionStore {
	public static String getStringWithKey(Context context, String key, String defaultValue) {
		return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
	}
}
