package study.bible.comentary;

/**
 * App-wide state shared by the screens for the life of the process.
 */
public class AppState {
    /**
     * The verse text style read from the "xbkmnrEnoug" setting ("DEFAULT" when unset).
     */
    public static String savedSetting = "DEFAULT";
    public static int counter;
    public static int currentSection;
    public static int scrollIndex;
    /**
     * Back presses in the reader; the exit dialog shows at ten.
     */
    public static int backPressCount;
    public static boolean inForeground;
    /**
     * Screen orientation the reader last saw; 0 until one is recorded.
     */
    public static int orientation;
    public static boolean admobEnabled = true;
    public static boolean facebookEnabled = true;
    /**
     * Reader screens opened in this process; showInterstitial spaces the interstitials by it.
     */
    public static int chapterOpenCount;
    public static boolean openedFromNotification;

    /**
     * Whether any ad network is on.
     */
    public static boolean isEnabled() {
        return admobEnabled || facebookEnabled;
    }
}
