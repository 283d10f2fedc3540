/*
 * Holds integer view ids as static fields of a class that holds nothing else and cannot be
 * instantiated directly. The fields are not final, so they are not compile-time constants. Any
 * code may reassign them, and readers see the current value. Declaration order follows ascending
 * values through the first groups: one field per step from backgroundImagery up to playerOpenFeed,
 * then on through the spacer fields.
 */
package app.res;

public abstract class ViewIds {
    // Main view IDs
    public static int backgroundImagery = 2131296301;
    public static int grainOverlay = 2131296302;
    public static int playerBackdrop = 2131296303;
    public static int playerBrandLabel = 2131296304;
    public static int playerLoadingOverlay = 2131296305;
    public static int playerLoadingRing = 2131296306;
    public static int playerRoot = 2131296307;
    public static int stationListenerStat = 2131296308;
    public static int playerTitle = 2131296309;
    public static int volumeLevelReadout = 2131296310;
    public static int launcherWordmark = 2131296311;
    public static int stationFrequencyChip = 2131296312;
    public static int volumeMeterContainer = 2131296313;
    public static int volumeMeterTrack = 2131296314;
    public static int launcherTagline = 2131296315;
    public static int radioList = 2131296316;
    public static int playerTransmitterStat = 2131296317;
    public static int playerStationName = 2131296318;
    public static int stationAvStat = 2131296319;
    public static int playerArtwork = 2131296320;
    public static int playerBufferStatus = 2131296321;
    public static int launcherSubtitle = 2131296322;
    public static int volumeMeterFill = 2131296323;
    public static int launcherRoot = 2131296324;
    public static int playerBrandTagline = 2131296325;
    public static int playerOpenFeed = 2131296326;
    // Extra view IDs
    public static int spacerStatus = 2131296327;
    public static int spacerLogo = 2131296328;
    public static int spacerStation = 2131296329;
    public static int spacerSpectrum = 2131296330;
    public static int spacerBrand = 2131296331;
    public static int spacerMeter = 2131296332;
    public static int spacerMeta = 2131296333;
    /**
     * From here the values restart at a higher base and no longer follow on from spacerMeta.
     */
    public static int volumeDownButton = 2131296849;
    public static int volumeUpButton = 2131296850;
    public static int gestureHintLabel = 2131296851;
    public static int volumeMeterSpectrum = 2131296852;
    public static int playerLoadingStatus = 2131296853;
    public static int libraryCarousel = 2131296854;
    public static int lightScanBand = 2131296855;
    public static int gestureHintIcon = 2131296856;
    /**
     * The volume quarter fields are declared in a different order from their values, so nothing
     * should rely on declaration order here.
     */
    public static int volumeQuarterOne = 2131296857;
    public static int volumeQuarterThree = 2131296859;
    public static int volumeQuarterTwo = 2131296860;
    public static int volumeQuarterZero = 2131296861;
}
