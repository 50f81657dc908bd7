/*
 * Works out and changes the identifier this device reports, and reacts to server changes.
 * getDeviceId prefers the id stored in TrackerSettings; otherwise it reads the IMEI and falls back
 * to a 15-digit number hashed from build properties, the Wi-Fi MAC address and the Android id.
 * changeDeviceId and updateServer write new values to TrackerSettings and restart tracking through
 * ServiceController when something changed.
 */
package app.tracker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.tracking.ServiceController;

import java.util.Locale;

public class DeviceIdentity {

    public static String getDeviceId(Context context) {
        String deviceIdCandidate = new TrackerSettings(context).getDeviceId();
        if (deviceIdCandidate == null || deviceIdCandidate.isEmpty()) {
            return readImei(context);
        } else {
            return deviceIdCandidate;
        }
    }

    public static boolean isPhoneNumber(String deviceId) {
        // Accepts 7 to 16 digits with no leading zero.
        return deviceId != null && deviceId.matches("[1-9]\\d{6,15}");
    }

    private static String readImei(Context context) {
        TelephonyManager manager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        String imei = null;

        boolean imeiPermission = android.support.v4.content.ContextCompat
                .checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

        // Without READ_PHONE_STATE the IMEI stays null and the fallback id is used.
        if (imeiPermission) {
            //noinspection MissingPermission
            imei = manager.getDeviceId();
        }

        // Anything other than a non-empty, all-digit string falls back.
        if (imei == null || imei.equals("") || !imei.matches("[0-9]+")) {
            return buildFallbackId(context);
        }

        // An IMEI of fifteen zeros is replaced by a fixed value.
        if (imei.equals("000000000000000")) {
            imei = "1234";
        }

        return imei;
    }

    // Numeric id derived from build properties, the Wi-Fi MAC address and the Android id.
    private static String buildFallbackId(Context context) {
        // A missing MAC address or Android id becomes a fixed string, so hashing still has input.
        String androidId, wifiMacAddress = "";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                wifiMacAddress = wifiInfo.getMacAddress();
                if (wifiMacAddress == null) {
                    wifiMacAddress = "";
                }
            }
        }
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "0000000000000000";
        }

        // The result always has 15 digits: "90", eight single digits, then two and three
        // zero-padded digits, because hashModulo returns 0..mod-1.
        return "90"
                + hashMod10(Build.BRAND + Build.MANUFACTURER)
                + hashMod10(Build.DEVICE)
                + hashMod10(Build.HOST)
                + hashMod10(Build.MODEL)
                + hashMod10(Build.PRODUCT)
                + hashMod10(Build.TAGS)
                + hashMod10(Build.TYPE)
                + hashMod10(Build.USER)
                + String.format(Locale.US, "%02d", hashModulo(wifiMacAddress, 100))
                + String.format(Locale.US, "%03d", hashModulo(androidId, 1000));
    }

    private static int hashMod10(String value) {
        return hashModulo(value, 10);
    }

    // Sum of the hash code's base-mod digits, taken modulo mod.
    private static int hashModulo(String value, int mod) {
        // Hash 12345 with mod 100 splits into 45, 23 and 1, giving (45+23+1)%100 = 69; with mod
        // 10, hash 123 gives 3+2+1 = 6.
        long sum = Math.abs(value.hashCode());
        int result = 0;
        while (sum != 0) {
            result = (int) ((result + (sum % mod)) % mod);
            sum = sum / mod;
        }
        return result;
    }

    public static void changeDeviceId(String newDeviceId, Context context) {
        if (newDeviceId == null || context == null) return;
        TrackerSettings prefs = new TrackerSettings(context);
        String oldDeviceId = prefs.getDeviceId();
        // An unchanged id does nothing. Otherwise the new id is saved and a previous non-empty id
        // is kept as the old id. The stored policy link and terms of use are cleared. Then the
        // application callback, the message trim, the reset of the fullTaskSync rate limit and the
        // service restart run.
        if (!newDeviceId.equals(oldDeviceId)) {
            boolean oldIdSet = oldDeviceId != null && !oldDeviceId.isEmpty();
            prefs.setDeviceId(newDeviceId);
            if (oldIdSet) {
                prefs.setOldDeviceId(oldDeviceId);
            }
            prefs.setPrivacyPolicyLink("");
            prefs.setTermsOfUse("");
            TrackerApplication.getInstance().onDeviceIdChanged();
            TrackerDatabase.getInstance(context).trimMessages(0);
            RateLimiter.reset("fullTaskSync");
            ServiceController.autoStart(context);
        }
    }

    public static void updateServer(String server, String port, Context context) {
        TrackerSettings prefs = new TrackerSettings(context);
        String oldServer = prefs.getServerAddress();
        String oldPort = prefs.getServerPort() + "";
        // New values are saved before the comparison, and once restart is set no later branch
        // clears it. An empty server or port counts as a change unless the old value equals the
        // fixed host or port literal, so an empty port with old port "47770" and an unchanged
        // server leaves restart false.
        prefs.setServer(server, port);
        boolean restart = false;
        if (TextUtils.isEmpty(server)) {
            restart = !oldServer.equals("socket.tracking.example");
        } else {
            if (!oldServer.equals(server)) {
                restart = true;
            }
        }
        if (TextUtils.isEmpty(port)) {
            if (restart || !oldPort.equals("47770")) { restart = true; }
        } else {
            if (!oldPort.equals(port)) {
                restart = true;
            }
        }
        if (restart) {
            ServiceController.autoStart(context);
        }
    }
}
