/*
 * Checks that DeferedService.start(date) schedules an RTC_WAKEUP alarm for exactly the given time.
 * It also checks that the alarm's pending intent, when sent, starts the given service class.
 */
package org.zenteza.framework.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class DeferedServiceTest {

    /**
     * An empty service that only supplies a class name the started intent can be matched against.
     * It is never bound, so onBind returns null.
     */
    public static class Later extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Test
    public void startsTheServiceAtTheDate() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Date date = new Date(System.currentTimeMillis() + 60000);
        new DeferedService(application, Later.class).start(date);

        ScheduledAlarm alarm = shadowOf((AlarmManager) application.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(date.getTime(), alarm.getTriggerAtMs());
        // Robolectric does not fire alarms on its own, so sending the alarm's PendingIntent by
        // hand plays the moment it goes off.
        alarm.operation.send();
        assertEquals(Later.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
    }
}
