/*
 * Holds named int values as public static fields of an abstract class that has no other members
 * and is used only through those fields.
 */
package resids;

public abstract class ViewIds {
    /**
     * Non-final, so each value is loaded at run time, any code can reassign it, and no field can
     * be a switch case label.
     */
    public static int id7f090264 = 2131296868;
    public static int id7f090276 = 2131296886;
    public static int id7f090277 = 2131296887;
    public static int id7f090278 = 2131296888;
    public static int id7f09027c = 2131296892;
    /**
     * From here the values restart below those above; access is by name, so the order carries no
     * meaning.
     */
    public static int id7f090051 = 2131296337;
    public static int id7f090052 = 2131296338;
    public static int id7f090053 = 2131296339;
    public static int id7f090056 = 2131296342;
    public static int id7f090057 = 2131296343;
    public static int id7f090059 = 2131296345;
    public static int id7f09005d = 2131296349;
    public static int id7f09005f = 2131296351;
    public static int id7f090060 = 2131296352;
    public static int id7f090068 = 2131296360;
    public static int id7f090093 = 2131296403;
    public static int id7f0900b8 = 2131296440;
    public static int id7f0900b9 = 2131296441;
    public static int id7f0900c4 = 2131296452;
    public static int id7f0900c5 = 2131296453;
    public static int id7f0900cb = 2131296459;
    public static int id7f090117 = 2131296535;
    public static int id7f0901cc = 2131296716;
    public static int id7f0901fe = 2131296766;
    public static int id7f0901ff = 2131296767;
    public static int id7f090200 = 2131296768;
    public static int id7f090216 = 2131296790;
    public static int id7f090228 = 2131296808;
    public static int id7f090230 = 2131296816;
    public static int id7f090247 = 2131296839;
    public static int id7f090263 = 2131296867;
}
