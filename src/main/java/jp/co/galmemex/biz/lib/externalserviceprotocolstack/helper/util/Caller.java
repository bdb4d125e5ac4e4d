package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;

/**
 * 指定スレッドで処理を実行し、その結果を待つ
 */
public final class Caller {

    private Caller() {
    }

    /**
     * Handlerのスレッドでcallableを実行し、結果を返す。<br>
     * 呼び出し元が既にそのスレッドの場合はその場で実行する。
     *
     * @param handler 実行するスレッドのHandler
     * @param callable 実行する処理
     * @return 処理の結果
     * @throws ExecutionException 処理が例外をスローした場合。causeにその例外を持つ。
     * @throws InterruptedException 結果の待機中に割り込まれた場合
     */
    public static <T> T call(final Handler handler, final Callable<T> callable) throws ExecutionException, InterruptedException {
        FutureTask<T> task = new FutureTask<>(callable);
        if (handler.getLooper() == Looper.myLooper()) {
            task.run();
        } else if (!handler.post(task)) {
            // A quit looper never runs the task, so waiting for it would never end.
            throw new RejectedExecutionException("the thread is not running.");
        }
        return task.get();
    }
}
