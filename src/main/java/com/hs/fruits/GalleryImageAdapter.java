/*
 * Supplies a Gallery with thumbnail images for one item. At construction it reads that item's
 * photo names from the item_photo table into imageNames. Each getView call then decodes the
 * matching thumbnail from the assets subfolder named by folderName. The view count is the number
 * of names loaded, so the list must be filled, by the constructor or setImageNames, before the
 * Gallery asks for views.
 */
package com.hs.fruits;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GalleryImageAdapter extends BaseAdapter {
	private String getRealImageQuery;
	Bitmap bitmap;
	BufferedInputStream buf;
	AssetManager am;
	private Context mContext;
	int itemId;
	private Cursor cursor;
	private SQLiteDatabase db;
	private DataBaseHelper databaseHelper;
	private Integer gallaeryType;
	String imageName;
	public ArrayList<String> imageNames;
	public String folderName;
	Drawable backgroundFrame;
	
	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public ArrayList<String> getImageNames() {
		return imageNames;
	}

	public void setImageNames(ArrayList<String> imageNames) {
		this.imageNames = imageNames;
	}

	public Integer getGallaeryType() {
		return gallaeryType;
	}

	public void setGallaeryType(Integer gallaeryType) {
		this.gallaeryType = gallaeryType;
	}

	/**
	 * itemId must be assigned before getAllItems because the query is built from it; am can be set
	 * afterwards because loading names reads only the database.
	 */
	public GalleryImageAdapter(Context c, int screenWidth, int screenHeight,
			AssetManager am, int pItemID, String foldername) {
		this.folderName = foldername;
		mContext = c;
		this.itemId = pItemID;
		getAllItems(c);
		this.am = am;
	}

	public int getCount() {
		return imageNames.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new ImageView is built on every call and convertView is not reused. For folderName "apple"
	 * and name "a1" the asset opened is Thumbnails/apple/a1_t.jpg.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iconImageView;
		imageName = imageNames.get(position);
		String imagePath = "Thumbnails/"+folderName+"/" + imageNames.get(position)+"_t.jpg";
		Log.v("mytag", imagePath);
		iconImageView = new ImageView(mContext);
		try {
			int height = 85;
			int width = 85;
			iconImageView.setLayoutParams(new Gallery.LayoutParams(width, height));
			iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iconImageView.setPadding(2, 2, 2, 2);


			buf = new BufferedInputStream(am.open(imagePath));
			bitmap = BitmapFactory.decodeStream(buf);
			iconImageView.setImageBitmap(bitmap);

			// These settings replace the ones above, so the view ends up 60 wide by 70 high with
			// FIT_CENTER. If the asset fails to open, the earlier 85 by 85 CENTER_CROP settings
			// remain and the view is returned without an image.
			height = 70;
			width = 60;
			iconImageView.setLayoutParams(new Gallery.LayoutParams(width, height));
			iconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iconImageView.setPadding(2, 2, 2, 2);

			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return iconImageView;
	}

	/**
	 * A createDataBase failure is turned into an Error, which stops construction. Each row's first
	 * column is appended in query order, and the cursor and database are closed before returning.
	 */
	public void getAllItems(Context ctx) {
		databaseHelper = new DataBaseHelper(ctx);
		try {
			databaseHelper.createDataBase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}
		db = databaseHelper.openDataBase();
		getRealImageQuery = " SELECT photo_name FROM item_photo WHERE item_id = "
				+ this.itemId;

		this.cursor = db.rawQuery(getRealImageQuery, null);
		cursor.moveToFirst();
		imageNames = new ArrayList<String>();
		int count = 0;
		// The loop counts up to getCount instead of testing moveToNext, so an empty result adds
		// nothing even though moveToFirst returned false.
		while (count < cursor.getCount()) {

			imageNames.add(cursor.getString(0));
			cursor.moveToNext();
			count++;
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
	}
}
