/*
 * Turns a semicolon-separated device description string into an Android device record, filling
 * each field by position. Positions come from the index table in ClientDeviceInfo, and reads go
 * through the bounds-safe field helper from the base class. Null or empty input, or fewer than
 * thirteen pieces after splitting, yields null instead of a record.
 */
package archer.bigkool.client;

public class AndroidClientDeviceRecord extends AbstractClientDeviceRecord {

	@Override
	public byte getOSType() {
		return OS_TYPE_ANDROID;
	}

	// Constants
	private static final int NUM_REQUIRED_FIELD = 13;
	
	// Device specification
	public String fingerprint;
	public String model;
	public String manufacturer;
	public String brand;
	public String device;
	public String product;
	public String androidId;
	public String kernelVersion;
	public String hardware;
	
	public String deviceId;
	public String currentCarrierName;
	public String mobileCountryCode;
	public String mobileNetworkCode;
	
	public static AndroidClientDeviceRecord parse(String clientInfo) {
		if (clientInfo == null || clientInfo.isEmpty())
			return null;
		
		// String.split drops trailing empty pieces, so a string that ends in empty fields may come
		// out below the required count.
		String[] fields = clientInfo.split(DEFAULT_DELIMITER);
		// Thirteen pieces cover indices 0 through 12, up to CURRENT_CLIENT_VERSION. The two mobile
		// code positions (13 and 14) may be absent, and field then returns an empty string for
		// them.
		if (fields.length < NUM_REQUIRED_FIELD)
			return null;
		
		AndroidClientDeviceRecord rec = new AndroidClientDeviceRecord();
		rec.clientID = field(fields, ClientDeviceInfo.CLIENTID);
		rec.fingerprint = field(fields, ClientDeviceInfo.FINGERPRINT);
		rec.model = field(fields, ClientDeviceInfo.MODEL);
		rec.manufacturer = field(fields, ClientDeviceInfo.MANUFACTURER);
		rec.brand = field(fields, ClientDeviceInfo.BRAND);
		rec.device = field(fields, ClientDeviceInfo.DEVICE);
		rec.product = field(fields, ClientDeviceInfo.PRODUCT);
		rec.deviceId = field(fields, ClientDeviceInfo.DEVICE_ID);
		rec.androidId = field(fields, ClientDeviceInfo.ANDROID_ID);
		rec.kernelVersion = field(fields, ClientDeviceInfo.KERNEL_VERSION);
		rec.hardware = field(fields, ClientDeviceInfo.HARDWARE);
		
		rec.currentCarrierName = field(fields, ClientDeviceInfo.CURRENT_CARRIER_NAME);
		try {
			// A non-numeric or empty version such as "v2" falls back to 0 rather than failing the
			// parse.
			rec.currentClientVersion = Integer.parseInt(field(fields, ClientDeviceInfo.CURRENT_CLIENT_VERSION));
		} catch (NumberFormatException e) {
			rec.currentClientVersion = 0;
		}
		rec.mobileCountryCode = field(fields, ClientDeviceInfo.MOBILE_CONTRY_CODE);
		rec.mobileNetworkCode = field(fields, ClientDeviceInfo.MOBILE_NETWORK_CODE);
		
		return rec;
	}
}
