package jsn.ziplockthemewaterfall;

/**
 * Values shared across the app.
 */
public class Glob {
    /**
     * The SharedPreferences file that the settings, the lock screens and the wallpaper preview share.
     */
    public static final String P_Name = "ZipLockPreference";
    /**
     * The app's store link, appended to the share texts and opened by the rate prompt.
     */
    public static final String package_name = "https://play.google.com/store/apps/details?id=jsn.ziplockthemewaterfall";
    // Ad unit and placement ids: placeholders, no real ad account stands behind them.
    public static final String Banner = "ca-app-pub-0000000000000000/0000000000";
    public static final String fb_Native = "000000000000000_000000000000001";
    public static final String fb_Intestitial = "000000000000000_000000000000002";
}
