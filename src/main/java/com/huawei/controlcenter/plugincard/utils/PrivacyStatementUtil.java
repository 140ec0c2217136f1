/*
 * Picks and reads localized privacy-statement HTML from the app assets, and prepares its links for
 * display. getAssetPath builds a folder name from the default Locale and system properties,
 * probing candidate folders under the html/ asset prefix through getAssetFolderName and
 * isFileExist. getStringFromHtmlFile then reads a chosen asset with style blocks dropped, and
 * getHtmlTitle and getHtmlDate cut heading text out of it. resetClickableHtml turns URLSpans in
 * rendered text into ClickableSpans whose click starts a view intent through startDefaultApp,
 * aimed at a chosen browser or mail package when one is enabled. Separate static checks read
 * system properties and Settings to report demo builds, domestic builds and whether the startup
 * wizard is still running.
 */
package com.huawei.controlcenter.plugincard.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static helpers; the private constructor below keeps it from being instantiated.
 */
public class PrivacyStatementUtil {
    private static final String TAG = "PrivacyStatementUtil";

    private static final String ANDROID_BROWSER_PACKAGE_NAME = "com.android.browser";
    private static final String HUAWEI_BROWSER_PACKAGE_NAME = "com.huawei.browser";
    private static final String PKG_ANDROID_EMAIL = "com.android.email";
    private static final String PKG_HUAWEI_EMAIL = "com.huawei.email";

    private static final String VERSION_DEMO = "demo";

    // ro.product.locale.language
    private static final String LANGUAGE_ZH = "zh";
    // ro.product.locale.region
    private static final String REGION_CN = "CN";

    private static final String USER_SETUP_COMPLETE = "user_setup_complete";

    private static final String RO_PRODUCT_LOCALE_LANGUAGE = "ro.product.locale.language";
    private static final String RO_PRODUCT_LOCALE_REGION = "ro.product.locale.region";

    private static final String SCHEMA_HTTP = "http";
    private static final String SCHEMA_HTTPS = "https";
    private static final String SCHEMA_MAIL_TO = "mailto";
    private static final String LANGUAGE_EN = "en";

    private static final String COUNTRY_ZG = "ZG";
    private static final String COUNTRY_GB = "GB";
    private static final String SCRIPT_QAAG = "qaag";
    private static final String LANGUAGE_MY = "my";

    /**
     * These tags are matched literally by getHtmlDate and getHtmlTitle, including the attribute
     * and its quoting, so a heading written with other spacing or attributes is not found.
     */
    private static final String HTML_DATE_START_TAG = "<h5 align=\"center\">";
    private static final String HTML_DATE_END_TAG = "</h5>";
    private static final String HTML_TITLE_START_TAG = "<h4 align=\"center\">";
    private static final String HTML_TITLE_END_TAG = "</h4>";
    /**
     * Root folder of the localized statements inside the assets; isFileExist lists under it, and
     * getAssetPath prefixes it in the non-hiplay path.
     */
    private static final String PREFIX_HTML = "html/";
    private static final String UNDER_LINE = "_";
    private static final String SPLIT = "/";
    private static final String EMPTY_STRING = "";
    /**
     * Initial capacity for the StringBuilder in getStringFromHtmlFile; the builder grows as lines
     * are appended.
     */
    private static final int DEFAULT_CONTAINER = 16;
    /**
     * Matched with contains on whole lines, so each tag toggles filtering for the line it appears
     * on.
     */
    private static final String STYLE_START_TAG = "<style";
    private static final String STYLE_END_TAG = "</style";
    private static final int INVALID_POSITION = -1;

    /**
     * Suffixes joined after language and country to form config-specific folder names, e.g.
     * language en, country us, opta A and optb B give en_us-optaA-optbB.
     */
    private static final String OPTA_999 = "-opta999";
    private static final String CONFIG_OPTA = "-opta";
    private static final String CONFIG_OPTB = "-optb";
    private static final String OPTB = "optb";
    private static final String OPTB_840 = "840";
    private static final String OPTB_156 = "156";

