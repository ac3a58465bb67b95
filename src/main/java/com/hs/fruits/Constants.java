/*
 * Holds app-wide compile-time settings as interface fields, which Java makes implicitly public
 * static final; ImageAdapter reads isSplashActivity and itemText_Fonts from here.
 */
package com.hs.fruits;

public interface Constants {
	
	public final static int  TOTAL_Items = 32;
	public final static String deviceId = "YOUR_TEST_DEVICE_ID";
	/**
	 * Every field of an interface is static, even where the modifier is omitted, so this is read
	 * as Constants.fileTypeMp3 without an instance.
	 */
	public final String fileTypeMp3 = ".mp3";
	public final String fileTypeCaf = ".caf";
	public final static String itemText_Fonts = "font/ActionManBold.ttf";
	public final static Boolean showTestAd=false;
	public static final String APP_PNAME = "com.hs.fruits";
	public static final String APP_NAME = "Fruits Book";
	public final static Boolean isGooglePlay=true;
	public final static Boolean isSound=false;
	public final static Boolean isPhoto=false;
	public static final String CHART_BOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";
	public static final String CHART_BOOST_APP_SIGN ="YOUR_CHARTBOOST_APP_SIGNATURE";
	
	public static final String CHART_BOOST_AMAZON_APP_ID ="YOUR_CHARTBOOST_AMAZON_APP_ID";
	public static final String CHART_BOOST_AMAZON_APP_SIGN ="YOUR_CHARTBOOST_AMAZON_APP_SIGNATURE";
	public static final String REMOVE_ADDS_SKU = "com.hs.fruits.removeads";
	public final static Boolean isSplashPhotoIcon=false;
	/**
	 * When true, ImageAdapter sizes tiles from 92 on a 320x480 baseline, applies the font above,
	 * and keeps the database id order instead of sorting by name.
	 */
	public final static Boolean isSplashActivity=false;
}
