/*
 * Loads photo records from the item_photo table once, at construction, in all_sequence order, and
 * serves them to a Gallery as thumbnail image views. The constructor fills the shared
 * photoImageNames list through getAllPhoto and then stores the AssetManager. getView builds an
 * asset path from each record's name and decodes it through getBitmap, which reads through that
 * stored AssetManager.
 */
package com.hs.fruits;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoGalleryImageAdapter extends BaseAdapter {

	// constants
	private static final String TABLE_NAME = "item_photo";
	/**
	 * Column order matters: getAllPhoto reads id, photo_name and all_sequence by index 0, 1 and 2.
	 */
	private static String[] COLUMN_NAMES = {"id","photo_name","all_sequence"};
	private static String ORDER_BY = "all_sequence ASC";
		
	Drawable backgroundFrame;

	AssetManager am;
	Bitmap bitmap;
	BufferedInputStream buf;
	String imageName;
	
	private ItemPhoto item;
	private Context mContext;
	public ArrayList<ItemPhoto> photoImageNames = new ArrayList<ItemPhoto>();
	private DataBaseHelper databaseHelper;
	
	private SQLiteDatabase db;
	private Cursor cursor;
	private ItemPhoto myPhoto;	

	
	public PhotoGalleryImageAdapter(Context c, int screenWidth, int screenHeight, AssetManager assets) {
		
		mContext = c;
		
		getAllPhoto(c);
        
        am = assets;
	
	}
	public int getCount() {
		return photoImageNames.size();

	}

	/**
	 * Returns the position itself rather than the ItemPhoto; callers needing the record must index
	 * photoImageNames.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	
		myPhoto = photoImageNames.get(position);
    	
    	//combine the path
    	String myImageName = myPhoto.getPhoto_name();
    	// The folder is the photo name minus its last character, so "apple1" maps to
    	// "Thumbnails/apple/apple1_t.jpg"; names must be at least one character long.
    	String folderName = myImageName.substring(0, myImageName.length() - 1);
    	System.out.println(folderName);
    	String imagePathInAssets  = "Thumbnails/" + folderName + "/" + myImageName + "_t.jpg";
		
		ImageView iconPhotoImageView = new ImageView(mContext);
        iconPhotoImageView.setLayoutParams(new Gallery.LayoutParams(85, 85));
        iconPhotoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconPhotoImageView.setPadding(2,2,2,2);

        iconPhotoImageView.setImageBitmap(getBitmap(imagePathInAssets));
        
       // These 60x70 FIT_CENTER settings replace the 85x85 CENTER_CROP ones set above, so they
       // decide the final cell layout.
       iconPhotoImageView.setLayoutParams(new Gallery.LayoutParams(60, 70));    
       iconPhotoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
       iconPhotoImageView.setPadding(2,2,2,2);

        
        return iconPhotoImageView;

	}

	/**
	 * Opens the asset, decodes it into the shared bitmap field and closes the stream before
	 * returning that field.
	 */
	public  Bitmap getBitmap(String imagePath) {

	    try {
	        buf = new BufferedInputStream(am.open(imagePath));
	        bitmap = BitmapFactory.decodeStream(buf);
	        buf.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return bitmap;
	}
	
	public ArrayList<ItemPhoto> getAllPhoto(Context c) {
		
		databaseHelper = new DataBaseHelper(c);
        try {
        	databaseHelper.createDataBase();
        } catch (IOException ioe) {
            // A failed database copy is turned into an unchecked Error, so construction fails
            // instead of showing an empty gallery.
            throw new Error("Unable to create database");
        }
        
        db = databaseHelper.openDataBase();
		
		cursor = db.query(TABLE_NAME, COLUMN_NAMES, null, null, null, null, ORDER_BY);
		
		cursor.moveToFirst();
        
        for(int i = 0; i < cursor.getCount(); i++) {
        	
        	item = new ItemPhoto();
        	// Id and sequence are read as strings and parsed, so a non-numeric value throws
        	// NumberFormatException.
        	item.setId(Integer.parseInt(cursor.getString(0)));
        	item.setPhoto_name(cursor.getString(1));
        	item.setAll_sequence(Integer.parseInt(cursor.getString(2)));
            
        	// Rows are appended to the existing list, so each extra call adds every row again.
        	photoImageNames.add(item); 
            cursor.moveToNext();
        	
        }

        cursor.close();
        db.close();
		
		return photoImageNames;
	}
	
}
