/*
 * Loads every row of the item table, ordered by id ascending, into a list of Item objects.
 * getAllItems makes sure the database exists through DataBaseHelper, opens it, copies each row by
 * column position, and closes the cursor and the database before returning.
 */
package com.hs.fruits;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;

public class QuizQuestionDao {

	ArrayList<Item> questionItemsList;
	private DataBaseHelper databaseHelper;
	private SQLiteDatabase db;
	private static final String TABLE_NAME = "item";
	/**
	 * getAllItems reads by these positions: 0 id, 1 name, 2 icon_path, 3 sound_path, 4
	 * illustration_path, 5 background_type.
	 */
	private static String[] COLUMN_NAMES = { "id", "name", "icon_path", "sound_path", "illustration_path",
			"background_type" };
	private static String ORDER_BY = "id" + " ASC";
	private Item item;
	private Cursor cursor;

	public void setItemsList(ArrayList<Item> itemsList) {
		this.questionItemsList = itemsList;

	}

	/**
	 * Fetches the list of item from database.
	 * 
	 * @param context
	 * @return ArrayList<Item>
	 */

	public ArrayList<Item> getAllItems(Context context) {
		ArrayList<Item> itemsList = new ArrayList<Item>();
		databaseHelper = new DataBaseHelper(context);
		try {
			databaseHelper.createDataBase();
		} catch (IOException e) {
			// The checked IOException becomes an unchecked Error, so callers do not handle it.
			throw new Error("Unable to create database");
		}
		db = databaseHelper.openDataBase();
		cursor = db.query(TABLE_NAME, COLUMN_NAMES, null, null, null, null, ORDER_BY);
		// On an empty table getCount is 0, the loop does not run, and an empty list is returned.
		cursor.moveToFirst();
		for (int count = 0; count < cursor.getCount(); count++) {
			item = new Item();
			// id and background_type come back as text and are parsed, so a non-numeric value
			// throws NumberFormatException.
			item.setId(Integer.parseInt(cursor.getString(0)));
			item.setIcon_path(cursor.getString(2));
			item.setName(cursor.getString(1));
			item.setIllustration_path(cursor.getString(4));
			item.setSound_path(cursor.getString(3));
			item.setBackground_type(Integer.parseInt(cursor.getString(5)));
			itemsList.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return itemsList;
	}
}
