/*
 * Answers device questions from build strings, telephony, settings and system properties. Model,
 * manufacturer and brand are lowercased once at class load, and the vendor checks test them by
 * substring against fixed name lists; the one regex check is cached in a nullable Boolean. The SIM
 * helpers take the first three chars of the SIM operator as the country code, and the id helpers
 * left-pad the Android id with zeros to 32 chars.
 */
package com.cmcm.freevpn.util;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmsecurity.essential.utils.SystemPropertiesReader;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public final class DeviceInfo2
{
    /**
     * Build.MODEL lowercased at class load; every model check matches against this.
     */
    private static final String deviceModel;
    private static final String deviceManufacturer;
    private static final String deviceBrand;
    private static final HashSet<String> huaweiModels;
    private static final HashSet<String> huaweiNxtModels;
    private static final HashSet<String> redmiModels;
    private static final HashSet<String> chinaMccs;
    private static final String emuiPrefixV2;
    private static final String emuiPrefix;
    /**
     * Cached result of isSamsungN; null means not computed yet.
     */
    private static Boolean samsungNCache;
    
    /**
     * Requires the manufacturer to contain the vendor name and the model to contain one of four
     * substrings, each matched anywhere in the lowercased string.
     */
    public static boolean isHuaweiP7To9() {
        return DeviceInfo2.deviceManufacturer.contains("huawei") && (DeviceInfo2.deviceModel.contains("p7") || DeviceInfo2.deviceModel.contains("p8") || DeviceInfo2.deviceModel.contains("p9") || DeviceInfo2.deviceModel.contains("nxt-al10"));
    }
    
    public static boolean isHtc() {
        return DeviceInfo2.deviceBrand.contains("htc");
    }
    
    /**
     * Case-insensitive regex on the model prefix, computed on the first call and then kept, since
     * the model field is final.
     */
    public static boolean isSamsungN() {
        if (DeviceInfo2.samsungNCache == null) {
            DeviceInfo2.samsungNCache = DeviceInfo2.deviceModel.matches("(?i)(SM-N900|SM-N750).*");
        }
        return DeviceInfo2.samsungNCache;
    }
    
    public static boolean isHuaweiNxt() {
        return modelInSet(DeviceInfo2.huaweiNxtModels);
    }
    
    public static boolean isRedmiNote3() {
        return modelInSet(DeviceInfo2.redmiModels);
    }
    
    /**
     * True on the first set entry found anywhere in the model; an empty set gives false.
     */
    private static boolean modelInSet(final HashSet<String> set) {
        final Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            if (DeviceInfo2.deviceModel.contains(iterator.next())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Example: operator "12345" gives "123". A null context, or an operator that is null or under
     * 3 chars, gives null; an exception in the lookup gives an empty string.
     */
    public static String getSimMcc(final Context context) {
        if (context == null) {
            return null;
        }
        String simOperator = "";
        try {
            simOperator = ((TelephonyManager)context.getSystemService("phone")).getSimOperator();
            if (simOperator == null || simOperator.length() < 3) {
                return null;
            }
            return simOperator.substring(0, 3);
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    /**
     * Null, empty or non-numeric codes make Integer.valueOf throw and become -1.
     */
    public static int getSimMccInt(final Context context) {
        final String simMcc = getSimMcc(context);
        int mcc;
        try {
            mcc = Integer.valueOf(simMcc);
        }
        catch (Exception ex) {
            mcc = -1;
        }
        return mcc;
    }
    
    /**
     * Any throwable, one from a null context included, leaves the empty default; a missing setting
     * can still come back as null.
     */
    public static String getAndroidId(final Context context) {
        String string = "";
        try {
            string = Settings.System.getString(context.getContentResolver(), "android_id");
        }
        catch (Throwable t) {}
        return string;
    }
    
    /**
     * Example: a 16-char id gets 16 leading zeros for 32 chars; a null id gives 32 zeros; an id of
     * 32 chars or more is returned unpadded. Null only for a null context.
     */
    public static String getPaddedAndroidId(final Context context) {
        if (context == null) {
            return null;
        }
        final String androidId = getAndroidId(context);
        int length;
        if (androidId != null) {
            length = androidId.length();
        }
        else {
            length = 0;
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32 - length; ++i) {
            sb.append('0');
        }
        if (androidId != null) {
            sb.append(androidId);
        }
        return sb.toString();
    }
    
    /**
     * The device's id for the cloud login, kinfoc and the Facebook events: the padded Android id,
     * whose last char getAndroidIdLastDigit reads.
     */
    public static String getUuid(final Context context) {
        return getPaddedAndroidId(context);
    }
    
    /**
     * Numeric value of the last char: digits give 0-9, letters 10-35, other chars a negative
     * value; a null or empty result gives 0.
     */
    public static int getAndroidIdLastDigit(final Context context) {
        final String paddedAndroidId = getPaddedAndroidId(context);
        int digit = 0;
        if (!TextUtils.isEmpty(paddedAndroidId)) {
            digit = Character.getNumericValue(paddedAndroidId.charAt(paddedAndroidId.length() - 1));
        }
        return digit;
    }
    
    /**
     * Reads the manufacturer property and compares it exactly, defaulting to "unknown", instead of
     * using the cached lowercased build strings.
     */
    public static boolean isSamsung() {
        return "samsung".equals(SystemPropertiesReader.get("ro.product.manufacturer", "unknown"));
    }
    
    /**
     * True if the model names the vendor, is in either model list, or passes isHuaweiP7To9.
     */
    public static boolean isHuaweiFamily() {
        return DeviceInfo2.deviceModel.contains("huawei") || modelInSet(DeviceInfo2.huaweiNxtModels) || modelInSet(DeviceInfo2.huaweiModels) || isHuaweiP7To9();
    }
    
    /**
     * Reads the single char right after the lowercased prefix as the version: the prefix followed
     * by "3.0" yields 3. A missing property, another prefix or a parse failure yields 0.
     */
    private static int getEmuiVersion() {
        final String value = SystemProperties.get("ro.build.version.emui", "unknown");
        if (value.toLowerCase().startsWith(DeviceInfo2.emuiPrefix)) {
            try {
                return Integer.parseInt(value.substring(DeviceInfo2.emuiPrefix.length(), DeviceInfo2.emuiPrefix.length() + 1));
            }
            catch (Exception ex) {}
        }
        return 0;
    }
    
    public static boolean isEmuiAtLeast3() {
        return getEmuiVersion() >= 3;
    }
    
    public static boolean isEmuiExactly3() {
        return getEmuiVersion() == 3;
    }
    
    /**
     * Compares the SIM code with each entry by equals; a null or empty code matches none.
     */
    public static boolean isChinaMcc(final Context context) {
        final String simMcc = getSimMcc(context);
        final Iterator<String> iterator = DeviceInfo2.chinaMccs.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().equals(simMcc)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Uses isScreenOn before API 20 and isInteractive from then on; a missing service or any
     * throwable gives false.
     */
    public static boolean isScreenOn(final Context context) {
        final PowerManager powerManager = (PowerManager)context.getSystemService("power");
        boolean screenOn = false;
        if (powerManager != null) {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                        screenOn = powerManager.isScreenOn();
                    }
                    else {
                        screenOn = powerManager.isInteractive();
                    }
                }
                catch (Throwable t) {}
        }
        return screenOn;
    }
    
    static {
        // The build strings are lowercased once here; the contains checks compare them
        // case-sensitively.
        deviceModel = Build.MODEL.toLowerCase();
        deviceManufacturer = Build.MANUFACTURER.toLowerCase();
        deviceBrand = Build.BRAND.toLowerCase();
        huaweiModels = new HashSet<String>(Arrays.asList("plk-l01", "plk-al10", "plk-tl01", "plk-ul00", "plk-cl00", "plk-al00"));
        huaweiNxtModels = new HashSet<String>(Arrays.asList("huawei nxt-al10", "huawei nxt-l29", "nxt-dl00", "nxt-cl00", "nxt-tl00"));
        redmiModels = new HashSet<String>(Arrays.asList("Redmi Note 3"));
        chinaMccs = new HashSet<String>(Arrays.asList("460", "461"));
        emuiPrefixV2 = "EmotionUi_2.".toLowerCase();
        emuiPrefix = "EmotionUi_".toLowerCase();
    }
}
