/*
 * Exposes playBuzzer so clients can call it by name. One ToneGenerator on the notification stream
 * at full volume is created in the constructor, shared by every call and released in dispose.
 */
package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

/**
 * サウンド機能
 */
public class SoundFunctions implements Disposable {

    /** ブザー音の再生 */
    private final ToneGenerator mToneGenerator;

    public SoundFunctions(Context context) {
        mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    }

    /**
     * ブザー音を鳴らす
     *
     * @param toneType ToneGeneratorのトーン種別(25:TONE_PROP_ACK)
     * @param duration 鳴らす時間(ms)
     */
    @Invocable
    public void playBuzzer(int toneType, int duration) {
        // The type and duration come straight from the client; the test plays tone 25 for 100 ms.
        mToneGenerator.startTone(toneType, duration);
    }

    @Override
    public void dispose() {
        // After release the generator cannot play, which is why FunctionStore.dispose clears its
        // functions in the same call.
        mToneGenerator.release();
    }
}
