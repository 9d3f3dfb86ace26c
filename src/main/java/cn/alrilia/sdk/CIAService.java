/*
 * Runs phone-number verification as an Android service whose state is held in static fields, so
 * the public static entry points reach the single instance set in onCreate. A verification
 * replaces any previous VerifyTask, registers a call-state listener and starts the task. A later
 * code check compares input against that task's record. Outcomes go through notifyResult, which
 * posts them to the handler. init must run first so that the credentials are stored and the
 * service is started.
 */
package cn.alrilia.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.alrilia.common.util.Utils;
import cn.alrilia.sdk.core.DeviceInfo;
import cn.alrilia.sdk.core.StartupConfigTask;
import cn.alrilia.sdk.core.StartupReportTask;
import cn.alrilia.sdk.core.VerifyRecord;
import cn.alrilia.sdk.core.VerifyTask;
import cn.alrilia.sdk.helper.ServiceHelper;

import com.android.internal.telephony.ITelephony;

public class CIAService extends Service {
    /**
     * Result codes passed to the listener: success 100, mode 101, wrong 102, expired 103, too many
     * wrong inputs 104, wait 111, request failure 120, exception 121.
     */
    public static final int VERIFICATION_SUCCESS = 100;
    public static final int SECURITY_CODE_MODE = VERIFICATION_SUCCESS + 1;
    public static final int SECURITY_CODE_WRONG = SECURITY_CODE_MODE + 1;
    public static final int SECURITY_CODE_EXPIRED = SECURITY_CODE_WRONG + 1;
    public static final int SECURITY_CODE_EXPIRED_INPUT_OVERRUN = SECURITY_CODE_EXPIRED + 1;
    public static final int REQUEST_WAIT_CODE = 110 + 1;
    public static final int REQUEST_FAIL = REQUEST_WAIT_CODE + 9;
    public static final int REQUEST_EXCEPTION = REQUEST_FAIL + 1;
    public static Context context;
    /**
     * Shared by all entry points: each start or check call replaces it, and notifyResult drops
     * results while it is null.
     */
    static VerificationStateListener stateListener;
    static boolean endCallEnabled = false;
    private static CIAService instance;
    Handler handler;
    static VerifyTask verifyTask;
    private static AppCredentials appKeys;
    String pendingPhone;
    /**
     * Together with lastVerifyTime this forms a 60-second window; a start request inside the
     * window is refused once the count is 3 or more.
     */
    int verifyCount;
    private ServiceHelper serviceHelper;
    private long lastVerifyTime;
    /**
     * Reset for every new verification before the call listener is registered; access$5500 sets it
     * to true.
     */
    boolean endCallDone = false;
    PhoneStateListener phoneListener = new CallStateListener(this);

    /**
     * Ignores its argument, clears the shared listener and always returns null.
     */
    static VerificationStateListener access$4300(VerificationStateListener listener) {
        stateListener = null;
        return null;
    }

    /**
     * Posts through the handler created in onCreate, so listener callbacks run on that handler's
     * thread rather than the caller's.
     */
    final void notifyResult(final String phoneNum, final int code, final String outcomes, final String securityCode) {
        if (stateListener != null) {
            handler.post(new ResultRunnable(this, phoneNum, code, outcomes, securityCode));
        }
    }

    /**
     * Requires a live task in state 2 that has not expired; otherwise it reports
     * SECURITY_CODE_EXPIRED, with the record's number when one exists.
     */
    private void checkSecurityCode(String inputCode, VerificationStateListener listener) {
        stateListener = listener;
        if (verifyTask == null || verifyTask.getRecord() == null || verifyTask.getState() != 2
                || verifyTask.isExpired()) {
            notifyResult(verifyTask != null && verifyTask.getRecord() != null ? verifyTask.getRecord().number : null,
                    SECURITY_CODE_EXPIRED, "验证码过期，请重新验证", null);
            return;
        }
        if (verifyTask.checkCode(inputCode)) {
            verifyTask.complete();
            notifyResult(verifyTask.getRecord().number, VERIFICATION_SUCCESS, "验证码正确", verifyTask.getRecord().code);
        } else {
            // The stop happens only once the error count exceeds 3; for example, a count of 3
            // still gets SECURITY_CODE_WRONG, and a count of 4 stops the task, sets state 3 and
            // reports code 104.
            if (verifyTask.getErrorCount() > 3) {
                verifyTask.stop();
                verifyTask.state = 3;
                notifyResult(verifyTask.getRecord().number, SECURITY_CODE_EXPIRED_INPUT_OVERRUN, "验证码失败超过3次", null);
            } else {
                notifyResult(verifyTask.getRecord().number, SECURITY_CODE_WRONG, "验证码错误", null);
            }
        }
    }


    /**
     * Writes a global SdkConfig flag, so the frequency limit in beginVerification is skipped while
     * it is true.
     */
    private void setCheckDisabled(boolean disabled) {
        SdkConfig.frequencyCheckDisabled = disabled;
    }

    static boolean access$5500(CIAService service, boolean value) {
        service.endCallDone = true;
        return true;
    }

