package com.callalin.platform.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.internal.Validate;

import java.util.Locale;
import java.util.concurrent.Executor;

import kr.co.nexon.utility.Logger;

/**
 * <p>
 * 컨텐츠를 인앱과금이 가능한 상태로 만들기 위해 초기화를 수행하는 등 인앱과금 관련 환경을 설정합니다.
 * </p>
 * 
 * <p>
 * 컨텐츠에서 첫번째로 호출해야 하는 API로, 정상적으로 초기화를 수행하기 위해서 <b>NXP 클라이언트 ID</b> 값이 필요합니다.
 * </p>
 */
public class NexonStore {

    private static final String TAG = NexonStore.class.getName();
    private static final String CLIENT_ID_PROPERTY = "com.callalin.platform.store.NexonStoreClientId";

    public static final String MARKET_TYPE = "gps";
    public static final String USER_TYPE = "toy";

    private static final String STAMP_DOMAIN = "stamp.mp.callalin.com";
    private static final String STAMP_SCHEME = "https";
    private static final String TICKET_PREFIX = "ttc.ne1.";


    private volatile static String clientId;
    private volatile static String ticket;
    private volatile static String serverDomain = STAMP_DOMAIN;
    private volatile static String serverScheme = STAMP_SCHEME;

    private volatile static Executor executor;
    private static Activity activityForDebug;
    /**
     * Set true before vendor setup finishes. A second initialize during that time reports success
     * at once.
     */
    private static Boolean initialized = false;
    private static final Object LOCK = new Object();
    private static Context applicationContext;

    /**
     * NexonStore 초기화 결과 리턴 Callback
     */
    public interface InitializeCallback {

        /**
         * NexonStore 초기화 결과 리턴 Callback
         * @param error 초기화 결과 에러 (초기화 성공 시 {@code null})
         */
        void onInitialized(Error error);
    }

    /**
     * NexonStore 초기화 에러를 나타냅니다.
     */
    public static class Error {
        /**
         * {@link Error} 의 code 값
         */
        public final int code;

        /**
         * {@link Error} 의 message 값
         */
        public final String message;

        /**
         * {@link Error} 의 description 값
         */
        public final String description;

        /**
         * {@link NexonStore} 에 의해 생성된 {@link Error} 객체
         * @param code {@link Error} 의 code 값
         * @param message {@link Error} 의 message 값
         * @param description {@link Error} 의 description 값
         */
        public Error(int code, String message, String description) {
            this.code = code;
            this.message = message;
            this.description = description;
        }

        @Override
        public String toString() {
            return "{code:" + code + ", message:" + message + ", description:" + description + "}";
        }
    }

    /**
     * <p> 컨텐츠를 인앱과금이 가능한 상태로 만들기 위해 초기화를 수행하는 등 인앱과금 관련 환경을 설정합니다. </p>
     * <p> 컨텐츠에서 첫번째로 호출해야 하는 API로, 정상적으로 초기화를 수행하기 위해서 <b>NXP 클라이언트 ID</b> 값이 필요합니다. </p>
     *
     * @param applicationContext {@link Context}
     * @param callback 초기화 결과에 대한 응답 Callback
     */
    public static synchronized void initialize(final Context applicationContext, InitializeCallback callback) {
        // A repeat call skips all setup and reports success with a null error. A new ticket is not
        // made.
        if (initialized) {
            if (callback != null) {
                callback.onInitialized(null);
            }

            return;
        }

        Validate.notNull(applicationContext, "ApplicationContext");

        // Only the application context is kept statically, so no Activity is held past its
        // lifetime.
        NexonStore.applicationContext = applicationContext.getApplicationContext();
        Validate.hasInternetPermissions(applicationContext);
        Validate.hasBillingPermission(applicationContext);

        // Note: most params are static, we should load and init them only once.
        NexonStore.loadDefaultsFromMetadata(NexonStore.applicationContext);
        // Metadata is read before the flag is set. Metadata fills clientId only when it is still
        // null, so a setClientId made before initialize takes priority.
        initialized = true;

        // Each full initialize makes a new ticket: "ttc.ne1." followed by a fresh UUID string.
        setTicket(TICKET_PREFIX + Utility.getUUID());

        // clientId may still be null here if it was neither set nor found in the manifest.
        BillingVendorManager.getInstance().initializeIAB(applicationContext, clientId, new BillingVendorManager.IABInitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onInitialized(null);
                }
            }

