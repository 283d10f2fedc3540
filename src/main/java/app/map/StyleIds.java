/*
 * Holds a single style resource id as a non-final static int, like the other id holders.
 */
package app.map;

public abstract class StyleIds {

	public static int styleId = 0x7f110002; // 2131820546

}
