package com.hs.fruits;

import android.content.Context;

/**
 * Billing is not built into this app: the store would record the remove-ads purchase under
 * Constants.REMOVE_ADDS_SKU in these preferences, and nothing in the app writes it, so the answer
 * is unpaid unless a purchase has been recorded.
 */
public class Utility {

	public static boolean isAdsFreeVersion(Context context) {
		return context.getSharedPreferences(Constants.APP_PNAME, Context.MODE_PRIVATE).getBoolean(
				Constants.REMOVE_ADDS_SKU, false);
	}
}
