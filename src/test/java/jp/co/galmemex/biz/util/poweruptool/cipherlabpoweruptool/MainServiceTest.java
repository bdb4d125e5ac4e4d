/*
 * Binds the real services in Robolectric the way a client does, then drives them only through the
 * binder: hello handshakes, function calls by name, and barcode reads delivered as broadcasts.
 * Broadcasts and service binding run on the main looper, so each send or bind idles it on the test
 * thread. Scans block the calling thread, so a scan call runs on its own thread. The helper waits
 * until some thread's stack shows the reader's SoftScanTrigger before it sends reads. Events from
 * the hello callback collect in events, and reader settings are set and read back through the
 * reader library's ReaderManager.
 */
package jp.co.galmemex.biz.util.poweruptool.cipherlabpoweruptool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Base64;

import com.cipherlab.barcode.ReaderManager;
import com.cipherlab.barcode.decoder.Enable_State;
import com.cipherlab.barcode.decoderparams.NotificationParams;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;
import com.cipherlab.barcode.decoderparams.UserPreference;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.IExternalService;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.IExternalServiceClientCallback;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.ExternalServiceStub;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.EventInfo;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.HelloRequest;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.HelloResult;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.InvokeResult;
import jp.co.galmemex.biz.util.poweruptool.functions.android.SoundFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.VibrateFunctions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * Binds the real services as a client app does and talks to them through the binder. Barcodes
 * come in as the reader's service sends them, by broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    /**
     * SOFTTRIGGER delivers the reads a scan waits for, and PASS_DATA delivers reads that arrive
     * with no scan running.
     */
    private static final String SOFTTRIGGER = "com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA";
    private static final String PASS_DATA = "com.cipherlab.barcodebaseapi.PASS_DATA_2_APP";
    /**
     * The error text the service returns for functions it does not support; it is compared
     * verbatim.
     */
    private static final String NOT_SUPPORTED = "該当機能は存在しません。";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, because the service can post events from its own thread while the test
     * thread reads the list.
     */
    private final List<EventInfo> events = new CopyOnWriteArrayList<>();
    private ServiceConnection connection;
    private IBinder binder;
    private IExternalService service;

    @After
    public void unbind() {
        // Tests may unbind themselves mid-test; clearing connection makes this later call do
        // nothing.
        if (connection != null) {
            app.unbindService(connection);
            // Idling runs the service's unbind and destroy on the main looper before the next
            // step.
            idle();
            connection = null;
        }
    }

    @Test
    public void bothServicesBindAndHandshake() throws Exception {
        setReaderVibrator(Enable_State.TRUE);
        // Both service classes must pass the same checks, with one exception about the reader
        // vibrator below.
        for (Class<?> cls : new Class<?>[] {MainService.class, MainServiceLegacy.class}) {
            bind(cls);
            // The client offers versions 1 to 3 and the service is expected to settle on 1.
            HelloResult result = hello(1, 3, "[1,\"a\"]");
            InvokeResult buzzer = service.invoke("getNotificationBuzzer", "[1]");
            System.out.println(cls.getSimpleName() + " hello: service=" + result.serviceName
                    + " using=" + result.usingProtocolVersion + "; getNotificationBuzzer [1] -> " + buzzer.returnValue);

            assertEquals(AbstractMainService.class.getName(), result.serviceName);
            assertEquals(1, result.usingProtocolVersion);
            // The stub keeps the hello extra parameters as parsed JSON; their text form must equal
            // what was sent.
            assertEquals("[1,\"a\"]", ((ExternalServiceStub) binder).getHelloParams().toString());
            // The reader's vibrator setting was made TRUE before binding, and buzzer 1 is expected
            // to read back as "true".
            assertEquals("true", buzzer.returnValue);
            // A range of 2 to 3 shares no version with the service, so usingProtocolVersion is 0.
            assertEquals(0, hello(2, 3, null).usingProtocolVersion);
            // MainService puts back the reader's own vibrator setting; the legacy one leaves it muted.
            assertEquals(cls == MainService.class ? Enable_State.TRUE : Enable_State.FALSE, readerVibrator());
            // Unbinding inside the loop lets the next class bind fresh; the @After call then does
            // nothing.
            unbind();
        }
    }

    @Test
    public void singleScanGivesTheReadAndTheKeyReleaseEndsIt() throws Exception {
        bindMainService();
        // A 1000 ms scan receives one read 300 ms after the laser turns on, and returns it as a
        // one-item JSON array.
        InvokeResult result = invokeWhile("startScanBarcode", "[1000]", 300, read(SOFTTRIGGER, 'E', "QR1", "QR1"));

        JSONObject barcode = new JSONArray(result.returnValue).getJSONObject(0);
        // The read's code type 'E' is expected to come out as type "9".
        assertEquals("9", barcode.getString("type"));
        assertEquals("QR1", barcode.getString("data"));
        // rawdata is the Base64 of the raw bytes, not of the decoded text.
        assertEquals(base64("QR1"), barcode.getString("rawdata"));
        // The notification plays off the calling thread, so the test waits for the tone before
        // checking it.
        awaitNotification();
        assertEquals(25, ShadowToneGenerator.getPlayedTones().get(0).type());
        // The expected read notification is tone 25 for 100 ms, followed by a 500 ms vibration.
        assertEquals(100, ShadowToneGenerator.getPlayedTones().get(0).duration().toMillis());
        assertEquals(500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

        // A key-release broadcast during a 3000 ms scan ends it at once with an empty list.
        assertEquals("[]", invokeWhile("startScanBarcode", "[3000]", 0,
                new Intent("android.intent.action.FUNC_RELEASE_BUTTON")).returnValue);
        // A read-free 800 ms scan must run out its time; the 700 ms bound leaves room for timer
        // slack.
        long start = System.currentTimeMillis();
        assertEquals("[]", service.invoke("startScanBarcode", "[800]").returnValue);
        assertTrue(System.currentTimeMillis() - start >= 700);
    }

    @Test
    public void continuousScanPostsEachNewReadUntilStopped() throws Exception {
        bindMainService();
        // Starting a continuous scan returns at once with no value, while the scan keeps running
        // on.
        assertNull(service.invoke("startScanBarcodeContinuous", "[5]").returnValue);
        // A, B and a repeated B are sent; only the reads that differ from the previous one are
        // posted, giving 2 events.
        Thread scan = sendWhileScanWaits(0, read(SOFTTRIGGER, 'E', "A", "A"),
                read(SOFTTRIGGER, 'E', "B", "B"), read(SOFTTRIGGER, 'E', "B", "B"));
        assertEquals(2, events.size());
        service.invoke("stopScanBarcode", "[]");
        // The scan thread is joined so the next read arrives after the scan has stopped.
        scan.join(1000);
        // After the stop, a read is still expected as an event, like a read with no scan, so 3
        // events result.
        send(read(SOFTTRIGGER, 'E', "C", "C"));

        assertEquals(3, events.size());
        for (int i = 0; i < 3; i++) {
            assertEquals("ReadBarcode", events.get(i).name);
            assertEquals("ABC".substring(i, i + 1), new JSONObject(events.get(i).jsonText).getString("data"));
        }
    }

    @Test
    public void collectionScanGathersDistinctCodesUpToTheCount() throws Exception {
        bindMainService();
        // "A B" alone reaches the count of 2, so the scan ends with it.
        InvokeResult result = invokeWhile("startScanBarcodeCollection", "[1,2,3000]", 0,
                read(SOFTTRIGGER, 'E', "A B", "A[;]B"));

        JSONArray list = new JSONArray(result.returnValue);
        assertEquals(2, list.length());
        assertEquals("A", list.getJSONObject(0).getString("data"));
        assertEquals(base64("B"), list.getJSONObject(1).getString("rawdata"));
        // A count of 0, a count of 11 and a keytype of 3 are each refused with the
        // invalid-argument message.
        for (String params : new String[] {"[1,0,3000]", "[1,11,3000]", "[3,2,3000]"}) {
            assertEquals("引数が不正です", service.invoke("startScanBarcodeCollection", params).errorMessage);
        }
    }

    @Test
    public void collectionScanThatTimesOutGivesItsReadsOnlyForKeytype1() throws Exception {
        bindMainService();
        // Wanting 5 reads within 1500 ms and getting only L1, keytype 1 returns the partial list.
        JSONArray list = new JSONArray(invokeWhile("startScanBarcodeCollection", "[1,5,1500]", 300,
                read(SOFTTRIGGER, 'E', "L1", "L1")).returnValue);
        assertEquals(1, list.length());
        assertEquals("L1", list.getJSONObject(0).getString("data"));
        // The same shortfall with keytype 2 returns an empty list.
        assertEquals("[]", invokeWhile("startScanBarcodeCollection", "[2,5,1500]", 300,
                read(SOFTTRIGGER, 'E', "L1", "L1")).returnValue);
    }

    @Test
    public void readWithNoScanPostsAnEvent() throws Exception {
        bindMainService();
        // With no scan running, a PASS_DATA read is posted as a ReadBarcode event; code type 'J'
        // is expected as "3".
        send(read(PASS_DATA, 'J', "4901234567894", "4901234567894"));

        assertEquals(1, events.size());
        JSONObject barcode = new JSONObject(events.get(0).jsonText);
        assertEquals("3", barcode.getString("type"));
        assertEquals("4901234567894", barcode.getString("data"));

        // A manager whose listener is not set yet takes a read without failing.
        new BizBarcodeManager(app, new SoundFunctions(app), new VibrateFunctions(app), false);
        send(read(PASS_DATA, 'E', "early", "early"));
    }

    @Test
    public void buzzerAndVibratorSettingsDecideTheNotification() throws Exception {
        bindMainService();
        // Setting 1 turns both notifications off and setting 2 turns both on. Vibrator 2 is still
        // expected to read back false.
        service.invoke("setNotificationBuzzer", "[1,false]");
        service.invoke("setNotificationVibrator", "[1,false]");
        service.invoke("setNotificationBuzzer", "[2,true]");
        service.invoke("setNotificationVibrator", "[2,true]");

        assertEquals("false", service.invoke("getNotificationBuzzer", "[1]").returnValue);
        assertEquals("false", service.invoke("getNotificationVibrator", "[1]").returnValue);
        assertEquals("false", service.invoke("getNotificationVibrator", "[2]").returnValue);
        // With both notifications off, a read must produce no tone and no vibration within 300 ms.
        send(read(PASS_DATA, 'E', "X", "X"));
        Thread.sleep(300);
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void clientPlaysTheBuzzerAndVibrator() throws Exception {
        bindMainService();
        // playBuzzer returns nothing, so the result carries a null returnValue.
        assertNull(service.invoke("playBuzzer", "[25,100]").returnValue);
        service.invoke("startVibration", "[500]");

        assertEquals(25, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertEquals(500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void symbologiesAreSetAndRead() throws Exception {
        bindMainService();
        // Enabling and then disabling 17 must be reflected by isBarcodeEnabled each time.
        service.invoke("setBarcodeEnabled", "[17,true]");
        assertEquals("true", service.invoke("isBarcodeEnabled", "[17]").returnValue);
        service.invoke("setBarcodeEnabled", "[17,false]");
        assertEquals("false", service.invoke("isBarcodeEnabled", "[17]").returnValue);

        // Code32 off keeps Code39 when only Code39 was on, and takes it along when Code32 was on.
        service.invoke("setBarcodeEnabled", "[13,true]");
        service.invoke("setBarcodeEnabled", "[15,false]");
        assertEquals("true", service.invoke("isBarcodeEnabled", "[13]").returnValue);
        service.invoke("setBarcodeEnabled", "[15,true]");
        assertEquals("true", service.invoke("isBarcodeEnabled", "[15]").returnValue);
        service.invoke("setBarcodeEnabled", "[15,false]");
        assertEquals("false", service.invoke("isBarcodeEnabled", "[13]").returnValue);

        // Enabling 7 is expected to fail with the setting-failed message and leave it disabled.
        assertEquals("設定に失敗しました", service.invoke("setBarcodeEnabled", "[7,true]").errorMessage);
        assertEquals("false", service.invoke("isBarcodeEnabled", "[7]").returnValue);
    }

    @Test
    public void unsupportedFunctionsAnswerWithAnError() throws Exception {
        bindMainService();
        String[][] calls = {{"systemReboot", "[]"}, {"systemShutdown", "[]"},
                {"getUserDefineKey", "[1]"}, {"setUserDefineKey", "[1,2]"}};
        for (String[] call : calls) {
            // Unsupported functions come back as failed results carrying NOT_SUPPORTED, not as
            // binder exceptions.
            InvokeResult result = service.invoke(call[0], call[1]);
            assertFalse(result.succeeded);
            assertEquals(NOT_SUPPORTED, result.errorMessage);
        }
    }

    @Test
    public void badCallsAreRefused() throws Exception {
        bindMainService();
        // An unknown function is reported inside the result, while the three refusals below are
        // thrown through the binder with these messages.
        assertEquals("function 'noSuchFunction' is not defined.", service.invoke("noSuchFunction", "[]").errorMessage);
        assertRefused(() -> service.invoke("stopScanBarcode", "[1"), "invalid parameter JSON format.");
        assertRefused(() -> service.invoke(null, "[]"), "invalid function name.");
        assertRefused(() -> hello(1, 1, "{"), "invalid hello request parameter JSON format.");
    }

    @Test
    public void functionParamsAndResultsAreConverted() throws Exception {
        bindMainService();
        // A numeric string fits an int parameter, because the store converts it with getInt.
        assertEquals("true", service.invoke("getNotificationBuzzer", "[\"1\"]").returnValue);
        String misfit = "parameters do not fit function 'setNotificationBuzzer'.";
        // One argument for a two-parameter function, and "on" for a boolean, both give the misfit
        // message.
        assertEquals(misfit, service.invoke("setNotificationBuzzer", "[1]").errorMessage);
        assertEquals(misfit, service.invoke("setNotificationBuzzer", "[1,\"on\"]").errorMessage);
    }

    @Test
    public void unbindEndsEventsAndPutsTheReaderBack() throws Exception {
        // Reader settings are changed before binding so the test can check that unbinding puts
        // them back.
        ReaderManager reader = ReaderManager.InitInstance(app);
        ReaderOutputConfiguration output = new ReaderOutputConfiguration();
        output.szPrefixCode = "P";
        reader.Set_ReaderOutputConfiguration(output);
        UserPreference preference = new UserPreference();
        preference.laserOnTime = 3000;
        reader.Set_UserPreferences(preference);
        setReaderVibrator(Enable_State.TRUE);
        bindMainService();
        // A continuous scan is started so that unbinding has a running scan to end.
        service.invoke("startScanBarcodeContinuous", "[5]");
        Thread scan = sendWhileScanWaits(0);

        unbind();
        scan.join(2000);
        // Unbinding must end the scan thread within 2 s.
        assertFalse(scan.isAlive());
        // After unbind the stub reports that it can no longer post events, and a late read adds
        // none.
        assertFalse(((ExternalServiceStub) binder).postEvent(new EventInfo("ReadBarcode", "{}")));
        send(read(PASS_DATA, 'E', "late", "late"));
        assertTrue(events.isEmpty());
        reader.Get_ReaderOutputConfiguration(output);
        reader.Get_UserPreferences(preference);
        assertEquals("P", output.szPrefixCode);
        assertEquals(3000, preference.laserOnTime);
        // Prefix, laser time and vibrator must all be back to the values set before binding.
        assertEquals(Enable_State.TRUE, readerVibrator());
    }

    private void bindMainService() throws Exception {
        bind(MainService.class);
        // A 1-to-1 handshake registers the event callback that the tests rely on.
        hello(1, 1, null);
    }

    private void bind(Class<?> cls) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE creates the service; bindService only queues the connection until the
        // main looper is idled.
        assertTrue(app.bindService(new Intent().setClassName(app, cls.getName()), connection, Context.BIND_AUTO_CREATE));
        // Idling delivers onServiceConnected, which sets binder before it is wrapped.
        idle();
        service = IExternalService.Stub.asInterface(binder);
    }

    private HelloResult hello(int min, int max, String extraJSON) throws Exception {
        HelloRequest request = new HelloRequest();
        request.clientName = "test";
        request.minClientProtocolVersion = min;
        request.maxClientProtocolVersion = max;
        request.extraJSON = extraJSON;
        HelloResult result = new HelloResult();
        // The callback appends every posted event to events; result is the out parameter that the
        // service fills.
        service.hello(new IExternalServiceClientCallback.Stub() {
            @Override
            public void postEvent(EventInfo eventInfo) {
                events.add(eventInfo);
            }
        }, request, result);
        return result;
    }

    /** Invokes a scan from a client thread while the reader's broadcasts come in on the main one. */
    private InvokeResult invokeWhile(String name, String params, long delayMs, Intent read) throws Exception {
        // The call runs on its own thread because invoke blocks until the scan ends. The reads
        // must be sent from here while it waits.
        FutureTask<InvokeResult> call = new FutureTask<>(() -> service.invoke(name, params));
        new Thread(call).start();
        sendWhileScanWaits(delayMs, read);
        // The 10 s bound turns a scan that never returns into a test failure instead of a hang.
        return call.get(10, TimeUnit.SECONDS);
    }

    /**
     * Waits until a scan's thread keeps the reader's laser on, then sends the reads delayMs into
     * that laser time. Each scan pass clears the current read, which would race a read sent
     * between passes.
     */
    private Thread sendWhileScanWaits(long delayMs, Intent... reads) throws InterruptedException {
        // Up to 1000 polls, each 5 ms apart, scan every thread's stack for the reader's
        // SoftScanTrigger frame.
        for (int i = 0; i < 1000; i++) {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getMethodName().equals("SoftScanTrigger")) {
                        Thread.sleep(delayMs);
                        for (Intent read : reads) {
                            send(read);
                        }
                        // The thread found is returned so that callers can join it after stopping
                        // the scan.
                        return thread.getKey();
                    }
                }
            }
            Thread.sleep(5);
        }
        throw new AssertionError("the scan never turned the reader's laser on");
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so idling delivers the broadcast before send returns.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent read(String action, char type, String data, String raw) {
        return new Intent(action)
                .putExtra("Decoder_Data", data)
                .putExtra("Decoder_DataArray", raw.getBytes(StandardCharsets.UTF_8))
                .putExtra("Decoder_CodeType", (int) type);
    }

    private static String base64(String text) {
        // Base64.DEFAULT ends the text with a newline, so the service's rawdata must match that
        // encoding exactly.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    private static void awaitNotification() throws InterruptedException {
        // The wait gives up silently after 500 polls of 10 ms each, leaving the assertions that
        // follow to fail.
        for (int i = 0; i < 500 && ShadowToneGenerator.getPlayedTones().isEmpty(); i++) {
            Thread.sleep(10);
        }
    }

    private void setReaderVibrator(Enable_State state) {
        NotificationParams params = new NotificationParams();
        params.enableVibrator = state;
        // This sets the reader's own vibrator notification, which the services change while bound.
        ReaderManager.InitInstance(app).Set_NotificationParams(params);
    }

    private Enable_State readerVibrator() {
        NotificationParams params = new NotificationParams();
        ReaderManager.InitInstance(app).Get_NotificationParams(params);
        return params.enableVibrator;
    }

    /**
     * Unlike Runnable, Call lets lambdas throw checked exceptions such as RemoteException.
     */
    private interface Call {
        void run() throws Exception;
    }

    private static void assertRefused(Call call, String message) {
        try {
            call.run();
            // fail throws AssertionError, which is not an Exception, so the catch below does not
            // swallow it.
            fail("not refused: " + message);
        } catch (Exception e) {
            // The refusal must carry exactly the expected message.
            assertEquals(message, e.getMessage());
        }
    }
}
