/*
 * Drives a CipherLab barcode reader through its ReaderManager, turning decode broadcasts into
 * WelcatBarcodeResult objects and handing them to a listener or to a polling caller. Construction
 * registers a broadcast receiver. The first SERVICE_CONNECTED broadcast then builds a
 * WelCatConfigContainer, mutes the reader's own feedback and output extras, resets to idle and
 * sets the connected flag that waitForInitialized polls. A caller sets the timeout and arms a scan
 * with scanBarcode, then either receives results through the listener (continuous and idle modes)
 * or polls getScanBarcode (single mode), while isKeyRelease reports a button release.
 * resetScanState returns to idle, and finalizeBarcodeManager unregisters, rolls the reader back
 * and releases it.
 */
package jp.co.galmemex.biz.util.poweruptool.cipherlabpoweruptool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.cipherlab.barcode.ReaderManager;
import com.cipherlab.barcode.decoder.BeepType;
import com.cipherlab.barcode.decoder.Decoders;
import com.cipherlab.barcode.decoder.Enable_State;
import com.cipherlab.barcode.decoder.ISBTConcatenationType;
import com.cipherlab.barcode.decoder.KeyboardEmulationType;
import com.cipherlab.barcode.decoder.OutputEnterChar;
import com.cipherlab.barcode.decoder.OutputEnterWay;
import com.cipherlab.barcode.decoder.TriggerType;
import com.cipherlab.barcode.decoderparams.Code39;
import com.cipherlab.barcode.decoderparams.ISBT128;
import com.cipherlab.barcode.decoderparams.Msi;
import com.cipherlab.barcode.decoderparams.NotificationParams;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;
import com.cipherlab.barcode.decoderparams.UserPreference;

import jp.co.galmemex.biz.util.poweruptool.functions.android.SoundFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.VibrateFunctions;
import jp.co.galmemex.biz.util.poweruptool.model.ScanState;
import jp.co.galmemex.biz.util.poweruptool.model.WelCatConfigContainer;
import jp.co.galmemex.biz.util.poweruptool.model.WelcatBarcodeResult;

/**
 * Fields such as m_ScanData and the scan state are written from the receiver's onReceive and read
 * by callers of getScanBarcode and scanBarcode, so one instance is shared between the broadcast
 * thread and the caller's thread.
 */
public class BizBarcodeManager {

    /**
     * Bounds that setTimeout clamps the single-scan laser time into; the maximum is also the laser
     * time resetScanState leaves the reader with.
     */
    public static final int WELCAT_SCAN_MIN_TIME			= 500;
    public static final int WELCAT_SCAN_MAX_TIME			= 9900;
    public static final int WELCAT_SCAN_SINGLE_INTERVAL		= 500;
    public static final int WELCAT_SCAN_CONTINUOUS_INTERVAL	= 500;


    private Context						m_ctx					= null;

    private SoundFunctions				m_soundFunctions		= null;
    private VibrateFunctions			m_vibrateFunctions		= null;

    private ReaderManager				m_readerManager			= null;
    /**
     * Laser on-time for single scans, copied into the reader only when scanBarcode runs with
     * retentionMode; it stays 0 until setTimeout is called.
     */
    private int							m_singleScanTimeoutMs;
    private IntentFilter				m_filter;

    /**
     * When true, initNotificationParams does nothing, so the reader's beep and vibrator stay muted
     * by setBarcodeConfiguration after connecting.
     */
    private final boolean				m_isLegacyMode;
    private BizBarcodeManagerListener	m_listener				= null;
    /**
     * Latest decode stored by the receiver; scanBarcode and resetScanState clear it so a stale
     * code is not returned for a new trigger.
     */
    private WelcatBarcodeResult			m_ScanData				= null;
    /**
     * Last result that passed duplicate filtering in continuous or collection mode, compared
     * against each new result in getScanBarcode.
     */
    private WelcatBarcodeResult			m_oldScanData			= null;
    private boolean						m_enableBuzzer			= true;
    private boolean						m_enableVibration		= true;