    /**
     * Uses the static context rather than the service, so it depends on init or onCreate having
     * set that context.
     */
    static void access$5700(CIAService service) {
        Utils.log("unregisterCallListener");
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(service.phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Checks, in order, the rate limit, the credentials, the cancelling of the old task and the
     * number format. A rate-limited request reports before the credentials are examined.
     */
    private void beginVerification(String phoneNum, VerificationStateListener listener) {
        boolean blockFrequentVerification = false;
        stateListener = listener;
        // 一分钟内验证次数过多时拒绝
        if (!SdkConfig.frequencyCheckDisabled && SdkConfig.getBoolean("often_verify_check_enable", true)) {
            long now = System.currentTimeMillis();

            // Example: if lastVerifyTime is 10 000 ms and now is 50 000 ms, the call is inside the
            // window and is blocked when verifyCount is 3. At 75 000 ms the window restarts with
            // the count at 0.
            if (now - lastVerifyTime < 60000) {
                if (verifyCount >= 3) {
                    blockFrequentVerification = true;
                }
            } else {
                verifyCount = 0;
                lastVerifyTime = now;
            }
        }
        if (blockFrequentVerification) {
            notifyResult(phoneNum, REQUEST_FAIL, "验证过于频繁", null);
            return;
        }

        // Thrown rather than reported, so a caller without credentials gets an exception instead
        // of a listener callback.
        if (appKeys == null) {
            throw new VerificationException("请在Application的OnCreate方法中调用CIAService.init()方法进行初始化");
        }
        // The previous task is cancelled even if the new number then fails validation.
        if (verifyTask != null) {
            verifyTask.cancel();
        }

        // 校验手机号码格式
        if (TextUtils.isEmpty(phoneNum) || !phoneNum.matches("^[1][3-8]\\d{9}$")) {
            // Accepts 11 digits starting with 1 and a second digit of 3 to 8; for example,
            // 13812345678 passes and 12812345678 fails.
            notifyResult(phoneNum, REQUEST_FAIL, "手机号码格式错误 : " + phoneNum, null);
        } else {
            verifyTask = new ServiceVerifyTask(this, phoneNum, appKeys.key, appKeys.secret,
                    DeviceInfo.getInstance(context).getDeviceId(), phoneNum);
            // The call-state listener is registered before start so that no call event from the
            // new task is missed.
            endCallDone = false;
            Utils.log("registerCallListener");
            TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

            Utils.logInfo("--------------------开始验证----------------");
            verifyTask.start();
        }
    }

    /**
     * The listener is cleared only when a task existed; with no task the call does nothing beyond
     * the initialization check.
     */
    public static synchronized void cancelVerification() {
        checkInitialized();
        if (verifyTask != null) {
            verifyTask.cancel();
            verifyTask = null;
            stateListener = null;
        }
    }

    /**
     * instance is set only in onCreate, which runs after startService returns, so calls made right
     * after init may still find it null.
     */
    private static void checkInitialized() {
        if (instance == null) {
            throw new VerificationException("CIAService 没有正常启动");
        }
    }

    /**
     * Gets the "phone" binder from ServiceManager by reflection and ends the active call. A
     * SecurityException is ignored silently, while other failures are only printed.
     */
    static void access$6200(CIAService service) {
        // 通过反射调用 ITelephony 挂断电话
        try {
            ITelephony.Stub.asInterface((IBinder) Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, "phone")).endCall();
        } catch (SecurityException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the full record number, formatted, or null when there is no task or record.
     */
    public static synchronized String getRealSecurityCode() {
        return verifyTask != null && verifyTask.getRecord() != null ? Utils.formatCode(verifyTask.getRecord().number) : null;
    }

    /**
     * Replaces the last four characters of the record number with asterisks before formatting; for
     * example, 13812345678 becomes 1381234****.
     */
    public static synchronized String getSecurityCode() {
        String securityCode = null;
        if (verifyTask != null && verifyTask.getRecord() != null) {
            VerifyRecord lastTask = verifyTask.getRecord();
            securityCode = Utils.formatCode(lastTask.number.substring(0, lastTask.number.length() - 4) + "****");
        }
        return securityCode;

    }

    /**
     * The context is stored before the service starts, because the static helpers use it.
     */
    public static void init(Context ctx, String key, String secret) {
        context = ctx;
        context.startService(new Intent(ctx, CIAService.class));

        appKeys = new AppCredentials(key, secret);
    }

    public static void setEndCallEnable(boolean enable) {
        endCallEnabled = enable;
    }

    /**
     * Wraps the simpler listener in an adapter so that both overloads share the same
     * state-listener path.
     */
    public synchronized static void startVerification(String tel, VerificationListener listener) {
        checkInitialized();
        instance.beginVerification(tel, new VerificationListenerAdapter(
                listener));
    }

    public static synchronized void startVerification(String tel, VerificationStateListener listener) {
        checkInitialized();
        instance.beginVerification(tel, listener);
    }

    public static synchronized void verifySecurityCode(String securityCode, VerificationListener listener) {
        checkInitialized();
        instance.checkSecurityCode(securityCode, new SecurityCodeListenerAdapter(listener));
    }

    public static synchronized void verifySecurityCode(String securityCode, VerificationStateListener listener) {
        checkInitialized();
        instance.checkSecurityCode(securityCode, listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Publishing the instance here is what lets the static entry points pass checkInitialized.
        instance = this;
        context = this;
        handler = new Handler();

        Utils.log("CIAService onCreate");
        SdkConfig.init(this);

        serviceHelper = new ServiceHelper(this);

        serviceHelper.prepare();
        serviceHelper.register(this);

        // These start-up tasks run on every service creation, independently of any verification.
        new StartupConfigTask().start();
        new StartupReportTask().start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops listening to call state so the listener does not outlive the service.
        serviceHelper.unregister(this);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceHelper.refresh(this);
        return super.onStartCommand(intent, flags, startId);
    }
}
