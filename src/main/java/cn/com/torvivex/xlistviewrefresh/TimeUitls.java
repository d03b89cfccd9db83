/*
 * Lazily created shared instance that formats the current time as 24-hour hours and minutes, such
 * as 14:07.
 */
package cn.com.torvivex.xlistviewrefresh;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUitls {
	private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

	private static TimeUitls Instance;

	private TimeUitls() {
	}

	public static TimeUitls getTime() {
		if (Instance == null) {
			// The lock is taken only while no instance exists. The second check keeps two threads
			// that both saw null from creating two instances.
			synchronized (TimeUitls.class) {
				if (Instance == null) {
					Instance = new TimeUitls();
				}
			}
		}
		return Instance;
	}

	public String getFormatTime() {
		Date curDate = new Date(System.currentTimeMillis());
		String formattedTime = formatter.format(curDate);
		return formattedTime;
	}
}
