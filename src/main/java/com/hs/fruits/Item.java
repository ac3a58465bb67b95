/*
 * Holds one row of the item table in mutable fields that a caller fills through the setters and
 * reads back through the getters; the item list builds one per row, numbered by id from 1.
 */
package com.hs.fruits;

/**
 * One row of the item table.
 */
public class Item {
	private int id;
	private String name;
	/**
	 * Stored without an extension, as "orange" for the first item, while illustration_path keeps
	 * the whole file name, "orange.png".
	 */
	private String icon_path;
	private String sound_path;
	private String illustration_path;
	private int background_type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon_path() {
		return icon_path;
	}

	public void setIcon_path(String icon_path) {
		this.icon_path = icon_path;
	}

	public void setSound_path(String sound_path) {
		this.sound_path = sound_path;
	}

	public String getIllustration_path() {
		return illustration_path;
	}

	public void setIllustration_path(String illustration_path) {
		this.illustration_path = illustration_path;
	}

	public void setBackground_type(int background_type) {
		this.background_type = background_type;
	}
}