    /**
     * Set only at the end of the first SERVICE_CONNECTED handling, after configuration is done, so
     * waitForInitialized returns only once the reader is set up.
     */
    private boolean						m_isBarcodeConnected	= false;
    /**
     * Non-null once setup has run; it stops later SERVICE_CONNECTED broadcasts from repeating
     * setup and is what finalizeBarcodeManager rolls the reader back with.
     */
    private WelCatConfigContainer		m_configSaver;

    private ScanState					m_scanState				= new ScanState();
    /**
     * Zero suppresses any code equal to the previously accepted one; a positive value lets the
     * same code through again once compareScanTime against the previous result reaches it.
     */
    private int							m_sameInterval			= 0;

    /**
     * Keyboard emulation setting saved by prepareKeyBoardType; null means nothing was saved and
     * restoreKeyBoardType does nothing.
     */
    private KeyboardEmulationType		m_oldKeyBoardType		= null;

	 public BizBarcodeManager(Context ctx, SoundFunctions soundFunction, VibrateFunctions vibrateFunctions, boolean legacyMode){
		this.m_ctx=ctx;
		this.m_soundFunctions=soundFunction;
		this.m_vibrateFunctions=vibrateFunctions;
		this.m_isLegacyMode=legacyMode;

		// Registering here means decode and connection broadcasts are caught from construction on,
		// before any caller waits for initialization.
		this.initBarcodeManager();
	}

	/**
	 * Returns true unconditionally; the SERVICE_CONNECTED action in this filter is what later
	 * triggers reader setup inside the receiver.
	 */
	public boolean initBarcodeManager() {
    	m_readerManager = ReaderManager.InitInstance(m_ctx);

        m_filter = new IntentFilter();
        m_filter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
        m_filter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
        m_filter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
        m_filter.addAction("android.intent.action.FUNC_RELEASE_BUTTON");

        m_ctx.registerReceiver(m_readerReceiver, m_filter);

    	return true;
    }


	public boolean isKeyRelease(){
		// True after the trigger button was released during a single scan, as recorded by the
		// receiver; the caller decides whether that counts as a cancel.
		return this.m_scanState.getSingleScanCancelFlag();
	}

    /**
     * Applies the mode-specific delivery rules to the stored result and returns it, or returns
     * null when nothing was decoded or when continuous or collection mode has no listener. In
     * collection mode results are filtered and notified but not passed to the listener. In single
     * mode it only plays the notification, so each poll made while a result is stored plays it
     * again. Any exception is replaced by a RuntimeException whose message says reading failed,
     * without the original cause.
     */
    public WelcatBarcodeResult getScanBarcode() {
        // The field is read once: a scan pass on another thread may clear it meanwhile.
        WelcatBarcodeResult scanData = m_ScanData;
        try {
            if (scanData == null)
                return null;

            if (m_scanState.getScanState() == ScanState.MODE_CONTINUOUS
                    || m_scanState.getScanState() == ScanState.MODE_COLLECTION) {
                if (m_listener == null)
                    return null;

                if (m_sameInterval == 0) {
                    // インターバル指定なしなので、直前と異なるコードの場合のみ結果を通知する
                    if (!scanData.isSameBarcode(m_oldScanData)) {
                        if (m_scanState.getScanState() == ScanState.MODE_CONTINUOUS) {
                            m_listener.onData(scanData);
                        }
                        m_oldScanData = scanData;

                        this.playScanNotification();
                    }
                }
                else {
                    // 同じコードを排除する設定なのでインターバルで条件をクリア出来てる場合のみ結果を通知する
                    if (!scanData.isSameBarcode(m_oldScanData)
                            || scanData.compareScanTime(m_oldScanData) >= m_sameInterval) {
                        // Example with m_sameInterval of 1000: a repeat whose compareScanTime
                        // gives 600 is dropped and m_oldScanData keeps its older timestamp, so a
                        // later repeat measuring 1100 against that same result passes.
                        if (m_scanState.getScanState() == ScanState.MODE_CONTINUOUS) {
                            m_listener.onData(scanData);
                        }
                        m_oldScanData = scanData;

                        this.playScanNotification();
                    }
                }
            }

            // Idle mode delivers every result without duplicate filtering, covering decodes that
            // arrive while no scan is armed through scanBarcode.
            if (m_scanState.getScanState() == ScanState.MODE_IDLE) {
                if (m_listener != null)
                    m_listener.onData(scanData);
                this.playScanNotification();
            }

            if (m_scanState.getScanState() == ScanState.MODE_SINGLE) {
                this.playScanNotification();
            }
        }
        catch (Exception ex) {
            throw new RuntimeException("読み取りに失敗しました。");
        }

        return scanData;
    }

