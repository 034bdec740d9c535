/*
 * Splits 3500 ms over times calls. Each returned wait is the nominal slice minus the drift from
 * schedule measured since construction.
 */
package rabbit.jig;

import java.util.Date;

/**
 * 指定回数の繰り返し動作を持つプロセスの割り込み間隔を提供する.
 */
public class WaitingTime
{
	private static final double _WAITING_TIME = 3500;
	long bTime = new Date().getTime();
	int times;
	int count;

	public WaitingTime(int times)
	{
		this.times = times;
	}

/**
 * 次の待ち時間を返す.
 */
	public long getNextTime()
	{
		long cTime = new Date().getTime();
		double ntime = _WAITING_TIME / times;
		double err = (cTime - bTime) - (ntime * count);
		long nTime = Math.round(ntime - err);
		++count;
		return nTime;
	}
}
