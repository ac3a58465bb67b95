/*
 * Supplies a grid of item tiles read from the item table. Construction loads every row into
 * itemsList as Item objects, sorted by name unless Constants.isSplashActivity is set. getView
 * inflates R.layout.icon for a position, gives it a background from a rotating set of tile
 * drawables, shows the item's name and an icon decoded from the assets Icons folder, and tags the
 * views with the item id. The seven-argument constructor is the one that sets the asset manager,
 * background ids and tile size used by getView.
 */
package com.hs.fruits;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImageAdapter extends BaseAdapter {
	private static String[] COLUMN_NAMES = { "id", "name", "icon_path", "sound_path",
			"illustration_path", "background_type" };
	private static final String TABLE_NAME = "item";
	private static String ORDER_BY = "id ASC";
	private Context mContext;
	private SQLiteDatabase db;
	private Cursor cursor;
	public ArrayList<Item> itemsList = new ArrayList<Item>();
	private DataBaseHelper databaseHelper;
	private Item item;
	Bitmap bitmap;
	private Item myItem;
	private Integer[] mImageIds;
	BufferedInputStream buf;
	AssetManager am;
	private Integer gallaeryType;
	Drawable backgroundFrame;
	int width;
	int height;
	public void setItemsList(ArrayList<Item> itemsList) {
		this.itemsList = itemsList;
	}

	public Integer getGallaeryType() {
		return gallaeryType;
	}

	public void setGallaeryType(Integer gallaeryType) {
		this.gallaeryType = gallaeryType;
	}

	public ImageAdapter(Context c, int height, int width  ) {
		mContext = c;
		getAllItems(c);
	}

	/**
	 * Tile size scales a 320 by 480 baseline to the screen. With a 480 by 800 screen and the
	 * splash flag off, width is 480/320.0*100 = 150 and height is 800/480.0*120 = 200. With the
	 * flag on, both use 92, giving 138 by 153 after truncation to int.
	 */
	public ImageAdapter(Context c, int layoutResourceId,
			int textViewResourceId, int imageViewResourceId, int screenWidth,
			int screenHeight, AssetManager assets) {
		mImageIds = new Integer[12];

		// Background resources have consecutive ids starting at this value
		for (int i = 0; i < 12; i++) {
			mImageIds[i] = R.drawable.tile_background_0 + i;
		}
		mContext = c;
		if(Constants.isSplashActivity){
		width=(int) ((screenWidth/320.0)*92);
		height=(int) ((screenHeight/480.0)*92);
		}else{
			width=(int) ((screenWidth/320.0)*100);
			height=(int) ((screenHeight/480.0)*120);
		}
		getAllItems(c);
		this.am = assets;
	}

	public int getCount() {
		return itemsList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater myInflate = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myItem = itemsList.get(position);
		String myImageName = myItem.getIcon_path();
		String iconPath = "Icons/" + myImageName + ".png";
		View widget = myInflate.inflate(R.layout.icon, null );
		LinearLayout background = ((LinearLayout) widget.findViewById(R.id.widget));
		// position%10 cycles through the first ten background ids, so positions 0 and 10 share a
		// background.
		background.setBackgroundResource(mImageIds[position%10]);
		TextView CustomText = (TextView) widget.findViewById(R.id.icon_text);
		CustomText.setText(myItem.getName());
		CustomText.setTextSize(14);
		if(Constants.isSplashActivity){
			Typeface tf = Typeface.createFromAsset(am, Constants.itemText_Fonts);
			CustomText.setTypeface(tf);
		}
		// The text, the tile and the image all take the item's database id as their view id, so
		// the id can be read from whichever of the three views is reported.
		CustomText.setId(myItem.getId());
		widget.setId(myItem.getId());
		ImageView CustomImage = (ImageView) widget
				.findViewById(R.id.icon_image);
		CustomImage.setImageBitmap(getBitmap(iconPath));
		CustomImage.setId(myItem.getId());

		widget.setLayoutParams(new AbsListView.LayoutParams(width, height));

		return widget;

	}

	/**
	 * Reuses the bitmap field. On IOException the stack trace is printed and the field's previous
	 * value is returned, or null if nothing has been decoded yet.
	 */
	public Bitmap getBitmap(String imagePath) {
		try {
			buf = new BufferedInputStream(am.open(imagePath));
			bitmap = BitmapFactory.decodeStream(buf);
			buf.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Rows arrive ordered by ascending id. The id and background_type strings are parsed as ints,
	 * so a non-numeric value throws NumberFormatException. Rows are appended to the existing
	 * itemsList, so calling this again adds the items a second time.
	 */
	public ArrayList<Item> getAllItems(Context ctx) {

		databaseHelper = new DataBaseHelper(ctx);
		try {
			databaseHelper.createDataBase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}
		db = databaseHelper.openDataBase();
		this.cursor = db.query(TABLE_NAME, COLUMN_NAMES, null, null, null,
				null, ORDER_BY);

		cursor.moveToFirst();
		int count = 0;
		while (count < cursor.getCount()) {
			item = new Item();
			item.setId(Integer.parseInt(cursor.getString(0)));
			item.setIcon_path(cursor.getString(2));
			item.setName(cursor.getString(1));
			item.setIllustration_path(cursor.getString(4));
			item.setSound_path(cursor.getString(3));
			item.setBackground_type(Integer.parseInt(cursor.getString(5)));

			itemsList.add(item);
			cursor.moveToNext();
			count++;
		}
		cursor.close();
		db.close();
		if (!Constants.isSplashActivity){
			// Sorting uses String.compareTo, which orders by character code, so names starting
			// with uppercase letters come before lowercase ones.
			Collections.sort(itemsList, new Comparator<Item>() {
			public int compare(Item item1, Item item2) {
				String name1 = item1.getName();
				String name2 = item2.getName();
				return name1.compareTo(name2);
			}
			});
		}
		
		return itemsList;

	}
}