            @Override
            public void onFailedToRequest(int error, String description) {
                // Clearing the flag lets a later initialize redo the whole setup, including a new
                // ticket.
                initialized = false;
                if (callback != null) {
                    // The vendor gives only one text, so it fills both message and description.
                    callback.onInitialized(new Error(error, description, description));
                }
            }
        });
    }

    /**
     * {@link Activity} 의  onActivityResult에서 billing과 관련된 callback을 처리합니다.
     * 
     * @param requestCode  {@link Activity#onActivityResult(int, int, Intent) Activity.onActivityResult(int, int, Intent)}으로 부터의 request code
     * @param resultCode {@link Activity#onActivityResult(int, int, Intent) Activity.onActivityResult(int, int, Intent)}으로 부터의 result code
     * @param data {@link Activity#onActivityResult(int, int, Intent) Activity.onActivityResult(int, int, Intent)} 으로 부터의 {@link Intent}
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Billing.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * SDK 사용을 종료
     * <p> 실행중이던 모든 과금 서비스를 종료하며 {@link NexonStore} 와 서비스에 연결하기 위한 내부 리소스를 제거합니다.
     * <p> 일반적으로 SDK 사용을 종료할 필요 없으므로 이 메서드를 직접 호출하지 않는 것을 추천합니다.
     */
    public static void dispose() {
        BillingVendorManager.getInstance().dispose();
        // clientId, ticket and the stored context are left in place. A later initialize keeps the
        // clientId and replaces the ticket.
        initialized = false;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static boolean isDebugEnabled() {
        return Logger.isDebugEnabled();
    }

    public static void setIsDebugEnabled(boolean enabled) {
        Logger.setDebugEnabled(enabled);
    }

    public static String getServerDomain() {
        return serverDomain;
    }

    /**
     * Replaces the default stamp.mp.callalin.com. The warning is logged on every call, whatever the
     * build type.
     */
    public static void setServerDomain(String serverDomain) {
        Logger.w(TAG, "WARNING: Calling setServerDomain from non-DEBUG code.");
        NexonStore.serverDomain = serverDomain;
    }

    public static String getServerScheme() {
        return serverScheme;
    }

    /**
     * Replaces the default https scheme. It warns on every call in the same way.
     */
    public static void setServerScheme(String scheme) {
        Logger.w(TAG, "WARNING: Calling setServerScheme from non-DEBUG code.");
        NexonStore.serverScheme = scheme;
    }

    public static Context getApplicationContext() {
        Validate.isInitialized();
        return applicationContext;
    }

    public static String getSdkVersion() {
        return "1.2.0";
    }

    /**
     * <p> NexonStore SDK 를 사용하려면 NXP 클라이언트 ID 값이 필요합니다. </p>
     * <p> <b>Android Manifest</b> 의 아래와 같은 meta-data 항목에 값을 기입하거나 또는 초기화 과정 전에 {@link #setClientId(String)} 를 통해 직접 설정할 수 있습니다.</p>
     * <p> 단, NXP 클라이언트 ID 는 {@code NXP_...} 와 같이 <b>NXP_</b> 로 시작하는 문구로 전달합니다. 잘못된 클라이언트 ID 값이 전달될 경우 정상 과금 처리가 되지 않습니다.</p>
     *
     * <pre>
     * {@code
     * <application>
     *     ...
     *     <meta-data
     *         android:name="com.callalin.platform.store.NexonStoreClientId"
     *         android:value="NXP_12345678" />
     *     ...
     * </application>
     * }
     * </pre>
     *
     * @return NexonStore SDK 에서 사용하는 NXP 클라이언트 ID
     */
    public static String getClientId() {
        Validate.isInitialized();
        return clientId;
    }

    /**
     * <p> NexonStore SDK 를 사용하려면 NXP 클라이언트 ID 값이 필요합니다. </p>
     * <p> <b>Android Manifest</b> 의 아래와 같은 meta-data 항목에 값을 기입하거나 또는 초기화 과정 전에 {@link #setClientId(String)} 를 통해 직접 설정할 수 있습니다.</p>
     * <p> 단, NXP 클라이언트 ID 는 {@code NXP_...} 와 같이 <b>NXP_</b> 로 시작하는 문구로 전달합니다. 잘못된 클라이언트 ID 값이 전달될 경우 정상 과금 처리가 되지 않습니다.</p>
     *
     * <pre>
     * {@code
     * <application>
     *     ...
     *     <meta-data
     *         android:name="com.callalin.platform.store.NexonStoreClientId"
     *         android:value="NXP_12345678" />
     *     ...
     * </application>
     * }
     * </pre>
     *
     * @param clientId NexonStore SDK 에서 사용할 NXP 클라이언트 ID 값
     */
    public static void setClientId(String clientId) {
        // Stored exactly as given. Unlike the manifest path, a leading NXP_ is not removed here.
        NexonStore.clientId = clientId;
    }

    public static String getTicket() {
        return ticket;
    }

    public static void setTicket(String ticket) {
        NexonStore.ticket = ticket;
    }

    /**
     * Falls back to AsyncTask.THREAD_POOL_EXECUTOR on first use, unless setExecutor was called
     * earlier.
     */
    public static Executor getExecutor() {
        synchronized (LOCK) {
            if (executor == null) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }
        }

        return executor;
    }

    public static void setExecutor(Executor executor) {
        Validate.notNull(executor, "executor");

        synchronized (LOCK) {
            NexonStore.executor = executor;
        }
    }

    public static void setActivityForDebug(Activity activity) {
        activityForDebug = activity;
    }

    public static Activity getActivityForDebug() {
        return activityForDebug;
    }

    /**
     * Returns silently on a null context, an unknown package or absent metadata, leaving clientId
     * unchanged.
     */
    static void loadDefaultsFromMetadata(Context context) {
        if (context == null) {
            return;
        }

        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        if (ai == null || ai.metaData == null) {
            return;
        }

        // An existing clientId, from setClientId or an earlier load, is never overwritten.
        if (clientId == null) {
            Object tempId = ai.metaData.get(CLIENT_ID_PROPERTY);

            if (tempId instanceof String) {
                String clientIdString = (String) tempId;
                // Locale.ROOT keeps the prefix check from depending on the device locale.
                // "NXP_12345678" becomes "12345678" and "nxp_ab" becomes "ab". A value without the
                // prefix is kept whole.
                if (clientIdString.toLowerCase(Locale.ROOT).startsWith("nxp_")) {
                    clientId = clientIdString.substring(4);
                } else {
                    clientId = clientIdString;
                }

            } else if (tempId instanceof Integer) {
                // A purely numeric manifest value arrives as an Integer. Other non-String types
                // are ignored and leave clientId null.
                throw new NexonStoreException("Client Ids cannot be directly placed in the manifest." +
                        "They must be prefixed by 'NXP_' or be placed in the string resource file.");
            }
        }
    }
}
