/*
 * Positional index table for the fields of a semicolon-joined client info string. Each index is
 * one past the previous, so CLIENTID is 0 and MOBILE_NETWORK_CODE is 14, alongside related
 * protocol constants.
 */
package archer.bigkool.client;

public class ClientDeviceInfo {
	public static int CLIENTID = 0;
	public static int FINGERPRINT = CLIENTID + 1;
	public static int MODEL = FINGERPRINT + 1;
	public static int MANUFACTURER = MODEL + 1;
	public static int BRAND = MANUFACTURER + 1;
	public static int DEVICE = BRAND + 1;
	public static int PRODUCT = DEVICE + 1;
	public static int DEVICE_ID = PRODUCT + 1;
	public static int ANDROID_ID = DEVICE_ID + 1;
	public static int KERNEL_VERSION = ANDROID_ID + 1;
	public static int HARDWARE = KERNEL_VERSION + 1;
	public static int CURRENT_CARRIER_NAME = HARDWARE + 1;
	public static int CURRENT_CLIENT_VERSION = CURRENT_CARRIER_NAME + 1;
	public static int MOBILE_CONTRY_CODE = CURRENT_CLIENT_VERSION + 1;
	public static int MOBILE_NETWORK_CODE = MOBILE_CONTRY_CODE + 1;
	/**
	 * SIZE is 15, the number of indexed fields, and it also sets the width of the ALL_SETTINGS
	 * mask.
	 */
	public static int SIZE = MOBILE_NETWORK_CODE + 1;
	
	// bit mask with one bit set per field
	public static int ALL_SETTINGS = (1 << SIZE) - 1;
	
	public static final String CLIENT_INFO_DELIMITER = ";";
	
	public static String CLIENT_API_VERSION = "1";
			
	// network version of the client generated message
	public static int NETWORK_VERSION = 1;
}
