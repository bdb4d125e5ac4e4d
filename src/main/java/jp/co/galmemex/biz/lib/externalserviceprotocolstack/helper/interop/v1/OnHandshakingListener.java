package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1;

/**
 * クライアントとのハンドシェイクイベントを受け取るリスナー
 */
public interface OnHandshakingListener {

    /**
     * ClientHelloを受けてネゴシエーションした後に呼び出される
     */
    void onHandshaking();
}
