/*
 * App-wide constants: the preferences file name, the keys under which login, settings, referral
 * and push registration values are stored, and a static list of in-app purchase items.
 */
package archer.bigkool.client;

import archer.bigkool.client.billing.IAPItem;

import java.util.List;

public class Constants {
	public static final String PREFS_NAME = "ArcherPrefsFile";
	
	public static final String IAP_BASE64_ENCODE_PUBLIC_KEY = "YOUR_IAP_BASE64_PUBLIC_KEY";
	// keys for SharedPreferences
	public static class PREFS_KEY_NAME {
		public static final String INSTALL_PACKAGE_KEY = "install"; 
		public static final String RECOMMENDER_KEY = "recommender"; 
		public static final String INFORM = "inform"; 
		public static final String SHOWPOPUPEVENT = "showPopupEvent";
		public static final String FILE_SERVER_IP_KEY = "fsip";	
		public static final String CONTENT_PROVIDER_ID_KEY = "cpid";
		public static final String SUB_CONTENT_PROVIDER_KEY = "subcp";
		
		public static final String FB_ADS_DEEP_LINK = "fbadsdeeplink";
		
		public static final String ISLOGGEDINSUCCESS = "isLoginedSuccess";
		public static final String USERNAME = "username";
		public static final String PASSWORD = "password";
		public static final String SETSOUND = "setsound";
		public static final String SETVIBRATOR = "setvibrator";
		public static final String SETLIVEGUIDE = "setguide";
		public static final String SETDISALLOWCHAT = "setdisallowchat";

		public static final String SETNOTIFICATION = "setnotification";
		public static final String CLIENT_REG_ID = "client_reg_ID";
		public static final String SERVER_REG_ID = "server_reg_ID";
	}

	/**
	 * The list starts as null, so every reader must handle null until some other code assigns it.
	 */
	public static List<IAPItem> LIST_IAP_ITEM = null;
}
