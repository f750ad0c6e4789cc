package com.velvinix.activity.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.core.net.model.Alarm;
import com.core.net.model.Gateway;
import com.core.net.model.GatewayCache;
import com.velvinix.Phone;
import com.velvinix.R;
import com.velvinix.wifi.WIFIDeviceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The alarm log of the security gateway (menu rows: arming 5, log 6): cleared after confirming,
 * then 20 arm/disarm entries read as new (once) and as all, ten a page with "load more" (a page
 * that fails keeps the rows read), and logs made after a clear paged again.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmLogTest {

    @Test
    public void newAndAllLogsPageAndClear() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        WIFIDeviceMainActivity menu = Phone.openGateway(Phone.lanLogin(), Phone.GW_SECURITY);
        String more = menu.getString(R.string.RZ_点击加载更多);
        String noMore = menu.getString(R.string.RZ_没有更多了);
        String arm = menu.getString(R.string.RZ_布防);
        String disarm = menu.getString(R.string.RZ_撤防);

        AlarmLogActivity log = open(menu);
        Phone.tap(log, R.id.delAll);
        Phone.answer(menu.getString(R.string.TS_确定要清空所有日志吗), AlertDialog.BUTTON_POSITIVE);
        Phone.waitFor("log cleared", () -> rows(log).size() == 1, 10000);
        log.finish();

        long start = System.currentTimeMillis() / 1000 * 1000;
        Phone.tapRow(menu.findViewById(R.id.list), 5);
        AlarmInfiWifiActivity alarm = Phone.next(AlarmInfiWifiActivity.class);
        Phone.run(500);
        for (int i = 0; i < 20; i++) {
            Phone.tap(alarm, i % 2 == 0 ? R.id.lockicn : R.id.unlockicn);
            Phone.run(150);
        }
        long end = System.currentTimeMillis();
        alarm.finish();

        // new logs, newest first, ten a page
        AlarmLogActivity page = open(menu);
        ListView list = page.findViewById(R.id.list);
        Phone.waitFor("first page", () -> rows(page).size() == 11, 10000);
        List<String> first = rows(page).get(0);
        assertEquals(disarm, first.get(0));
        long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(first.get(1)).getTime();
        assertTrue(first.get(1), shown >= start && shown <= end);
        assertEquals(arm, rows(page).get(1).get(0));
        assertEquals(List.of(more), rows(page).get(10));
        failPage(page);
        Phone.tapRow(list, 10);
        Phone.waitFor("second page", () -> rows(page).size() == 21, 10000);
        assertEquals(List.of(more), rows(page).get(20));
        Phone.tapRow(list, 20);
        Phone.waitFor("no more", () -> last(page).equals(List.of(noMore)), 10000);
        assertEquals(21, rows(page).size());

        // all logs
        Phone.tap(page, R.id.all_log_text);
        Phone.waitFor("all, first page", () -> rows(page).size() == 11, 10000);
        assertEquals(disarm, rows(page).get(0).get(0));
        failPage(page);
        Phone.tapRow(list, 10);
        Phone.waitFor("all, second page", () -> rows(page).size() == 21, 10000);
        assertEquals(arm, rows(page).get(19).get(0));
        Phone.tapRow(list, 20);
        Phone.waitFor("all, no more", () -> last(page).equals(List.of(noMore)), 10000);
        assertEquals(21, rows(page).size());
        page.finish();

        // new logs are new once
        AlarmLogActivity read = open(menu);
        Phone.waitFor("no new logs", () -> rows(read).equals(List.of(List.of(noMore))), 10000);
        Phone.tap(read, R.id.all_log_text);
        Phone.waitFor("all logs kept", () -> rows(read).size() == 11, 10000);
        Phone.tap(read, R.id.delAll);
        Phone.answer(menu.getString(R.string.TS_确定要清空所有日志吗), AlertDialog.BUTTON_POSITIVE);
        Phone.waitFor("log cleared", () -> rows(read).equals(List.of(List.of(noMore))), 10000);

        // logs made after the clear (another phone arms and disarms): a tab switch pages them
        Gateway gw = GatewayCache.getInstance().getGatewayForMac(Phone.GW_SECURITY);
        for (int i = 0; i < 11; i++) {
            byte v = (byte) (i % 2);
            Phone.command(Phone.GW_SECURITY, n -> Alarm.alarm(n, gw, v));
        }
        Phone.tap(read, R.id.new_log_text);
        Phone.waitFor("new logs after the clear", () -> rows(read).size() == 11, 10000);
        assertEquals(List.of(more), rows(read).get(10));
        Phone.tapRow(read.findViewById(R.id.list), 10);
        Phone.waitFor("their last page", () -> rows(read).size() == 12, 10000);
        assertEquals(List.of(noMore), rows(read).get(11));
    }

    /** Off the network, the footer's next page fails: the ten rows read and the footer stay. */
    private static void failPage(AlarmLogActivity page) {
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowToast.reset();
        Phone.tapRow(page.findViewById(R.id.list), 10);
        Phone.toast(page.getString(R.string.TS_请检查手机网络));
        assertEquals(11, rows(page).size());
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    private static AlarmLogActivity open(WIFIDeviceMainActivity menu) {
        Phone.tapRow(menu.findViewById(R.id.list), 6);
        AlarmLogActivity log = Phone.next(AlarmLogActivity.class);
        Phone.run(1000);
        return log;
    }

    /** The texts of the last shown row, read once: the app's replies are handled while rows are read. */
    private static List<String> last(AlarmLogActivity log) {
        List<List<String>> rows = rows(log);
        return rows.get(rows.size() - 1);
    }

    /** The texts of each shown row: event and time (and device), or the footer's text. */
    private static List<List<String>> rows(AlarmLogActivity log) {
        ListView list = log.findViewById(R.id.list);
        List<List<String>> out = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            out.add(Phone.texts(Phone.row(list, p)));
        }
        return out;
    }
}
