/*
 * Exposes startVibration so clients can call it by name. It uses the device Vibrator, obtained
 * once in the constructor; dispose stops any vibration in progress.
 */
package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

/**
 * バイブレータ機能
 */
public class VibrateFunctions implements Disposable {

    /** 端末のバイブレータ */
    private final Vibrator mVibrator;

    public VibrateFunctions(Context context) {
        mVibrator = context.getSystemService(Vibrator.class);
    }

    /**
     * バイブレータを振動させる
     *
     * @param time 振動させる時間(ms)
     */
    @Invocable
    public void startVibration(int time) {
        // createOneShot rejects a duration that is not positive with IllegalArgumentException,
        // which reaches the client as a failed call.
        mVibrator.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
    }

    @Override
    public void dispose() {
        // Cancelling stops a vibration that is still running when the service is torn down.
        mVibrator.cancel();
    }
}
