/*
 * Holds layout resource ids as static int fields that are not final.
 */
package app.res;

public abstract class LayoutIds {
    public static int fragmentSplash = 2130968622;
    public static int launcherRadioCard = 2130969271;
    public static int fragmentPlayer = 2130969533;
}
