/*
 * A base Android service that exposes a barcode scanner and device settings to bound clients
 * through an ExternalServiceStub. setCommonFunctions and setHardwareController prepare the
 * function objects and the HardwareController. createStubAndSetLinkToDeath builds the stub with
 * this service as its handshaking listener. On each handshake, onHandshaking registers the common
 * functions, two more function objects and this service's @Invocable methods in the stub's
 * FunctionStore. Most invocable methods forward to the controller, and results become JSON objects
 * with type, data and Base64 rawdata. onUnbind, also run when the binder dies, disposes the stub
 * and the controller.
 */
package jp.co.galmemex.biz.util.poweruptool.cipherlabpoweruptool;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.IExternalServiceClientCallback;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.ExternalServiceStub;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.OnHandshakingListener;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.EventInfo;
import jp.co.galmemex.biz.util.poweruptool.cipherlabpoweruptool.functions.PowerControlFunctions;
import jp.co.galmemex.biz.util.poweruptool.cipherlabpoweruptool.functions.UserDefineKeyFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.NetworkFunction;
import jp.co.galmemex.biz.util.poweruptool.functions.android.PowerFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.SoundFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.VersionInfoFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.VibrateFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.WifiFunctions;
import jp.co.galmemex.biz.util.poweruptool.model.WelcatBarcodeResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractMainService extends Service implements OnHandshakingListener {

    public static final String TAG = "EXTERNALSERVICE_SAMPLE";

    private HardwareController mController;

    private IExternalServiceClientCallback m_callback;

    protected void setCommonFunctions(
        SoundFunctions sound,
        VibrateFunctions vibrate
    ) {
        // Builds the array that onHandshaking registers. The sound and vibrate objects come from
        // the caller; the other four are created for this service.
        mCommonFunctions =new Disposable[]{
                new VersionInfoFunctions(this),
                new WifiFunctions(this),
                sound,
                vibrate,
                new PowerFunctions(this),
                new NetworkFunction(this),
        };
    }

    protected void setHardwareController(
        SoundFunctions sound,
        VibrateFunctions vibrate,
        boolean legacyMode
    ) {
        // Must run before any scan, notification or barcode-enable method, because they
        // dereference mController without a null check.
        mController = new HardwareController(this, sound, vibrate, legacyMode);
    }

    protected ExternalServiceStub createStubAndSetLinkToDeath() {

        // The service name is this class's fully qualified name. The handshaking listener runs on
        // the builder's default Worker thread.
        mStub = new ExternalServiceStub.Builder(this)
            .setServiceName(AbstractMainService.class.getName())
            .setOnHandshakingListener(this)
            .build();

        mStub.linkToDeath(new IBinder.DeathRecipient()
        {
            @Override
            public void binderDied()
            {
                Log.i("rk25s", "Died");
                // Reuses the unbind cleanup so the stub and controller are disposed when the
                // binder dies.
                AbstractMainService.this.onUnbind(null);
            }
        }
            , 0
        );

        return mStub;
    }

    private ExternalServiceStub mStub;
    private Disposable[] mCommonFunctions;

    @Override
    public void onHandshaking() {
        // Runs on each completed hello(). Passing this registers the @Invocable methods of this
        // service, and the add calls can be chained.
        mStub.getFunctionStore().add(mCommonFunctions);
        mStub.getFunctionStore().add(new UserDefineKeyFunctions())
                .add(new PowerControlFunctions())
                .add(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("rk25s", "onUnbind");
        // The null checks make a second call, such as binderDied after a normal unbind, do
        // nothing. Returning false means onRebind is not called on later binds.
        if(mStub != null) {
            mStub.dispose();
            mStub = null;
        }
        if(mController != null) {
            mController.dispose();
            mController = null;
        }
        return false;
    }

    @Override
    public abstract IBinder onBind(final Intent intent);

    @Invocable
    public JSONArray startScanBarcode(int time) {
        // Returns an empty array when the scan yields null, otherwise a one-element array whose
        // type is sent as a string.
        WelcatBarcodeResult scanResult = mController.scanSingleBarcode(time);

        JSONArray result = new JSONArray();
        if(scanResult != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", scanResult.getBizBrowserBarcodeType() + "");
                json.put("data", scanResult.getBarcodeData());
                json.put("rawdata", Base64.encodeToString(scanResult.getBarcodeByteData(), Base64.DEFAULT));
            } catch (JSONException e) {
                throw new RuntimeException("予期せぬエラーが発生しました。");
            }
            result.put(json);
        }
        return result;
    }

    @Invocable
    public void startScanBarcodeContinuous(int time) {
        mController.startScanBarcodeContinuous(time);
    }

    @Invocable
    public JSONArray startScanBarcodeCollection(int keyType, int count, int timeout) {
        // Range checks: count 1..10 and keyType 1..2, applied before any hardware call.
        if (count < 1 || count > 10) throw new IllegalArgumentException("引数が不正です");
        if (keyType < 1 || keyType > 2) throw new IllegalArgumentException("引数が不正です");

        // The controller takes timeout before count, unlike this method's own parameter order.
        ArrayList<WelcatBarcodeResult> scanedList = mController.startScanBarcodeCollection(keyType, timeout, count);

        JSONArray result = new JSONArray();
        ArrayList<String> dataList = new ArrayList<String>();
        int resultCnt = 0;

        if(scanedList == null) return result;

        // Flattens every barcode of every scan result in order. Example: with count=2 and scans
        // [A,B] then [A,C], the result is A and B, because resultCnt has reached 2 before C is
        // seen.
        for (int scanCnt = 0; scanCnt < scanedList.size(); scanCnt++){

            ArrayList<String> barcodeStringDataList = scanedList.get(scanCnt).getBarcodeDataList();
            ArrayList<byte[]> barcodeByteDataList = scanedList.get(scanCnt).getBarcodeByteDataList();

            for (int len = 0; len < barcodeStringDataList.size(); len++) {
                JSONObject json = new JSONObject();

                // 重複データを除き、指定件数まで結果に追加する
                if(dataList.contains(barcodeStringDataList.get(len)) == false
                    && resultCnt < count) {
                    try {
                        // Unlike startScanBarcode, type is put as returned, not turned into a
                        // string. A JSONException leaves the object partly filled, and it is still
                        // added.
                        json.put("type", scanedList.get(scanCnt).getBizBrowserBarcodeType());
                        json.put("data", barcodeStringDataList.get(len));
                        json.put("rawdata", Base64.encodeToString(barcodeByteDataList.get(len), Base64.DEFAULT));
                    } catch (JSONException e) {
                    }
                    result.put(json);
                    dataList.add(barcodeStringDataList.get(len));
                    resultCnt++;
                }
            }
        }

        return result;
    }

    @Invocable
    public void stopScanBarcode() {
        mController.stopScanBarcode();
    }

    public void setHardListener(){

        // Forwards controller callbacks to getDatafromHardwareControler. This needs mController to
        // be set and a stub to be present.
        HardwareController.HardwareControllerListener callback =  new HardwareController.HardwareControllerListener() {

            @Override
            public void onData(WelcatBarcodeResult data) {
                getDatafromHardwareControler(data);

            }
        };
        mController.setHardwareControllerListener(callback);

    }


    public void getDatafromHardwareControler(WelcatBarcodeResult barcodeData) {

        // Null data is ignored. Otherwise the barcode is posted as a ReadBarcode event with the
        // same fields as startScanBarcode. Exceptions are only printed, and a false return from
        // postEvent, when no client callback is stored, goes unnoticed.
        if (barcodeData == null){

        } else {

            try {
                JSONObject object = new JSONObject();
                object.put("type", "" + barcodeData.getBizBrowserBarcodeType());
                object.put("data", barcodeData.getBarcodeData());
                object.put("rawdata", Base64.encodeToString(barcodeData.getBarcodeByteData(),Base64.DEFAULT));
                EventInfo info = new EventInfo("ReadBarcode", object.toString());
                mStub.postEvent(info);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This and the methods below pass their arguments straight to the controller without range
     * checks.
     */
    @Invocable
    public boolean getNotificationBuzzer(int target){
        return mController.getNotificationBuzzer(target);
    }

    @Invocable
    public boolean getNotificationVibrator(int target){
        return mController.getNotificationVibrator(target);
    }

    @Invocable
    public void setNotificationBuzzer(int target,boolean on){
        mController.setNotificationBuzzer(target,on);
    }

    @Invocable
    public void setNotificationVibrator(int target,boolean on){
        mController.setNotificationVibrator(target,on);
    }

    @Invocable
    public void setBarcodeEnabled(int barcode, boolean enable) {
        mController.setBarcodeEnabled(barcode, enable);
    }

    @Invocable
    public boolean isBarcodeEnabled(int barcode) {
        return mController.isBarcodeEnabled(barcode);
    }
}
