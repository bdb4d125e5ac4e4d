package jp.co.galmemex.biz.lib.externalserviceprotocolstack;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.IExternalServiceClientCallback;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.HelloRequest;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.HelloResult;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.InvokeResult;

/**
 * クライアントが呼び出すサービスのインタフェース
 */
interface IExternalService {
    void hello(IExternalServiceClientCallback callback, in HelloRequest requestInfo, out HelloResult resultInfo);
    InvokeResult invoke(String functionName, String paramsJson);
}
