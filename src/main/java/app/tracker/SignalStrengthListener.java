/*
 * Listens for radio signal changes and reduces each reading to one level on the 0..31 scale, where
 * 99 means unknown. It stores that level and sends a status packet through the tracker client when
 * the client is connected. A reading is tried as GSM first, then CDMA, then EVDO, then through an
 * LTE getter found by reflection. Each reading stops the listener, so start must be called again
 * for the next one.
 */
package app.tracker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.elralix.android.tracker.network.packets.out.StatusPacket;

import java.lang.reflect.Method;

public class SignalStrengthListener extends PhoneStateListener {

    /**
     * -1 means no reading yet; updateLevel stores 99 as 0 and any other value as it is.
     */
    private byte level = -1;
    private final TrackerClient tracker;
    private final TelephonyManager telephony;

    public SignalStrengthListener(TrackerClient tracker) {
        this.tracker = tracker;
        // The service may be null, so every method below checks it before use.
        telephony = (TelephonyManager) tracker.getService().getSystemService(Context.TELEPHONY_SERVICE) ;
    }

    public byte getLevel() {
        return level;
    }

    public void updateLevel(int level) {
        AppLog.log("GSM LEVEL:" + level);
        // 99 is the unknown value of the 0..31 scale and is reported as 0.
        if (level == 99) {
            this.level = 0;
        } else {
            this.level = (byte) level;
        }

        // Sent only while connected; otherwise the stored level waits for a later sendStatus.
        if (tracker.isConnected()) {
            tracker.sendAsync(new StatusPacket(tracker.getService(), this));
        }
        // Unsubscribing here means each start yields at most one update.
        stopListening();
    }

    public void sendStatus() {
        if (tracker.isConnected()) {
            tracker.sendAsync(new StatusPacket(tracker.getService(), this));
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        // GSM strength uses the 0..31 scale with 99 for unknown; -1 is also taken as unknown, and
        // each fallback runs only while the result is still one of these two.
        int signalLevelCalculated = signalStrength.getGsmSignalStrength();
        if (signalLevelCalculated == -1 || signalLevelCalculated == 99)
            signalLevelCalculated = cdmaLevel(signalStrength);
        if (signalLevelCalculated == -1 || signalLevelCalculated == 99)
            signalLevelCalculated = evdoLevel(signalStrength);
        if (signalLevelCalculated == -1 || signalLevelCalculated == 99) {
            try {
                // The order of getMethods is unspecified, so if more than one of the three getters
                // exists, whichever comes first is used.
                Method[] methods = android.telephony.SignalStrength.class.getMethods();
                int strength = Integer.MAX_VALUE;
                for (Method mthd : methods) {
                    if (mthd.getName().equals("getLteRssi")) {
                        strength = (Integer) mthd.invoke(signalStrength);
                        AppLog.log("getLteRssi=" + strength);
                        break;
                    } else if (mthd.getName().equals("getLteSignalStrength")) {
                        strength = (Integer) mthd.invoke(signalStrength);
                        AppLog.log("getLteSignalStrength=" + strength);
                        break;
                    } else if (mthd.getName().equals("getLteRsrp")) {
                        strength = (Integer) mthd.invoke(signalStrength);
                        AppLog.log("getLteRsrp=" + strength);
                        break;
                    }
                }
                // Example: -100 is below -93 but at least -110, which gives 20. If no getter is
                // found, strength stays at MAX_VALUE and the earlier value is kept; a failing call
                // is ignored the same way.
                if (strength < Integer.MAX_VALUE) {
                    if (strength >= -93)
                        signalLevelCalculated = 31;
                    else if (strength >= -110)
                        signalLevelCalculated = 20;
                    else if (strength >= -120)
                        signalLevelCalculated = 10;
                    else
                        signalLevelCalculated = 5;
                }
            } catch (Exception ignored) {
            }
        }
        updateLevel(signalLevelCalculated);
    }

    public int cdmaLevel(final SignalStrength signalStrength) {

        int cdmaDbm = signalStrength.getCdmaDbm();
        int cdmaEcio = signalStrength.getCdmaEcio();
        int levelDbm;
        int levelEcio;

        // Example: -85 dBm falls between -90 and -82 and gives 12.
        if (cdmaDbm >= -75)
            levelDbm = 31;
        else if (cdmaDbm >= -82)
            levelDbm = 20;
        else if (cdmaDbm >= -90)
            levelDbm = 12;
        else if (cdmaDbm >= -95)
            levelDbm = 8;
        else if (cdmaDbm >= -100)
            levelDbm = 4;
        else
            levelDbm = 99;
        // Ec/Io are in dB*10
        if (cdmaEcio >= -90)
            levelEcio = 31;
        else if (cdmaEcio >= -100)
            levelEcio = 20;
        else if (cdmaEcio >= -115)
            levelEcio = 12;
        else if (cdmaEcio >= -130)
            levelEcio = 8;
        else if (cdmaEcio >= -150)
            levelEcio = 4;
        else
            levelEcio = 99;

        // Returns the lower level, and 99 is above every real level, so an unknown part gives way
        // to the known one. For example, 12 with 20 gives 12, 99 with 8 gives 8, and only two
        // unknown parts yield 99.
        return levelDbm >= levelEcio ? levelEcio : levelDbm;
    }

    public int evdoLevel(final SignalStrength signalStrength) {

        int evdoDbm = signalStrength.getEvdoDbm();
        int evdoSnr = signalStrength.getEvdoSnr();
        int levelEvdoDbm;
        int levelEvdoSnr;

        if (evdoDbm >= -65)
            levelEvdoDbm = 31;
        else if (evdoDbm >= -75)
            levelEvdoDbm = 20;
        else if (evdoDbm >= -85)
            levelEvdoDbm = 12;
        else if (evdoDbm >= -95)
            levelEvdoDbm = 8;
        else if (evdoDbm >= -105)
            levelEvdoDbm = 4;
        else
            levelEvdoDbm = 99;

        // A higher signal-to-noise value means a better level, e.g. 5 gives 12, and anything below
        // 1 is unknown.
        if (evdoSnr >= 7)
            levelEvdoSnr = 31;
        else if (evdoSnr >= 6)
            levelEvdoSnr = 20;
        else if (evdoSnr >= 5)
            levelEvdoSnr = 12;
        else if (evdoSnr >= 3)
            levelEvdoSnr = 8;
        else if (evdoSnr >= 1)
            levelEvdoSnr = 4;
        else
            levelEvdoSnr = 99;

        // Uses the same rule as cdmaLevel: the lower level wins, and 99 comes back only when both
        // parts are unknown.
        return levelEvdoDbm >= levelEvdoSnr ? levelEvdoSnr : levelEvdoDbm;
    }

    public void stop() {
        stopListening();
    }

    private void stopListening() {
        if (telephony != null) {
            // LISTEN_NONE removes every subscription this listener holds.
            telephony.listen(this, LISTEN_NONE);
        }
    }

    public void start() {
        startListening();
    }

    public void startListening() {
        // After subscribing, the next signal callback stores a level and unsubscribes again.
        if (telephony != null) {
            telephony.listen(this, LISTEN_SIGNAL_STRENGTHS);
        }
    }

    public boolean isRoaming() {
        // Reports false when there is no telephony service.
        return telephony != null && telephony.isNetworkRoaming();
    }

    public String getOperatorName() {
        if (telephony == null) {
            // Empty text stands for a missing telephony service.
            return "";
        }
        return telephony.getNetworkOperatorName();
    }

}