    /**
     * Switches keyboard emulation to None after saving the old setting; pair it with
     * restoreKeyBoardType, which resetScanState calls.
     */
    public void prepareKeyBoardType() {
        ReaderOutputConfiguration config = new ReaderOutputConfiguration();
        m_readerManager.Get_ReaderOutputConfiguration(config);
        m_oldKeyBoardType = config.enableKeyboardEmulation;
        config.enableKeyboardEmulation = KeyboardEmulationType.None;
        m_readerManager.Set_ReaderOutputConfiguration(config);
    }
    /**
     * m_oldKeyBoardType is not cleared after restoring, so later calls keep re-applying the same
     * saved value.
     */
    public void restoreKeyBoardType() {
        if (m_oldKeyBoardType == null) {
            return;
        }

        ReaderOutputConfiguration config = new ReaderOutputConfiguration();
        m_readerManager.Get_ReaderOutputConfiguration(config);
        config.enableKeyboardEmulation = m_oldKeyBoardType;
        m_readerManager.Set_ReaderOutputConfiguration(config);
    }

    /**
     * Arms a soft-trigger scan and returns how many milliseconds the SoftScanTrigger call took, or
     * 0 when there is no reader. With retentionMode false only the stored result is cleared: the
     * mode, reader preferences and m_oldScanData stay, so duplicate filtering continues from the
     * previous scan.
     */
    public long scanBarcode(int scanState, boolean retentionMode, int continualScanMode, int multiDecodeNumber) {
    	if (m_readerManager == null)
    		return 0;

        if (retentionMode) {
            m_scanState.setScanState(scanState);
            m_ScanData = null;
            m_oldScanData = null;

            UserPreference UserPref = new UserPreference();
            m_readerManager.Get_UserPreferences(UserPref);

            // Single scans keep the laser on for the clamped timeout from setTimeout; the other
            // modes use 500.
            UserPref.laserOnTime = (m_scanState.getScanState() == ScanState.MODE_SINGLE) ? m_singleScanTimeoutMs : 500;

            if (m_scanState.getScanState() == ScanState.MODE_SINGLE) {
                UserPref.triggerMode =  TriggerType.LevelMode;

            }
            else {
                UserPref.triggerMode =  TriggerType.LevelMode;
            }

            // 0 turns multi-decode off, 1 and 2 turn it on for multiDecodeNumber codes with full
            // read off or on; any other value leaves the reader's multi-decode settings as they
            // were.
            switch (continualScanMode) {
                case 0:
                    UserPref.multiDecodeMode = Enable_State.FALSE;
                    break;
                case 1:
                    UserPref.multiDecodeMode = Enable_State.TRUE;
                    UserPref.multiDecodeNumber = multiDecodeNumber;
                    UserPref.multiDecodeFullRead = Enable_State.FALSE;
                    break;
                case 2:
                    UserPref.multiDecodeMode = Enable_State.TRUE;
                    UserPref.multiDecodeNumber = multiDecodeNumber;
                    UserPref.multiDecodeFullRead = Enable_State.TRUE;
                    break;
            }
            m_readerManager.Set_UserPreferences(UserPref);

            // Reapplied on every armed scan, which re-mutes the reader and strips prefix, suffix
            // and enter keys even if something changed them since connecting.
            setBarcodeConfiguration();
        }
        else {
            m_ScanData = null;
        }

        long time = System.currentTimeMillis();
        m_readerManager.SoftScanTrigger();
        return System.currentTimeMillis() - time;
    }

