/*
 * Entry point the Xposed loader instantiates: handleLoadPackage acts only in the host's main
 * process, keeps its class loader and hooks Application.attach, and after attach start registers a
 * receiver for the companion app's broadcasts and schedules BackgroundTask, WaterTask and FarmTask
 * on one single-threaded executor. The static fields are the state the rest of the module reads:
 * context and classLoader from the hook, rpcMethod resolved by initClasses, the pending collect
 * tasks and the executor that runs them. rpc needs a successful initClasses first, and schedule,
 * syncUsers and the receiver need start to have run.
 */
package z.houbin.em.energy.hot;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;
import z.houbin.em.energy.ant.Ant;
import z.houbin.em.energy.config.Config2;
import z.houbin.em.energy.data.Lite;
import z.houbin.em.energy.data.table.AliUser;
import z.houbin.em.energy.log.CrashUtil;
import z.houbin.em.energy.task.BackgroundTask;
import z.houbin.em.energy.task.FarmTask;
import z.houbin.em.energy.task.Task;
import z.houbin.em.energy.task.WaterTask;
import z.houbin.em.energy.util.Intents;
import z.houbin.em.energy.util.Lg;

/**
 * The module's start, named in assets/xposed_init: the loader calls it for every package, and it
 * starts the tasks in Alipay's main process. The tasks reach the forest and the farm through rpc.
 */
public class MainHook implements IXposedHookLoadPackage {

    private static final String TAG = "MainHook";
    private static final String ALIPAY = "com.eg.android.AlipayGphone";
    /** The host class that answers (operation, request JSON) with response JSON. */
    private static final String RPC_CLASS = "com.eg.android.AlipayGphone.RpcService";

    private static Context context;
    private static ClassLoader classLoader;
    private static Method rpcMethod;
    private static String version;
    private static Config2 config2;
    /**
     * Copy-on-write because Ant adds on the executor thread while other threads may read or
     * iterate it; an iteration sees a snapshot.
     */
    private static final List<Task> tasks = new CopyOnWriteArrayList<>();
    /**
     * Null until start; its single thread runs every periodic task, scheduled collect and user
     * sync one at a time.
     */
    static ScheduledExecutorService executor;

    @Override
    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
        if (!ALIPAY.equals(lpparam.packageName) || !ALIPAY.equals(lpparam.processName)) {
            return;
        }
        classLoader = lpparam.classLoader;
        // attach is the first point where the Application exists as a Context; start runs after
        // the original attach has returned.
        XposedHelpers.findAndHookMethod(Application.class, "attach", Context.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                context = (Context) param.thisObject;
                start();
            }
        });
    }

    private static void start() {
        CrashUtil.init();
        Lg.xLog("模块已加载");
        executor = Executors.newSingleThreadScheduledExecutor();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String action = intent.getStringExtra("action");
                if ("checkPluginStatus".equals(action)) {
                    Toast.makeText(context, "模块加载成功", Toast.LENGTH_LONG).show();
                } else if ("requestUserSync".equals(action)) {
                    // The sync is queued on the executor rather than run in onReceive, which is on
                    // the main thread and should not block on rpc.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            syncUsers();
                        }
                    });
                }
            }
        };
        // The app's broadcasts come from another package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a receiver registered at runtime must say whether it is exported;
            // exported lets the companion app's broadcasts arrive.
            context.registerReceiver(receiver, new IntentFilter("z.houbin.em"), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter("z.houbin.em"));
        }
        Config2 config = Config2.get();
        // Minutes between runs, measured from the end of one run to the start of the next; with
        // the default 2, BackgroundTask runs at once and water and farm first run after 2 minutes.
        int delay = config.get(Config2.KEY_CHECK_DELAY, 2);
        executor.scheduleWithFixedDelay(new BackgroundTask(), 0, delay, TimeUnit.MINUTES);
        executor.scheduleWithFixedDelay(new WaterTask(), delay, delay, TimeUnit.MINUTES);
        executor.scheduleWithFixedDelay(new FarmTask(), delay, delay, TimeUnit.MINUTES);
        if (config.get(Config2.KEY_AUTO_LAUNCH_ANT, true)) {
            Intents.startApp(context, "60000002");
        }
    }

    /**
     * Saves the forest's friends as AliUser rows, which the app's friend list shows.
     */
    private static void syncUsers() {
        try {
            // KEY_DO defaults to false here, so nothing syncs until the settings turn it on.
            if (!Config2.get().get(Config2.KEY_DO, false)) {
                return;
            }
            // The rpc method is resolved again on each sync, so a sync works even if no task has
            // resolved it yet.
            initClasses();
            if (!isInit()) {
                return;
            }
            JSONArray friends = new Ant().getFriends();
            for (int i = 0; i < friends.length(); i++) {
                JSONObject friend = friends.getJSONObject(i);
                AliUser user = new AliUser();
                user.setUserId(friend.getString("userId"));
                user.setNickName(friend.optString("name"));
                user.setDisplayName(friend.optString("name"));
                // Every synced row gets friend status 1; rows are saved one at a time, so a
                // failure partway leaves the earlier friends saved.
                user.setFriendStatus(1);
                Lite.getLiteOrm(context).save(user);
            }
            Lg.xLog("同步好友: " + friends.length());
        } catch (Exception e) {
            // Errors are reported rather than thrown, since an exception would otherwise end
            // inside the executor unseen.
            CrashUtil.error(TAG, e);
        }
    }

    public static void initClasses() {
        try {
            // Looks up a public call(String, String) on the host class through the hooked app's
            // class loader; any failure leaves rpcMethod null so isInit reports false.
            rpcMethod = XposedHelpers.findClass(RPC_CLASS, classLoader).getMethod("call", String.class, String.class);
        } catch (Throwable e) {
            rpcMethod = null;
            CrashUtil.error(CrashUtil.EVENT_INIT_CLASS, String.valueOf(e));
        }
    }

    public static boolean isInit() {
        return rpcMethod != null;
    }

    /**
     * One call to the host: throws when the call itself fails; a refusal is an answer whose
     * "success" is false.
     */
    public static JSONObject rpc(String operation, JSONObject request) throws Exception {
        // Invoked as a static method with the request serialized to text; before initClasses
        // succeeds rpcMethod is null and this throws, and a response that is not a JSON object
        // throws JSONException.
        String response = (String) rpcMethod.invoke(null, operation, request.toString());
        Lg.log(TAG, operation + " " + request + " -> " + response);
        return new JSONObject(response);
    }

    public static ScheduledFuture<?> schedule(Runnable runnable, long delayMillis) {
        return executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void addTask(Task task) {
        tasks.add(task);
    }

    public static List<Task> getTasks() {
        return tasks;
    }

    /**
     * Cancels every pending collect.
     */
    public static void clearTasks() {
        for (Task task : tasks) {
            task.clear();
        }
        tasks.clear();
    }

    /**
     * Logs why, and brings up Alipay's main screen.
     */
    public static void gotoMain(String code) {
        Lg.log(TAG, "gotoMain " + code);
        CrashUtil.error(TAG, "gotoMain " + code);
        // Before attach has run there is no context to start from, but the reason is still logged.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(ALIPAY, "com.eg.android.AlipayGphone.AlipayLogin"));
        // NEW_TASK is required because context is the Application, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static Context getContext() {
        return context;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String version) {
        MainHook.version = version;
    }

    public static Config2 getConfig2() {
        // Only what setConfig2 stored, null until then, and separate from the Config2.get()
        // instance the rest of this class uses.
        return config2;
    }

    public static void setConfig2(Config2 config2) {
        MainHook.config2 = config2;
    }
}
