/*
 * Static configuration kept in mutable fields that the rest of the app reads directly; only FLAVOR
 * is final. initValues assigns flavor1030 and nothing else. configure turns a fixed set of flags
 * on, sets displayMode to 1 and derives upperTag, primaryBrand and siteId from FLAVOR. The two
 * methods touch disjoint fields, so their order does not matter. Neither sets any field back to
 * false or null, so every field they do not name keeps its initializer: false, 0, null or the
 * inline value. buildNumber is assigned nowhere in this class and stays 0 here.
 */
package app.config;

/**
 * Build/flavour configuration. initValues() fills the flavour table (the flavour string sits in
 * exactly one flavorNNNN field, which picks buildNumber); configure() sets the flags so that every
 * screen and feature the code offers is on. Flags whose only use is a hidden text (the sign-up
 * web addresses) stay off, so sign-up runs through JoinActivity.
 */
public abstract class ServerConfig {
    /** Flavour string of this build. */
    public static final String FLAVOR = "doublemcme";

    /**
     * Every flavor field stays null except flavor1030, which initValues sets to FLAVOR.
     */
    public static String flavor1020;
    public static String flavor1030;
    public static String flavor1050;
    public static String flavor1060;
    public static String flavor1070;
    public static String flavor1080;
    public static String flavor1081;
    public static String flavor1082;
    public static String flavor1083;
    public static String flavor1090;
    public static String flavor1100;
    public static String flavor1110;
    public static String flavor1120;
    public static String flavor1130;
    public static String flavor1140;
    public static String flavor1150;
    public static String flavor1160;
    public static String flavor1170;
    public static String flavor1180;
    public static String flavor1190;
    public static String flavor1200;
    public static String flavor1210;
    public static String flavor1220;
    public static String flavor1230;
    public static String flavor1260;
    public static String flavor1270;
    public static String flavor1290;
    public static String flavor1300;
    public static String flavor1301;
    public static String flavor1302;
    public static String flavor1320;
    public static String flavor1330;
    public static String flavor1420;
    public static String flavor1428;
    public static String flavor1450;
    public static String flavor1460;
    public static String flavor1470;
    public static String flavor1480;
    public static String flavor1490;
    public static String flavor1500;
    public static String flavor1510;
    public static String flavor1520;
    public static String flavor1900;
    public static String flavor1991;
    public static String flavor1992;
    public static String flavor1998;
    public static String flavor2010;
    public static String flavor2020;
    public static String flavor2030;
    public static String flavor2040;
    public static String flavor2050;
    public static String flavor2060;
    public static String flavor2070;
    public static String flavor2080;
    public static String flavor2090;
    public static String flavor2100;
    public static String flavor2110;
    public static String flavor2120;
    public static String flavor2130;
    public static String flavor2140;
    public static String flavor2150;
    public static String flavor2160;
    public static String flavor2170;
    public static String flavor2180;
    public static String flavor2190;
    public static String flavor2200;
    public static String flavor2210;
    public static String flavor2215;
    public static String flavor2220;
    public static String flavor2230;
    public static String flavor2240;
    public static String flavor2250;
    public static String flavor2260;
    public static String flavor2270;
    public static String flavor2280;
    public static String flavor2290;
    public static String flavor2300;
    public static String flavor2310;
    public static String flavor2320;
    public static String flavor2330;
    public static String flavor2340;
    public static String flavor2350;
    public static String flavor2360;
    public static String flavor2370;
    public static String flavor2380;
    public static String flavor3998;

    public static int buildNumber;

    // start, login and sign-up screens
    public static boolean hideVersion;
    /**
     * configure sets none of the start, login and sign-up fields except joinEnabled, so
     * hideVersion, this flag and the other hide, referral, IP-check and join-code fields stay
     * false or null.
     */
    public static boolean hideLogo;
    public static boolean hideTitle;
    public static boolean hidePhone;
    public static boolean joinEnabled;
    public static boolean referralCodeRequired;
    /** Public-IP lookup through outside web services before the session login. */
    public static boolean checkPublicIp;
    public static boolean useFirstJoinCodes;
    public static boolean useSecondJoinCodes;
    /**
     * All twenty join codes stay null, and neither useFirstJoinCodes nor useSecondJoinCodes is
     * turned on here.
     */
    public static String firstJoinCode1;
    public static String firstJoinCode2;
    public static String firstJoinCode3;
    public static String firstJoinCode4;
    public static String firstJoinCode5;
    public static String firstJoinCode6;
    public static String firstJoinCode7;
    public static String firstJoinCode8;
    public static String firstJoinCode9;
    public static String firstJoinCode10;
    public static String secondJoinCode1;
    public static String secondJoinCode2;
    public static String secondJoinCode3;
    public static String secondJoinCode4;
    public static String secondJoinCode5;
    public static String secondJoinCode6;
    public static String secondJoinCode7;
    public static String secondJoinCode8;
    public static String secondJoinCode9;
    public static String secondJoinCode10;

