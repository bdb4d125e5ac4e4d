/*
 * Provides reboot and shutdown as @Invocable operations that do nothing on this device. Each one
 * always throws a RuntimeException with a fixed message, so callers receive an error rather than a
 * silent no-op.
 */
package jp.co.galmemex.biz.util.poweruptool.cipherlabpoweruptool.functions;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;

/**
 * 電源制御機能(未サポート)
 */
public class PowerControlFunctions {
    /**
     * システムリブートを実行します。<BR>
     * 本機種ではサポートされない機能です。
     */
    @Invocable
    public void systemReboot() throws Exception {
        throw new RuntimeException("該当機能は存在しません。");
    }

    /**
     * システムシャットダウンを実行します。<BR>
     * 本機種ではサポートされない機能です。
     */
    @Invocable
    public void systemShutdown() throws Exception {
        throw new RuntimeException("該当機能は存在しません。");
    }
}
