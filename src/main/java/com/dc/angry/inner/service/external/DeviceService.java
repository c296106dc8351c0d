package com.dc.angry.inner.service.external;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.config.ConfigName;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.common.NetworkUtils;
import com.dc.angry.utils.sp.PreferManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Device facts for the engine and the SDK, plus the permission, memory, clipboard, screen and exit
 * helpers. One object serves both the public and the inner interface.
 */
@ServiceProviders({
        @ServiceProvider(IDeviceService.class),
        @ServiceProvider(IDeviceInnerService.class)
})
public class DeviceService implements IDeviceService, IDeviceInnerService {

    // The key in the device preferences; getEngineDeviceId falls back to "" while it is unset.
    private static final String ENGINE_DEVICE_ID_KEY = "engineDeviceId";
    private static final String CPU_DIR = "/sys/devices/system/cpu";

    /**
     * EU and EEA countries and the UK, as lower-case ISO 3166 codes.
     */
    private static final List<String> GDPR_COUNTRIES = Arrays.asList(
            "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie",
            "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se",
            "is", "li", "no", "gb");

    @FindService
    IAndroidService androidService;

    @FindService
    IPackageService packageService;

    /**
     * The package's language_list, lower-cased; getDeviceLanguage prefers a "lang-country" entry
     * of it.
     */
    private final List<String> packageLanguages = new ArrayList<>();

    /**
     * Callers waiting for a permission answer, by the request code handed to the activity.
     */
    private final Map<Integer, Action1<Boolean>> permissionCallbacks = new ConcurrentHashMap<>();
    // The source of permission request codes; requestPermission masks each value to 16 bits.
    private final AtomicInteger permissionRequestCode = new AtomicInteger();

    // onLoad and onStart run once per exposed interface on this one object.
    private boolean started;

    // Kept so the next setMemoryWarningMonitor can unregister it.
    private ComponentCallbacks2 memoryCallbacks;
    // Volatile, so a monitor set or cleared on one thread is seen by careAboutExit on another.
    private volatile Func0<Boolean> exitMonitor;

    // A null package or a missing language_list leaves the list empty. Null entries are skipped.
    // Locale.US keeps lower-casing independent of the device locale.
    void onLoad(@ConfigName("package") JSONObject packageInfo) {
        // Cleared first, because onLoad runs once per exposed interface and would otherwise add
        // every entry twice.
        packageLanguages.clear();
        JSONArray langs = packageInfo == null ? null : packageInfo.getJSONArray("language_list");
        if (langs != null) {
            for (int i = 0; i < langs.size(); i++) {
                String lang = langs.getString(i);
                if (lang != null) {
                    packageLanguages.add(lang.toLowerCase(Locale.US));
                }
            }
        }
    }

    void onStart() {
        // Without this guard the permission listener would be registered once per interface.
        if (started) {
            return;
        }
        started = true;
        // The activity hands its permission answers on through the lifecycle as
        // (requestCode, permissions, grantResults).
        androidService.getLifeCycle().register(IAndroidLifeCycle.Type.onRequestPermissionsResult,
                this::onPermissionsResult);
    }

    private void onPermissionsResult(Object[] params) {
        // Removed so each callback gets one answer. Codes with no callback waiting, such as
        // requests made elsewhere, are ignored.
        Action1<Boolean> callback = permissionCallbacks.remove((Integer) params[0]);
        if (callback == null) {
            return;
        }
        int[] grantResults = (int[]) params[2];
        // An empty result means the request was interrupted, which counts as not granted.
        boolean granted = grantResults != null && grantResults.length > 0;
        // Granted only when every requested permission was granted.
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        callback.call(granted);
    }

    @Override
    public String getDeviceType() {
        return Build.MODEL;
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getDeviceCountryCode() {
        // An empty string when the locale has no country.
        return Locale.getDefault().getCountry().toLowerCase(Locale.US);
    }

    /**
     * The language in the form of the package language_list: "lang-country" when the list holds
     * that entry, "zh-tw" or "zh-cn" for Chinese, else the bare language code.
     */
    @Override
    public String getDeviceLanguage() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage().toLowerCase(Locale.US);
        String country = locale.getCountry().toLowerCase(Locale.US);

        String full = lang + "-" + country;
        // The country check stops a bare "en-" from matching.
        if (!country.isEmpty() && packageLanguages.contains(full)) {
            return full;
        }

        if ("zh".equals(lang)) {
            // Traditional means script Hant or the TW, HK or MO region; any other Chinese, such as
            // zh_SG, gives zh-cn. zh_HK gives zh-tw unless the list holds "zh-hk", which matches
            // first.
            boolean traditional = "hant".equalsIgnoreCase(locale.getScript())
                    || "tw".equals(country) || "hk".equals(country) || "mo".equals(country);
            return traditional ? "zh-tw" : "zh-cn";
        }
        return lang;
    }

