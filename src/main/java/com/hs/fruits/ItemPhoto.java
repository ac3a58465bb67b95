/*
 * Holds one row of the item_photo table; photo_name such as "strawberry1" names a photo that the
 * photo gallery reads back.
 */
package com.hs.fruits;

/**
 * One row of the item_photo table.
 */
public class ItemPhoto {
	private int id;
	private String photo_name;
	private int all_sequence;

	public void setId(int id) {
		this.id = id;
	}

	public String getPhoto_name() {
		return photo_name;
	}

	public void setPhoto_name(String photo_name) {
		this.photo_name = photo_name;
	}

	public void setAll_sequence(int all_sequence) {
		this.all_sequence = all_sequence;
	}
}
