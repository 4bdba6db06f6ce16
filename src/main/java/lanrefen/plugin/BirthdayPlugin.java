package lanrefen.plugin;

import lanrefen.User;

import java.util.Calendar;
import java.util.Map;

/**
 * This plugin implements the treatment of the &\<birthday a b c> tag.
 * <b>parameters</b>: three integer field that represents the year, 
 * the month, the day of the birthday
 * <b>example usage:</b>
 * <pre>
 * input: La festa del mio compleanno è oggi! Compio &\<birthday 1986 12 10> anni!
 * output: La festa del mio compleanno è oggi! Compio 25 anni!
 * </pre>
 */
public final class BirthdayPlugin implements PluginInterface{

	/**
	 * Parses three integer arguments (year, month, day) and returns the age in whole years as
	 * text. A non-numeric argument yields a bracketed error text instead of an exception.
	 */
	public String createPluginText(Comparable<?> userAccount, String input, Map<String,String> options,
			User user, String... args) {
		int year, month, day;
		try{
			year = Integer.valueOf(args[0]);
			month = Integer.valueOf(args[1]);
			day = Integer.valueOf(args[2]);
		}catch(NumberFormatException e){
			return "[ *BirthdayPlugin*: parameter \""+args[0]+"\", \""+args[1]+"\" or \""+args[2]+"\" is not a valid number! ]";
		}
		Calendar now = Calendar.getInstance();
		Calendar birthday = Calendar.getInstance();
		// Calendar months are zero-based, so the tag's month 12 becomes 11.
		birthday.set(year, month-1, day);
		// Subtracting month and day after the year lets the year field drop by one while the
		// current date is still before the birthday in that year; on the birthday itself the day
		// lands on the 1st, so the year holds.
		now.add(Calendar.YEAR, - birthday.get(Calendar.YEAR));
		now.add(Calendar.MONTH, - birthday.get(Calendar.MONTH));
		now.add(Calendar.DAY_OF_MONTH, - (birthday.get(Calendar.DAY_OF_MONTH) - 1));
		return now.get(Calendar.YEAR)+"";
	}

	public boolean isAvailable(Map<String, String> options, User user, String... args) {
		return true;
	}

}
