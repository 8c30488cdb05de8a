/*
 * Collects helpers for crash reporting, random hex strings, uptime, query parsing, list rotation,
 * rid stripping and package inspection. Package checks go through getVersionCode, which folds the
 * enabled state and the installed version into one int where negative values mark a missing or
 * disabled package; needsUpdate, isInstalledAndEnabled, describeVersionCode and the threshold
 * checks interpret that int. The instance methods keep no state of their own.
 */
package com.renrilin.advantage.libraryairconlightjson;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

public class CommonFuncs {

    /**
     * Tried in this order, so a rid preceded by a comma is removed together with that comma before
     * the bare pattern is tried.
     */
    private static final String[] RID_PATTERNS = { ",\"rid\":\"", "\"rid\":\"" };

    public static boolean isValidUid(final String s) {
        // Accepts exactly 28 ASCII letters or digits; null, shorter, longer or punctuated input
        // returns false.
        if (s == null || s.length() != 28) {
            return false;
        }
        return s.matches("[A-Za-z0-9]+");
    }

    private static void reportException(final Exception exception,
                                        final String errorMessage, @SuppressWarnings("unused") boolean crash) {
        // Null arguments throw before anything reaches Crashlytics; the one-argument wrappers pass
        // an empty message so they never trip the second check.
        if (exception == null) {
            throw new NullPointerException("exception is null");
        }
        if (errorMessage == null) {
            throw new NullPointerException("errorMessage is null");
        }
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("errorMessage", errorMessage);
        crashlytics.recordException(exception);
    }

    public static void logException(final Exception exception) {
        logException(exception, "");
    }

    public static void logException(final Exception exception, final String errorMessage) {
        reportException(exception, errorMessage, false);
    }

    public static void reportCrash(final Exception exception) {
        reportCrash(exception, "");
    }

    public static void reportCrash(final Exception exception,
                                   final String errorMessage) {
        reportException(exception, errorMessage, true);
    }

    /**
     * Draws len characters uniformly from the 16 hex digits 0-9 and a-f; len 0 gives an empty
     * string and a negative len throws when the array is made.
     */
    public static String randomHexString(final int len) {
        StringBuilder sb = new StringBuilder();
        for (char c = '0'; c <= '9'; c++)
            sb.append(c);
        for (char c = 'a'; c <= 'f'; c++)
            sb.append(c);
        final char[] allowedCharacters = sb.toString().toCharArray();
        Random random = new Random();
        char[] cs = new char[len];
        for (int i = 0; i < len; i++) {
            cs[i] = allowedCharacters[random.nextInt(allowedCharacters.length)];
        }
        return new String(cs);
    }

    public static long uptimeSeconds() {
        // Integer division truncates, so 2999 ms of uptime reports 2 seconds.
        return android.os.SystemClock.uptimeMillis() / 1000;
    }

    /**
     * Rotate list of items between start and end by one place
     */
    public void rotateList(final List<?> list, final int start, final int end) {
        if (start == end)
            return;
        // Both bounds are inclusive and the element at start moves to end: for [a,b,c,d], start 1
        // and end 3 give [a,c,d,b], and start 3 and end 1 give [a,d,b,c].
        if (start < end) {
            Collections.rotate(list.subList(start, end + 1), -1);
        } else {
            Collections.rotate(list.subList(end, start + 1), 1);
        }
    }

    /**
     * Parse the parameters into a Map as key value pairs
     */
    public HashMap<String, String> parseQuery(String parms) {
        HashMap<String, String> p = new HashMap<String, String>();
        if (parms == null)
            return p;

        // A query beginning json= is kept whole, so json=a&b=c maps json to a&b=c.
        if (parms.startsWith("json=")) {
            p.put("json", urlDecode(parms.substring(5, parms.length())));
        } else {
            // Otherwise empty segments are skipped, keys are decoded and trimmed but values only
            // decoded, a segment without = maps to an empty value, and a repeated key keeps its
            // last value: a=1&b&a=2 gives {a=2, b=}.
            StringTokenizer st = new StringTokenizer(parms, "&");
            while (st.hasMoreTokens()) {
                String e = st.nextToken();
                int sep = e.indexOf('=');
                if (sep >= 0)
                    p.put(urlDecode(e.substring(0, sep)).trim(),
                            urlDecode(e.substring(sep + 1)));
                else
                    p.put(urlDecode(e).trim(), "");
            }
        }

        return p;
    }

    /**
     * Decodes the passed URL.
     */
    public String urlDecode(final String str) {
        String decoded = null;
        try {
            // Uri.decode turns malformed escapes into U+FFFD, so a result containing that
            // character falls back to the raw input; a decode that throws returns null.
            decoded = Uri.decode(str);
        } catch (Exception e) {
            Log.d("CommonFuncs","Error decoding", e);
        }
        if (decoded != null && decoded.contains("\uFFFD"))
            return str;
        else
            return decoded;
    }

