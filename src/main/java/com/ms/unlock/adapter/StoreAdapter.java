/*
 * A thin store of int options over one private SharedPreferences file. Call init first, because
 * getOptionByKey and saveOption both use the preferences it opens.
 */
package com.ms.unlock.adapter;

import android.content.Context;
import android.content.SharedPreferences;

import com.ms.unlock.util.Constant;

/**
 * Keeps the app's int options in the GLOBAL_PREFERENCES SharedPreferences; an option never saved
 * reads DEFAULT_OPTION.
 */
public class StoreAdapter {

	private SharedPreferences mPreferences;

	public void init(Context context) {
		mPreferences = context.getSharedPreferences(Constant.GLOBAL_PREFERENCES, Context.MODE_PRIVATE);
	}

	public int getOptionByKey(String key) {
		return mPreferences.getInt(key, Constant.DEFAULT_OPTION);
	}

	public void saveOption(String key, int value) {
		// apply updates memory at once and writes to disk later, so the next read already sees the
		// value.
		mPreferences.edit().putInt(key, value).apply();
	}
}
