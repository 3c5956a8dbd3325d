package archer.bigkool.client;

public abstract class AbstractClientDeviceRecord {

	// Constants
	public static final String MOBILE_NETWORK_CODE_VN_FIELD = "MOBILE_NETWORK_CODE_VN";
	
	// include OS type which could be used to share constants and parsers
	public static final byte OS_TYPE_ANDROID = 1;

	public abstract byte getOSType();
	
	public int currentClientVersion;
	public String clientID;
	
	/**
	 * Always parses as Android; returns null for null, empty or too-short input.
	 */
	public static AbstractClientDeviceRecord parse(String clientInfoStr) {
		return AndroidClientDeviceRecord.parse(clientInfoStr);
	}
	
	// Utils
	public static final String DEFAULT_DELIMITER = ";";
	/**
	 * An index past the end gives an empty string instead of throwing.
	 */
	protected static String field(String[] array, int i) {
		return i >= array.length ? "" : array[i];
	}
}
