/*
 * Static helpers for an Android app: the current time as text, the app's label and version name
 * read from the PackageManager, thread sleeps, and one process-wide wake lock. The lock lives in a
 * single static field shared by acquireWakeLock and releaseWakeLock, so calls are meant to pair.
 * Failed package lookups are logged through LogUtil and yield an empty string instead of an
 * exception.
 */
package com.jaldetor.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;


import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SysUtil {

	private static final String TAG = "SysUtil";
	private static final boolean DEBUG = true;

	/**
	 * The lock currently held, or null when none is. Only acquireWakeLock sets it and only
	 * releaseWakeLock clears it.
	 */
	private static PowerManager.WakeLock wakeLock;

	/**
	 * 현재시간(yyyy-MM-dd HH:mm:ss)
	 * 
	 * @return (yyyy-MM-dd HH:mm:ss)
	 */
	public static String getCurrentDateTime() {
		return formatCurrentTime("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 애플리케이션 이름을 리턴 합니다. 실패 시 빈 문자열을 리턴 합니다.
	 */
	@Deprecated
	public static String getAppName(final Context context) {
		String appName = "";
		final String pkgName = context.getPackageName();

		try {
			final PackageManager pm = context.getPackageManager();
			final ApplicationInfo ai =
					pm.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
			appName = (String) pm.getApplicationLabel(ai);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.log(1, DEBUG, TAG,
					"getAppName() - failed to get application name");
		}

		LogUtil.log(3, DEBUG, TAG, "getAppName() - {" + appName + "}");

		return appName;
	}

	/**
	 * 지정된 포멧의 현재시간 반환
	 * @param format
	 * @return 지정된 포멧의 현재시간
	 */
	public static String formatCurrentTime(String format) {
		long currentTime = System.currentTimeMillis();
		Date date = new Date(currentTime);
		// Locale.US keeps digits and names in English whatever the device locale. A new formatter
		// per call avoids sharing a SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
		return dateFormat.format(date);
	}

	/**
	 * 지정한 시간을 지연합니다.
	 * 
	 * @param time
	 *            지연할 시간 (밀리세컨드)
	 */
	public static void delay(long time) {
		LogUtil.log(3, DEBUG, TAG, "delay(): time=" + time);
		// Zero or negative times return at once. sleep() differs: it hands the value straight to
		// Thread.sleep.
		if (time > 0) {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				LogUtil.log(3, DEBUG, TAG, e.toString());
				// Catching the exception clears the thread's interrupt status, so this sets it
				// again for callers to see.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * wakelock 설정
	 * 
	 * @param context
	 * @param tag
	 */
	@Deprecated
	public static void acquireWakeLock(final Context context, final String tag) {
		// Only one lock is kept. A repeat call, even with another tag, leaves the first lock held
		// and its tag in place.
		if (wakeLock != null) {
			LogUtil.log(1, DEBUG, TAG,
					"wakeLock([" + tag + "]) - Already exist wake lock");
			return;
		}

		final PowerManager pMgr = (PowerManager) context.getSystemService(
				Context.POWER_SERVICE);
		if (pMgr != null) {
			wakeLock = pMgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, tag);
			wakeLock.acquire();
		} else {
			LogUtil.log(0, DEBUG, TAG, "failed to get power manager instance!");
		}

		LogUtil.log(3, DEBUG, TAG, "wakeLock([" + tag + "])");
	}

	/**
	 * 문자형태의 버전을 리턴 합니다.
	 */
	@Deprecated
	public static String getVersionName(final Context context) {
		String version = "";
		final String pkgName = context.getPackageName();

		try {
			final PackageManager pm = context.getPackageManager();
			final PackageInfo pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
			version = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.log(1, DEBUG, TAG,
					"getVersion() - failed to get package version");
		}

		LogUtil.log(3, DEBUG, TAG, "getVersion() - {" + version + "}");

		return version;
	}

	/**
	 * wakelock 해제
	 */
	@Deprecated
	public static void releaseWakeLock() {
		if (wakeLock == null) {
			return;
		}

		wakeLock.release();
		// Clearing the field lets a later acquireWakeLock create a fresh lock.
		wakeLock = null;

		LogUtil.log(3, DEBUG, TAG, "wakeUnlock()");
	}

	/**
	 * 지정한 시간을 지연합니다.
	 * 
	 * @param time
	 *            지연할 시간 (밀리세컨드)
	 */
	public static void sleep(long time) {
		LogUtil.log(3, DEBUG, TAG, "sleep(): time=" + time);
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			LogUtil.log(3, DEBUG, TAG, "failed to thread sleep!");
			Thread.currentThread().interrupt();
		}
	}

}
