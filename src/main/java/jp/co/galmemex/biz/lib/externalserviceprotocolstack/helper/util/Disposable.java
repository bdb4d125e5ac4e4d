package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util;

/**
 * 保持しているリソースを破棄できるクラス
 */
public interface Disposable {

    /**
     * 保持しているリソースを破棄する
     */
    void dispose();
}
