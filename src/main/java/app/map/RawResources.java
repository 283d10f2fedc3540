/*
 * Exposes raw resource ids as plain static ints read where the files are opened, as
 * OfflineGeocoder does with places; an id that does not exist surfaces only as
 * Resources.NotFoundException on opening.
 */
package app.map;

/**
 * Raw resource ids, kept like ViewIds as non-final static ints that must match the build's ids.
 * mapArchive is the offline map archive; languages, transmitters and targets are the reference
 * tables the schedule update loads.
 */
public abstract class RawResources {

	public static int mapArchive = 0x7f110c00; // 2131823616
	public static int languages = 0x7f110c01; // 2131823617
	public static int transmitters = 0x7f110c02; // 2131823618
	public static int targets = 0x7f110c03; // 2131823619
	public static int places = 0x7f110f00; // 2131824384

}
