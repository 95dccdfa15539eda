/*
 * Holds an id, a title and a description, each final and set once in the constructor, with getters
 * and a toString that prints all three.
 */
package de.lanribex.beacon.basis.modul.challenge;

public class Exponat {

	private final int _id;
	private final String _title;
	private final String _desc;

	public Exponat(int id, String title, String desc) {
		this._id = id;
		this._title = title;
		this._desc = desc;
	}

	
	public final String getDesc() {
		return _desc;
	}

	public final int getID() {
		return _id;
	}

	public final String getTitle() {
		return _title;
	}


	@Override
	public final String toString() {
		return "Exponate [_id=" + _id + ", _title=" + _title + ", _desc=" + _desc + "]";
	}

}