    /**
     * Mutes the reader's own beep and vibration and removes prefix, suffix and automatic enter
     * from its output; feedback for this class comes from playScanNotification instead.
     */
    private void setBarcodeConfiguration() {
        Decoders decoders = new Decoders();
        m_readerManager.Get_Decoders_Status(decoders);

        NotificationParams np = new NotificationParams();
        m_readerManager.Get_NotificationParams(np);
        np.ReaderBeep = BeepType.Mute;
        np.enableVibrator = Enable_State.FALSE;

        // Disable enter keys.
        ReaderOutputConfiguration config = new ReaderOutputConfiguration();
        m_readerManager.Get_ReaderOutputConfiguration(config);

        config.szPrefixCode = "";
        config.szSuffixCode = "";
        config.autoEnterWay = OutputEnterWay.Disable;
        config.autoEnterChar = OutputEnterChar.None;
        m_readerManager.Set_ReaderOutputConfiguration(config);

        m_readerManager.Set_NotificationParams(np);
    }

    /**
     * Returns to idle with no stored results, restores keyboard emulation, and leaves the reader's
     * laser on-time at the 9900 maximum until the next armed scan sets it.
     */
    public void resetScanState() {
        m_ScanData = null;
        m_oldScanData = null;

        if (m_scanState != null)
        {
            m_scanState.setScanState(ScanState.MODE_IDLE);
            this.restoreKeyBoardType();
        }

        UserPreference UserPref = new UserPreference();
        m_readerManager.Get_UserPreferences(UserPref);
        UserPref.laserOnTime = WELCAT_SCAN_MAX_TIME;
        m_readerManager.Set_UserPreferences(UserPref);
    }

    /**
     * Polls the connected flag every 10 ms for at most 300 rounds, about 3 seconds, and returns
     * quietly on timeout, so the caller cannot tell a timeout from success. The flag is set inside
     * onReceive, which runs on the main thread for a receiver registered this way, so calling this
     * on the main thread holds back that broadcast until the wait ends.
     */
    public void waitForInitialized()throws RuntimeException {
        int timeout = 3000;
        int count = 0;
        while (!m_isBarcodeConnected) {
            try {
                Thread.sleep(10);
            }
            catch (Exception ex) {}

            count++;
            if (count >= timeout / 10) {
                break;
            }
        }
    }


    /**
     * Turns one symbology, identified by the numeric code in the case labels, on or off in the
     * reader's decoder table and returns true; codes with no case return false and write nothing.
     * Some codes cover several decoders, and some also fix related symbology options whether
     * enabling or disabling.
     */
    public boolean setBarcodeEnabled(int symbology, boolean enable) {
        Decoders decoders = new Decoders();
        m_readerManager.Get_Decoders_Status(decoders);

        Enable_State enableState = enable ?  Enable_State.TRUE : Enable_State.FALSE;
        switch (symbology) {
            case 1:
                decoders.enableEanJan13 = enableState;
                break;
            case 2:
                decoders.enableEanJan8 = enableState;
                break;
            case 3:
                decoders.enableUpcE =enableState;
                decoders.enableUpcE1 =enableState;
                break;
            case 4:
                decoders.enableUpcA = enableState;
                break;
            case 5:
                decoders.enableAztec = enableState;
                break;
            case 6:
                decoders.enableJapanPostal = enableState;
                break;
            case 9:
                decoders.enableInterleaved2Of5 = enableState;
                break;
            case 10:
                decoders.enableIsbt128 = enableState;

                // ISBT concatenation is switched off on both enable and disable.
                ISBT128 isbtCfg = new ISBT128();
                m_readerManager.Get_Symbology(isbtCfg);
                isbtCfg.concatenation = ISBTConcatenationType.Disable;
                m_readerManager.Set_Symbology(isbtCfg);
                break;
            case 11:
                decoders.enableCode128 = enableState;
                break;
            case 12:
                decoders.enableCode93 = enableState;
                break;
            case 13:
                decoders.enableCode39 = enableState;

                // Enabling or disabling Code 39 this way always clears the Code 32 conversion, so
                // codes 13 and 15 affect each other.
                Code39 code39 = new Code39();
                m_readerManager.Get_Symbology(code39);
                code39.convertToCode32 = Enable_State.FALSE;
                code39.convertToCode32Prefix = Enable_State.FALSE;
                m_readerManager.Set_Symbology(code39);
                break;
            case 14:
                decoders.enableCodabar = enableState;
                break;
            case 15:
                // Code 32 is handled as a conversion on Code 39: enabling turns on the conversion
                // and the Code 39 decoder. When disabling, if Code 39 was on with conversion off,
                // the break below keeps Code 39 on and still reaches Set_Decoders_Status; if
                // conversion was on, Code 39 is turned off with it.
                Code39 code32 = new Code39();
                m_readerManager.Get_Symbology(code32);
                Enable_State enableBefore = code32.convertToCode32;

                code32.convertToCode32 = enableState;
                code32.convertToCode32Prefix = enableState;
                m_readerManager.Set_Symbology(code32);

                // Code39 単体で有効だった場合は、Code32 無効化時に Code39 を残す
                if (decoders.enableCode39 == Enable_State.TRUE) {
                    if (enableBefore == Enable_State.FALSE && !enable)
                        break;
                }
                decoders.enableCode39 = enableState;
                break;
            case 16:
                decoders.enableMsi= enableState;

                // MSI check digit transmission is turned on whether the decoder is being enabled
                // or disabled.
                Msi msi = new Msi();
                m_readerManager.Get_Symbology(msi);
                msi.transmitCheckDigit = Enable_State.TRUE;
                m_readerManager.Set_Symbology(msi);

                break;
            case 17:
                decoders.enableQRcode = enableState;
                break;
            case 18:
                decoders.enableGs1DataBar14 = enableState;
                decoders.enableGs1DataBarLimited = enableState;
                decoders.enableGs1DataBarExpanded = enableState;
                break;
            case 21:
                decoders.enableCompositeCC_AB = enableState;
                decoders.enableCompositeCC_C = enableState;
                break;
            case 23:
                decoders.enableGs1128 = enableState;
                break;
            case 24:
                decoders.enableMaxiCode = enableState;
                break;
            case 25:
                decoders.enablePDF417 = enableState;
                break;
            case 26:
                decoders.enableDataMatrix = enableState;
                break;
            case 27:
                decoders.enableMicroPDF417 = enableState;
                break;
            default:
                return false;
        }

        // Written once after the switch, so codes covering several decoders change them together.
        m_readerManager.Set_Decoders_Status(decoders);

        return true;
    }

