/*
 * Stores single values and "#"-joined string lists in one private SharedPreferences file. All
 * writes go through one lazily created editor that is shared across calls. The list methods
 * addToList and both removeFromList variants commit at once. putString, putLong and remove only
 * stage their change until commit is called. commit drops the editor, so the next write opens a
 * fresh one.
 */
package org.zenteza.framework.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

public class Preference {

	/**
	 * split treats this as a regular expression, and "#" there matches itself. Items that contain
	 * "#" would be split apart.
	 */
	public static final String SEPARATOR = "#";

	public static final String PREFERENCE_FILE = "pref_file";
	
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	public Preference(ContextWrapper context) {
		settings = context.getSharedPreferences(PREFERENCE_FILE,
				Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return settings.getString(key, "");
	}

	public String getString(String key, String defaultValue) {
		return settings.getString(key, defaultValue);
	}

	public Long getLong(String key) {
		return settings.getLong(key, 0L);
	}

	public Long getLong(String key, long defaultLong) {
		return settings.getLong(key, defaultLong);
	}

	/**
	 * Matches whole items only, so "ab" is not found in "a#b".
	 */
	private boolean exist(String newValue, String value) {
		String[] oldUrl = value.split(SEPARATOR);
		for (String url : oldUrl) {
			if (url.equals(newValue))
				return true;
		}
		return false;
	}

	/**
	 * Same matching as exist, but reads the stored entry itself.
	 */
	public boolean contains(String newValue, String entry) {
		String[] oldUrl = settings.getString(entry, "").split(SEPARATOR);
		for (String url : oldUrl) {
			if (url.equals(newValue)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Appends only when absent. With "a#b" stored, adding "c" stores "a#b#c", adding "b" leaves
	 * "a#b", and an empty entry becomes just "c".
	 */
	public void addToList(String newValue, String entry) {
		String oldValue = settings.getString(entry, "");
		String toAdd = newValue;
		if (!exist(newValue, oldValue)) {
			if (oldValue != null && !oldValue.equals(""))
				toAdd = oldValue + SEPARATOR + newValue;
		} else {
			toAdd = oldValue;
		}
		getEditor().putString(entry, toAdd);
		commit();
	}

	/**
	 * A missing or empty entry yields an array holding one empty string.
	 */
	public String[] getList(String entry) {
		String oldValue = settings.getString(entry, "");
		return oldValue.split(SEPARATOR);
	}

	/**
	 * Drops every item equal to toRemove and skips empty items while rejoining. For example,
	 * "a#b#a" with "a" becomes "b".
	 */
	public void removeFromList(String toRemove, String entry) {
		String oldValue = settings.getString(entry, "");
		StringBuilder newValue = new StringBuilder();
		if (exist(toRemove, oldValue)) {
			String[] oldUrl = oldValue.split(SEPARATOR);
			for (String url : oldUrl) {
				if (!url.equals(toRemove)) {
					if (!"".equals(url)) {
						if (newValue.toString().length() == 0)
							newValue.append(url);
						else
							newValue.append(SEPARATOR + url);
					}
				}
			}
		} else
			newValue.append(oldValue);
		getEditor().putString(entry, newValue.toString());
		commit();
	}

	public void removeFirstFromList(String entry) {
		removeFromList(0, entry);
	}

	/**
	 * Counts split elements, so an empty or missing entry reports 1.
	 */
	public int sizeOfList(String key) {
		String oldValue = settings.getString(key, "");

		return oldValue.split(SEPARATOR).length;
	}

	/**
	 * The position indexes the split array. For example, "a#b#c" with position 1 becomes "a#c". A
	 * position out of range keeps every non-empty item.
	 */
	public void removeFromList(int position, String entry) {
		String oldValue = settings.getString(entry, "");
		StringBuilder newValue = new StringBuilder();
		String[] oldUrl = oldValue.split(SEPARATOR);
		for (int i = 0; i < oldUrl.length; i++) {
			String currentUrl = oldUrl[i];
			if (i != position) {
				if (!"".equals(currentUrl))
					if (newValue.toString().length() == 0)
						newValue.append(currentUrl);
					else
						newValue.append(SEPARATOR + currentUrl);
			}
		}
		getEditor().putString(entry, newValue.toString());
		commit();
	}
	
	/**
	 * Only staged; the key stays stored until commit runs.
	 */
	public void remove(String entry) {
		getEditor().remove(entry);
	}
	
	public void commit() {
		getEditor().commit();
		editor = null;
	}

	private SharedPreferences.Editor getEditor() {
		if (editor == null)
			editor = settings.edit();
		return editor;
	}

	/**
	 * Staged on the shared editor and written only by commit.
	 */
	public void putLong(String entry, long value) {
		getEditor().putLong(entry, value);
	}

	public void putString(String entry, String value) {
		getEditor().putString(entry, value);
	}
	
	public SharedPreferences getSettings() {
		return settings;
	}

	public void setSettings(SharedPreferences settings) {
		this.settings = settings;
	}
}
