package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

/**
 * Wi-Fi機能
 */
public class WifiFunctions implements Disposable {

    public WifiFunctions(Context context) {
        // No function of this class is named yet, so it holds nothing.
    }

    @Override
    public void dispose() {
    }
}