    /**
     * Uses the same code mapping as setBarcodeEnabled; a code covering several decoders counts as
     * enabled only when every one is TRUE, stopping at the first FALSE. Unknown codes return
     * false.
     */
    public boolean  isBarcodeEnabled(int symbology) {
        Decoders decoders = new Decoders();
        m_readerManager.Get_Decoders_Status(decoders);

        Enable_State enableState = Enable_State.FALSE;
        switch (symbology) {
            case 1:
                enableState = decoders.enableEanJan13;
                break;
            case 2:
                enableState = decoders.enableEanJan8;
                break;
            case 3:
                enableState = decoders.enableUpcE;
                if (enableState == Enable_State.FALSE) {
                    break;
                }

                enableState = decoders.enableUpcE1;
                break;
            case 4:
                enableState = decoders.enableUpcA;
                break;
            case 5:
                enableState = decoders.enableAztec;
                break;
            case 6:
                enableState = decoders.enableJapanPostal;
                break;
            case 9:
                enableState = decoders.enableInterleaved2Of5;
                break;
            case 10:
                enableState = decoders.enableIsbt128;
                break;
            case 11:
                enableState = decoders.enableCode128;
                break;
            case 12:
                enableState = decoders.enableCode93;
                break;
            case 13:
                enableState = decoders.enableCode39;
                break;
            case 14:
                enableState = decoders.enableCodabar;
                break;
            case 15:
                // Reports only the Code 32 conversion flag, not whether the Code 39 decoder itself
                // is on.
                Code39 code39 = new Code39();
                m_readerManager.Get_Symbology(code39);

                enableState = code39.convertToCode32;
                break;
            case 16:
                enableState = decoders.enableMsi;
                break;
            case 17:
                enableState = decoders.enableQRcode;
                break;
            case 18:
                enableState = decoders.enableGs1DataBar14;
                if (enableState == Enable_State.FALSE) {
                    break;
                }

                enableState = decoders.enableGs1DataBarLimited;
                if (enableState == Enable_State.FALSE) {
                    break;
                }

                enableState = decoders.enableGs1DataBarExpanded;
                break;
            case 21:
                enableState = decoders.enableCompositeCC_AB;
                if (enableState == Enable_State.FALSE) {
                    break;
                }

                enableState = decoders.enableCompositeCC_C;
                break;
            case 23:
                enableState = decoders.enableGs1128;
                break;
            case 24:
                enableState = decoders.enableMaxiCode;
                break;
            case 25:
                enableState = decoders.enablePDF417;
                break;
            case 26:
                enableState = decoders.enableDataMatrix;
                break;
            case 27:
                enableState = decoders.enableMicroPDF417;
                break;
            default:
                return false;
        }

        return (enableState == Enable_State.TRUE);
    }

