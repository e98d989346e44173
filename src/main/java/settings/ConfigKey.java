package settings;

/** Client-side configuration keys (never on the wire). */
public enum ConfigKey {
    BCFG_LOGIN_BANNER_ENABLE,
    BCFG_LOGIN_BANNER_STRING,
    BCFG_LOGIN_BANNER_COLOR,
    BCFG_HOME_PAGE,
    BCFG_CLIENT_THEME_TYPE
}
