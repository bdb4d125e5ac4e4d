// Stand-in for the CipherLab reader's SDK (the reader is a device); only what this app names.
package com.cipherlab.barcode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cipherlab.barcode.decoder.Decoders;
import com.cipherlab.barcode.decoderparams.NotificationParams;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;
import com.cipherlab.barcode.decoderparams.SymbologyInterface;
import com.cipherlab.barcode.decoderparams.UserPreference;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The process's one reader. It keeps its settings as the device does: one held object per settings
 * class and per symbology class. Decoded data does not come from here: the reader's service sends
 * it as broadcasts (SOFTTRIGGER_DATA, PASS_DATA_2_APP), and a run or test sends those the same way.
 */
public class ReaderManager {

    private static ReaderManager sInstance;

    private final Map<Class<?>, Object> mSettings = new HashMap<>();
    private boolean mActive;
    private boolean mReleased;

    /** Gives the reader and, as its service does once connected, later broadcasts SERVICE_CONNECTED. */
    public static synchronized ReaderManager InitInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ReaderManager();
        }
        sInstance.mReleased = false;
        new Handler(Looper.getMainLooper()).post(
                () -> context.sendBroadcast(new Intent("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")));
        return sInstance;
    }

    public void Get_ReaderOutputConfiguration(ReaderOutputConfiguration config) { get(config); }
    public void Set_ReaderOutputConfiguration(ReaderOutputConfiguration config) { set(config); }
    public void Get_UserPreferences(UserPreference pref) { get(pref); }
    public void Set_UserPreferences(UserPreference pref) { set(pref); }
    public void Get_NotificationParams(NotificationParams params) { get(params); }
    public void Set_NotificationParams(NotificationParams params) { set(params); }
    public void Get_Decoders_Status(Decoders decoders) { get(decoders); }
    public void Set_Decoders_Status(Decoders decoders) { set(decoders); }
    public void Get_Symbology(SymbologyInterface symbology) { get(symbology); }
    public void Set_Symbology(SymbologyInterface symbology) { set(symbology); }

    /**
     * Keeps the laser on for the on time held in the reader's UserPreference and returns when it
     * goes off; what it reads meanwhile arrives as a broadcast. No lock is held while it is on.
     */
    public void SoftScanTrigger() {
        UserPreference preference = new UserPreference();
        get(preference);
        try {
            Thread.sleep(preference.laserOnTime);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void SetActive(boolean active) {
        mActive = active;
    }

    public void Release() {
        mReleased = true;
    }

    /** Copies what is held into the caller's object. */
    private synchronized void get(Object target) {
        Object held = mSettings.get(target.getClass());
        if (held != null) {
            copy(held, target);
        }
    }

    /** Keeps a copy of the caller's object. */
    private synchronized void set(Object source) {
        try {
            Object held = source.getClass().getDeclaredConstructor().newInstance();
            copy(source, held);
            mSettings.put(source.getClass(), held);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(Object from, Object to) {
        try {
            for (Field field : from.getClass().getFields()) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