	/**
	 * The two data actions build a timestamped result, store it and run getScanBarcode for
	 * continuous, collection and idle modes; single-mode results wait for the caller to poll
	 * getScanBarcode.
	 */
	private final BroadcastReceiver m_readerReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")){
                String barcodeStr = intent.getStringExtra("Decoder_Data");
                byte[] decodeBytes = intent.getByteArrayExtra("Decoder_DataArray");
                int nBarcodeType = intent.getIntExtra("Decoder_CodeType", -1);

                WelcatBarcodeResult barcodeResult = new WelcatBarcodeResult();
                // The action string is stored with the result, recording which of the two data
                // broadcasts produced it.
                barcodeResult.setBarcodeResult(nBarcodeType, barcodeStr, decodeBytes, "com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
                barcodeResult.setTimestamp();

                m_ScanData = barcodeResult;
                Log.i("rk25s","ScanData[a] = " + barcodeResult.getBarcodeData());

                if (m_scanState.getScanState() == ScanState.MODE_CONTINUOUS || m_scanState.getScanState() == ScanState.MODE_COLLECTION) {
                    BizBarcodeManager.this.getScanBarcode();
                }

                if (m_scanState.getScanState() == ScanState.MODE_IDLE) {
                    BizBarcodeManager.this.getScanBarcode();
                }

            }
            if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")){
                String strBarcode = intent.getStringExtra("Decoder_Data");
                intent.getStringExtra("Decoder_CodeType_String");
                byte[] decodeBytes = intent.getByteArrayExtra("Decoder_DataArray");
                int nBarcodeType = intent.getIntExtra("Decoder_CodeType", -1);

                WelcatBarcodeResult barcodeResult = new WelcatBarcodeResult();
                barcodeResult.setBarcodeResult(nBarcodeType, strBarcode, decodeBytes, "com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
                barcodeResult.setTimestamp();

                m_ScanData = barcodeResult;
                Log.i("rk25s","ScanData[b] = " + barcodeResult.getBarcodeData());
                // new String on the raw bytes uses the platform default charset for this log line.
                Log.i("rk25s","ScanData raw[b] = " + new String(barcodeResult.getBarcodeByteData()));

                if (m_scanState.getScanState() == ScanState.MODE_CONTINUOUS || m_scanState.getScanState() == ScanState.MODE_COLLECTION) {
                    BizBarcodeManager.this.getScanBarcode();
                }

                if (m_scanState.getScanState() == ScanState.MODE_IDLE) {
                    BizBarcodeManager.this.getScanBarcode();
                }

            }

            if (intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
                // Setup runs only the first time; later SERVICE_CONNECTED broadcasts are ignored
                // while m_configSaver is set.
                if (m_configSaver == null) {
                    // The reader is kept inactive while the container is built and settings are
                    // changed, and activated only after resetScanState.
                    m_readerManager.SetActive(false);
                    m_configSaver = new WelCatConfigContainer(m_readerManager);
                    m_readerManager.SetActive(false);

                    // バーコード設定

                    BizBarcodeManager.this.setBarcodeConfiguration();

                    // Comes after setBarcodeConfiguration muted the reader, so outside legacy mode
                    // the beep and vibrator values held by the container are put back; in legacy
                    // mode they stay muted.
                    BizBarcodeManager.this.initNotificationParams(m_configSaver.getNotificationParams());

                    BizBarcodeManager.this.resetScanState();

                    // 設定完了後 active.
                    m_readerManager.SetActive(true);

                    // Set last so waitForInitialized does not return before configuration
                    // finishes.
                    m_isBarcodeConnected = true;
                }
            }