    /**
     * Describe the version code in case it is one of the special ones
     */
    public String describeVersionCode(final int versionCode) {
        // -1 and -4 both read none because getVersionCode returns them when the package info or
        // the enabled state cannot be read.
        switch (versionCode) {
            case -1:
                return "none";
            case -2:
                return "package disabled";
            case -3:
                return "package disabled by user";
            case -4:
                return "none";
        }
        return String.valueOf(versionCode);
    }

    /**
     * Is passed version of app newer than installed version
     */
    public boolean needsUpdate(final Context context, final String pkg, final int requiredVersion) {
        int currentVersionCode = getVersionCode(context, pkg);
        // A missing or disabled package (0 or below) never needs an update; installed 5 with
        // required 6 returns true, required 5 returns false.
        if (currentVersionCode > 0 && requiredVersion > currentVersionCode) {
            Log.d("CommonFuncs", pkg + " needs updating " + currentVersionCode + " " + requiredVersion);
            return true;
        }
        Log.d("CommonFuncs", "Does not need updating");
        return false;
    }

    public int getLogoResourceId(final Context context, final String dealer) {
        // The logo drawable is named "dealer_" followed by the lower-cased dealer PIN
        int resourceId = 0;
        if (dealer != null) {
            String s = "dealer_" + dealer.toLowerCase();
            try {
                resourceId = context.getResources().getIdentifier(s, "drawable", context.getPackageName());
            } catch (Exception e) {
                Log.e("CommonFuncs", "getLogoResourceID exception");
            }
        }
        return resourceId;
    }

    public boolean isInstalledAndEnabled(final Context context, final String pkg) {
        int v = getVersionCode(context, pkg);
        // -4 (enabled state unreadable) and -1 (package info unreadable) count as absent, and
        // -2 and -3 (disabled) count as not enabled.
        return !(v == -4 || v == -1 || v == -2 || v == -3);
    }

    /**
     * Returns the installed version code, or a negative code when the package is missing or disabled
     */
    public int getVersionCode(final Context context, final String pkg) {
        int status = -4;
        // The enabled state is read first so a disabled package reports -2 or -3 even though it
        // still has package info; an unknown package throws here and gives -4.
        try {
            status = context.getPackageManager().getApplicationEnabledSetting(pkg);
        } catch (Exception e) {
            Log.d("CommonFuncs", "package not found : " + pkg);
            return -4;
        }
        if (status == COMPONENT_ENABLED_STATE_DISABLED) {
            Log.d("CommonFuncs", "package disabled: " + pkg);
            return -2;
        } else if (status == COMPONENT_ENABLED_STATE_DISABLED_USER) {
            Log.d("CommonFuncs", "package disabled by user: " + pkg);
            return -3;
        }
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkg, 0);
            return pi.versionCode;
        } catch (Exception e) {
            Log.d("CommonFuncs", "package not found : " + pkg);
            return -1;
        }
    }

    public String getVersionName(final Context context, final String pkg) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkg, 0);
            return pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public boolean isAaService2Modern(final Context context) {
        // Strictly above 1000; exactly 1000 and any negative status give false.
        return getVersionCode(context, "com.renrilin.advantage.aaservice2") > 1000;
    }

    public boolean isAppAtLeast7000(Context context, String app) {
        return getVersionCode(context, app) > 7000;
    }

    /**
     * Removes the "rid" field from a JSON string
     */
    public String stripRid(final String s) {
        // For {"a":1,"rid":"x","b":2} the comma pattern matches and the result is {"a":1,"b":2};
        // for {"rid":"x","b":2} the bare pattern matches and the comma after the value goes too,
        // giving {"b":2}.
        for (String p: RID_PATTERNS) {
            int i1 = s.indexOf(p);
            if (i1 > 0) {
                int i2 = s.indexOf("\"",i1+p.length());
                if (i2 > 0 && i2 < s.length()-1) {
                    int end = i2 + 1;
                    if (!p.startsWith(",") && s.charAt(end) == ',')
                        end++;
                    return s.substring(0, i1) + s.substring(end);
                }
            }
        }
        return s;
    }

    public boolean runningOnAaServiceV1(final Context context) {
        try {
            // A disabled-by-user state is not caught here but still fails the version check below,
            // since getVersionCode returns -3 for it.
            int sett = context.getPackageManager().getApplicationEnabledSetting("com.renrilin.advantage.aaservice");
            if (sett == COMPONENT_ENABLED_STATE_DISABLED) {
                Log.d("CommonFuncs","runningOnAAServiceV1 aaservicev1 disabled");
                return false;
            }
            // True only when the first service has a positive version and the second is missing or
            // disabled; any exception gives false.
            if (getVersionCode(context, "com.renrilin.advantage.aaservice") > 0 &&
                    getVersionCode(context, "com.renrilin.advantage.aaservice2") <= 0) {
                return true;
            }
        } catch (Exception e) {
            Log.d("CommonFuncs","runningOnAAServiceV1 no aaservicev1");
        }
        return false;
    }
}
