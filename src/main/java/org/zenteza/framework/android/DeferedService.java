/*
 * Schedules a one-shot start of a given Service at a wall-clock time through the system
 * AlarmManager. The constructor looks up the alarm service once and wraps an Intent for the
 * service class in a PendingIntent; each start call hands that same PendingIntent to the alarm
 * manager.
 */
package org.zenteza.framework.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.Date;

public class DeferedService {

	private AlarmManager manager;
	private PendingIntent pendingIntent;

	public DeferedService(ContextWrapper context, Class<? extends Service> clazz) {
		manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, clazz);
		pendingIntent = PendingIntent.getService(context, 0, intent, 0);
	}

	/**
	 * Schedules the service to be started at the given date
	 */
	public void start(Date date) {
		// RTC_WAKEUP measures the time in epoch milliseconds and wakes the device. Setting an
		// alarm with the same PendingIntent again replaces the earlier one.
		manager.set(AlarmManager.RTC_WAKEUP, date.getTime(),
				pendingIntent);
	}

	public AlarmManager getManager() {
		return manager;
	}

	public void setManager(AlarmManager manager) {
		this.manager = manager;
	}

	public PendingIntent getPendingIntent() {
		return pendingIntent;
	}

	public void setPendingIntent(PendingIntent pendingIntent) {
		this.pendingIntent = pendingIntent;
	}
}
