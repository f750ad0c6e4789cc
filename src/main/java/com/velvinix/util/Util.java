/*
 * Static helpers shared by the app's screens: toasts, dialogs, progress overlays, network and
 * location checks, a persisted random phone identifier, version comparison, hashing, and password
 * encryption for HTTP requests. Most take a Context from the caller. isNetworkConnected and
 * getMacAddress use MyApplication.context instead, so that must be set before they run. The only
 * state is the cached identifier, which getMacAddress guards with the class lock.
 */
package com.velvinix.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.core.net.core.AlgorithmCodec;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvinix.MyApplication;
import com.velvinix.R;
import com.velvinix.config.Config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;

/**
 * 常用工具
 */
public class Util {
    private static final String PHONE_MAC_ADDRESS_KEY = "PHONE_MAC_ADDRESS_KEY";
    private static String macAddress;

    /**
     * 显示Toast，不在主线程时转到主线程
     */
    public static void showToast(final Context context, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // The posted Runnable holds the context until the main thread runs it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示等待框（请稍后）
     */
    public static KProgressHUD showLater(Context context) {
        return showLater(context, context.getString(R.string.TS_请稍后));
    }

    /**
     * 显示带文字的等待框，不可取消
     */
    public static KProgressHUD showLater(Context context, String label) {
        // The HUD cannot be cancelled by the user, so the caller must keep the returned HUD and
        // dismiss it.
        return KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(label)
                .setCancellable(false)
                .show();
    }

    /**
     * 提示对话框
     */
    public static void showDialog(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(R.string.确定, null)
                .show();
    }

    /**
     * 手机的标识，格式 "AA:BB:CC:DD:EE:FF"。第一次调用时随机生成6个字节并保存，以后不变
     */
    public static synchronized String getMacAddress() {
        // Being synchronized, two threads calling first at the same time cannot each generate and
        // store a different random value.
        if (macAddress == null) {
            // Looks for a value saved earlier through KeyValuePreferences before generating a new
            // one.
            String saved = KeyValuePreferences.getKey(MyApplication.context, PHONE_MAC_ADDRESS_KEY);
            if (saved == null) {
                byte[] b = new byte[6];
                new SecureRandom().nextBytes(b);
                // 本地管理的单播地址
                b[0] = (byte) ((b[0] & 0xFC) | 0x02);
                // Keeps the first 17 characters, the length of six two-digit groups joined by five
                // colons.
                saved = DataUtil.toHexString(b, ":").substring(0, 17);
                KeyValuePreferences.setKey(MyApplication.context, PHONE_MAC_ADDRESS_KEY, saved);
            }
            macAddress = saved;
        }
        return macAddress;
    }

    /**
     * MAC转成6个字节，接受 "FF:FF:FF:FF:FF:FF" 和 "A1B2C3D4E5F6" 两种格式
     */
    public static byte[] getMacBytes(String mac) {
        // Removing colons makes both formats 12 hex digits. Fewer digits throw
        // StringIndexOutOfBoundsException, characters past the twelfth are ignored, and non-hex
        // characters throw NumberFormatException. Example: "FF" parses to 255, which becomes the
        // byte -1.
        String hex = mac.replace(":", "");
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    /**
     * 手机标识的6个字节
     */
    public static byte[] getMacBytes() {
        return getMacBytes(getMacAddress());
    }

    /**
     * 是否有已连接的网络
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 当前是否连着WiFi
     */
    public static boolean isWIFI(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only TYPE_WIFI counts, so a phone connected by mobile data returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * null 或 ""
     */
    public static boolean isEmpty(String str) {
        // Unlike CheckUtil.isNull, whitespace counts as not empty.
        return str == null || "".equals(str);
    }

    /**
     * 定位服务是否打开
     */
    public static boolean isGPSOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being on is enough, so network-only location also returns true.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 当前进程名，找不到时用包名，不返回null
     */
    public static String getCurrentProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // Matches the running process by pid, and skips entries with no name.
                    if (info.pid == pid && info.processName != null) {
                        return info.processName;
                    }
                }
            }
        }
        // Application.getProcessName exists only from API 28, hence the version check before the
        // package-name fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return context.getPackageName();
    }

    /**
     * 当前WiFi的SSID（去掉引号），未知时返回 ""
     */
    public static String getWIFISSID(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null) {
            return "";
        }
        // Android wraps a text SSID in quotes; "\"Home\"" becomes Home. The length check keeps a
        // lone "\"" from reaching substring(1, 0), which would throw.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // Android returns this placeholder when it cannot give the network's name, and callers get
        // "" for it.
        if ("<unknown ssid>".equals(ssid)) {
            return "";
        }
        return ssid;
    }

    /**
     * px 转 dp
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value: 31 px at density 2.0 gives
        // 15.5 + 0.5, which is 16.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 比较以点分隔的数字版本号，version1 较旧时小于0，相同为0，较新时大于0；null或""当作0
     */
    public static int compareVersion(String version1, String version2) {
        // Splits on a literal dot. Trailing empty parts are dropped, so "1.2." splits like "1.2".
        String[] a = isEmpty(version1) ? new String[0] : version1.trim().split("\\.");
        String[] b = isEmpty(version2) ? new String[0] : version2.trim().split("\\.");
        // The shorter version is padded with zeros, so "1.2" equals "1.2.0". Parts compare as
        // numbers, so "1.10" is newer than "1.9", because 10 > 9.
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            int x = i < a.length ? versionPart(a[i]) : 0;
            int y = i < b.length ? versionPart(b[i]) : 0;
            if (x != y) {
                // Only -1 or 1 is returned, never the difference between the parts.
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int versionPart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            // A non-numeric part such as "3-beta" counts as 0.
            return 0;
        }
    }

    /**
     * MD5，32位小写十六进制
     */
    public static String MD5(String str) {
        try {
            // A null str throws inside the try, and the catch turns that into a null result.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            return DataUtil.toHexString(digest).toLowerCase();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 发给HTTP服务器的密码：AES/CBC/PKCS5Padding 加密（AlgorithmCodec），key 和 IV 都是
     * Config.AES_KEY 的 UTF-8 字节，截断或补0到16个字节；结果以 Base64 NO_WRAP 输出。
     * 服务器以同样的 key/IV 解密。pwd 为 null 或加密失败时返回 null
     */
    public static String aesPwd(String pwd) {
        if (pwd == null) {
            return null;
        }
        byte[] key = new byte[16];
        byte[] src = Config.AES_KEY.getBytes(StandardCharsets.UTF_8);
        // Math.min keeps the copy within both arrays. Bytes not copied stay zero from the
        // allocation.
        System.arraycopy(src, 0, key, 0, Math.min(src.length, key.length));
        byte[] data = new AlgorithmCodec("AES", "CBC/PKCS5Padding").encrypt(pwd.getBytes(StandardCharsets.UTF_8), key, key);
        // A null from AlgorithmCodec is treated as an encryption failure.
        if (data == null) {
            return null;
        }
        // NO_WRAP leaves out line breaks, so the value can go into a form field unchanged.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
