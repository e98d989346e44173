/*
 * Stands in for the trading server, which can't be had (see stubs/README.md).
 * The server settings sent as the environment block: EnvKey codes in their fixed order, and the quote mode.
 */
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Environment {
    /** EnvKey names in code order (code = index); ENV_COUNT is the terminator. */
    static final List<String> KEYS = Arrays.asList(
            "ENV_LOGIN_BANNER_ENABLE", "ENV_LOGIN_BANNER_STRING", "ENV_LOGIN_BANNER_COLOR",
            "ENV_MAIN_BANNER_ENABLE", "ENV_MAIN_BANNER_STRING", "ENV_MAIN_BANNER_COLOR",
            "ENV_MAIN_BANNER2_ENABLE", "ENV_MAIN_BANNER2_STRING", "ENV_MAIN_BANNER2_COLOR",
            "ENV_HOME_PAGE", "ENV_CLIENT_THEME_TYPE", "ENV_STOCKS_DISABLES",
            "ENV_BANK", "ENV_BANK_ACCOUNT", "ENV_BANK_OWNER", "ENV_DEPOSIT_ACCOUNT_CHANGE_ALARM",
            "ENV_ENABLE_LEVERAGE", "ENV_EXCHAGE_USDKRW", "ENV_EXCHAGE_HKDKRW",
            "ENV_FUTURES_TICK_VALUE", "ENV_FOREIGN_FUTURES_TICK_VALUE",
            "ENV_OVERNIGHT_DEPOSIT_FUTURES", "ENV_OVERNIGHT_DEPOSIT_FOREIGN_FUTURES",
            "ENV_MIN_MILEAGE_EXCHANGE_ENABLE_AMOUNT", "ENV_SERVICE_FOREIGN_FUTURES_INTERNAL_CODES",
            "ENV_INVESTING_EVENT_ACTIVE", "ENV_INVESTING_EVENT_BALANCE", "ENV_INVESTING_EVENT_BEGIN",
            "ENV_INVESTING_EVENT_END", "ENV_INVESTING_EVENT_INFO");
    static final int ENV_COUNT = KEYS.size();

    /** Code to value, only for the keys the file sets. */
    final TreeMap<Integer, String> values = new TreeMap<>();
    /** 1 or 2 (ServerConfig.marketDataMode 2 or 3). */
    int quoteMode = 1;

    static Environment load(Path file) throws IOException {
        Environment env = new Environment();
        int lineNo = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNo++;
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                throw new IOException(file + ":" + lineNo + ": KEY=value expected");
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (key.equals("QUOTE_MODE")) {
                env.quoteMode = Integer.parseInt(value);
                continue;
            }
            int code = KEYS.indexOf(key);
            if (code < 0) {
                throw new IOException(file + ":" + lineNo + ": unknown key " + key);
            }
            env.values.put(code, value);
        }
        return env;
    }

    String value(String key) {
        return values.get(KEYS.indexOf(key));
    }

    /** The pairs in code order, then the ENV_COUNT terminator, then the quote mode. */
    void write(Wire.Out o) {
        for (Map.Entry<Integer, String> e : values.entrySet()) {
            o.i(e.getKey()).s(e.getValue());
        }
        o.i(ENV_COUNT).i(quoteMode);
    }
}
