/*
 * Holds one process-wide DataDictionary in a static field. Until initializeDictionary is called,
 * getDataDictionary returns null and BeanInterceptor skips its dictionary checks.
 */
package pt.opensoft.webmvc.interceptor;

public class DataDictionaryWrapper
{
	private static DataDictionary dictionary;

	private DataDictionaryWrapper() {}

	public static DataDictionary getDataDictionary()
	{
		return DataDictionaryWrapper.dictionary;
	}

	public static void initializeDictionary(DataDictionary aDictionary)
	{
		DataDictionaryWrapper.dictionary = aDictionary;
	}
}
