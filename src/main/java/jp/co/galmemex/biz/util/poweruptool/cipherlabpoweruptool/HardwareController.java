/*
 * Drives barcode scanning through one BizBarcodeManager in three modes: a blocking single read, a
 * blocking collection of several distinct codes, and a continuous scan run on a background thread
 * until stopped. m_scanContinuousFlag is shared by all three: the blocking modes return null while
 * it is set. m_scanEndRequestFlag is the stop signal that stopScanBarcode sends to the worker
 * thread. The constructor builds the manager and registers a listener that forwards its data to
 * the HardwareControllerListener. dispose ends any continuous scan before finalizing the manager
 * and dropping it.
 */
package jp.co.galmemex.biz.util.poweruptool.cipherlabpoweruptool;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.Disposable;
import jp.co.galmemex.biz.util.poweruptool.functions.android.SoundFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.VibrateFunctions;
import jp.co.galmemex.biz.util.poweruptool.model.ScanState;
import jp.co.galmemex.biz.util.poweruptool.model.WelcatBarcodeResult;

/**
 * ハードウェア(バーコード)制御クラス
 */
public class HardwareController implements Disposable {

    /** コンテキスト */
    private Context m_ctx;

    /** バーコードマネージャ */
    private BizBarcodeManager m_bm;

    /** HardwareControllerのリスナ */
    private HardwareControllerListener m_listener = null;

    /** スキャン停止 要求フラグ */
    AtomicBoolean m_scanEndRequestFlag = new AtomicBoolean(false);

    /** scan continuous flag */
    AtomicBoolean m_scanContinuousFlag = new AtomicBoolean(false);

    /** バーコードデータリスト */
    ArrayList<String> m_barcodeDataList = new ArrayList<String>();

    /** 同一データ取り込み間隔 */
    int m_sameInterval = 0;

    /**
     * コンストラクタ
     *
     * @param ctx              コンテキスト
     * @param soundFunctions   サウンド機能
     * @param vibrateFunctions バイブレータ機能
     * @param legacyMode       レガシーモード使用有無
     */
    public HardwareController(Context ctx, SoundFunctions soundFunctions, VibrateFunctions vibrateFunctions, boolean legacyMode)
    {
        // 入力チェック
        if (ctx == null) {
            // A null context is rejected here, before any manager is created.
            throw new IllegalArgumentException("コンテキストが指定されていません");
        }

        // コンテキストを保持
        m_ctx = ctx;

        // ハードウェアマネージャを初期化
        initBarcodeManager(soundFunctions, vibrateFunctions, legacyMode);

        // リスナの設定
        setBizListener();
    }

    /**
     * ハードウェアマネージャ初期化
     *
     * @param soundFunctions   サウンド機能
     * @param vibrateFunctions バイブレータ機能
     * @param legacyMode       レガシーモード使用有無
     */
    public void initBarcodeManager(SoundFunctions soundFunctions, VibrateFunctions vibrateFunctions, boolean legacyMode)
    {
        // Replaces whatever manager m_bm held; setBizListener registers only on the manager held
        // at the moment it runs.
        m_bm = new BizBarcodeManager(m_ctx, soundFunctions, vibrateFunctions, legacyMode);

    }