    private static final String RO_CONFIG_HW_OPTA = "ro.config.hw_opta";
    private static final String RO_CONFIG_HW_OPTB = "ro.config.hw_optb";
    private static final String RO_PRODUCT_BRAND = "ro.product.brand";
    private static final String RO_HW_COUNTRY = "ro.hw.country";
    private static final String RO_HW_VENDOR = "ro.hw.vendor";
    private static final String LANGUAGE_PT = "pt";
    private static final String COUNTRY_BR = "BR";
    private static final String COUNTRY_PT = "PT";
    private static final String LANGUAGE_ES = "es";
    private static final String COUNTRY_ES = "ES";
    private static final String COUNTRY_US = "US";
    private static final String COUNTRY_GQ = "GQ";
    private static final String COUNTRY_PH = "PH";
    private static final String LANGUAGE_HANS = "Hans";
    private static final String REGION_TW = "TW";
    private static final String REGION_HK = "HK";
    private static final String COUNTRY_MO = "MO";
    private static final String OOBE_MAIN_PACKAGE = "com.huawei.hwstartupguide";
    private static final String CROSS_LINE = "-";

    private PrivacyStatementUtil() {
    }

    /**
     * Closes the reader chain from outermost to innermost, each in its own try so a failure
     * closing one still lets the others close; null arguments are skipped, which covers an open
     * that failed part way.
     */
    private static void doCatchFinally(BufferedReader bufferedReader, InputStreamReader inputStreamReader,
            InputStream inputStream) {
        try {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        } catch (IOException e) {
            HwLog.error(TAG, "io Invalid file.");
        }

        try {
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
        } catch (IOException e) {
            HwLog.error(TAG, "isr Invalid file.");
        }

        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            HwLog.error(TAG, "is Invalid file.");
        }

    }

    /**
     * Returns the first candidate folder under html/ that holds fileName, or an empty string when
     * none does. Order: the optb-brand folder (only when optB contains OPTB_840), language_country
     * with opta and optb, the OPTA_999 variant with country (only when optB contains OPTB_156),
     * language_country with optb only, the OPTA_999 variant without country (same condition),
     * plain language_country, then language alone.
     */
    private static String getAssetFolderName(AssetManager assets, String language, String country, String fileName) {
        String lastDir;
        if (!TextUtils.isEmpty(country)) {
            // Country is lowercased so folder names take the form en_us; an empty country adds no
            // underscore at all.
            lastDir = UNDER_LINE + country.toLowerCase(Locale.ENGLISH);
        } else {
            lastDir = EMPTY_STRING;
        }

        String optA = SystemPropertiesEx.get(RO_CONFIG_HW_OPTA, EMPTY_STRING);
        String optB = SystemPropertiesEx.get(RO_CONFIG_HW_OPTB, EMPTY_STRING);
        // Built from the raw optB value before the prefix is added below, e.g. optB X and brand b
        // give optbX-b.
        String optbBrand = OPTB + optB + CROSS_LINE + SystemPropertiesEx.get(RO_PRODUCT_BRAND, EMPTY_STRING);
        if (optB.contains(OPTB_840) && isFileExist(assets, optbBrand, fileName)) {
            return optbBrand;
        }
        // Each property gets its prefix only when set, so an unset property adds nothing to the
        // names below rather than a bare -opta or -optb.
        if (!EMPTY_STRING.equals(optA)) {
            optA = CONFIG_OPTA + optA;
        }
        if (!EMPTY_STRING.equals(optB)) {
            optB = CONFIG_OPTB + optB;
        }
        // The priority is en_US-optaA-optbB
        String folderNameOpta = language + lastDir + optA + optB;
        String folderName = language + lastDir + optB;
        String folderLangCountry = language + lastDir;
        // Worked example with language en, country us, opta A and optb B: folderName is
        // en_us-optbB, folderNameDefaultOpta is en_us-opta999-optbB, folderNameOptb is
        // en-opta999-optbB, and folderLangCountry is en_us.
        String folderNameDefaultOpta = language + lastDir + OPTA_999 + optB;
        String folderNameOptb = language + OPTA_999 + optB;
        if (isFileExist(assets, folderNameOpta, fileName)) {
            return folderNameOpta;
        }
        // contains runs on the prefixed value; the prefix holds no digits, so a match depends only
        // on the property value.
        if (optB.contains(OPTB_156) && isFileExist(assets, folderNameDefaultOpta, fileName)) {
            return folderNameDefaultOpta;
        }
        if (isFileExist(assets, folderName, fileName)) {
            return folderName;
        }
        if (optB.contains(OPTB_156) && isFileExist(assets, folderNameOptb, fileName)) {
            return folderNameOptb;
        }

        // Skipped when it equals folderNameOpta, as happens when both properties are empty,
        // because that folder was already probed.
        if (!folderLangCountry.equalsIgnoreCase(folderNameOpta) && isFileExist(assets, folderLangCountry, fileName)) {
            return folderLangCountry;
        }

        // Skipped when country was empty, since language then equals folderLangCountry, which was
        // already probed.
        if (!language.equalsIgnoreCase(folderLangCountry) && isFileExist(assets, language, fileName)) {
            return language;
        }

        // The empty result tells getAssetPath to retry with other country values.
        HwLog.info(TAG, "langCountry not match or file not exist");
        return "";
    }

    /**
     * get asset path
     *
     * @param context     Content
     * @param fileName    file name
     * @param isHiplayMod whether hiplay mode
     * @return path asset path
     */
    public static String getAssetPath(Context context, String fileName, boolean isHiplayMod) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return "";
        }

        AssetManager assets = context.getAssets();
        // Language, country and script are lowercased with the English locale so the comparisons
        // and folder names below do not depend on the device locale's case rules.
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String country = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        String script = Locale.getDefault().getScript().toLowerCase(Locale.ENGLISH);

        HwLog.info(TAG, "language:" + language + " script:" + script);

        // Only for script SCRIPT_QAAG: language my gets country ZG and en gets GB; other languages
        // keep their country.
        if (SCRIPT_QAAG.equals(script)) {
            if (LANGUAGE_MY.equals(language)) {
                country = COUNTRY_ZG;
            }
            if (LANGUAGE_EN.equals(language)) {
                country = COUNTRY_GB;
            }
        }

        String folderName = getAssetFolderName(assets, language, country, fileName);
        // A miss, or any result containing zh, is retried with the country from
        // setCountryZhOrEmptyFolderName; e.g. language es with country mx maps to US, so folders
        // built from es_us are probed next.
        if (TextUtils.isEmpty(folderName) || folderName.contains(LANGUAGE_ZH)) {
            String zhFolderName = setCountryZhOrEmptyFolderName(country, language);
            // The retry is skipped when the mapping left the country unchanged, since it would
            // give the same result; case is ignored because the mapping returns upper-case codes.
            if (!country.equalsIgnoreCase(zhFolderName)) {
                folderName = getAssetFolderName(assets, language, zhFolderName, fileName);
            }
            // country takes the mapped value either way, so the check below sees it.
            country = zhFolderName;
        }
        // Next fallback drops the country, probing the language folders with only the opt suffixes
        // and then the language alone.
        if (TextUtils.isEmpty(folderName) && !TextUtils.isEmpty(country)) {
            folderName = getAssetFolderName(assets, language, EMPTY_STRING, fileName);
        }
        // Last fallback is English with no country; if that also misses, folderName stays empty
        // and the returned path has an empty folder segment.
        if (TextUtils.isEmpty(folderName)) {
            folderName = getAssetFolderName(assets, LANGUAGE_EN, EMPTY_STRING, fileName);
        }

        // Hiplay mode takes the prefix from a string resource of the HiPlay context instead of
        // html/, while the folder was still probed under html/ in this context's assets.
        if (isHiplayMod) {
            return AppContextUtil.getHiPlayContext().getString(R.string.privacy_asset_path)
                + folderName + SPLIT + fileName;
        } else {
            return PREFIX_HTML + folderName + SPLIT + fileName;
        }
    }

    /**
     * Maps language and country to a replacement country code: es goes to ES for GQ or PH and to
     * US otherwise, pt goes to PT unless the country is BR, zh goes to CN for a Hans tag, HK for
     * HK or MO and TW otherwise; other languages keep the input country.
     */
    private static String setCountryZhOrEmptyFolderName(String country, String language) {
        String folderName = country;
        if (LANGUAGE_ES.equals(language)) {
            if (COUNTRY_GQ.equalsIgnoreCase(country) || COUNTRY_PH.equalsIgnoreCase(country)) {
                folderName = COUNTRY_ES;
            } else {
                folderName = COUNTRY_US;
            }
        } else if (LANGUAGE_PT.equals(language)) {
            if (!COUNTRY_BR.equalsIgnoreCase(country)) {
                folderName = COUNTRY_PT;
            }
        } else if (LANGUAGE_ZH.equals(language)) {
            Locale locale = Locale.getDefault();
            // Reads the full default Locale tag, whose script keeps its original case, so contains
            // is case sensitive here: zh-Hans-CN matches while zh-HK does not.
            if ((locale.toLanguageTag().contains(LANGUAGE_HANS))) {
                folderName = REGION_CN;
            } else {
                if (REGION_HK.equalsIgnoreCase(country) || COUNTRY_MO.equalsIgnoreCase(country)) {
                    folderName = REGION_HK;
                } else {
                    folderName = REGION_TW;
                }
            }
        } else {
            HwLog.info(TAG, "other language");
        }

        return folderName;
    }

    /**
     * Returns HUAWEI_BROWSER_PACKAGE_NAME only when UiUtil.isChinaArea is true and that package is
     * installed, otherwise ANDROID_BROWSER_PACKAGE_NAME; whether the package is enabled is checked
     * later by startDefaultApp.
     */
    private static String getDefaultBrowserApp(Context context) {
        // In China, prefer the Huawei browser when it is installed.
        if (UiUtil.isChinaArea() && isHuaWeiBrowserPreInstall(context, HUAWEI_BROWSER_PACKAGE_NAME)) {
            return HUAWEI_BROWSER_PACKAGE_NAME;
        } else {
            return ANDROID_BROWSER_PACKAGE_NAME;
        }
    }

    /**
     * get html date
     *
     * @param html html content
     * @return the date text, or an empty string if not found
     */
    public static String getHtmlDate(String html) {
        // The end tag is searched only after the opening tag, so an earlier stray closing tag does
        // not cut the text. E.g. for <h5 align="center">V1</h5> start is 0, the text begins at 19
        // and end is 21, giving V1; inner markup is kept as is.
        int start = html.indexOf(HTML_DATE_START_TAG);
        if (start == -1) {
            return EMPTY_STRING;
        }

        int end = html.indexOf(HTML_DATE_END_TAG, start + HTML_DATE_START_TAG.length());
        if (end == -1) {
            return EMPTY_STRING;
        }

        return html.substring(start + HTML_DATE_START_TAG.length(), end);
    }

    /**
     * get html title
     *
     * @param html html content
     * @return the title text, or an empty string if not found
     */
    public static String getHtmlTitle(String html) {
        // Same search as getHtmlDate with the h4 tags; only the first title heading is returned,
        // inner markup included.
        int start = html.indexOf(HTML_TITLE_START_TAG);
        if (start == -1) {
            return EMPTY_STRING;
        }

        int end = html.indexOf(HTML_TITLE_END_TAG, start + HTML_TITLE_START_TAG.length());
        if (end == -1) {
            return EMPTY_STRING;
        }

        return html.substring(start + HTML_TITLE_START_TAG.length(), end);
    }

    /**
     * get stringBuilder from html file
     *
     * @param context  Content
     * @param fileName fileName
     * @return the file content without style blocks
     */
    public static String getStringFromHtmlFile(Context context, String fileName) {
        // fileName is an asset path relative to the assets root, such as the non-hiplay result of
        // getAssetPath.
        if (context == null || fileName == null) {
            return "";
        }

        AssetManager am = context.getAssets();
        String prettifiedString = "";
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        InputStream inputStream = null;
        try {
            boolean isPrint = true;
            // The streams live in locals declared outside the try so the finally block can close
            // whichever were opened.
            inputStream = am.open(fileName);
            inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder(DEFAULT_CONTAINER);
            String tmpLineStr;
            while ((tmpLineStr = bufferedReader.readLine()) != null) {
                // Lines from the one containing <style up to the one before </style are dropped;
                // the </style line itself is kept because isPrint turns true before the append. A
                // line holding both tags counts only as a start, so filtering goes on until a
                // later end line.
                if (tmpLineStr.contains(STYLE_START_TAG)) {
                    isPrint = false;
                } else if (tmpLineStr.contains(STYLE_END_TAG)) {
                    isPrint = true;
                } else {
                    HwLog.info(TAG, "not style tag");
                }
                if (isPrint) {
                    stringBuilder.append(tmpLineStr);
                    // Each kept line is followed by the platform line separator, so the output
                    // ends with one even if the file did not.
                    stringBuilder.append(System.lineSeparator());
                }
            }
            // On any read error the method returns an empty string and discards lines already
            // read, since prettifiedString is only assigned after the loop.
            prettifiedString = stringBuilder.toString();
        } catch (FileNotFoundException f) {
            HwLog.error(TAG, "f Invalid file.");
        } catch (UnsupportedEncodingException ignored) {
            HwLog.error(TAG, "UnsupportedEncodingException");
        } catch (IOException e) {
            HwLog.error(TAG, "html Invalid file.");
        } finally {
            doCatchFinally(bufferedReader, inputStreamReader, inputStream);
        }

        return prettifiedString;
    }

    /**
     * check packageInfo
     *
     * @param pm  PackageManager
     * @param pkg package name
     * @return whether the package is installed
     */
    public static boolean hasPackageInfo(PackageManager pm, String pkg) {
        // Any installed package counts, enabled or not; only NameNotFoundException yields false.
        boolean result = true;
        //  PackageManager.GET_META_DATA
        final int grantCf = 128;
        try {
            pm.getPackageInfo(pkg, grantCf);
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }

        return result;
    }

    /**
     * Check if the version is demo
     *
     * @return result
     */
    public static boolean isDemoVersion() {
        // True when either the vendor or the country property equals demo, ignoring case.
        boolean result = false;
        String valueOfCountTry = SystemPropertiesEx.get(RO_HW_COUNTRY);
        String valueOfVendor = SystemPropertiesEx.get(RO_HW_VENDOR);
        HwLog.info(TAG, "valueOfCountTry = " + valueOfCountTry + " , valueOfVendor = " + valueOfVendor);
        if (VERSION_DEMO.equalsIgnoreCase(valueOfVendor) || VERSION_DEMO.equalsIgnoreCase(valueOfCountTry)) {
            result = true;
        }

        return result;
    }

    /**
     * True while the device is not provisioned or user setup is not complete, and also whenever an
     * OOBE_MAIN_PACKAGE home activity still resolves, even after setup finished; a null context
     * gives false.
     */
    private static boolean isDeviceBootNotCompleted(final Context context) {
        boolean result = false;

        if (context == null) {
            HwLog.error(TAG, "isDeviceBootNotCompleted() return false because context is null.");
            return false;
        }

        result = !(isDeviceProvisioned(context) && isUserSetupComplete(context));
        HwLog.debug(TAG, "isDeviceBootNotCompleted() return: ", result);
        return result || isOobeActivityEnabled(context);
    }

    private static boolean isDeviceProvisioned(final Context context) {
        // A missing setting reads as 0, so an absent value counts as not provisioned.
        return Settings.Global.getInt(context.getContentResolver(),
            Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }

    /**
     * Lists html/folderName and compares names exactly, case included, so only direct children
     * match; a null list gives false, and an IOException is logged and also gives false.
     */
    private static boolean isFileExist(AssetManager assets, String folderName, String fileName) {
        if (assets == null) {
            return false;
        }
        if (TextUtils.isEmpty(folderName) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        String path = PREFIX_HTML + folderName;
        String[] list;
        try {
            list = assets.list(path);
            if (list == null) {
                return false;
            }
            for (String fileListName : list) {
                if (fileName.equals(fileListName)) {
                    return true;
                }
            }
        } catch (IOException e) {
            HwLog.error(TAG, "assert Invalid file.");
        }
        return false;
    }

    /**
     * Only installation is checked; a disabled package still returns true.
     */
    private static boolean isHuaWeiBrowserPreInstall(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.error(TAG, "NameNotFoundException.");
        }

        return false;
    }

    /**
     * Determine whether the version is a domestic version
     *
     * @return result
     */
    public static boolean isInternal() {
        // True only when the product locale properties are exactly zh and CN, compared case
        // sensitively.
        String langCode = SystemPropertiesEx.get(RO_PRODUCT_LOCALE_LANGUAGE);
        String regionCode = SystemPropertiesEx.get(RO_PRODUCT_LOCALE_REGION);
        if (LANGUAGE_ZH.equals(langCode) && REGION_CN.equals(regionCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queries for a home activity restricted to OOBE_MAIN_PACKAGE; any resolved activity makes
     * this true.
     */
    private static boolean isOobeActivityEnabled(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
            .addCategory(Intent.CATEGORY_DEFAULT).setPackage(OOBE_MAIN_PACKAGE);
        List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, 0);
        return (resolves != null && resolves.size() > 0);
    }

    /**
     * Unlike isHuaWeiBrowserPreInstall this reports the enabled flag, so an installed but disabled
     * package gives false.
     */
    private static boolean isPackageEnabled(final Context context, final String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.error(TAG, "NameNotFoundException.");
            return false;
        }
    }

    /**
     * Is it startup wizard mode?
     *
     * @param context Content
     * @return result
     */
    public static boolean isStartupGuideMode(Context context) {
        return isDeviceBootNotCompleted(context);
    }

    private static boolean isUserSetupComplete(final Context context) {
        // Read from the secure settings table; an absent value reads as 0, meaning setup not
        // complete.
        return Settings.Secure.getInt(context.getContentResolver(), USER_SETUP_COMPLETE, 0) != 0;
    }

    /**
     * Rebuild the html text so that its links are clickable or not
     *
     * @param context     Content
     * @param sourceText  sourceText
     * @param isClickable isClickable
     * @return result
     */
    public static CharSequence resetClickableHtml(Context context, Spanned sourceText, boolean isClickable) {
        // Bad input returns an empty string rather than null.
        if (context == null || sourceText == null) {
            HwLog.warn(TAG, "the argument is illegal!");
            return EMPTY_STRING;
        }
        // Copying into a SpannableStringBuilder leaves sourceText unchanged while spans are
        // swapped.
        SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(sourceText);
        HwLog.info(TAG, " resetClickableHtml() isClickable:" + isClickable);
        // Disabled links get one span over the whole text whose click does nothing and whose
        // underline is removed. The URLSpans are removed.
        if (!isClickable) {
            for (URLSpan url : stylesBuilder.getSpans(0, sourceText.length(), URLSpan.class)) {
                stylesBuilder.removeSpan(url);
            }
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // remove underline when click disabled
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View view) {
                }
            };
            // Inclusive flags let the span also cover text inserted at either end.
            stylesBuilder.setSpan(clickableSpan, 0, sourceText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            URLSpan[] urls = stylesBuilder.getSpans(0, sourceText.length(), URLSpan.class);
            if (urls == null) {
                return stylesBuilder;
            }
            // Each link is replaced in place; isClickable is true on this branch, so every new
            // span opens its link.
            for (URLSpan url : urls) {
                setLinkClickable(context, stylesBuilder, url, isClickable);
            }
        }

        return stylesBuilder;
    }

    /**
     * The new span takes the URLSpan's start, end and flags, so it covers the link exactly. The
     * URLSpan is replaced by it.
     */
    private static void setLinkClickable(final Context context, final SpannableStringBuilder clickable,
            final URLSpan urlSpan, final boolean isClickable) {
        int start = clickable.getSpanStart(urlSpan);
        int end = clickable.getSpanEnd(urlSpan);
        int flags = clickable.getSpanFlags(urlSpan);
        // The URL is parsed once when the span is built, not on each click.
        final Uri uri = Uri.parse(urlSpan.getURL());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (isClickable) {
                    startDefaultApp(view, uri);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Link colour comes from the theme's textColorLink attribute each time the span is
                // drawn; resolving with true follows references, so resourceId names the colour
                // resource.
                TypedValue typedValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.textColorLink,
                    typedValue, true);
                int typedResourceId = typedValue.resourceId;
                ds.setColor(context.getResources().getColor(typedResourceId,
                    context.getTheme()));
                ds.setUnderlineText(false);
            }
        };
        // The URLSpan is removed before the new span is added so a click is handled by the new
        // span alone, not also by the original link.
        clickable.removeSpan(urlSpan);
        clickable.setSpan(clickableSpan, start, end, flags);
    }

    /**
     * Sends ACTION_VIEW for the uri; http and https target the browser from getDefaultBrowserApp
     * if that package is enabled, mailto targets the first enabled of PKG_ANDROID_EMAIL and
     * PKG_HUAWEI_EMAIL, and otherwise the intent stays unpinned and the system resolves it.
     */
    private static void startDefaultApp(View view, Uri uri) {
        // Uses the clicked view's context, so the activity starts from whatever context displays
        // the text.
        Context context = view.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (TextUtils.equals(SCHEMA_HTTP, uri.getScheme()) || TextUtils.equals(SCHEMA_HTTPS, uri.getScheme())) {
            final String packageName = getDefaultBrowserApp(context);
            if (isPackageEnabled(context, packageName)) {
                intent.setPackage(packageName);
            }
        }
        if (TextUtils.equals(SCHEMA_MAIL_TO, uri.getScheme())) {
            if (isPackageEnabled(context, PKG_ANDROID_EMAIL)) {
                intent.setPackage(PKG_ANDROID_EMAIL);
            } else if (isPackageEnabled(context, PKG_HUAWEI_EMAIL)) {
                intent.setPackage(PKG_HUAWEI_EMAIL);
            } else {
                HwLog.error(TAG, "not find enabled package for email");
            }
        }
        intent.setData(uri);
        try {
            // A missing handler is logged instead of thrown, so a click with no matching app does
            // nothing.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            HwLog.error(TAG, "Activity was not found for intent, " + intent.toString());
        }
    }
}
