/*
 * Pairs each app store with a numeric id and a name; getStore turns an id back into its constant
 * and returns null for unknown ids.
 */
package com.zenrelix.lib.store;

public enum AppStore {

	GOOGLE(1, "google"),
	AMAZON(2, "amazon");
	
	private int id;
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	private String name;

	private AppStore(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public static AppStore getStore(int id) {
		switch (id) {
		case 1:
			return GOOGLE;
		case 2:
			return AMAZON;			
		}
		
		return null;		
	}
}
