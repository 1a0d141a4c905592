/*
 * Gathers details about the device, OS build, hardware, telephony, process memory, OpenGL
 * configuration, resource configuration and UI mode, and adds a subset of them as UAirship push
 * tags. registerDevcie is the only public entry point and drives the whole flow: it resets the
 * static date/time formatters and each static map, runs the matching getter to fill that map, then
 * logs the map's entries. Most getters also push one or more tags themselves, each through its own
 * editTagGroups()...apply() call. The order of calls matters because the getters read the static
 * fields directly, and the UI step reuses the Configuration returned by the locale step.
 */
package com.ixdador.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import com.ixdador.android.data.models.generated.Profile;
import com.urbanairship.UAirship;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstracing the creation of tags for Android Device info tags
 */
public class DeviceUtil {

    /**
     * Each map holds one category of specs; it is replaced with a fresh HashMap on every
     * registerDevcie call before its getter writes into it.
     */
    private static Map<String, String> deviceSpecs;
    private static Map<String, String> deviceHardwareSpecs;
    private static Map<String, String> deviceTelephoneSpecs;
    private static Map<String, String> deviceRuntimeSpecs;
    private static Map<String, String> deviceGraphicsSpecs;
    private static Map<String, String> deviceLocaleSpecs;
    private static Map<String, String> deviceUiSpecs;
    /**
     * Built from the context's user date/time settings; getHardwareSpecs reads both to format the
     * build time.
     */
    private static DateFormat dateFormat;
    private static DateFormat timeFormat;

    /**
     * The formatters must be assigned before getHardwareSpecs runs, and each map must be allocated
     * before its getter, since the getters write into the static fields.
     */
    public static void registerDevcie(Context context, Profile loggedinUser){
        //Initialize and setup Date & time Formatters
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        //Apllication specs
        applyAPKSpecs(context);

        //Device Specs
        deviceSpecs = new HashMap<>();
        // Also adds the android_sdk, android_manufacture, android_device_name, android_model and
        // android_product tags.
        getDeviceSpecs();
        applyCustomIdentifier(deviceSpecs);

        //Hardware Specs
        deviceHardwareSpecs = new HashMap<>();
        getHardwareSpecs();
        applyCustomIdentifier(deviceHardwareSpecs);

        //telephone Specs
        deviceTelephoneSpecs = new HashMap<>();
        getTelephoneSpecs(context);
        applyCustomIdentifier(deviceTelephoneSpecs);

        //Runtime Specs
        deviceRuntimeSpecs = new HashMap<>();
        getRuntimeSpecs(context);
        applyCustomIdentifier(deviceRuntimeSpecs);

        //Graphics Specs
        deviceGraphicsSpecs = new HashMap<>();
        getGraphicalSpecs(context);
        applyCustomIdentifier(deviceGraphicsSpecs);

        //Locale Specs
        deviceLocaleSpecs = new HashMap<>();
        // The returned Configuration is needed below by getUISpecs, so the locale step has to run
        // before the UI step.
        Configuration config = getlocalSpecs(context);
        applyCustomIdentifier(deviceLocaleSpecs);

        //UI Specs
        deviceUiSpecs = new HashMap<>();
        getUISpecs(config);
        applyCustomIdentifier(deviceUiSpecs);

        // The ixdador_id tag is only added when a user is logged in. The device tags are sent
        // either way.
        if(loggedinUser != null) {
        UAirship.shared().getPushManager().editTagGroups()
                .addTag("ixdador_id", loggedinUser.getId())
                .apply();
        }
    }



