/*
 * Holds one resource identifier in a public, non-final static int.
 */
package app.map;

public abstract class ResourceIds {

    public static int resourceId = 2131230914;
}