            if (intent.getAction().equals("android.intent.action.FUNC_RELEASE_BUTTON")){
                if (m_scanState.getScanState() == ScanState.MODE_SINGLE) {
                    // ボタンを離したことのみ記録。キャンセルか否かは上位レイヤーに判断させる。
                    m_scanState.setSingleScanCancelFlag();
                }

                if (m_scanState.getScanState() == ScanState.MODE_CONTINUOUS
                        || m_scanState.getScanState() == ScanState.MODE_COLLECTION) {
                    m_listener.stopContinuousScan();
                }
            }
        }
     };

     /**
      * Copies only the beep and vibrator settings from np onto the reader's current notification
      * parameters, leaving its other fields as the reader has them.
      */
     private void initNotificationParams(NotificationParams np) {
         if (this.m_isLegacyMode)
             return;

         NotificationParams newNp = new NotificationParams();
         m_readerManager.Get_NotificationParams(newNp);
         newNp.ReaderBeep = np.ReaderBeep;
         newNp.enableVibrator = np.enableVibrator;
         m_readerManager.Set_NotificationParams(newNp);
     }

     /**
      * Clamps to 500..9900, e.g. 200 becomes 500, 12000 becomes 9900 and 3000 is kept; it takes
      * effect on the next scanBarcode with retentionMode in single mode.
      */
     public void setTimeout( int timeoutMs )
     {
         m_singleScanTimeoutMs = timeoutMs;

         if  (m_singleScanTimeoutMs < WELCAT_SCAN_MIN_TIME) {
             m_singleScanTimeoutMs = WELCAT_SCAN_MIN_TIME;
         }
         else if (m_singleScanTimeoutMs > WELCAT_SCAN_MAX_TIME) {
             m_singleScanTimeoutMs = WELCAT_SCAN_MAX_TIME;
         }
     }

     public void setSameInterval(int sameInterval) {
         m_sameInterval = sameInterval;
     }

     public void setBizBarcodeManagerListener(BizBarcodeManagerListener listener) {
         m_listener = listener;
     }

     public void setNotificationBuzzer(boolean enable) {
         m_enableBuzzer = enable;
     }

     public boolean getNotificationBuzzer() {
         return m_enableBuzzer;
     }

     public void setNotificationVibrator(boolean enable) {
         m_enableVibration = enable;
     }

     public boolean getNotificationVibrator() {
         return m_enableVibration;
     }

     /**
      * Runs vibration and buzzer on a new thread per call so the caller, which may be the
      * broadcast receiver, is not held by them; the enable flags are read when that thread runs,
      * not when it is started.
      */
     public void playScanNotification() {
         Thread thread = new Thread() {
             public void run() {
                 if (m_enableVibration) {
                     m_vibrateFunctions.startVibration(500);
                 }

                 if (m_enableBuzzer) {
                     int freq = 25;
                     int duration = 100;
                     m_soundFunctions.playBuzzer(freq, duration);
                 }
             }
         };
         thread.start();
     }

     /**
      * Unregisters first so no broadcast touches state during teardown, puts both notification
      * flags back to true, rolls the reader back with the saved container when setup ran, then
      * releases the reader. Clearing m_configSaver means setup would run again after a later
      * initBarcodeManager.
      */
     public boolean finalizeBarcodeManager() {
         m_ctx.unregisterReceiver(m_readerReceiver);
         m_enableBuzzer = true;
         m_enableVibration = true;
         if (m_configSaver != null) {
             m_configSaver.rollbackState(m_readerManager);
         }
         m_configSaver = null;

         m_readerManager.Release();
         return true;
     }




    /**
     * onData receives results in continuous and idle modes; stopContinuousScan is called when the
     * trigger button is released in continuous or collection mode. When reached from a broadcast,
     * both run on the thread delivering it.
     */
    public interface BizBarcodeManagerListener {
        public void onData(WelcatBarcodeResult barcode);
        public void stopContinuousScan();
    }

    /**
     * Plain holder of a type name, decoded text and raw bytes; the constructor stores the
     * arguments as given.
     */
    public static class BizBarcodeResult {
        public String type;
        public String data;
        public byte[] rawdata;

        public BizBarcodeResult(String type, String data, byte[] rawdata) {
            this.type = type;
            this.data = data;
            this.rawdata = rawdata;
        }
    }
}
