package rabbit.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text forms of values shown to the user.
 */
public class RabbitFormats
{
	public static String getDateFormat(Date date)
	{
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
	}
}
