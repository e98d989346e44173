/*
 * Starts the Android application. When the base context is attached, it installs MultiDex unless
 * the VM already supports it. In onCreate it fills process-wide static state held by other
 * classes: it picks ServerConfig.buildNumber by flavor, configures ServerConfig, sets AppLog's
 * entries, initialises AppUtils and AppLog, loads the server registry, and fills the version name,
 * connection tokens, device id and demo flag where they are still empty. The steps share only
 * those static fields, so their order matters: reads from AppLog come after AppLog.init, and
 * ServerConfig.configure runs only after the build number is chosen.
 */
package com.brilaria;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import app.connection.ClientConstants;
import app.config.ServerConfig;
import app.code.DateFormats;
import app.net.AppUtils;

import androidx.multidex.MultiDex;

import compat.MultiDexCompat;

import app.common.AppLog;

import codec.Decoder;
import codec.StringTable;

import java.io.File;
import java.security.SecureRandom;
import java.util.Random;

import app.market.OptionChainRepository;

import app.connection.ConnectionStates;
import app.io.ServerEntry;

/**
 * Application subclass whose lifecycle callbacks are all final, so a subclass cannot change the
 * start-up sequence or the memory callbacks.
 */
public class BaseApplication extends Application {

    @Override
    public final void attachBaseContext(Context base) {
        // The superclass must attach the context first, because getApplicationInfo below reads
        // through it.
        super.attachBaseContext(base);
        Log.i("MultiDex", "Installing application");
        // On a VM that loads secondary dex files itself, the support library is skipped and
        // nothing is installed.
        if (MultiDexCompat.IS_VM_MULTIDEX_CAPABLE) {
            Log.i("MultiDex", "VM has multidex support, MultiDex support library is disabled.");
        } else {
            try {
                ApplicationInfo applicationInfo;
                try {
                    // A RuntimeException here is caught locally and turned into null, so a context
                    // without application info skips patching instead of failing the launch.
                    applicationInfo = getApplicationInfo();
                } catch (RuntimeException e) {
                    Log.w("MultiDex",
                            "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                            e);
                    applicationInfo = null;
                }
                if (applicationInfo == null) {
                    Log.i("MultiDex",
                            "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                    // Returning here skips MultiDex.install and the "install done" log; start-up
                    // still continues normally.
                    return;
                }
                // Any exception from the install is caught below and rethrown as a
                // RuntimeException carrying only the message. That aborts application start,
                // because the classes in secondary dex files could not be loaded.
                MultiDex.install(this);
            } catch (Exception e) {
                Log.e("MultiDex", "MultiDex installation failure", e);
                throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
            }
            Log.i("MultiDex", "install done");
        }
    }

    @Override
    public final void onTerminate() {
        // Only delegates to the superclass; it is final so no subclass can hook process
        // termination.
        super.onTerminate();
    }

    @Override
    public final void onLowMemory() {
        // Only delegates; final for the same reason as the other lifecycle overrides.
        super.onLowMemory();
    }

    @Override
    public final void onTrimMemory(int level) {
        // The trim level is passed through unchanged, and no caches here react to it.
        super.onTrimMemory(level);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // initValues must run before the flavor comparisons, because they read the flavor fields
        // it is expected to fill.
        ServerConfig.initValues();
        // The first flavor field equal to "doublemcme" decides the build number, and later
        // branches are then not checked. The order is not numeric (1520 is tested before 1490, and
        // 2180 after 2380), so if two fields match, the earlier one in this chain wins. If none
        // matches, buildNumber keeps whatever value it had before. The constant is placed on the
        // left so a null flavor field compares as false instead of throwing.
        if ("doublemcme".equals(ServerConfig.flavor1030)) {
            ServerConfig.buildNumber = 1030;
        } else if ("doublemcme".equals(ServerConfig.flavor1050)) {
            ServerConfig.buildNumber = 1050;
        } else if ("doublemcme".equals(ServerConfig.flavor1060)) {
            ServerConfig.buildNumber = 1060;
        } else if ("doublemcme".equals(ServerConfig.flavor1070)) {
            ServerConfig.buildNumber = 1070;
        } else if ("doublemcme".equals(ServerConfig.flavor1080)) {
            ServerConfig.buildNumber = 1080;
        } else if ("doublemcme".equals(ServerConfig.flavor1081)) {
            ServerConfig.buildNumber = 1081;
        } else if ("doublemcme".equals(ServerConfig.flavor1082)) {
            ServerConfig.buildNumber = 1082;
        } else if ("doublemcme".equals(ServerConfig.flavor1083)) {
            ServerConfig.buildNumber = 1083;
        } else if ("doublemcme".equals(ServerConfig.flavor1090)) {
            ServerConfig.buildNumber = 1090;
        } else if ("doublemcme".equals(ServerConfig.flavor1100)) {
            ServerConfig.buildNumber = 1100;
        } else if ("doublemcme".equals(ServerConfig.flavor1110)) {
            ServerConfig.buildNumber = 1110;
        } else if ("doublemcme".equals(ServerConfig.flavor1120)) {
            ServerConfig.buildNumber = 1120;
        } else if ("doublemcme".equals(ServerConfig.flavor1130)) {
            ServerConfig.buildNumber = 1130;
        } else if ("doublemcme".equals(ServerConfig.flavor1140)) {
            ServerConfig.buildNumber = 1140;
        } else if ("doublemcme".equals(ServerConfig.flavor1150)) {
            ServerConfig.buildNumber = 1150;
        } else if ("doublemcme".equals(ServerConfig.flavor1160)) {
            ServerConfig.buildNumber = 1160;
        } else if ("doublemcme".equals(ServerConfig.flavor1170)) {
            ServerConfig.buildNumber = 1170;
        } else if ("doublemcme".equals(ServerConfig.flavor1180)) {
            ServerConfig.buildNumber = 1180;
        } else if ("doublemcme".equals(ServerConfig.flavor1190)) {
            ServerConfig.buildNumber = 1190;
        } else if ("doublemcme".equals(ServerConfig.flavor1200)) {
            ServerConfig.buildNumber = 1200;
        } else if ("doublemcme".equals(ServerConfig.flavor1210)) {
            ServerConfig.buildNumber = 1210;
        } else if ("doublemcme".equals(ServerConfig.flavor1220)) {
            ServerConfig.buildNumber = 1220;
        } else if ("doublemcme".equals(ServerConfig.flavor1230)) {
            ServerConfig.buildNumber = 1230;
        } else if ("doublemcme".equals(ServerConfig.flavor1260)) {
            ServerConfig.buildNumber = 1260;
        } else if ("doublemcme".equals(ServerConfig.flavor1270)) {
            ServerConfig.buildNumber = 1270;
        } else if ("doublemcme".equals(ServerConfig.flavor1290)) {
            ServerConfig.buildNumber = 1290;
        } else if ("doublemcme".equals(ServerConfig.flavor1301)) {
            ServerConfig.buildNumber = 1301;
        } else if ("doublemcme".equals(ServerConfig.flavor1320)) {
            ServerConfig.buildNumber = 1320;
        } else if ("doublemcme".equals(ServerConfig.flavor1330)) {
            ServerConfig.buildNumber = 1330;
        } else if ("doublemcme".equals(ServerConfig.flavor1420)) {
            ServerConfig.buildNumber = 1420;
        } else if ("doublemcme".equals(ServerConfig.flavor1428)) {
            ServerConfig.buildNumber = 1428;
        } else if ("doublemcme".equals(ServerConfig.flavor1450)) {
            ServerConfig.buildNumber = 1450;
        } else if ("doublemcme".equals(ServerConfig.flavor1460)) {
            ServerConfig.buildNumber = 1460;
        } else if ("doublemcme".equals(ServerConfig.flavor1470)) {
            ServerConfig.buildNumber = 1470;
        } else if ("doublemcme".equals(ServerConfig.flavor1480)) {
            ServerConfig.buildNumber = 1480;
        } else if ("doublemcme".equals(ServerConfig.flavor1520)) {
            ServerConfig.buildNumber = 1520;
        } else if ("doublemcme".equals(ServerConfig.flavor1490)) {
            ServerConfig.buildNumber = 1490;
        } else if ("doublemcme".equals(ServerConfig.flavor1500)) {
            ServerConfig.buildNumber = 1500;
        } else if ("doublemcme".equals(ServerConfig.flavor1510)) {
            ServerConfig.buildNumber = 1510;
        } else if ("doublemcme".equals(ServerConfig.flavor1302)) {
            ServerConfig.buildNumber = 1302;
        } else if ("doublemcme".equals(ServerConfig.flavor1300)) {
            ServerConfig.buildNumber = 1300;
        } else if ("doublemcme".equals(ServerConfig.flavor1900)) {
            ServerConfig.buildNumber = 1900;
        } else if ("doublemcme".equals(ServerConfig.flavor1991)) {
            ServerConfig.buildNumber = 1991;
        } else if ("doublemcme".equals(ServerConfig.flavor1992)) {
            ServerConfig.buildNumber = 1992;
        } else if ("doublemcme".equals(ServerConfig.flavor1998)) {
            ServerConfig.buildNumber = 1998;
        } else if ("doublemcme".equals(ServerConfig.flavor2010)) {
            ServerConfig.buildNumber = 2010;
        } else if ("doublemcme".equals(ServerConfig.flavor2020)) {
            ServerConfig.buildNumber = 2020;
        } else if ("doublemcme".equals(ServerConfig.flavor2030)) {
            ServerConfig.buildNumber = 2030;
        } else if ("doublemcme".equals(ServerConfig.flavor2040)) {
            ServerConfig.buildNumber = 2040;
        } else if ("doublemcme".equals(ServerConfig.flavor2050)) {
            ServerConfig.buildNumber = 2050;
        } else if ("doublemcme".equals(ServerConfig.flavor2060)) {
            ServerConfig.buildNumber = 2060;
        } else if ("doublemcme".equals(ServerConfig.flavor2070)) {
            ServerConfig.buildNumber = 2070;
        } else if ("doublemcme".equals(ServerConfig.flavor2080)) {
            ServerConfig.buildNumber = 2080;
        } else if ("doublemcme".equals(ServerConfig.flavor2090)) {
            ServerConfig.buildNumber = 2090;
        } else if ("doublemcme".equals(ServerConfig.flavor2100)) {
            ServerConfig.buildNumber = 2100;
        } else if ("doublemcme".equals(ServerConfig.flavor2110)) {
            ServerConfig.buildNumber = 2110;
        } else if ("doublemcme".equals(ServerConfig.flavor2120)) {
            ServerConfig.buildNumber = 2120;
        } else if ("doublemcme".equals(ServerConfig.flavor2130)) {
            ServerConfig.buildNumber = 2130;
        } else if ("doublemcme".equals(ServerConfig.flavor2140)) {
            ServerConfig.buildNumber = 2140;
        } else if ("doublemcme".equals(ServerConfig.flavor2150)) {
            ServerConfig.buildNumber = 2150;
        } else if ("doublemcme".equals(ServerConfig.flavor2160)) {
            ServerConfig.buildNumber = 2160;
        } else if ("doublemcme".equals(ServerConfig.flavor2170)) {
            ServerConfig.buildNumber = 2170;
        } else if ("doublemcme".equals(ServerConfig.flavor2190)) {
            ServerConfig.buildNumber = 2190;
        } else if ("doublemcme".equals(ServerConfig.flavor2200)) {
            ServerConfig.buildNumber = 2200;
        } else if ("doublemcme".equals(ServerConfig.flavor2215)) {
            ServerConfig.buildNumber = 2215;
        } else if ("doublemcme".equals(ServerConfig.flavor2220)) {
            ServerConfig.buildNumber = 2220;
        } else if ("doublemcme".equals(ServerConfig.flavor2230)) {
            ServerConfig.buildNumber = 2230;
        } else if ("doublemcme".equals(ServerConfig.flavor2240)) {
            ServerConfig.buildNumber = 2240;
        } else if ("doublemcme".equals(ServerConfig.flavor2250)) {
            ServerConfig.buildNumber = 2250;
        } else if ("doublemcme".equals(ServerConfig.flavor2260)) {
            ServerConfig.buildNumber = 2260;
        } else if ("doublemcme".equals(ServerConfig.flavor2270)) {
            ServerConfig.buildNumber = 2270;
        } else if ("doublemcme".equals(ServerConfig.flavor2280)) {
            ServerConfig.buildNumber = 2280;
        } else if ("doublemcme".equals(ServerConfig.flavor2300)) {
            ServerConfig.buildNumber = 2300;
        } else if ("doublemcme".equals(ServerConfig.flavor2310)) {
            ServerConfig.buildNumber = 2310;
        } else if ("doublemcme".equals(ServerConfig.flavor2320)) {
            ServerConfig.buildNumber = 2320;
        } else if ("doublemcme".equals(ServerConfig.flavor2330)) {
            ServerConfig.buildNumber = 2330;
        } else if ("doublemcme".equals(ServerConfig.flavor2340)) {
            ServerConfig.buildNumber = 2340;
        } else if ("doublemcme".equals(ServerConfig.flavor2350)) {
            ServerConfig.buildNumber = 2350;
        } else if ("doublemcme".equals(ServerConfig.flavor2360)) {
            ServerConfig.buildNumber = 2360;
        } else if ("doublemcme".equals(ServerConfig.flavor2370)) {
            ServerConfig.buildNumber = 2370;
        } else if ("doublemcme".equals(ServerConfig.flavor2380)) {
            ServerConfig.buildNumber = 2380;
        } else if ("doublemcme".equals(ServerConfig.flavor2180)) {
            ServerConfig.buildNumber = 2180;
        } else if ("doublemcme".equals(ServerConfig.flavor2210)) {
            ServerConfig.buildNumber = 2210;
        } else if ("doublemcme".equals(ServerConfig.flavor2290)) {
            ServerConfig.buildNumber = 2290;
        } else if ("doublemcme".equals(ServerConfig.flavor1020)) {
            ServerConfig.buildNumber = 1020;
        } else if ("doublemcme".equals(ServerConfig.flavor3998)) {
            ServerConfig.buildNumber = 3998;
        }
        // Runs after the build number has been set, so configuration can depend on the chosen
        // build.
        ServerConfig.configure();
        // Some resolve results are stored as AppLog entries, others are not kept. All of these
        // calls run before AppLog.init further down.
        StringTable.resolve("EZ5CJ9X8H4C9MWJ9C9LWH4M1CSJ9MULW5IMV3II8MWJ9X8");
        AppLog.firstEntry = StringTable.resolve("HYP9G6PXP66AG0P6PXPZP5P1PX6AQAWPPZPVP1P5P66AG9GRG8F0F9G0GRG9PXG2F9F5G8G0G16AF1F9GRF5G0G6");
        StringTable.resolve("MT1NK1UKD5MSDWL0L1MSDY8KL2L1DWL0D5MSJTCUJ1JSUKCWTB2BJUVKJRJUCUKTUKMSJTJRTBJUKTK1");
        StringTable.resolve("NUN5KTK9N9J0NVN6O0KQN0NVN4N9O0N0QJ8KN9O0N0O5O0N6L0N0O0K9O5L0NVO5N4N9OXKQN4KT");
        AppLog.secondEntry = StringTable.resolve("FVG5IQE1E4L9IZJTF5M0EYIZIYE4F5EYL9QJIZJREYF5IYJRF4EYF5E1QJ2FIZQJIYE4JRM0IYIQ");
        AppLog.thirdEntry = StringTable.resolve("RIJ93IUVI0C8J4J2C7ISI45CJ4C7I2IS3IJ4C7J6J4C8J9C7J4I8J6J9I0J65I3IJZJ25I5C");
        StringTable.resolve("ZFJ4D0Z6DTD2DUE7DYD6C2D4D2DWE3C2D5E7D2EXC2D5DUD6E7C2E7D2EXE3DWEXDVD6EYE5DVD0");
        AppLog.fourthEntry = StringTable.resolve("J8A88E0VE9E3E2M8P8PVWPE3MT8EPVWPP2PVE2M8WPM3QPF4P6WPM8E3M3F4PZM3P6PVMTE5P68E");
        StringTable.resolve("OXP1L0UVKQO0KSEWUOO7K2O8KSO9EWK2OXO7KSEWK2OXEYE4EWK2EWO0EXEZO9EXO8O7EYUEO8L0");
        AppLog.fifthEntry = StringTable.resolve("H5P0MUDUM1J3J1JUL7L2B45BO2P6P2P6M17KP2K1M1MU");

        // The application context, not the Application object itself, is handed to the helpers,
        // which keeps them tied to the process-wide context.
        Context context = getApplicationContext();
        AppUtils.init(context);
        // AppLog must be initialised before its stored values are read for the device id and
        // demoMode below.
        AppLog.init(context);
        // Runs after AppUtils and AppLog are initialised; it fills the registry only when it is
        // empty.
        loadServerEntries(context);
        // The version name is looked up only when nothing set it earlier. If the package lookup
        // fails, the error is logged and versionName stays null; start-up goes on.
        if (ClientConstants.versionName == null) {
            try {
                ClientConstants.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                AppLog.logError(e);
            }
        }

        // The date prefix comes from string resources, so it follows the device locale at
        // start-up.
        DateFormats.prefix = context.getString(R.string.date_prefix);
        context.getString(R.string.date_format);

        String primaryToken = ConnectionStates.primaryToken;
        // A token already present, for example one set before this point, is kept. A null or empty
        // token is decoded from the embedded text.
        if (primaryToken == null || primaryToken.length() == 0) {
            try {
                // A decode failure is logged and leaves primaryToken as it was (null or empty), so
                // later code must cope with a missing token.
                ConnectionStates.primaryToken = Decoder.decode(
                        "iidHuTmfbgr/wVnoEgUbmbKRRVOXLi8zLeIRqbH7MhU6qDKaRH/XpNkJvgoVmVe4\n1afLrjLLowXW7xTXWyE1Mbq7DCo3hVua+8jmI/zeyWL2HMP8oF4so7y5J7X8C6hm\nexYkMR+WcbxrzlGUl/kjMbP6Sv++4bZf+BVB4z5OsFlNpHtF/+G+qALgyI0RDCHM\naIs10RvCAzMM+WxHYM0ZyOn6uJcDc+lYw3YmxN/9R4aPEO5KpqWySjsHgQU6wDJO\nQfK1F2HbL7o7NmcU4p695MHdXQKBLH1nMrsaSMsWNEMROukGovUNrkoNV+13Rft5\nxr9snfz9gNFqDAVgA3mKOJOtjP8pD0LjF9IThCVYIStstI6XwfRNeoVY2PE32P74\nSAovMt+R/JUsMufICeKt05481NPvsYpuB2vbc793BmRmANcn/k/l8vqAN63o2b1O\nIBjXdjY+46MP43KL3opsgeDRKzFX9eF4BnR7uqhVAcmkuFaC7gwvY1tkg1tohdaN\nK97uat4+504w2Q/nkrbnDuy56t8S29umsHaWAtveXmLw0sjf9fyDxR237bLQPrZd\nMMpdhdZO9ajVWvFfhBbr5bUy8crBD0X0fnVb8lElMFToBMgg7EbK3qdn7VW7s1K6\nzaNlFwMD2fNVY6jvtVPuO/KyK09qa9MzSvZFDA/G3ul2zVCIS001qNr3yFkXa1PQ\njE+i6Z0LS7isXTCzse8jXnfMOAbWGFBEqnFiJd1EJnsTLhfAePFVGlqNrcArXk3s\nsxa0AFTtTJCbZFnWPb/z0oscElp6sc6OIt/abBTEeZgnV31xJ6HjDBDHzLFfYGz4\nYGh1n7cPzCrKYEXpwc+GagTjeVRtZ5sN9vY9NC8eDAfIOecmOtHVXPE7DyXaDpTO\nhOfmZm6bNRQrQZIAWx+Kr+LkbvKJ5GqwqN0+uYkJtXVvOOyQygc5NhKBChBha0V2\n5tmqi5s6xrecx5cdAdcSm9XifUp0OwyU1hSuAP1J5PgNp1awsnVuIW4dRSdEy+i7\nZknLJQf+Z77JSqtkEIMnk9SVT96CaqqGnd/VZ9l9NmSUARKoM/7fcTOyTdFBXT30\n6TxKiBoobcYkpijlACJ+SFM7hgZVRxob6nFPjwT3Sl2++ugVnb1ztj437Q0uxgy3\nLRWtDSVPTkrEYCPJ7PED7Q==");
            } catch (Exception e) {
                AppLog.logError(e);
            }
        }
        String secondaryToken = ConnectionStates.secondaryToken;
        // Same rule as for the primary token: decode only when null or empty, and log any failure
        // without stopping start-up.
        if (secondaryToken == null || secondaryToken.length() == 0) {
            try {
                ConnectionStates.secondaryToken = Decoder.decode(
                        "iidHuTmfbgr/wVnoEgUbmbKRRVOXLi8zltgW4qwJiWNaCcizvWQNKbyV+Ois8z/v\nHDQch8zxmq5ra7poEW0DusFzpDim+VBl3Y5X31OyGQtZZOIQJ1ESWf2okVY9j2j9\nXANiC56XEJMZN06ZT8wcXcCGQXJxTSbGnBH9MsU3jMk8pT/ULRGkAyCcW3vi2Bcm\ngupYLqPSkWu5BcXoPT8Ps5D45PTHlMlwBGxKY4CmCGVXSktdLGIP4PgPkxKTnYoF\np35HQIAqXtclEEUK2hLa+lDqnAPodcc69jJOCAmckRRUjrJY0iLVXDGX5uFPXcCE\nbiIkLb0I4109794HJDrK7Ne78aHCJx/1prJySTerJVPmyoTEEx0NKRC0cAUle9xv\nuZg0+8En6oJNJdAZqZD7dOIoDh35H5xSeJnFb+h9S9f1XVgtfZA/7Vqr2/09DEKx\nLZ+s+MeSSJMWoOeneoeABygfc+y6aGDNn3oQfRUX6rsLOz9SEEfnYyRZ6ma+VHvR\nI/AWhlNTH2oXdS8uQosR74BbV3lChubIgGOSi7rksVlBNtLFBRYxMUwWLducyfto\nDHI77raW6ip3OencOgTmpgMtLo29hJHd4pMeoDGQ/pvo+R+OCQtIdKujtaYD+rbX\nHYPV6vSQTlpMmgPsULDZecKpOzeD96nj5HSABaXBMdxD0CFnbP20F2jmAGC4DKMr\nL+b+7Gp79F9vV9I9envY3dYYCa5Syx7IAfe1tLVktjTbpyrQvsE8fSgO0kRoJ/x7\nBdaeQ6wK6F6Vu+h3+Pz7NwUZU+fyTJDDS29u7VElBd3Ta3Mt8qDJYEcWrv9PPclN\nQ7CGMZoXDZOqmkR7ejn+h0PwH7d7irMa4mmbLiSCLrSzemZIDtWcl+Y+3kGq4E0/\n6cdFoCKH0TfkTIOahbCIlHxeGdW91KYAShgCzAJfWd6Ix8kb2OQ3cCGjcGFPMUxN\nvRdJS634QoCLzvYoO6yZa6qhCXByaGzQ2hkioQhb1YXRev/NBPjR0qxaa+ANZSK5\nFwGd+CeBjrhMECmsvvvGJ1uBaxs8TIUmIpODKjGh/Y21pbYCZUl54FttIJe1Qy2N\ng9ARCtgSR2Hpsixot0l8KNRgPnJDtShYQ+WnBlhNyaWO8D+GfWj7yMq4EjwcYivJ\nIhY6KGt0mMh/Sd6UNlSJ/lP+zBYma7VV9SKlNinRFBGrqporuLj6O08YAT4aFx90\nZy6uT5xBHzjI4yFAf+OpAU8hSFftCRhxV9lbpOnTgxr3J8aDWrlZMyutLjauBAfo\nYjKsuoVhA+w=");
            } catch (Exception e) {
                AppLog.logError(e);
            }
        }

        // The empty default makes a missing stored value take the generation path below, so an id
        // is created once and then reused on later launches.
        String deviceId = AppLog.getString("N9O0M3M1MXDYEZL9E11NEYEZE4DY", "");
        if (deviceId == null || deviceId.length() == 0) {
            // SecureRandom is used so that ids generated on different devices are unlikely to
            // collide.
            Random r = new SecureRandom();
            // The alphabet has 40 characters: 26 letters, 10 digits, then four symbols at indices
            // 36 to 39.
            char[] source = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-=_+".toCharArray();
            StringBuilder sb = new StringBuilder();
            // nextInt(40 - 4) gives an index from 0 to 35, which selects only a letter or digit.
            sb.append(source[r.nextInt(source.length - 4)]);// First character is a letter or digit, never one of the four symbols.
            // Fifteen more characters drawn from all 40 make a 16-character id, for example one
            // letter followed by fifteen characters that may include symbols.
            for (int l = 1; l < 16; l++) {
                sb.append(source[r.nextInt(source.length)]);
            }
            deviceId = sb.toString().toUpperCase();
            // The third argument is true; the id is stored under the same key that was read above,
            // so the next launch finds it.
            AppLog.putString("N9O0M3M1MXDYEZL9E11NEYEZE4DY", deviceId, true);
        }
        // Both paths end with a non-empty 16-character or previously stored id in ClientConstants.
        ClientConstants.deviceId = deviceId;
        // The demo flag is read from the values AppLog.init loaded, and is set again on every
        // launch.
        ServerConfig.demoMode = AppLog.getValue("P7D5LTM8LRL5MSLTN6M5M6L6LTM6N6LRMSLTM6M7N6MWM5MVM8L6");
        // Runs last, after the server entries, tokens and device id are in place.
        OptionChainRepository.refresh();
    }

    /**
     * Fills the server entries (ServerEntry.registry) once from the setting R.array.server_entries:
     * "host|trading port|auth port|session port" per entry, entry 'A' first.
     */
    public static void loadServerEntries(Context context) {
        // Locking the registry list makes concurrent callers wait; the first one fills it, and
        // every later caller sees it non-empty and returns.
        synchronized (ServerEntry.registry) {
            if (!ServerEntry.registry.isEmpty()) {
                // An already filled registry is never reloaded, so resource changes made after the
                // first load are ignored until the process restarts.
                return;
            }
            // The entries are added in the order they appear in the resource array.
            for (String line : context.getResources().getStringArray(R.array.server_entries)) {
                // The pipe is escaped because split takes a regular expression, and a bare "|"
                // would split between every character. For example, "host | 9000 | 9001 | 9002"
                // gives four parts, and the trim calls turn " 9000 " into 9000.
                String[] parts = line.split("\\|");
                ServerEntry ce = new ServerEntry();
                ce.host = parts[0].trim();
                // A line with fewer than four parts throws ArrayIndexOutOfBoundsException, and a
                // non-numeric port throws NumberFormatException. Either one stops the loop and
                // leaves the entries added so far in the registry, so later calls see it non-empty
                // and do not retry.
                ce.tradingPort = Integer.parseInt(parts[1].trim());
                ce.authPort = Integer.parseInt(parts[2].trim());
                ce.sessionPort = Integer.parseInt(parts[3].trim());
                // Each entry gets a new ServerEntry, so entries share no state. A duplicate line
                // is added again, not merged.
                ServerEntry.registry.add(ce);
            }
        }
    }

}
