package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation;

/**
 * 処理を実行するスレッドの指定
 */
public enum InvokingThread {
    /** UIスレッド */
    Main,
    /** ワーカースレッド */
    Worker,
    /** 第2ワーカースレッド */
    SubWorker,
}
