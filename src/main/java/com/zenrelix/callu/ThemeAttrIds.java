/*
 * Holds fixed integer tables as five public static arrays on a final class with no methods, so
 * callers read them by field name.
 */
package com.zenrelix.callu;

public final class ThemeAttrIds {
	public final static int[] ATTRS_BASE = {2130968985};
	
	/**
	 * Twenty-four entries, against one, eight, two and seven in the other tables.
	 */
	public final static int[] ATTRS_MAIN = {16842766, 2130968659, 2130968660, 2130968682, 2130968927, 2130968943, 2130968971,
			2130968972, 2130968978, 2130968979, 2130968980, 2130968982, 2130968986, 2130968987, 2130968988, 2130969046,
			2130969057, 2130969286, 2130969436, 2130969460, 2130969485, 2130969488, 2130969519, 2130969770};
	
	public final static int[] ATTRS_SECONDARY = {2130968973, 2130968974, 2130968975, 2130968976, 2130968977, 2130968981, 2130968983,
			2130968984};
	
	public final static int[] ATTRS_EXTRA = {2130969285, 2130969290};
	
	public final static int[] ATTRS_TRAILING = {2130969531, 2130969532, 2130969533, 2130969534, 2130969535, 2130969536, 2130969537};

}