    @Override
    public String getEngineDeviceId() {
        return PreferManager.useDevice().get(ENGINE_DEVICE_ID_KEY, "");
    }

    @Override
    public void setEngineDeviceId(String deviceId) {
        PreferManager.useDevice().set(ENGINE_DEVICE_ID_KEY, deviceId);
    }

    @Override
    public String getDcDeviceId() {
        return DeviceUtil.getDeviceId();
    }

    @Override
    public String getDeviceOs() {
        return "Android";
    }

    @Override
    public boolean isGDPRPermissionRequired() {
        // The country comes from the default locale, lower-cased to match the list; e.g. a de_DE
        // locale gives "de", which is in the list.
        return GDPR_COUNTRIES.contains(getDeviceCountryCode());
    }

    @Override
    public String getNetworkType() {
        return NetworkUtils.getNetworkType().name();
    }

    /**
     * The MCC and MNC of the registered operator, or an empty string when there is none.
     */
    @Override
    public String getNetworkCode() {
        TelephonyManager tm = (TelephonyManager) androidService.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        return operator == null ? "" : operator;
    }

    /**
     * Compares size, in bytes, with the free space of the internal data partition.
     */
    @Override
    public boolean isStorageEnough(long size) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // A size of 0 or less is always enough.
        return statFs.getAvailableBytes() >= size;
    }

    @Override
    public void requestPermission(List<String> permissions, Action1<Boolean> granted) {
        // When everything is already granted, the callback runs at once on the caller's thread and
        // no dialog is shown.
        if (isPermissionGranted(permissions)) {
            granted.call(true);
            return;
        }
        Activity activity = androidService.getActivity();
        // The mask keeps the code within 0..65535 and non-negative after the counter wraps; e.g.
        // 65537 gives 1. After 65536 requests the codes repeat, and put replaces a callback still
        // waiting under that code.
        int requestCode = permissionRequestCode.incrementAndGet() & 0xFFFF;
        // The callback is stored before the request goes out, so an answer cannot arrive before
        // it.
        permissionCallbacks.put(requestCode, granted);
        String[] permissionArray = permissions.toArray(new String[0]);
        activity.runOnUiThread(() -> activity.requestPermissions(permissionArray, requestCode));
    }

    /**
     * Before Android 6 every permission is granted at install time.
     */
    @Override
    public boolean isPermissionGranted(List<String> permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        Context context = androidService.getContext();
        // An empty list counts as granted.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void exit() {
        Activity activity = androidService.getActivity();
        if (activity != null) {
            activity.finish();
        }
        // The process is killed even when there is no activity to finish.
        killProcess();
    }

    /**
     * Starts the launcher activity in a fresh task and ends this process; the system brings the
     * application up again for the started activity.
     */
    @Override
    public void relaunchApplication() {
        Context context = androidService.getContext();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent the process still ends, but nothing restarts it.
        if (launchIntent != null) {
            context.startActivity(Intent.makeRestartActivityTask(launchIntent.getComponent()));
        }
        killProcess();
    }

    private static void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Keeps one monitor: a new one replaces the last. It runs on low memory and on the critical
     * running trim level, as the activity hands those on to the engine.
     */
    @Override
    public void setMemoryWarningMonitor(Action0 monitor) {
        Application application = androidService.getApplication();
        // The previous callbacks are unregistered first, so at most one monitor is ever
        // registered.
        if (memoryCallbacks != null) {
            application.unregisterComponentCallbacks(memoryCallbacks);
            memoryCallbacks = null;
        }
        // A null monitor only removes the previous one.
        if (monitor == null) {
            return;
        }
        memoryCallbacks = new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // Other trim levels are ignored.
                if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
                    monitor.call();
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                monitor.call();
            }
        };
        application.registerComponentCallbacks(memoryCallbacks);
    }

    @Override
    public void copyClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) androidService.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    @Override
    public String pasteClipboard() {
        Context context = androidService.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // An empty clipboard gives "". coerceToText turns a URI or intent item into text as well.
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    /**
     * Both values in MB: totalMemory is the device's RAM, uniqueMemory this process's private
     * (unshared) pages.
     */
    @Override
    public DcMemory getCurrentMemory() {
        ActivityManager am = (ActivityManager) androidService.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo deviceInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(deviceInfo);

        Debug.MemoryInfo processInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(processInfo);

        DcMemory memory = new DcMemory();
        // Bytes to MB; e.g. 4294967296 bytes give 4096.
        memory.totalMemory = deviceInfo.totalMem / 1024f / 1024f;
        // The private page counts are in kB.
        memory.uniqueMemory = (processInfo.getTotalPrivateDirty() + processInfo.getTotalPrivateClean()) / 1024f;
        return memory;
    }

    /**
     * The highest cpuinfo_max_freq over all cores, in kHz; 0 when no core reports one.
     */
    @Override
    public long getCPUMaxFrequency() {
        return readCpuFrequency("cpuinfo_max_freq", true);
    }

    /**
     * The lowest cpuinfo_min_freq over all cores, in kHz; 0 when no core reports one.
     */
    @Override
    public long getCPUMinFrequency() {
        return readCpuFrequency("cpuinfo_min_freq", false);
    }

    private static long readCpuFrequency(String fileName, boolean highest) {
        // Only the cpu<N> entries count, so siblings such as cpufreq or cpuidle are skipped.
        // listFiles gives null when the directory cannot be listed.
        File[] cpus = new File(CPU_DIR).listFiles((dir, name) -> name.matches("cpu[0-9]+"));
        long result = 0;
        if (cpus == null) {
            return result;
        }
        for (File cpu : cpus) {
            long value = readLong(new File(cpu, "cpufreq" + File.separator + fileName));
            // An unreadable or unparsable file reads as 0 and is skipped, so one bad core does not
            // zero the result.
            if (value <= 0) {
                continue;
            }
            // A result of 0 means no value yet; e.g. cores at 1800000 and 2400000 give a maximum
            // of 2400000.
            if (result == 0 || (highest ? value > result : value < result)) {
                result = value;
            }
        }
        return result;
    }

    private static long readLong(File file) {
        if (!file.canRead()) {
            return 0;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            // An empty file gives 0; a number that does not parse is caught below and also gives
            // 0.
            return line == null ? 0 : Long.parseLong(line.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public boolean isNotchScreen() {
        DisplayCutout cutout = getDisplayCutout();
        // A cutout with no bounding rects counts as no notch.
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    @Override
    public SafeRectArea getSafeRectArea() {
        DisplayCutout cutout = getDisplayCutout();
        if (cutout == null) {
            return new SafeRectArea(0, 0, 0, 0);
        }
        // The constructor takes the insets in the order left, right, top, bottom.
        return new SafeRectArea(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight(),
                cutout.getSafeInsetTop(), cutout.getSafeInsetBottom());
    }

    /**
     * The cutout of the activity's window; null before Android 9, without an activity or before
     * the window is attached.
     */
    private DisplayCutout getDisplayCutout() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        Activity activity = androidService.getActivity();
        if (activity == null) {
            return null;
        }
        // The insets are null until the decor view is attached.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode; runs on the UI thread.
     */
    @Override
    public void hideBar() {
        Activity activity = androidService.getActivity();
        // Needs a current activity. The LAYOUT flags lay content out as if the bars were hidden,
        // so it does not jump. With STICKY, a swipe shows the bars only for a while.
        activity.runOnUiThread(() -> activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }

    /**
     * A registered exit monitor stands for a channel that shows its own exit UI.
     */
    @Override
    public boolean provideExitUI() {
        return exitMonitor != null;
    }

    /**
     * True makes the back press consumed and reported to the engine as "app_key_event", so the
     * game shows its own exit UI. A registered exit monitor decides instead.
     */
    @Override
    public boolean careAboutExit() {
        Func0<Boolean> monitor = exitMonitor;
        // A monitor that returns null or false makes the back press go unhandled here.
        return monitor == null || Boolean.TRUE.equals(monitor.call());
    }

    @Override
    public void registerExitMonitor(Func0<Boolean> onExit) {
        exitMonitor = onExit;
    }

    @Override
    public void unregisterExitMonitor() {
        exitMonitor = null;
    }
}
