/*
 * One instance, created when the class loads and returned by getInstance. The class has no fields
 * to change, so every caller gets the same constant answers.
 */
package data;

/**
 * Holds no data of its own: every getter returns an empty string. Only CardListFragment's log
 * calls read it.
 */
public class DefaultDataProvider {
	private static final DefaultDataProvider instance = new DefaultDataProvider();

	public static DefaultDataProvider getInstance() {
		return instance;
	}

	public String getPrimaryData() {
		return "";
	}

	public String getSecondaryData() {
		return "";
	}

	public String getTertiaryData() {
		return "";
	}

	public String getExtendedData() {
		return "";
	}
}