    /**
     * 単一データ取り込み
     *
     * @param timeout         タイムアウト時間 0以下:7000ms
     *                        500未満の場合スキャン時間は500で設定される
     *                        Barcodeが読み込めない場合でもtimeout時間分は排出処理を継続する
     *
     * @return WelcatBarcodeResult 結果クラス
     */
    public WelcatBarcodeResult scanSingleBarcode(int timeout)
    {
        // 連続スキャン中の場合は処理しない
        if (m_scanContinuousFlag.get()) {
            // A single read is refused while a continuous scan is running.
            return null;
        }

        if (m_bm == null) {
            return null;
        }
        // 初期化待ち
        m_bm.waitForInitialized();

        // A timeout of zero or less becomes 7000 ms; positive values under the manager's minimum
        // are raised to that minimum.
        if (timeout <= 0) {
            timeout = 7 * 1000;
        }
        else if (timeout < BizBarcodeManager.WELCAT_SCAN_MIN_TIME) {
            timeout = BizBarcodeManager.WELCAT_SCAN_MIN_TIME;
        }
        m_bm.prepareKeyBoardType();

        boolean isConfigured = false;
        while (timeout > 0)
        {
            // The wait is scanned in 500 ms slices, and once 1100 ms or less remains, the rest is
            // scanned in one final slice; for example, 3000 runs as 500-ms slices until 900
            // remains, then one slice of 900.
            int t = timeout <= 1100 ? timeout : 500;

            // isConfigured is false only on the first pass, so scanBarcode receives true for its
            // first-call argument just once per read.
            m_bm.setTimeout(t);
            // 0:単一取り込み
            long tmsec = m_bm.scanBarcode(ScanState.MODE_SINGLE, !isConfigured, 0, 1);
            // スレッド待機
            try
            {
                Thread.sleep(25);
            }
            catch (Exception e)
            {
                break;
            }
            // Each pass subtracts the value scanBarcode returned plus the 25 ms sleep, capped at
            // 550; with 3000 and a return of 500 this leaves 2475, and a return of 1000 still
            // removes only 550. The last slice sets the remainder to 0.
            timeout = timeout <= 1100 ? 0 : (int)(timeout - Math.min(500+50, (tmsec + 25)) );

            // A key release ends the read before any result is fetched, so the method resets and
            // returns null.
            if (m_bm.isKeyRelease()) {
                break;
            }

            //ここでbarcode読み込みへ
            WelcatBarcodeResult objBarcodeResult = getScanBarcode();
            // The state is reset before returning, so the next scan starts clean.
            if(objBarcodeResult != null){
                this.m_bm.resetScanState();
                return objBarcodeResult;
            }

            isConfigured = true;
        }
        // Reached on timeout, key release or an interrupted sleep; each of these gives null.
        this.m_bm.resetScanState();
        return null;
    }

    /**
     * バーコード読み込み
     *
     * @return <code>WelcatBarcodeResult</code>
     */
    public WelcatBarcodeResult getScanBarcode()
    {
        return m_bm.getScanBarcode();
    }

    /**
     * 連続取り込み
     *
     * @param ms          短すぎるタイミングで取り込んだ場合に
     *                    同じデータで複数回発生することがあるので、
     *                    その対策としての待ち時間
     */
    public void startScanBarcodeContinuous(int ms)
    {
        // 連続スキャン中の場合は処理しない
        if (m_scanContinuousFlag.get()) {
            return;
        }

        // 初期化待ち
        m_bm.waitForInitialized();

        // The gap is given in units of 100 ms and clamped to the range 0 to 10000; for example, 30
        // gives 3000, 150 gives 10000, and -2 gives 0.
        m_sameInterval = ms * 100;
        m_sameInterval = Math.min(m_sameInterval, 10000);
        if (m_sameInterval < 0) {
            m_sameInterval = 0;
        }
        m_bm.setSameInterval(m_sameInterval);
        m_bm.prepareKeyBoardType();
        // The end request is cleared before the worker starts, otherwise a stale stop request
        // would end it at once. The continuous flag is set before the thread exists, so a stop
        // call made right after this method returns still sees a running scan.
        m_scanEndRequestFlag.set(false);
        m_scanContinuousFlag.set(true);

        new Thread(new Runnable() {
            @Override
            public void run() {

                // firstFlg makes only the first scanBarcode call in this run ask for setup.
                boolean firstFlg = true;
                while(!m_scanEndRequestFlag.get()) {

                    if (m_bm != null) {
                        // 1:連続取り込み
                        m_bm.scanBarcode(ScanState.MODE_CONTINUOUS, firstFlg, 0, 1);

                        if (firstFlg) {
                            firstFlg = false;
                        }
                    }

                    // A 25 ms pause follows each pass. If the thread is interrupted, it clears
                    // both flags and resets the manager itself before leaving.
                    try {
                        Thread.sleep(25);
                    } catch (InterruptedException e) {
                        m_scanContinuousFlag.set(false);
                        m_scanEndRequestFlag.set(false);
                        m_bm.resetScanState();
                        return;
                    }
                }

                // Clearing the continuous flag here is the signal that stopScanBarcode polls for.
                m_scanContinuousFlag.set(false);
                m_scanEndRequestFlag.set(false);
                m_bm.resetScanState();
            }
        }).start();
    }

