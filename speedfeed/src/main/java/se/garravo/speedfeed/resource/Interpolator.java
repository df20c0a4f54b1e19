/*
 * Replaces ${key} placeholders in a template with values from a map. MediaResource uses it for
 * messages that take parameters.
 */
package se.garravo.speedfeed.resource;

import java.util.Iterator;
import java.util.Map;

public class Interpolator 
{
	private static final String SYMBOLIC_VALUE_MARKER_START = "${";
	private static final String SYMBOLIC_VALUE_MARKER_END = "}";

	public static String interpolate(String templateString, Map<String, String> valuesMap)
	{
		// A null map, null or empty template, or empty map returns the template unchanged.
		if (valuesMap == null)
		{
			return templateString;
		}
		
		if (templateString == null)
		{
			return templateString;
		}
		
		if (templateString.length() < 1)
		{
			return templateString;
		}
		
		if (valuesMap.isEmpty())
		{
			return templateString;
		}
		
		String returnString = templateString;
		String nextKey = null;
		String substitutionValue = null;
		String nextValueToBeSubstituted = null;
		
		Iterator<String> keys = valuesMap.keySet().iterator();
		
		while (keys.hasNext())
		{
			nextKey = keys.next();
			substitutionValue = valuesMap.get(nextKey);
			nextValueToBeSubstituted = SYMBOLIC_VALUE_MARKER_START + nextKey + SYMBOLIC_VALUE_MARKER_END;
			// Each key replaces all of its occurrences, in map iteration order. For example, 'Hi
			// ${name}' with name=Ann gives 'Hi Ann'. Placeholders with no key stay as written, and
			// a null value throws NullPointerException.
			returnString = returnString.replace(nextValueToBeSubstituted, substitutionValue);
		}
		
		return returnString;
		
	}
}
