package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1;

import android.os.Handler;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.InvokingThread;

/**
 * スレッド指定から、そのスレッドで処理を実行するHandlerを解決する
 */
public interface InvokingThreadResolver {

    /**
     * @param thread スレッド指定
     * @return 指定スレッドのHandler
     */
    Handler getInvokingThreadHandler(InvokingThread thread);
}
