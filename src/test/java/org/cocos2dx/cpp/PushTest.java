/*
 * Robolectric tests for PushManager. They check that it keeps one wake-up alarm carrying a title
 * and message to PushReceiver, that it moves night times to 09:00, and that cancelling clears the
 * "push" flag in the "PushFile" preferences. A fired alarm shows a notification only while that
 * flag is set. Each test gets a fresh activity whose onCreate hands it to the PushManager
 * singleton before any call, and alarms are then read from the shadow AlarmManager.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import com.brimemex.omona.Manifest;
import com.brimemex.omona.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own activity; setup() runs
     * onCreate, which calls PushManager.init.
     */
    private final AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

    /**
     * remainTime is in seconds (the trigger is checked against now + remain * 1000), and the
     * message is the title plus "!", so text assertions can tell the two apart.
     */
    private ScheduledAlarm regist(String title, long remainTime) {
        PushManager.INSTANCE.registPush(activity, title, title + "!", remainTime);
        return alarms.peekNextScheduledAlarm();
    }

    /**
     * A missing key reads as true, so only a cancel makes this false.
     */
    private boolean pushFlag() {
        return activity.getSharedPreferences("PushFile", Context.MODE_PRIVATE).getBoolean("push", true);
    }

    /**
     * Uses the default time zone at call time, so it follows the zone swapped in below.
     */
    private static long tomorrowAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void launcherStartsAppActivityForCancelPush() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.getPackageName());
        assertEquals(AppActivity.class.getName(), activity.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        PushManager.INSTANCE.cancelPush();
        assertFalse(pushFlag());
    }

    @Test
    public void registPushKeepsOneAlarmWithTheNewestText() {
        // Integer division drops the sub-second part, which is why the trigger check allows 100
        // ms.
        long now = System.currentTimeMillis(), remain = (tomorrowAt(12) - now) / 1000;
        ScheduledAlarm noon = regist("Noon", remain);
        assertTrue(pushFlag());
        assertEquals(AlarmManager.RTC_WAKEUP, noon.getType());
        assertEquals(now + remain * 1000, noon.getTriggerAtMs(), 100);
        // A remainTime of -1 is expected to land at the same time as 10800 seconds, three hours
        // ahead.
        assertEquals(regist("Three", 10800).getTriggerAtMs(), regist("Default", -1).getTriggerAtMs(), 100);

        // A target of 03:00 tomorrow must be moved to 09:00 tomorrow, allowing under a minute of
        // drift.
        long late = regist("Late", (tomorrowAt(3) - System.currentTimeMillis()) / 1000).getTriggerAtMs() - tomorrowAt(9);
        assertTrue(late >= 0 && late < 60000);
        // Four registrations leave one alarm, so each one replaces the last.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Intent sent = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(PushReceiver.class.getName(), sent.getComponent().getClassName());
        assertEquals("Late", sent.getStringExtra("title"));
        assertEquals("Late!", sent.getStringExtra("message"));

        TimeZone zone = TimeZone.getDefault(); // a zone where it is now 00:30
        // utc is milliseconds since UTC midnight; the offset brings it to 00:30, kept within ±12
        // hours. At 10:00 UTC: floorMod(1800000 - 36000000 + 43200000) - 43200000 = -34200000,
        // which is -9.5 hours.
        long utc = System.currentTimeMillis() % 86400000L, offset = Math.floorMod(1800000L - utc + 43200000L, 86400000L) - 43200000L;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "night"));
        try {
            // Three hours after 00:30 is 03:30, which must move to 09:00 today, one day before
            // tomorrowAt(9).
            long night = regist("Night", -1).getTriggerAtMs() - (tomorrowAt(9) - 86400000L);
            assertTrue(night >= 0 && night < 60000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void cancelPushRemovesTheAlarm() {
        regist("A", 60);
        PushManager.INSTANCE.cancelPush();
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(pushFlag());
    }

    @Test
    public void firedAlarmShowsThePushUnlessCancelled() throws Exception {
        ShadowNotificationManager notes = shadowOf(activity.getSystemService(NotificationManager.class));
        ScheduledAlarm cancelled = regist("A", 60);
        PushManager.INSTANCE.cancelPush();
        // Sending the PendingIntent directly shows that the receiver itself checks the cleared
        // flag.
        cancelled.operation.send(); // an alarm that fires after all
        // Runs the queued broadcast before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notes.getNotification(0));

        alarms.fireAlarm(regist("B", 60));
        shadowOf(Looper.getMainLooper()).idle();
        Notification note = notes.getNotification(0);
        assertEquals("B", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("B!", note.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat_default, note.icon);
        assertTrue((note.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(AppActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void appDeclaresAndUsesItsSignaturePermission() throws Exception {
        PackageManager pm = activity.getPackageManager();
        // The C2D_MESSAGE permission must use signature protection, and the app must also request
        // it.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, pm.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).protectionLevel);
        String[] used = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(used).contains(Manifest.permission.C2D_MESSAGE));
    }
}
