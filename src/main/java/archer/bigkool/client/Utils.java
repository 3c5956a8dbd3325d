/*
 * Reports details about the running Android device and this app: a display name built from
 * manufacturer and model, whether a package is installed, a device identifier, the app's version
 * name, and two semicolon-delimited device descriptions. Both description builders share one
 * layout: the user, then eleven device fields, each gated by its own bit of a settings mask
 * indexed by ClientDeviceInfo constants, then trailing fields. getClientInfoNew extends that
 * layout with mobile country and network codes, a version string and a deep link read through
 * SessionStore. Each device value has ";" removed so field positions stay fixed for whoever splits
 * the string.
 */
package archer.bigkool.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class Utils {

    /**
     * Returns the consumer friendly device name
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive; when the model already begins with the manufacturer,
        // only the model is used so the name is not doubled, and the HTC branch writes "HTC"
        // directly because capitalize would turn "htc" into "Htc".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        else if (manufacturer.equalsIgnoreCase("HTC")) {
            return "HTC " + model;
        }
        else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter at the start and after each whitespace, leaving every other
     * character as is; null or empty input comes back unchanged. For "4g phone", the digit leaves
     * the flag set, so the result is "4G Phone".
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            }
            else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, so reaching
            // the next line means the package exists.
            pm.getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Builds a ';'-separated description of the device. Each field is filled only when its
     * bit (from ClientDeviceInfo) is set in a non-negative settings mask.
     */
    public static String getClientInfo(Context ctx, int settings, String user, String clientVer) {
        // The field order is user, fingerprint, model, manufacturer, brand, device, product,
        // device ID, Android ID, kernel version, hardware, carrier name, then clientVer: 13 fields
        // joined by 12 semicolons. Separators are appended whether or not a field is filled, so a
        // disabled field leaves an empty slot rather than shifting the rest.
        StringBuilder sb = new StringBuilder();
        sb.append(user);
        sb.append(";");
        // With only the MODEL bit set, the output is the user, an empty fingerprint, the trimmed
        // model, then empty slots up to clientVer.
        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.FINGERPRINT)) != 0) {
            sb.append(Build.FINGERPRINT == null ? "" : Build.FINGERPRINT.trim().replace(";", ""));
        }
        sb.append(";");
        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.MODEL)) != 0) {
            sb.append(Build.MODEL == null ? "" : Build.MODEL.trim().replace(";", ""));
        }
        sb.append(";");
        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.MANUFACTURER)) != 0) {
            sb.append(Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim().replace(";", ""));
        }
        sb.append(";");
        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.BRAND)) != 0) {
            sb.append(Build.BRAND == null ? "" : Build.BRAND.trim().replace(";", ""));
        }
        sb.append(";");
        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.DEVICE)) != 0) {
            sb.append(Build.DEVICE == null ? "" : Build.DEVICE.trim().replace(";", ""));
        }
        sb.append(";");
        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.PRODUCT)) != 0) {
            sb.append(Build.PRODUCT == null ? "" : Build.PRODUCT.trim().replace(";", ""));
        }
        sb.append(";");

        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.DEVICE_ID)) != 0) {
            // Needs the context to return a TelephonyManager; a null ID becomes an empty field.
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            sb.append(deviceId == null ? "" : deviceId.trim().replace(";", ""));
        }
        sb.append(";");

        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.ANDROID_ID)) != 0) {
            String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            sb.append(androidId == null ? "" : androidId.trim().replace(";", ""));
        }
        sb.append(";");

        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.KERNEL_VERSION)) != 0) {
            String kernelVer = System.getProperty("os.version");
            sb.append(kernelVer == null ? "" : kernelVer.trim().replace(";", ""));
        }
        sb.append(";");
        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.HARDWARE)) != 0) {
            sb.append(Build.HARDWARE == null ? "" : Build.HARDWARE.trim().replace(";", ""));
        }
        sb.append(";");
        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.CURRENT_CARRIER_NAME)) != 0) {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Spaces are removed from the carrier name as well as semicolons, so "My Carrier"
            // becomes "MyCarrier".
            String operator = tm.getNetworkOperatorName().trim().replace(" ","");
            sb.append(operator == null ? "" : operator.trim().replace(";", ""));
        }

        sb.append(";");
        // clientVer forms the last field, with semicolons stripped.
        String ver = clientVer.trim().replace(";", "");
        sb.append(ver);

        return sb.toString();
    }

    public static String getClientInfoNew(Context ctx, int settings, String user, String version, int bitbackVer) {
        // Unlike getClientInfo, a negative mask does not empty every field; it is replaced by
        // ALL_SETTINGS before any field is read.
        if (settings < 0) {
            settings = ClientDeviceInfo.ALL_SETTINGS;
        }
        // The first twelve fields match getClientInfo's layout; the integer bitbackVer then takes
        // the slot that clientVer holds there.
        StringBuilder sb = new StringBuilder();
        sb.append(user);
        sb.append(";");
        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.FINGERPRINT)) != 0) {
            sb.append(Build.FINGERPRINT == null ? "" : Build.FINGERPRINT.trim().replace(";", ""));
        }
        sb.append(";");
        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.MODEL)) != 0) {
            sb.append(Build.MODEL == null ? "" : Build.MODEL.trim().replace(";", ""));
        }
        sb.append(";");
        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.MANUFACTURER)) != 0) {
            sb.append(Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim().replace(";", ""));
        }
        sb.append(";");
        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.BRAND)) != 0) {
            sb.append(Build.BRAND == null ? "" : Build.BRAND.trim().replace(";", ""));
        }
        sb.append(";");
        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.DEVICE)) != 0) {
            sb.append(Build.DEVICE == null ? "" : Build.DEVICE.trim().replace(";", ""));
        }
        sb.append(";");
        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.PRODUCT)) != 0) {
            sb.append(Build.PRODUCT == null ? "" : Build.PRODUCT.trim().replace(";", ""));
        }
        sb.append(";");

        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.DEVICE_ID)) != 0) {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            sb.append(deviceId == null ? "" : deviceId.trim().replace(";", ""));
        }
        sb.append(";");

        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.ANDROID_ID)) != 0) {
            String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            sb.append(androidId == null ? "" : androidId.trim().replace(";", ""));
        }
        sb.append(";");

        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.KERNEL_VERSION)) != 0) {
            String kernelVer = System.getProperty("os.version");
            sb.append(kernelVer == null ? "" : kernelVer.trim().replace(";", ""));
        }
        sb.append(";");
        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.HARDWARE)) != 0) {
            sb.append(Build.HARDWARE == null ? "" : Build.HARDWARE.trim().replace(";", ""));
        }
        sb.append(";");
        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.CURRENT_CARRIER_NAME)) != 0) {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getNetworkOperatorName().trim().replace(" ", "");
            sb.append(operator == null ? "" : operator.trim().replace(";", ""));
        }

        sb.append(";");
        String ver = String.valueOf(bitbackVer);
        ver = ver.trim().replace(";", "");
        sb.append(ver).append(";");

        // network operator is MCC (first 3 digits) followed by MNC
        String networkOperator = "";
        // Each mobile code has its own bit and reads the operator again, so MCC and MNC can be
        // sent independently. For operator "310260", MCC is "310" and MNC is "260"; an empty
        // operator gives empty fields.
        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.MOBILE_CONTRY_CODE)) != 0) {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            networkOperator = tm.getNetworkOperator().trim().replace(" ", "");
            String Mcc = "";
            if(networkOperator == null || networkOperator.length()==0 ){
                Mcc = "";
            } else {
                Mcc = networkOperator.substring(0, 3).trim().replace(";", "");
            }
            if(Mcc != null) sb.append(Mcc);
        }

        sb.append(";");
        if (settings >= 0 && (settings & (1 << ClientDeviceInfo.MOBILE_NETWORK_CODE)) != 0) {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            networkOperator = tm.getNetworkOperator().trim().replace(" ", "");
            String Mnc = "";
            if(networkOperator == null || networkOperator.length()==0){
                Mnc = "";
            } else {
                // Everything after the third character is kept, so both two- and three-digit
                // network codes come through whole.
                Mnc = networkOperator.substring(3).trim().replace(";", "");
            }
            sb.append(Mnc);
        }

        sb.append(";");
        // After the carrier, the fields are bitbackVer;MCC;MNC;version;deeplink, giving 17 fields
        // in all.
        sb.append(version);

        sb.append(";");
        // Reads the saved deep link, with "" passed as the default.
        String strDeepLink = SessionStore.getStringWithKey(ctx, Constants.PREFS_KEY_NAME.FB_ADS_DEEP_LINK, "");
        // The deep link is appended as stored and closes the string, with no separator after it.
        sb.append(strDeepLink);
        return sb.toString();
    }

    /**
     * Prefers the telephony device ID and falls back to the Android ID when it is null; if both
     * are null the result is "", so callers never receive null.
     */
    public static String getDeviceID(Context ctx) {
        TelephonyManager mTelephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String devId = null;
        if (mTelephony.getDeviceId() != null) {
            devId = mTelephony.getDeviceId();
        } else {
            devId = Settings.Secure.getString(ctx.getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
        }
        if (devId == null) {
            devId = "";
        }
        return devId;
    }

    /**
     * Reads this package's own versionName; if the lookup throws, the stack trace is printed and
     * "" is returned.
     */
    public static String getVersionName(Context ctx) {
        String rtn = "";
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            rtn = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return rtn;
    }
}
