package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;

/**
 * バージョン情報機能
 */
public class VersionInfoFunctions implements Disposable {

    public VersionInfoFunctions(Context context) {
        // No function of this class is named yet, so it holds nothing.
    }

    @Override
    public void dispose() {
    }
}
