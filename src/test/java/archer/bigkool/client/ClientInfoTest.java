/*
 * Checks the client info strings that Utils builds from the device and that
 * AbstractClientDeviceRecord parses back, the JSON reading of IAPItem and PaymentFormatItem, and
 * Utils' device name, device id, version and installed-app helpers. setUp fixes every device value
 * under Robolectric before each test, so each expected string can be written out in full. DEVICE
 * holds the shared expected prefix, and recordReadsClientInfoBack checks that parsing returns each
 * of its fields in the same order.
 */
package archer.bigkool.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import archer.bigkool.client.billing.IAPItem;
import archer.bigkool.client.billing.PaymentFormatItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class ClientInfoTest {
	/**
	 * The kernel field is never set by the test; the info string carries the os.version property
	 * of the JVM that runs it.
	 */
	private static final String KERNEL = System.getProperty("os.version");
	/**
	 * Fields in order: client id, fingerprint, model, manufacturer, brand, device, product, device
	 * id, android id, kernel, hardware, carrier, and each ends in a semicolon. The fingerprint
	 * "fp;1" comes out as "fp1" and the carrier "Viettel Mobile" as "ViettelMobile", so a value
	 * can't break the separators.
	 */
	private static final String DEVICE = "u;fp1;SM-G960F;samsung;galaxy;starlte;starltexx;3544;a1d;" + KERNEL + ";exynos;ViettelMobile;";

	private Application app;
	private ShadowTelephonyManager telephony;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowBuild.setFingerprint("fp;1");
		ShadowBuild.setModel("SM-G960F");
		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setBrand("galaxy");
		ShadowBuild.setDevice("starlte");
		ShadowBuild.setProduct("starltexx");
		ShadowBuild.setHardware("exynos");
		// Granted so the telephony values set below can be read for the device id, operator and
		// carrier fields.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setDeviceId("3544");
		telephony.setNetworkOperatorName("Viettel Mobile");
		// Split by the code into a country code of the first three digits and a network code of
		// the rest: 452 and 04.
		telephony.setNetworkOperator("45204");
		// Fills the android id field, and is the device id once telephony reports none.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
	}

	/**
	 * The mask picks which device fields are filled, but every separator stays, so the version
	 * always lands in field thirteen. With getClientInfo, -1 gives no device field at all, while
	 * getClientInfoNew treats -1 as every field and 0 as none.
	 */
	@Test
	public void clientInfoFillsTheFieldsOfTheMask() {
		assertEquals(DEVICE + "1.0", Utils.getClientInfo(app, ClientDeviceInfo.ALL_SETTINGS, "u", "1.0"));
		assertEquals("u;;SM-G960F;;;;;;;;;;1.0", Utils.getClientInfo(app, 1 << ClientDeviceInfo.MODEL, "u", "1.0"));
		assertEquals("u;;;;;;;;;;;;1.0", Utils.getClientInfo(app, -1, "u", "1.0"));
	}

	@Test
	public void clientInfoNewAddsNetworkCodesAndDeepLink() {
		// Written with commit so the deep link is stored before getClientInfoNew reads it and
		// appends it as the last field.
		app.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(Constants.PREFS_KEY_NAME.FB_ADS_DEEP_LINK, "fb://ads/7").commit();
		// After the device fields come the client version 3, the codes 452 and 04, the version
		// name and the deep link; mask 0 empties the device fields and the codes but keeps the
		// rest.
		assertEquals(DEVICE + "3;452;04;2.1;fb://ads/7", Utils.getClientInfoNew(app, -1, "u", "2.1", 3));
		assertEquals("u;;;;;;;;;;;;3;;;2.1;fb://ads/7", Utils.getClientInfoNew(app, 0, "u", "2.1", 3));
	}

	@Test
	public void recordReadsClientInfoBack() {
		AndroidClientDeviceRecord rec = (AndroidClientDeviceRecord) AbstractClientDeviceRecord.parse(
				Utils.getClientInfoNew(app, -1, "u", "2.1", 3));
		assertEquals(AbstractClientDeviceRecord.OS_TYPE_ANDROID, rec.getOSType());
		// The trailing empty string restores the semicolon that ends DEVICE.
		assertEquals(DEVICE, String.join(";", rec.clientID, rec.fingerprint, rec.model, rec.manufacturer, rec.brand, rec.device,
				rec.product, rec.deviceId, rec.androidId, rec.kernelVersion, rec.hardware, rec.currentCarrierName, ""));
		assertEquals(3, rec.currentClientVersion);
		assertEquals("452", rec.mobileCountryCode);
		assertEquals("04", rec.mobileNetworkCode);

		// A string of the older format has no client version or network codes, so they read as 0
		// and "".
		rec = AndroidClientDeviceRecord.parse(Utils.getClientInfo(app, ClientDeviceInfo.ALL_SETTINGS, "u", "1.0"));
		assertEquals(0, rec.currentClientVersion);
		assertEquals("", rec.mobileCountryCode);

		assertNull(AbstractClientDeviceRecord.parse(null));
		assertNull(AbstractClientDeviceRecord.parse(""));
		// A string with the version name empty and every field empty parses to null, just as null
		// and "" do.
		assertNull(AbstractClientDeviceRecord.parse(Utils.getClientInfo(app, -1, "u", "")));
	}

	@Test
	public void paymentItemsReadJson() throws Exception {
		// A second deserialize changes only the keys it holds: gold becomes "250K" while price and
		// store id keep the first object's values.
		IAPItem item = new IAPItem();
		item.deserialize(new JSONObject("{\"price\":20000,\"gold\":\"200K\",\"id\":\"gold_20\"}"));
		item.deserialize(new JSONObject("{\"gold\":\"250K\"}"));
		assertEquals(20000, item.getPrice());
		assertEquals("250K", item.getGold());
		assertEquals("gold_20", item.getStoreId());

		// A price that is not a number leaves both price and gold at the constructor's values, so
		// the "1M" in the same object is not taken either.
		PaymentFormatItem format = new PaymentFormatItem(10000, "100K");
		format.deserialize(new JSONObject("{\"price\":\"free\",\"gold\":\"1M\"}"));
		assertEquals(10000, format.getPrice());
		assertEquals("100K", format.getGold());
	}

	@Test
	public void deviceNameIdVersionAndInstalledApps() {
		// A model that already starts with the manufacturer gives the model alone with each word
		// capitalized; in the last case the manufacturer is upper-cased and the model is left as
		// given.
		assertEquals("Samsung SM-G960F", Utils.getDeviceName());
		ShadowBuild.setModel("samsung galaxy s9");
		assertEquals("Samsung Galaxy S9", Utils.getDeviceName());
		ShadowBuild.setManufacturer("htc");
		ShadowBuild.setModel("one m8");
		assertEquals("HTC one m8", Utils.getDeviceName());

		// Telephony's id comes first; with it set to null the android id is returned instead.
		assertEquals("3544", Utils.getDeviceID(app));
		telephony.setDeviceId(null);
		assertEquals("a1d", Utils.getDeviceID(app));

		assertEquals("1.0", Utils.getVersionName(app));
		assertTrue(Utils.isAppInstalled(app, app.getPackageName()));
		assertFalse(Utils.isAppInstalled(app, "com.example.absent"));
	}
}
