package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

/**
 * ネットワーク機能
 */
public class NetworkFunction implements Disposable {

    public NetworkFunction(Context context) {
        // No function of this class is named yet, so it holds nothing.
    }

    @Override
    public void dispose() {
    }
}