    // connections
    public static boolean useSessionManager;
    public static boolean sessionEnabled;
    /** Quotes/orders of the speed screen go through SessionManager and name codes by text. */
    public static boolean flagCc;
    /**
     * Stays false, as does flagCc, since configure sets neither.
     */
    public static boolean useSecondaryChannel;
    /** Market-data mode set by the server: 2 OrderBookDecoder, 3 OrderTracker. */
    public static int marketDataMode = 2;
    /**
     * Both start true, and nothing in this class changes them.
     */
    public static boolean available = true;
    public static boolean modeFlag = true;
    public static boolean extendedTotals;
    /**
     * Holds "" until configure replaces it with FLAVOR upper-cased in the default locale.
     */
    public static String upperTag = "";

    // main screen
    public static String primaryBrand;
    /**
     * secondaryBrand, menuBrand and baseSiteId stay null, while primaryBrand and siteId both
     * become FLAVOR.
     */
    public static String secondaryBrand;
    public static String menuBrand;
    public static String siteId;
    public static String baseSiteId;
    public static boolean statusEnabled;
    /**
     * configure leaves the alternate status flag false and both status tags null.
     */
    public static boolean statusEnabledAlt;
    public static String statusTag;
    public static String statusTagAlt;
    public static boolean fxMarginEnabled;
    public static boolean investingEventEnabled;

    // trading screens
    public static boolean enabled;
    public static boolean orderTimerEnabled;
    public static boolean cancelOnChange;
    public static boolean useActiveCounts;
    public static boolean flagDd;
    public static boolean showSecondMarket;
    /**
     * Stays false, while configure turns showSecondNightEntry on.
     */
    public static boolean hideNightEntry;
    public static boolean showSecondNightEntry;
    /**
     * Starts at 0; configure sets it to 1.
     */
    public static int displayMode;
    public static boolean soundEnabled;
    /**
     * The three private flags are read only through the getters below. configure turns
     * optionAccount and tierTwo on but never ratioMode, so isRatioMode reports false.
     */
    private static boolean ratioMode;
    private static boolean optionAccount;
    private static boolean tierTwo;

    // settings, history, banking
    public static boolean mileageEnabled;
    public static boolean flagY;
    public static boolean overnightSupported;
    public static boolean overnightEnabled;
    public static boolean flagX;
    /**
     * limitPastDates, demoMode and namesEncoded all stay false after configure.
     */
    public static boolean limitPastDates;
    public static boolean demoMode;
    public static boolean namesEncoded;
    /**
     * Ten slots, each null until a caller fills it; nothing in this class writes to the array.
     */
    public static String[] serverNames = new String[10];

    /**
     * Sets only flavor1030, so calling it again changes nothing.
     */
    public static void initValues() {
        flavor1030 = FLAVOR;
    }

    /**
     * It only assigns fixed values or values derived from FLAVOR, so calling it more than once
     * leaves the same state.
     */
    public static void configure() {
        joinEnabled = true;
        useSessionManager = true;
        sessionEnabled = true;
        upperTag = FLAVOR.toUpperCase();
        primaryBrand = FLAVOR;
        siteId = FLAVOR;
        statusEnabled = true;
        fxMarginEnabled = true;
        investingEventEnabled = true;
        enabled = true;
        orderTimerEnabled = true;
        cancelOnChange = true;
        useActiveCounts = true;
        flagDd = true;
        showSecondMarket = true;
        showSecondNightEntry = true;
        displayMode = 1;
        soundEnabled = true;
        optionAccount = true;
        tierTwo = true;
        mileageEnabled = true;
        flagY = true;
        overnightSupported = true;
        overnightEnabled = true;
        flagX = true;
    }

    public static boolean hasOptionAccount() {
        return optionAccount;
    }

    public static boolean isTierTwo() {
        return tierTwo;
    }

    public static boolean isRatioMode() {
        return ratioMode;
    }

    /**
     * demoMode is public and configure leaves it alone, so this reports false unless a caller
     * assigns the field directly.
     */
    public static boolean isDemoMode() {
        return demoMode;
    }
}
