/*
 * Robolectric tests for the item grid, the two galleries, the item list and the one-time database
 * copy. Each test depends on the packaged assets and database: twelve items and sixteen photos.
 * show lays each adapter out on a fixed 480x800 screen so that its child views exist, and
 * assertShows then checks them pixel by pixel against bitmaps decoded from the same asset files.
 */
package com.hs.fruits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View.MeasureSpec;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemAdaptersTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AssetManager assets = app.getAssets();

	/** Sets the adapter on the view and lays it out on a 480x800 screen, as a screen would show it. */
	private static <A extends Adapter> void show(AdapterView<A> view, A adapter) {
		view.setAdapter(adapter);
		// An AdapterView makes its children only when it is laid out, so without measure and
		// layout getChildCount would be zero and the loops below would check nothing.
		view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	private void assertShows(String assetPath, ImageView view) throws Exception {
		Bitmap expected = BitmapFactory.decodeStream(assets.open(assetPath));
		// sameAs compares size, config and every pixel, so the drawable must have been decoded
		// from exactly this asset; the path doubles as the failure message.
		assertTrue(assetPath, ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected));
	}

	@Test
	public void itemGridShowsEveryItemByNameWithIconBackgroundAndScreenSize() throws Exception {
		GridView grid = new GridView(app);
		grid.setNumColumns(3);
		show(grid, new ImageAdapter(app, R.layout.icon, R.id.icon_text, R.id.icon_image, 480, 800, assets));

		List<String> names = new ArrayList<String>();
		for (int position = 0; position < grid.getChildCount(); position++) {
			LinearLayout tile = (LinearLayout) grid.getChildAt(position);
			String name = ((TextView) tile.getChildAt(1)).getText().toString();
			names.add(name);
			// The icon file is the lowercased display name, so "Apple" must show Icons/apple.png.
			assertShows("Icons/" + name.toLowerCase() + ".png", (ImageView) tile.getChildAt(0));
			// Backgrounds repeat every ten tiles, so position 11 expects tile_background_0 + 1;
			// this relies on the ten drawables having consecutive resource ids.
			assertEquals(R.drawable.tile_background_0 + position % 10, shadowOf(tile.getBackground()).getCreatedFromResId());
			// 150x200 is what the adapter sets for tiles on a 480x800 screen.
			assertEquals(150, tile.getLayoutParams().width);
			assertEquals(200, tile.getLayoutParams().height);
		}
		// The grid is in alphabetical order, unlike the item list in id order, which begins with
		// Orange.
		assertEquals(Arrays.asList("Apple", "Banana", "Cherry", "Grape", "Kiwi", "Lemon", "Mango", "Orange",
				"Peach", "Pear", "Plum", "Strawberry"), names);
		// With width and height swapped, the other constructor still counts all twelve items.
		assertEquals(12, new ImageAdapter(app, 800, 480).getCount());
	}

	@Test
	public void itemGalleryShowsThatItemsThumbnailsAndNothingForAnItemWithoutPhotos() throws Exception {
		Gallery gallery = new Gallery(app);
		// With 2 and "apple" the adapter holds two thumbnails, taken from Thumbnails/apple as
		// apple1_t.jpg and apple2_t.jpg.
		show(gallery, new GalleryImageAdapter(app, 480, 800, assets, 2, "apple"));
		assertEquals(2, gallery.getAdapter().getCount());
		assertShows("Thumbnails/apple/apple1_t.jpg", (ImageView) gallery.getChildAt(0));
		assertShows("Thumbnails/apple/apple2_t.jpg", (ImageView) gallery.getChildAt(1));

		// An item with no photos gives an empty gallery, count zero, rather than an error.
		assertEquals(0, new GalleryImageAdapter(app, 480, 800, assets, 99, "none").getCount());
	}

	@Test
	public void photoGalleryShowsEveryPhotoInSequenceFromItsItemsFolder() throws Exception {
		PhotoGalleryImageAdapter adapter = new PhotoGalleryImageAdapter(app, 480, 800, assets);
		Gallery gallery = new Gallery(app);
		show(gallery, adapter);
		// All sixteen photos appear, in sequence order rather than by name; strawberry1 is shown
		// from Thumbnails/strawberry/strawberry1_t.jpg.
		assertEquals(16, adapter.getCount());
		String[] first = { "strawberry1", "grape1", "peach1", "banana1", "lemon1", "apple2" };
		for (int position = 0; position < first.length; position++) {
			assertEquals(first[position], adapter.photoImageNames.get(position).getPhoto_name());
		}
		assertShows("Thumbnails/strawberry/strawberry1_t.jpg", (ImageView) gallery.getChildAt(0));
		assertShows("Thumbnails/grape/grape1_t.jpg", (ImageView) gallery.getChildAt(1));
	}

	@Test
	public void itemListHoldsEveryItemInIdOrder() {
		List<Item> items = new QuizQuestionDao().getAllItems(app);
		assertEquals(12, items.size());
		for (int index = 0; index < items.size(); index++) {
			// Ids run from 1 to 12 with no gaps, so index plus one matches each row.
			assertEquals(index + 1, items.get(index).getId());
		}
		Item orange = items.get(0);
		assertEquals("Orange", orange.getName());
		assertEquals("orange", orange.getIcon_path());
		assertEquals("orange.png", orange.getIllustration_path());
	}

	@Test
	public void packagedDatabaseIsCopiedOnlyOnce() throws Exception {
		DataBaseHelper helper = new DataBaseHelper(app);
		// The first call copies fruits.db from assets; the copy is then opened for writing,
		// because openDataBase opens it read-only.
		helper.createDataBase();
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(app.getDatabasePath("fruits.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		copy.execSQL("DELETE FROM item WHERE id = ?", new Object[] { 12 });
		copy.close();
		// Eleven items prove that getAllItems reads the edited copy and does not copy the packaged
		// database again.
		assertEquals(11, new QuizQuestionDao().getAllItems(app).size());
	}
}