    /**
     * Reads this app's own versionName from the PackageManager and sends it as the apk_version
     * tag.
     */
    private static void applyAPKSpecs(Context context){
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            String versionName = pinfo.versionName;

            UAirship.shared().getPushManager().editTagGroups()
                    .addTag("apk_version", versionName)
                    .apply();
            Log.d("UATEST: APK VERSION: ", versionName + " ");
        }catch (Exception e){
            e.printStackTrace();
            Log.d("UATEST: APK VERSION: ", "failed");

        }
    }

    /**
     * Writes each entry to the debug log with the key as the log tag; a null value is logged as an
     * empty string.
     */
    private static void applyCustomIdentifier(Map<String, String> data){
        for(String localKey : data.keySet()){
            Log.d(localKey,data.get(localKey) == null ? "" : data.get(localKey));
        }
    }



    @NonNull
    private static Configuration getlocalSpecs(Context context) {
        final Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale;
        deviceLocaleSpecs.put("locale",locale + "");
        deviceLocaleSpecs.put("fontScale",config.fontScale + "");
        deviceLocaleSpecs.put("hardKeyboardHidden",config.hardKeyboardHidden + "");
        deviceLocaleSpecs.put("keyboard",config.keyboard + "");
        deviceLocaleSpecs.put("keyboardHidden",config.keyboardHidden + "");
        deviceLocaleSpecs.put("mcc",config.mcc + "");
        deviceLocaleSpecs.put("mnc",config.mnc + "");
        deviceLocaleSpecs.put("navigation",config.navigation + "");
        deviceLocaleSpecs.put("navigationHidden",config.navigationHidden + "");
        deviceLocaleSpecs.put("orientation",config.orientation + "");
        deviceLocaleSpecs.put("screenHeightDp",config.screenHeightDp + "");
        deviceLocaleSpecs.put("screenLayout",config.screenLayout + "");
        deviceLocaleSpecs.put("screenWidthDp",config.screenWidthDp + "");
        deviceLocaleSpecs.put("smallestScreenWidthDp",config.smallestScreenWidthDp + "");
        deviceLocaleSpecs.put("touchscreen",config.touchscreen + "");
        UAirship.shared().getPushManager().editTagGroups().addTag("android_locale",deviceLocaleSpecs.get("locale")).apply();
        return config;
    }

    private static void getUISpecs(Configuration config) {
        // Stores a readable form of the uiMode flags. With showPartialOverlaps false, each matched
        // entry clears its bits, so a later entry whose bits were already claimed cannot match
        // again.
        deviceUiSpecs.put("uiMode",formatBitmask(config.uiMode,
                // Types sharing bits with other types come first, so they claim their bits before
                // NORMAL, DESK or TELEVISION can.
                Arrays.asList(new PIS(Configuration.UI_MODE_TYPE_UNDEFINED, "UI_MODE_TYPE_UNDEFINED"),
                        new PIS(Configuration.UI_MODE_TYPE_APPLIANCE, "UI_MODE_TYPE_APPLIANCE"),
                        new PIS(Configuration.UI_MODE_TYPE_CAR, "UI_MODE_TYPE_CAR"),
                        new PIS(Configuration.UI_MODE_TYPE_NORMAL, "UI_MODE_TYPE_NORMAL"),
                        new PIS(Configuration.UI_MODE_TYPE_DESK, "UI_MODE_TYPE_DESK"),
                        new PIS(Configuration.UI_MODE_TYPE_TELEVISION, "UI_MODE_TYPE_TELEVISION"),
                        new PIS(Configuration.UI_MODE_NIGHT_NO, "UI_MODE_NIGHT_NO"),
                        new PIS(Configuration.UI_MODE_NIGHT_YES, "UI_MODE_NIGHT_YES")), false));
    }

    private static void getGraphicalSpecs(Context context) {
        // Reads the device's declared hardware needs; getGlEsVersion gives the supported OpenGL ES
        // version as text, and the req* fields are stored as their raw int values.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        deviceGraphicsSpecs.put("configurationInfo",configurationInfo.toString());
        deviceGraphicsSpecs.put("glEsVersion",configurationInfo.getGlEsVersion());
        deviceGraphicsSpecs.put("inputFeatures",configurationInfo.reqInputFeatures + "");
        deviceGraphicsSpecs.put("keyboardType",configurationInfo.reqKeyboardType + "");
        deviceGraphicsSpecs.put("navigation",configurationInfo.reqNavigation + "");
        deviceGraphicsSpecs.put("touchScreen",configurationInfo.reqTouchScreen + "");
    }

    private static void getRuntimeSpecs(Context context) {
        // Figures are for this process's runtime: free and total describe the heap as currently
        // sized, and max is the most it may grow to. Each byte count is turned into a
        // human-readable size with the context's formatting.
        Runtime r = Runtime.getRuntime();
        deviceRuntimeSpecs.put("availableProcessors",r.availableProcessors() + "");
        deviceRuntimeSpecs.put("freeMemory",formatFileSize(r.freeMemory(),context));
        deviceRuntimeSpecs.put("totalMemory",formatFileSize(r.totalMemory(),context));
        deviceRuntimeSpecs.put("maxMemory",formatFileSize(r.maxMemory(),context));
    }

    private static void getTelephoneSpecs(Context context) {
        // Operator name, operator code, line number and country may be empty or null depending on
        // the SIM and network. Only the operator name is also sent as a tag
        // (android_operator_name).
        TelephonyManager m = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceTelephoneSpecs.put("Operator_Name",m.getNetworkOperatorName());
        deviceTelephoneSpecs.put("Operator",m.getNetworkOperator());
        deviceTelephoneSpecs.put("Phone#",m.getLine1Number());
        deviceTelephoneSpecs.put("NetworkCountry",m.getNetworkCountryIso());
        deviceTelephoneSpecs.put("PhoneNetwork",getNetworkTypeResolved(m));
        UAirship.shared().getPushManager().editTagGroups().addTag("android_operator_name",
                deviceTelephoneSpecs.get("Operator_Name")).apply();
    }

    private static void getHardwareSpecs() {
        deviceHardwareSpecs.put("BOOTLOADER",Build.BOOTLOADER);
        deviceHardwareSpecs.put("cpu_abi",Build.CPU_ABI);
        deviceHardwareSpecs.put("cpu_abi2",Build.CPU_ABI2);
        deviceHardwareSpecs.put("Display",Build.DISPLAY);
        deviceHardwareSpecs.put("Fingerprint",Build.FINGERPRINT);
        deviceHardwareSpecs.put("HARDWARE",Build.HARDWARE);
        deviceHardwareSpecs.put("HOST",Build.HOST);
        deviceHardwareSpecs.put("SERIAL",Build.SERIAL);
        // Date and time are both formatted from the same Build.TIME millisecond value and joined
        // with "@".
        deviceHardwareSpecs.put("BUILD DATE",dateFormat.format(Build.TIME) + "@" + timeFormat.format(Build.TIME));
        deviceHardwareSpecs.put("BUILD Serial #",Build.SERIAL);
    }

    private static void getDeviceSpecs() {
        // Scans every public field of Build.VERSION_CODES and keeps the name of the one whose
        // value equals SDK_INT. For example, SDK_INT 23 matches the field M, giving OS NAME "M"
        // and sdk "23".
        deviceSpecs.put("android", Build.VERSION.RELEASE);
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;
            // The fields are static, so the receiver object is ignored. A field that cannot be
            // read as an int throws, is caught, and keeps -1, which never equals a real SDK level.
            try { fieldValue = field.getInt(new Object()); }
            catch (Exception e) { e.printStackTrace(); }
            if (fieldValue == Build.VERSION.SDK_INT) {
                deviceSpecs.put("OS NAME",fieldName);
                deviceSpecs.put("sdk",fieldValue + "");
            }
        }
        deviceSpecs.put("Board",Build.BOARD);
        deviceSpecs.put("ID changelist",Build.ID);
        deviceSpecs.put("TAGS",Build.TAGS);
        deviceSpecs.put("TYPE OF AOSP BUILD",Build.TYPE);
        deviceSpecs.put("USER",Build.USER);
        deviceSpecs.put("BRAND",Build.BRAND);

        //SDK
        UAirship.shared().getPushManager().editTagGroups()
                .addTag("android_sdk",deviceSpecs.get("sdk"))
                .apply();
        //Manufacture
        UAirship.shared().getPushManager().editTagGroups()
                .addTag("android_manufacture", android.os.Build.MANUFACTURER).apply();

        //device Name
        UAirship.shared().getPushManager().editTagGroups()
                .addTag("android_device_name",Build.DEVICE).apply();

        //Model Name
        UAirship.shared().getPushManager().editTagGroups()
                .addTag("android_model",android.os.Build.MODEL).apply();
        UAirship.shared().getPushManager().editTagGroups()
                .addTag("android_product",android.os.Build.PRODUCT).apply();
    }

    //Format the map as a JSON string
    private static String printMap(Map<String, String> data){
        JSONObject json = new JSONObject();
        if(data != null){
            try {
                json.putOpt("data JSon", data);
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Maps TelephonyManager network-type codes 0 through 15 to labels. Any other code falls
     * through the empty default and keeps "New type of network".
     */
    private static String getNetworkTypeResolved(TelephonyManager m) {
        int networkType = m.getNetworkType();
        String nwType = "New type of network";
        switch (networkType) {
            case 0:
                nwType = "Unknown";
                break;
            case 1:
                nwType = "GPRS";
                break;
            case 2:
                nwType = "EDGE";
                break;
            case 3:
                nwType = "UMTS";
                break;
            case 4:
                nwType = "CDMA";
                break;
            case 5:
                nwType = "EVDO rev. 0";
                break;
            case 6:
                nwType = "EVDO rev. A";
                break;
            case 7:
                nwType = "1xRTT";
                break;
            case 8:
                nwType = "HSDPA";
                break;
            case 9:
                nwType = "HSUPA";
                break;
            case 10:
                nwType = "HSPA";
                break;
            case 11:
                nwType = "iDen";
                break;
            case 12:
                nwType = "EVDO rev. B";
                break;
            case 13:
                nwType = "LTE";
                break;
            case 14:
                nwType = "eHRPD";
                break;
            case 15:
                nwType = "HSPA+";
                break;
            default:
        }
        return nwType;
    }

    private static String formatFileSize(long n, Context context) {
        return Formatter.formatFileSize(context, n);
    }

    /**
     * Pairs a flag value with the name printed for it; the int is boxed into Pair's Integer first
     * field.
     */
    private static class PIS extends Pair<Integer, String> {
        public PIS(int first, String second) {
            super(first, second);
        }
    }

    // Names each set flag; leftover bits are appended in hex
    private static String formatBitmask(int i, List<PIS> l,
                                       boolean showPartialOverlaps) {
        StringBuilder sb = new StringBuilder();
        java.util.Formatter f = new java.util.Formatter(sb);
        String pls = "";
        for (PIS p : l) {
            if (p.first != 0 && (p.first & i) == p.first) {
                f.format("%s%s", pls, p.second);
                if (!showPartialOverlaps)
                    i = i & ~p.first;
                pls = "|";
            }
        }
        if (i != 0)
            f.format("%s0x%x", pls, i);
        return sb.toString();
    }

}