    /**
     * バーコード読み込み停止(連続取り込み)
     */
    public void stopScanBarcode()
    {
        // 連続スキャン中の場合のみ処理をする
        if (!m_scanContinuousFlag.get()) {
            return;
        }

        // It asks the worker to stop and then polls every 10 ms. After about 100 polls (roughly
        // one second) it returns without resetting if the worker has not cleared the flag.
        m_scanEndRequestFlag.set(true);

        //最大1sec待つ
        int count = 0;
        while(m_scanContinuousFlag.get()) {
            try {
                Thread.sleep(10);
                if (++count > 100) {
                    return;
                }
            } catch (InterruptedException e) {
                // An interrupt stops the wait early but still falls through to the reset.
                break;
            }
        }
        m_bm.resetScanState();
    }

    /**
     * データ取り込み(蓄積)
     *
     * @param keytype         キータイプ(使用する側の定義に合わせる)
     * @param timeout         タイムアウト時間 0以下:7000ms
     *                        Barcodeが読み込めない場合でもtimeout時間分は排出処理を継続する
     * @param cnt             取り込み件数
     *
     * @return ArrayList&lt;WelcatBarcodeResult&gt; 結果クラスのリスト
     */
    public ArrayList<WelcatBarcodeResult> startScanBarcodeCollection(int keytype, int timeout, int cnt)
    {
        // 連続スキャン中は処理しない
        if (m_scanContinuousFlag.get()) {
            return null;
        }

        if (m_bm == null) {
            return null;
        }
        // 初期化待ち
        m_bm.waitForInitialized();

        if (timeout <= 0) {
            timeout = 7 * 1000;
        }
        else if (timeout < BizBarcodeManager.WELCAT_SCAN_MIN_TIME) {
            timeout = BizBarcodeManager.WELCAT_SCAN_MIN_TIME;
        }
        m_bm.prepareKeyBoardType();

        // The list of codes already seen is cleared for each collection, so duplicates are judged
        // only within this call.
        m_barcodeDataList.clear();
        ArrayList<WelcatBarcodeResult> barcodeResult = new ArrayList<WelcatBarcodeResult>();
        boolean isConfigured = false;
        int num = 0;
        while (timeout > 0)
        {
            int t = timeout <= 1100 ? timeout : 500;

            m_bm.setTimeout(t);
            // 2:蓄積取り込み
            long tmsec = m_bm.scanBarcode(ScanState.MODE_COLLECTION, !isConfigured, keytype, cnt);
            // スレッド待機
            try
            {
                Thread.sleep(25);
            }
            catch (Exception e)
            {
                break;
            }
            timeout = timeout <= 1100 ? 0 : (int)(timeout - Math.min(500+50, (tmsec+25)) );

            if (m_bm.isKeyRelease()) {
                break;
            }

            //ここでbarcode読み込みへ
            WelcatBarcodeResult objBarcodeResult = getScanBarcode();
            if (objBarcodeResult != null) {
                ArrayList<String> barcodeList = objBarcodeResult.getBarcodeDataList();

                for (int i = 0; i < barcodeList.size(); i++) {
                    // Only strings not yet seen raise num; repeated strings are only logged.
                    boolean duplicate = m_barcodeDataList.contains(barcodeList.get(i));
                    if (duplicate) {
                        Log.i("rk25s", "conflict : " + barcodeList.get(i));
                    } else {
                        m_barcodeDataList.add(barcodeList.get(i));
                        num++;
                    }
                }
                // The whole result is kept if it reports at least one barcode, even when every
                // string in it was a repeat.
                int count = objBarcodeResult.getBarcodeCount();
                if (count >= 1) {
                    barcodeResult.add(objBarcodeResult);
                }
                Log.i("rk25s", "barcodeCount = " + num);
                // The call returns once the count of distinct strings reaches cnt. With cnt 3, a
                // first result holding A and B gives 2, and a second holding B and C gives 3, so
                // both results are returned. A cnt of 0 or less returns after the first non-null
                // result.
                if (num >= cnt) {
                    this.m_bm.resetScanState();
                    return barcodeResult;
                }
            }

            isConfigured = true;

        }
        this.m_bm.resetScanState();

        // When time runs out, what has been gathered is returned only for keytype 1; any other
        // keytype gets null even if results were kept.
        if (barcodeResult.size()>0 && keytype == 1) {
            return barcodeResult;
        }

        return null;
    }

