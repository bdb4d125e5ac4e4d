/*
 * Serves the AIDL service interface for one client and sends calls on to a FunctionStore. The
 * Builder creates the stub and starts a main and a sub worker HandlerThread. It also builds a
 * resolver that maps each InvokingThread value to a Handler, and then creates the FunctionStore
 * with that resolver. A client calls hello() first: it agrees on a protocol version, stores the
 * client callback and hello parameters, and runs the handshaking listener on the chosen thread.
 * invoke() then parses JSON parameters and passes them to the FunctionStore, postEvent() pushes
 * events back through the stored callback, and dispose() shuts down the store and both threads.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.ExecutionException;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.IExternalService;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.IExternalServiceClientCallback;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.InvokingThread;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Caller;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.EventInfo;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.HelloRequest;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.HelloResult;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.InvokeResult;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * AIDL ServiceStub
 *  {@link IExternalService.Stub }を継承し、FunctionStoreの機能を持つ。
 *  クライアントからの関数呼び出しはFunctionStoreに委譲する。
 */
public final class ExternalServiceStub extends IExternalService.Stub implements Disposable {


    public static final String TAG = "ExternalService.v1";

    /**
     * Protocol range this stub accepts. hello() intersects it with the client's range, so with
     * both bounds at 1 only version 1 can be agreed.
     */
    public static final int SUPPORTED_PROTOCOL_VERSION_MIN = 1;
    public static final int SUPPORTED_PROTOCOL_VERSION_MAX = 1;


    /**
     * このStubサービスのサービス名
     */
    private String mServiceName = "ExternalService";

    /**
     * ハンドシェイクイベントを受け取るリスナー
     */
    private OnHandshakingListener mOnHandshakingListener;

    /**
     * ハンドシェイクイベントを受け取るリスナーが動作するスレッド
     */
    private InvokingThread mOnHandshakingListenerThread = InvokingThread.Worker;

    /**
     * クライアント側が設定してくるコールバック
     */
    private IExternalServiceClientCallback mClientCallback;


    /**
     * FunctionStoreの機能を持つようにする。
     */
    private FunctionStore mFunctionStore;

    /**
     * メインワークスレッド。
     */
    private HandlerThread mMainWorkerHandlerThread;

    /**
     * サブワークスレッド。
     */
    private HandlerThread mSubWorkerHandlerThread;

    /**
     * スレッドリゾルバ。
     */
    private InvokingThreadResolver mThreadResolver;


    /**
     * サービスContext
     */
    private final Context mContext;


    /**
     * ネゴシエーションして選択されたプロトコルバージョン
     */
    private int mUsingProtocolVersion = 0;

    /**
     * ClientHello時に追加で渡されたパラメータ
     */
    private JSONArray mHelloParams = new JSONArray();


    /**
     * Private, so instances come only from Builder. dispose(), the Looper getters and hello()
     * dereference the threads and resolver that only build() sets.
     */
    private ExternalServiceStub(final Context context) {
        mContext = context;
    }

    /**
     * このStubインスタンスで使用している各リソースのdispose/close処理を実行する
     */
    @Override
    public void dispose() {
        Log.i(TAG, "disposing");
        try {
            // Disposes the FunctionStore through the Handler of the handshaking listener's thread,
            // which is Worker unless set otherwise. This is issued before the worker threads are
            // told to quit. A failure is only logged, so the threads are still shut down.
            Caller.call(mThreadResolver.getInvokingThreadHandler(mOnHandshakingListenerThread), () -> {
                Log.d(TAG, "disposing - functionStore");
                mFunctionStore.dispose();
                return null;
            });
        } catch (Exception ex) {
            Log.e(TAG, "disposing failed(functionStore)", ex);
        }

        // quitSafely lets messages that are already due be handled before each looper stops;
        // pending delayed messages are dropped.
        mSubWorkerHandlerThread.quitSafely();
        mMainWorkerHandlerThread.quitSafely();


        // After disposal, getUsingProtocolVersion reports no agreement and postEvent returns false
        // because the callback is gone.
        mUsingProtocolVersion = 0;

        mClientCallback = null;

        Log.d(TAG, "Stub : disposing OK");
    }

    /**
     * 関連付けされているAndroidサービスを取得する
     * @return Androidサービス
     */
    public Context getContext() {
        return mContext;
    }


    /**
     * FunctionStoreを取得する
     * @return FunctionStoreインスタンス
     */
    public FunctionStore getFunctionStore() {
        return mFunctionStore;
    }

    /**
     * ワーカースレッドのLooperを取得する
     * @return ワーカースレッドのLooper
     */
    public Looper getWorkerThreadLooper() {
        // Valid only after build() has started the thread.
        return mMainWorkerHandlerThread.getLooper();
    }


    /**
     * サブワーカースレッドのLooperを取得する
     * @return サブワーカースレッドのLooper
     */
    public Looper getSubWorkerThreadLooper() {
        return mSubWorkerHandlerThread.getLooper();
    }

    /**
     * ネゴシエーションで使用で選択されたプロトコルバージョンを取得する
     * @return ネゴシエーションで選択されたプロトコルバージョン
     */
    public int getUsingProtocolVersion() {
        return mUsingProtocolVersion;
    }

