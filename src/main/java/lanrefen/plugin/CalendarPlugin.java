package lanrefen.plugin;

import lanrefen.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/**
 * This plugin implements the treatment of the &\<cal elem> tag.
 * <b>example usage:</b>
 * <pre>
 * input: Adesso sono le &\<cal "h"> : &\<cal "m">.
 * output: Adesso sono le 4 : 31.
 * </pre>
 */
public final class CalendarPlugin implements PluginInterface{

	/**
	 * Returns one field of the current time, in the default time zone, chosen by args[0].
	 */
	public String createPluginText(Comparable<?> userAccount, String input, Map<String,String> options,
			User user, String... args) {
		Calendar calendar = Calendar.getInstance();
		String result = "";
		// Calendar.HOUR uses the 12-hour clock, so 16:31 gives "4", while "time" below uses
		// 24-hour "HH".
		if("h".equals(args[0]))
			result += calendar.get(Calendar.HOUR);
		else if("m".equals(args[0]))
			result += calendar.get(Calendar.MINUTE);
		else if("s".equals(args[0]))
			result += calendar.get(Calendar.SECOND);
		else if("yy".equals(args[0]))
			result += calendar.get(Calendar.YEAR);
		else if("mm".equals(args[0]))
			// Calendar.MONTH is zero-based
			result += calendar.get(Calendar.MONTH) + 1;
		else if("dd".equals(args[0]))
			result += calendar.get(Calendar.DAY_OF_MONTH);
		else if("time".equals(args[0])){
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			result += sdf.format(calendar.getTime());
		}else if("date".equals(args[0])){
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			result += sdf.format(calendar.getTime());
		}
		else
			result += "[ *CalendarPlugin*: parameter \""+args[0]+"\" is not suitable for CalendarPlugin! ]";
		return result;
	}

	public boolean isAvailable(Map<String, String> options, User user, String... args) {
		return true;
	}

}
