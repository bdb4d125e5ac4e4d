package jp.co.galmemex.biz.lib.externalserviceprotocolstack;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.EventInfo;

/**
 * サービスからクライアントへのイベント通知
 */
interface IExternalServiceClientCallback {
    void postEvent(in EventInfo eventInfo);
}
