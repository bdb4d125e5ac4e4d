package jp.co.galmemex.biz.util.poweruptool.cipherlabpoweruptool.functions;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;

/**
 * ユーザ定義キー制御機能(未サポート)
 */
public class UserDefineKeyFunctions {
    /**
     * ユーザ定義キーの状態取得<BR>
     * 本機種ではサポートされない機能です。
     *
     * @param userDefineKey ユーザ定義キー
     *
     * @return 取得値
     */
    @Invocable
    public int getUserDefineKey(int userDefineKey)  throws Exception {
        // This always throws and never returns a value; the key argument is ignored.
        throw new RuntimeException("該当機能は存在しません。");
    }

    /**
     * ユーザ定義キー設定<BR>
     * 本機種ではサポートされない機能です。
     *
     * @param keyCode キーコード
     * @param value 設定値
     *
     * @return true:成功 false:失敗
     */
    @Invocable
    public boolean setUserDefineKey(int keyCode, int value) throws Exception {
        // This always throws; neither argument is used, and no boolean is ever returned.
        throw new RuntimeException("該当機能は存在しません。");
    }
}