    /**
     * ClientHello時に追加でクライアント側より渡されたパラメータを取得する
     * @return ClientHello時パラメータ。空の場合は空のJSON配列となる。
     */
    public JSONArray getHelloParams() {
        return mHelloParams;
    }


    /**
     * クライアント側にイベント通知を行う
     * @param eventInfo イベント情報
     * @return イベント通知に成功した場合にtrue、失敗した場合はfalse
     */
    public boolean postEvent(final EventInfo eventInfo) {
        // Reads the field into a local once, so a dispose() that clears the field cannot null it
        // between the check and the call.
        IExternalServiceClientCallback clientCallback = mClientCallback;
        if (clientCallback == null) {
            return false;
        }

        try {
            clientCallback.postEvent(eventInfo);
            return true;
        } catch (RemoteException e) {
            // A RemoteException, for example when the client process is gone, is only logged; the
            // caller sees it only as the false return.
            Log.i(TAG, "postEvent is failed : " + e.toString());
            return false;
        }

    }


    /**
     * クライアントからの接続に対してハンドシェイクを実行する。<br>
     * 本処理でプロトコルバージョンのネゴシエーションを行う。
     * ネゴシエーションが合意しない場合は使用プロトコルバージョンを0とする。<br>
     * ネゴシエーションの結果をresultに値をセットする。<br>
     * その後、登録済みのハンドシェイクリスナーのonHandshaking()を呼び出す。
     *
     * クライアントから渡された「requestInfo.extraJSON」はJSON配列の文字列
     * である事を要求し、そうでない場合は例外とする。
     *
     * @param callback クライアント側のコールバック
     * @param requestInfo リクエスト情報
     * @param resultInfo 上書きして返却するインスタンス
     * @throws RemoteException onHandshaking()の呼び出しに失敗した場合にスローされる
     */
    @Override
    public void hello(IExternalServiceClientCallback callback, final HelloRequest requestInfo, final HelloResult resultInfo) throws RemoteException {

        Log.i(TAG, "ClientHello : Received from " + requestInfo.clientName);
        Log.d(TAG, String.format("- min=%d, max=%d", requestInfo.minClientProtocolVersion, requestInfo.maxClientProtocolVersion));

        // バージョンネゴシエーションを行う
        int minProtocol = Math.max(SUPPORTED_PROTOCOL_VERSION_MIN, requestInfo.minClientProtocolVersion);
        int maxProtocol = Math.min(SUPPORTED_PROTOCOL_VERSION_MAX, requestInfo.maxClientProtocolVersion);

        // The agreed version is the highest in the overlap of the two ranges, or 0 when they do
        // not overlap. Example: a client range of 1..3 against 1..1 gives min=max(1,1)=1 and
        // max=min(1,3)=1, so version 1. A client range of 2..3 gives min=2 and max=1, so 0.
        int usingProtocolVersion = minProtocol <= maxProtocol ? maxProtocol : 0;

        Log.d(TAG, String.format("- using protocol version=%d", usingProtocolVersion));
        // resultInfo is an out parameter that the client reads back. It gets the service's own
        // range and the chosen version even when that version is 0.
        resultInfo.serviceName = mServiceName;
        resultInfo.minServiceProtocolVersion = SUPPORTED_PROTOCOL_VERSION_MIN;
        resultInfo.maxServiceProtocolVersion = SUPPORTED_PROTOCOL_VERSION_MAX;
        resultInfo.usingProtocolVersion = usingProtocolVersion;
        mUsingProtocolVersion = usingProtocolVersion;
        // The callback is stored even when negotiation failed, so postEvent can still reach this
        // client. A later hello() replaces it.
        mClientCallback = callback;

        // A null or empty extraJSON keeps the previous hello params, which start as an empty
        // array. Any other value must parse as a JSON array. If it does not, the call throws
        // RuntimeException after the version and callback have already been stored.
        if (requestInfo.extraJSON != null && !requestInfo.extraJSON.isEmpty()) {
            try {
                mHelloParams = new JSONArray(requestInfo.extraJSON);
            } catch (JSONException e) {
                throw new RuntimeException("invalid hello request parameter JSON format.");
            }
        }

        if (mOnHandshakingListener != null) {
            // 指定スレッドで実行する。
            try {
                // Runs the listener through the Handler that the resolver returns for
                // mOnHandshakingListenerThread. Any exception from Caller.call reaches the client
                // as a RemoteException.
                Caller.call(
                        mThreadResolver.getInvokingThreadHandler(mOnHandshakingListenerThread),
                        () -> {
                            Log.d(TAG, "- onHandshaking");
                            mOnHandshakingListener.onHandshaking();
                            return null;
                        });
            } catch (Exception e) {
                Log.e(TAG, "- onHandshaking call failed", e);
                throw new RemoteException("onHandshaking call failed.");
            }
        }
    }