    /**
     * BIZエンジン用リスナ設定
     */
    public void setBizListener()
    {
        // onData is routed to onHardwareData and stopContinuousScan to stopScanBarcode, so the
        // manager can end a continuous scan through the same path as a caller.
        m_bm.setBizBarcodeManagerListener(new BizBarcodeManager.BizBarcodeManagerListener() {

            @Override
            public void onData(WelcatBarcodeResult result) {

                onHardwareData(result);

            }

            @Override
            public void stopContinuousScan() {

                stopScanBarcode();

            }
        });
    }

    /**
     * ハードウェアデータ受信
     *
     * @param data   WelcatBarcodeResultクラス
     */
    public void onHardwareData(WelcatBarcodeResult data)
    {
        // Data that arrives with no listener set is dropped.
        if (this.m_listener != null) {
            m_listener.onData(data);
        }
    }

    /**
     * 排出音設定
     *
     * @param kbtype        KBタイプ
     * @param isNotisound   true:排出音有効 false:排出音無効
     */
    public void setNotificationBuzzer(int kbtype, boolean isNotisound)
    {
        // Only kbtype 1 reaches the manager; any other value leaves the setting unchanged.
        if (kbtype == 1) {  // CIPHERLAB対応時はスルーする
            m_bm.setNotificationBuzzer(isNotisound);
        }
    }

    /**
     * 排出音取得
     *
     * @param kbtype        KBタイプ
     *
     * @return true:排出音有効 false:排出音無効
     */
    public boolean getNotificationBuzzer(int kbtype)
    {
        if (kbtype == 1) {  // CIPHERLAB対応時はスルーする
            return m_bm.getNotificationBuzzer();
        }
        // For any kbtype other than 1 the result is false, whatever the manager holds.
        return false;
    }

    /**
     * バイブレータ設定
     *
     * @param kbtype        KBタイプ
     * @param isVibrator   true:バイブレータ有効 false:バイブレータ無効
     */
    public void setNotificationVibrator(int kbtype, boolean isVibrator)
    {
        if (kbtype == 1) {  // CIPHERLAB対応時はスルーする
            m_bm.setNotificationVibrator(isVibrator);
        }
    }

    /**
     * バイブレータ取得
     *
     * @param kbtype        KBタイプ
     *
     * @return true:バイブレータ有効 false:バイブレータ無効
     */
    public boolean getNotificationVibrator(int kbtype)
    {
        if (kbtype == 1) {  // CIPHERLAB対応時はスルーする
            return m_bm.getNotificationVibrator();
        }
        // For any kbtype other than 1 the result is false, whatever the manager holds.
        return false;
    }

    /**
     * バーコード読み取り有効/無効設定
     *
     * @param symbology     シンボロジー
     * @param isEnable      true:有効 false:無効
     */
    public void setBarcodeEnabled(int symbology, boolean isEnable)
    {
        // A false from the manager is turned into an exception, so callers never receive a silent
        // failure.
        boolean result = m_bm.setBarcodeEnabled(symbology, isEnable);
        if (!result) {
            throw new RuntimeException("設定に失敗しました");
        }
    }

    /**
     * バーコード読み取り設定値取得
     *
     * @param symbology     シンボロジー
     *
     * @return true:有効モード false:無効モード
     */
    public boolean isBarcodeEnabled(int symbology)
    {
        // Any RuntimeException from the manager is replaced by one that carries only a fixed
        // message.
        try {
            return m_bm.isBarcodeEnabled(symbology);
        }
        catch (RuntimeException e) {
            throw new RuntimeException("設定値の取得に失敗しました");
        }
    }

    /**
     * ハードウェアリスナ設定
     *
     * @param listener ハードウェアリスナ
     */
    public void setHardwareControllerListener(HardwareControllerListener listener)
    {
        this.m_listener = listener;
    }

    /**
     * リソース破棄
     */
    @Override
    public void dispose() {

        // NULLチェック
        if (m_bm == null) {
            // A second dispose finds m_bm null and does nothing.
            return;
        }

        // A running continuous scan is ended first, so its worker stops before the manager goes.
        stopScanBarcode();
        // The flag is cleared even when stopScanBarcode gave up waiting before the worker had
        // finished.
        m_scanContinuousFlag.set(false);

        m_bm.finalizeBarcodeManager();
        // With m_bm null, the single and collection reads return null at once.
        m_bm = null;
    }

    /**
     * ハードウェアリスナインタフェース
     */
    public interface HardwareControllerListener {
        /**
         * データ受信
         *
         * @param data WelcatBarcodeResult
         */
        public void onData(WelcatBarcodeResult data);
    }
}
