/*
 * Handles binding in non-legacy mode. Each bind builds new sound and vibration helpers and passes
 * them to the shared setup in AbstractMainService. It then creates the hardware controller with
 * legacy mode off, attaches the listener and returns the binder. MainServiceLegacy follows the
 * same steps with the legacy flag set to true.
 */
package jp.co.galmemex.biz.util.poweruptool.cipherlabpoweruptool;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import jp.co.galmemex.biz.util.poweruptool.functions.android.SoundFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.VibrateFunctions;

/**
 * 基幹サービス
 */
public class MainService extends AbstractMainService {

    /**
     * コンストラクタ
     */
    public MainService() {

    }

    /**
     * サービス接続時、呼び出される
     *
     * @param intent bindService()で設定したIntent
     *
     * @return <code>IBinder</code> クライアントで保持するIBinder
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(getClass().getSimpleName(), "onBind in");

        // 機能クラスの設定
        SoundFunctions soundFunctions = new SoundFunctions(this);
        VibrateFunctions vibrate = new VibrateFunctions(this);
        // The same helper instances are given to both the common functions and the hardware
        // controller.
        setCommonFunctions(soundFunctions, vibrate);

        // Hardwareクラスの設定
        setHardwareController(soundFunctions, vibrate, false);
        setHardListener();

        // IBinderを返す
        return createStubAndSetLinkToDeath();
    }
}