    /**
     * Parses paramsJson as a JSON array and passes it to FunctionStore.invoke. Failures during the
     * call come back inside an InvokeResult, not as exceptions. A null name or malformed JSON
     * instead throws RuntimeException straight to the caller.
     */
    @Override
    public InvokeResult invoke(final String functionName, final String paramsJson) {

        if (functionName == null) throw new RuntimeException("invalid function name.");

        Log.i(TAG, "invoke : " + functionName);
        Log.d(TAG, paramsJson);

        JSONArray params;
        try {
            params = new JSONArray(paramsJson);
        } catch (JSONException e) {
            throw new RuntimeException("invalid parameter JSON format.");
        }

        InvokeResult result;
        if (mFunctionStore != null) {
            try {
                String returnValue = mFunctionStore.invoke(functionName, params);
                Log.d(TAG, "- invoke OK");
                result = new InvokeResult(returnValue);
            } catch (ExecutionException e) {
                Log.e(TAG, "- invoke failed", e);
                // Unwraps the ExecutionException so the client sees the function's own failure
                // rather than the wrapper.
                result = new InvokeResult(e.getCause());

            } catch (Exception e) {
                Log.e(TAG, "- invoke failed", e);
                result = new InvokeResult(e);
            }
        } else {
            Log.e(TAG, "- invoke failed : function is not defined");
            // mFunctionStore is assigned only in build(). Without it, every name gets a "not
            // defined" error result.
            result = new InvokeResult(new RuntimeException("function '" + functionName + "' is not defined."));
        }

        return result;
    }


    /**
     * ExternalServiceStubを組み立てるためのビルダ
     */
    public static final class Builder{


        /**
         * 構築中インスタンス
         */
        private ExternalServiceStub instance;


        /**
         * コンストラクタ。<br>
         * サービスの参照を設定する。
         * @param context サービスの参照を持つインスタンス
         */
        public Builder(final Context context) {
            // The stub is created up front and each setter writes its fields directly. build()
            // finishes and returns this same instance.
            instance = new ExternalServiceStub(context);
        }


        /**
         * サービス名を設定する。<br>
         * 設定しない場合は"ExternalService"が設定される。
         * @param serviceName サービス名
         * @return ビルダ自身
         */
        public Builder setServiceName(final String serviceName) {
            instance.mServiceName = serviceName;
            return this;
        }

        /**
         * クライアント側接続時のハンドシェイクイベントリスナーを設定する。<br>
         * 上記ハンドシェイクはワーカースレッドで実行する。<br>
         *
         * @param onHandshakingListener ハンドシェイクイベントリスナー。
         * @return ビルダ自身
         */
        public Builder setOnHandshakingListener(final OnHandshakingListener onHandshakingListener) {
            // Keeps the current thread choice, which defaults to Worker.
            instance.mOnHandshakingListener = onHandshakingListener;
            return this;
        }


        /**
         * クライアント側接続時のハンドシェイクイベントリスナーを設定する。<br>
         * 上記ハンドシェイクは指定スレッドで実行する。<br>
         *
         * @param onHandshakingListener ハンドシェイクイベントリスナー。
         * @param onHandshakingListenerThread ハンドシェイクイベントを受け取った際に、正しく指定した
         *                                    スレッドで処理呼び出しを行う為の指定
         * @return ビルダ自身
         */
        public Builder setOnHandshakingListener(final OnHandshakingListener onHandshakingListener, final InvokingThread onHandshakingListenerThread) {
            instance.mOnHandshakingListener = onHandshakingListener;
            instance.mOnHandshakingListenerThread = onHandshakingListenerThread;
            return this;
        }



        /**
         * 組み立てたインスタンスを返却する。
         * @return 組み立てたインスタンス
         */
        public ExternalServiceStub build() {

            instance.mMainWorkerHandlerThread = new HandlerThread("FunctionStore : main worker thread");
            // Each thread is started before getLooper() is called below, because a HandlerThread
            // provides its Looper only once it is running.
            instance.mMainWorkerHandlerThread.start();

            instance.mSubWorkerHandlerThread = new HandlerThread("FunctionStore : sub worker thread");
            instance.mSubWorkerHandlerThread.start();

            Handler mainHandler = new Handler(instance.mContext.getMainLooper());
            Handler workerHandler = new Handler(instance.mMainWorkerHandlerThread.getLooper());
            Handler subWorkerHandler = new Handler(instance.mSubWorkerHandlerThread.getLooper());

            // Maps Main to the context's main looper, Worker to the main worker thread and
            // SubWorker to the sub worker thread. The same resolver is used by FunctionStore,
            // hello() and dispose().
            instance.mThreadResolver = thread -> {
                switch (thread) {
                    case Main   ://UIスレッド動作
                        return mainHandler ;
                    case Worker ://ワーカースレッド動作
                        return workerHandler ;
                    case SubWorker ://第2ワーカースレッド動作
                        return subWorkerHandler ;
                    default :// 不正なコード
                        throw new IllegalArgumentException("不正なデフォルトスレッド指定です");
                }
            };
            // Created last so the FunctionStore receives the finished resolver.
            instance.mFunctionStore = new FunctionStore(instance.mContext,instance.mThreadResolver);

            return instance;
        }
    }

}
