package app.model;

/** Keys of the server's environment values; the code on the wire is the ordinal (stubs/README.md). */
public enum EnvKey {
    ENV_LOGIN_BANNER_ENABLE,
    ENV_LOGIN_BANNER_STRING,
    ENV_LOGIN_BANNER_COLOR,
    ENV_MAIN_BANNER_ENABLE,
    ENV_MAIN_BANNER_STRING,
    ENV_MAIN_BANNER_COLOR,
    ENV_MAIN_BANNER2_ENABLE,
    ENV_MAIN_BANNER2_STRING,
    ENV_MAIN_BANNER2_COLOR,
    ENV_HOME_PAGE,
    ENV_CLIENT_THEME_TYPE,
    ENV_STOCKS_DISABLES,
    ENV_BANK,
    ENV_BANK_ACCOUNT,
    ENV_BANK_OWNER,
    ENV_DEPOSIT_ACCOUNT_CHANGE_ALARM,
    ENV_ENABLE_LEVERAGE,
    ENV_EXCHAGE_USDKRW,
    ENV_EXCHAGE_HKDKRW,
    ENV_FUTURES_TICK_VALUE,
    ENV_FOREIGN_FUTURES_TICK_VALUE,
    ENV_OVERNIGHT_DEPOSIT_FUTURES,
    ENV_OVERNIGHT_DEPOSIT_FOREIGN_FUTURES,
    ENV_MIN_MILEAGE_EXCHANGE_ENABLE_AMOUNT,
    ENV_SERVICE_FOREIGN_FUTURES_INTERNAL_CODES,
    ENV_INVESTING_EVENT_ACTIVE,
    ENV_INVESTING_EVENT_BALANCE,
    ENV_INVESTING_EVENT_BEGIN,
    ENV_INVESTING_EVENT_END,
    ENV_INVESTING_EVENT_INFO,
    ENV_COUNT;

    public final int code = ordinal();

    /** The key of a wire code; an unknown code throws IllegalArgumentException. */
    public static EnvKey fromCode(int code) {
        EnvKey[] keys = values();
        if (code < 0 || code >= keys.length) {
            throw new IllegalArgumentException("unknown EnvKey code " + code);
        }
        return keys[code];
    }
}
