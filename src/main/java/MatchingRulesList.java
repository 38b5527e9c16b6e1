public class MatchingRulesList
{
	/**
	 * Entries are paired by index with the new list: the rule at position i is replaced by the new
	 * rule at position i.
	 */
	private static final String[] saOldMatchingRulesList = {
				"1.3.18.0.2.4.404", "1.3.18.0.2.4.406",
				"1.3.18.0.2.4.713", "1.3.18.0.2.4.714"
			};

	private static final String[] saNewMatchingRulesList = {
				"2.5.13.7", "2.5.13.6", "2.5.13.29",
				"1.3.6.1.4.1.1466.109.114.2"
			};

	/**
	 * Method: public static String[] getNewList()
	 * 
	 * @return String[]
	 */
	public static String[] getNewList()
	{
		// The shared array is returned directly, so a caller that changes it changes it for
		// everyone.
		return saNewMatchingRulesList;
	}

	/**
	 * Method: public static String[] getOldList()
	 *
	 * @return String[]
	 */
	public static String[] getOldList()
	{
		return saOldMatchingRulesList;
	}
}
