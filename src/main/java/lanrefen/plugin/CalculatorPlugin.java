package lanrefen.plugin;

import lanrefen.User;
import lanrefen.util.Rand;

import java.util.Map;

/**
 * This plugin implements the treatment of the &\<cal a op b> tag.
 * <b>example usage:</b>
 * <pre>
 * input: Metà dei miei anni in quattro mesi fa &\<cal 23 : 2>.
 * output: Metà dei miei anni in quattro mesi fa 11.
 * </pre>
 */
public final class CalculatorPlugin implements PluginInterface{

	/**
	 * Evaluates a binary operation whose operands are args[0] and args[2] and whose operator is
	 * args[1]. Each operator also has a one-letter alias.
	 */
	public String createPluginText(Comparable<?> userAccount, String input, Map<String,String> options,
			User user, String... args) {
		long number1, number2, result;
		try{
			number1 = Long.valueOf(args[0]);
			number2 = Long.valueOf(args[2]);
		}catch(NumberFormatException e){
			return "[ *CalulatorPlugin*: parameter \""+args[0]+"\" or \""+args[2]+"\" is not a valid number! ]";
		}
		// Long division truncates, so "23 : 2" gives 11. Unknown operators and division by zero
		// return error text.
		if("+".equals(args[1]) || "p".equals(args[1]))
			result = number1 + number2;
		else if("-".equals(args[1]) || "l".equals(args[1]))
			result = number1 - number2;
		else if("*".equals(args[1]) || "x".equals(args[1]))
			result = number1 * number2;
		else if(":".equals(args[1]) || "d".equals(args[1]) || "/".equals(args[1])){
			if(number2 == 0)
				return "[ *CalulatorPlugin*: division by zero! ]";
			result = number1 / number2;
		}
		else if("r".equals(args[1]))
			result = Rand.nextInt((int)number1, (int)number2);
		else
			return "[ *CalulatorPlugin*: unknown operation: \""+args[1]+"\" ]";
		return result+"";
	}

	public boolean isAvailable(Map<String, String> options, User user, String... args) {
		return true;
	}

}
