/*
 * Static Android helpers: main-thread checks, styled attribute lookup, hash-checked caller class
 * names in intents, saving and restoring a fragment's soft input mode, up and home navigation,
 * Bundle formatting and typed insertion, and an activity lifecycle registry. Caller tagging goes
 * through SecureClassName, which writes a class name, a random salt and a SHA-1 based hash into
 * one URN string and returns the name only when the hash verifies. getState, allowsStatefulCommits
 * and the find methods all read the single registry instance, so
 * ApplicationActivityLifecycleRegistry.register must run before any of them. swapOutSoftInputMode
 * stores the old mode under shared keys, and resetSoftInputMode reads those keys to restore it.
 */
package com.ixdador.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.ixdador.android.activities.MainActivity;

import org.apache.commons.lang.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide state lives in static fields: the context used by IsDebuggable and the registry
 * instance used by the lifecycle helpers.
 */
public final class DroidUtils {

    /**
     * A class name stored together with a salted hash, so that it can be verified when parsed back.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class SecureClassName {
        /**
         * Stored as the first of the four values, and isValid requires it to match.
         */
        private static final String URI_TYPE = "class";
        /**
         * Matches the fixed prefix and the type, then captures three colon-separated fields as
         * value, hash and salt. The lazy groups split at the next colons, so value and hash must
         * contain no colon, while the salt takes the rest.
         */
        private static final Pattern REGEX = Pattern.compile("^urn:brinyhodgepodge:" + Pattern.quote(URI_TYPE) +
                ":(.*?):(.*?):(.*?)$", Pattern.MULTILINE);

        /**
         * Always four entries in the order type, value, hash, salt, which is also the argument
         * order that toString formats.
         */
        private final String[] values;

        /**
         * Null until isValid first runs. values is final and its entries are never written after
         * construction, so the cached answer stays correct.
         */
        private Boolean cachedValidity;

        /**
         * Takes the hash as given, so the object may be invalid; check it with isValid or
         * getValue.
         */
        public SecureClassName(String value, String hash, String salt) {
            values = new String[] { URI_TYPE, value, hash, salt };
        }

        /**
         * Computes the hash from the value and the salt, so the name verifies whenever hashing
         * succeeded.
         */
        public SecureClassName(String value, String salt) {
            this(value, saltHash(value, salt), salt);
        }

        /**
         * Uses the class's binary name and a fresh random UUID as the salt, so two calls for the
         * same class give different strings that both verify.
         */
        public SecureClassName(Class<?> klass) {
            this(klass.getName(), UUID.randomUUID().toString());
        }

        /**
         * Checks the shape only; the hash is not verified here.
         */
        public static boolean isSecureClassIdentifier(String string) {
            return REGEX.matcher(string).matches();
        }

        /**
         * Returns null for text of the wrong shape or with a hash that does not verify.
         */
        public static SecureClassName parse(String string) {
            return parse(string, false);
        }

        /**
         * With preferObject true, an unverified name is still returned so it can be inspected, but
         * getValue on it still gives null.
         */
        public static SecureClassName parse(String string, boolean preferObject) {
            Matcher matcher = REGEX.matcher(string);
            if (!matcher.matches()) return null;

            SecureClassName name = new SecureClassName(matcher.group(1), matcher.group(2), matcher.group(3));
            if (!preferObject && !name.isValid()) return null;
            return name;
        }

        /**
         * Picks one of two fixed base strings by whether the value's length is even, and orders
         * value and salt in the suffix by whether its dot count is even, then hashes the joined
         * text. For "com.a.B" the length of 7 is odd and the 2 dots are even, so the second base
         * string is used and the suffix is "com.a.B_xyzzy_" followed by the salt. If SHA-1 or
         * UTF-8 is unavailable, the result is null.
         */
        private static String saltHash(final String string, String appendedHash) {
            boolean isFirstCharEvenNumber = (string.length() & 1) == 0;
            boolean isDotCountEvenNumber = (StringUtils.countMatches(string, ".") & 1) == 0;

            String baseHash = isFirstCharEvenNumber ? "C934E613-A015-440A-946C-0FBCF58DAF55" : "FAB949EA-DD19-4032-A94C-1DFCAA2DFD24";
            String suffix = isDotCountEvenNumber ? string + "_xyzzy_" + appendedHash : appendedHash + "-_yzzyx-_" + string;
            String result;
            try {
                result = SHA1(baseHash + suffix);
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                result = null;
            }
            return result;
        }

        /**
         * Converts the bytes to a lowercase hex string.
         */
        private static String convertToHex(byte[] data) {
            // Writes two characters per byte, high nibble first: byte 0xA3 yields "a3", so a
            // 20-byte SHA-1 digest becomes 40 characters.
            StringBuilder buf = new StringBuilder();
            for (byte aData : data) {
                // The mask drops the sign bits that >>> leaves behind once a negative byte is
                // widened to int.
                int halfbyte = (aData >>> 4) & 0x0F;
                int two_halfs = 0;
                // Runs exactly twice: first for the high nibble computed above, then for the low
                // nibble set at the end of the first pass.
                do {
                    // Nibbles 0 to 9 map to digits, and 10 to 15 map to 'a' to 'f'.
                    buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                    halfbyte = aData & 0x0F;
                } while (two_halfs++ < 1);
            }
            return buf.toString();
        }

        /**
         * Returns the SHA-1 digest of the text as a hex string.
         */
        private static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  {
            // getInstance throws NoSuchAlgorithmException when no provider offers SHA-1, and
            // saltHash turns that into a null hash.
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(text.getBytes("UTF-8"), 0, text.length());
            byte[] sha1hash = md.digest();
            return convertToHex(sha1hash);
        }

        /**
         * Valid when the type matches and recomputing the hash from value and salt gives the
         * stored hash.
         */
        public boolean isValid() {
            if (cachedValidity == null) {
                cachedValidity = values[0].equals(URI_TYPE) && Objects.equals(saltHash(values[1], values[3]), values[2]);
            }
            return cachedValidity;
        }

        @Override
        public String toString() {
            // Produces the same shape that REGEX parses, so parse(toString()) gives back a valid
            // name.
            return String.format("urn:brinyhodgepodge:%s:%s:%s:%s", (Object[]) values);
        }

        /**
         * Keeps the class name but draws a new random salt and rehashes, giving a different string
         * that still verifies.
         */
        public SecureClassName createNewSalted() {
            String latestSalt = UUID.randomUUID().toString();
            return new SecureClassName(values[1], saltHash(values[1], latestSalt), latestSalt);
        }

        /**
         * Null unless the hash verifies, so callers never receive an unverified class name.
         */
        public String getValue() {
            return isValid() ? values[1] : null;
        }
    }

    /**
     * Used to stamp the time in Bundles
     */
    @SuppressWarnings({ "WeakerAccess", "unused" })
    public static final class CarbonDating {

        // Prefixed with the canonical class name so the key is unlikely to clash with other Bundle
        // entries.
        private static final String STATE_DATE_KEY = CarbonDating.class.getCanonicalName() + ".state-date";

        // Overwrites any earlier stamp in the Bundle with the current time.
        public static void stampDate(Bundle b) {
            b.putSerializable(STATE_DATE_KEY, new Date());
        }

        /**
         * Returns whatever {@link Bundle} is the newest.
         */
        public static Bundle freshestBundle(Bundle b1, Bundle b2) {
            // A null Bundle or a missing stamp counts as time 0. If b1 has no stamp and b2 does,
            // t1 is 0 and b2 wins. When both lack a stamp or the times are equal, b1 is returned.
            Date d1 = getDateStamp(b1);
            Date d2 = getDateStamp(b2);
            long t1 = d1 == null ? 0 : d1.getTime();
            long t2 = d2 == null ? 0 : d2.getTime();
            return t1 < t2 ? b2 : b1;
        }

        public static Date getDateStamp(Bundle b) {
            // A null Bundle or a missing key gives null.
            return b != null && b.containsKey(STATE_DATE_KEY) ? (Date) b.getSerializable(STATE_DATE_KEY) : null;
        }
    }

    /**
     * Intent extra key shared by setCaller and getCaller.
     */
    private static final String CALLER_INTENT_KEY = "0e87bdb792c0410683233d282cac116f";

    /**
     * Key under which the fragment's previous soft input mode is kept.
     */
    @SuppressWarnings("unused")
    private static final String SOFTINPUTMODE_KEY = "DroidUtils.Activity.Window.SoftInputMode";
    /**
     * Flag key that marks the stored mode as already restored and removed, so swapOutSoftInputMode
     * may capture a new one.
     */
    @SuppressWarnings("unused")
    private static final String SOFTINPUTMODE_BAD_KEY = SOFTINPUTMODE_KEY + "-Dead";

    /**
     * A {@link RuntimeException} extension that is primarily used when calling {@link #mustExecuteOnMainThread(String)}
     */
    @SuppressWarnings("unused")
    public static final class CalledFromWrongThreadException extends RuntimeException {
        /**
         * Message used by the no-argument mustExecuteOnMainThread.
         */
        public static final String DEFAULT_MESSAGE = "The method used must be called on the Main thread.";

        private static final long serialVersionUID = -5822593570716614608L;

        public CalledFromWrongThreadException(String errorMessage) {
            super(errorMessage);
        }
    }

    /**
     * Set at most once through setContext, and read by IsDebuggable.
     */
    private static Context ctx;

    /**
     * The first key-value pair in bundleToString is written without a separator; later pairs use
     * BUNDLE_REST_FORMAT, which adds ", " in front.
     */
    private static final String BUNDLE_FIRST_FORMAT = "'%s': '%s'";
    private static final String BUNDLE_REST_FORMAT = ", " + BUNDLE_FIRST_FORMAT;

    @SuppressWarnings("unused")
    public static void setContext(Context context) {
        // Only the first non-null context is kept; later calls are ignored even when they pass a
        // different context.
        if (ctx == null) {
            ctx = context;
        }
    }

    public static boolean IsDebuggable() {
        // False until setContext has run; after that it tests the FLAG_DEBUGGABLE bit of the
        // application's flags.
        return ctx != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * @return True if this method is called on the UI/Main thread
     */
    @SuppressWarnings("unused")
    public static boolean isMainThread() {
        // Compares threads rather than loopers, so it also works on threads that have no Looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * @throws com.ixdador.android.utils.DroidUtils.CalledFromWrongThreadException
     * if this method is not called on the UI/Main thread
     */
    @SuppressWarnings("unused")
    public static void mustExecuteOnMainThread(String message) {
        // Returns normally on the main thread and throws on any other thread.
        if (!isMainThread())
            throw new CalledFromWrongThreadException(message);
    }

    /**
     * @throws com.ixdador.android.utils.DroidUtils.CalledFromWrongThreadException
     * if this method is not called on the Main thread.
     * @see com.ixdador.android.utils.DroidUtils.CalledFromWrongThreadException#DEFAULT_MESSAGE
     */
    @SuppressWarnings("unused")
    public static void mustExecuteOnMainThread() {
        mustExecuteOnMainThread(CalledFromWrongThreadException.DEFAULT_MESSAGE);
    }

    public static int getAttributeSize(View view, int defStyle, int attributeID) {
        return getAttributeSize(view.getContext(), defStyle, attributeID);
    }

    /**
     * Resolves attributeID within the style resource defStyle and returns its dimension in whole
     * pixels, or -1 when the style does not define it.
     */
    public static int getAttributeSize(Context ctx, int defStyle, int attributeID) {
        int[] textSizeAttr = new int[] { attributeID };
        TypedArray a = ctx.obtainStyledAttributes(defStyle, textSizeAttr);
        int size = a.getDimensionPixelSize(0, -1);
        // TypedArray instances must be recycled after use; the size is read before this call.
        a.recycle();
        return size;
    }

    /**
     * Stores the caller as a salted, hashed URN string rather than the bare class name, so
     * getCaller can reject altered values.
     */
    @SuppressWarnings("unused")
    public static void setCaller(Intent intent, Class intentClass) {
        intent.putExtra(CALLER_INTENT_KEY, new SecureClassName(intentClass).toString());
    }

    /**
     * Returns null when the extra is missing, fails to parse or verify, or names a class that
     * cannot be loaded. Only a verified name reaches Class.forName.
     */
    @SuppressWarnings({ "unused", "WeakerAccess" })
    public static Class getCaller(Intent intent) {
        if (!intent.hasExtra(CALLER_INTENT_KEY)) return null;

        try {
            SecureClassName scn = SecureClassName.parse(intent.getStringExtra(CALLER_INTENT_KEY));
            if (scn != null) {
               return Class.forName(scn.getValue());
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ifNull is returned when the view or its text is null; empty text still yields an empty
     * string.
     */
    @SuppressWarnings({ "unused", "WeakerAccess" })
    public static String getSafeTextViewData(TextView tv, String ifNull) {
        String data = ifNull;
        if (tv != null) {
            CharSequence mapText = tv.getText();
            if (mapText != null) {
                data = mapText.toString();
            }
        }
        return data;
    }

    /**
     * Reset the {@link android.app.Activity}'s
     * {@link android.view.WindowManager.LayoutParams#softInputMode}
     * to what it was before this {@link Fragment} had modified it.
     *
     * @param fragment
     * The {@link Fragment} that has a {@link Bundle} that stores the original
     * {@link android.view.WindowManager.LayoutParams#softInputMode}
     * @see {@code #swapOutSoftInputMode(Fragment, int, boolean)}
     * @param removeUponSuccess
     * If true, it removes the state that was stored. You should leave this as
     * {@code false} if you plan on still changing the
     * {@link android.view.WindowManager.LayoutParams#softInputMode} during this
     * {@link Fragment}'s life cycle.
     */
    @SuppressWarnings("unused")
    public static void resetSoftInputMode(Fragment fragment, boolean removeUponSuccess) {
        // Null means no usable stored mode, and in that case the window is left unchanged.
        Integer originalValue = null;
        boolean isExtended = fragment instanceof ExtendedClassData;
        Bundle b;
        if (isExtended) {
            // Extended fragments keep the mode in their own data; other fragments keep it in their
            // arguments Bundle.
            b = ((ExtendedClassData) fragment).getExtendedClassDataCopy();
        } else {
            b = fragment.getArguments();
        }
        // The used flag only blocks extended fragments; for plain fragments the removed key
        // already makes containsKey fail.
        if (b != null && b.containsKey(SOFTINPUTMODE_KEY) && !(isExtended && b.getBoolean(SOFTINPUTMODE_BAD_KEY))) {
            originalValue = b.getInt(SOFTINPUTMODE_KEY);
        }
        if (originalValue != null) {
            // After removal the stored mode is marked as used, through putExtendedClassData for
            // extended fragments or in the arguments otherwise, so a later reset finds nothing to
            // restore.
            if (removeUponSuccess) {
                b.remove(SOFTINPUTMODE_KEY);
                if (isExtended) {
                    ((ExtendedClassData) fragment).putExtendedClassData(SOFTINPUTMODE_BAD_KEY, true);
                } else {
                    b.putBoolean(SOFTINPUTMODE_BAD_KEY, true);
                }
            }
            // The fragment must be attached, since getActivity() is dereferenced here.
            fragment.getActivity().getWindow().setSoftInputMode(originalValue);
        }
    }

    /**
     * Stores the {@link android.app.Activity}'s current
     * {@link android.view.WindowManager.LayoutParams#softInputMode} in the
     * {@link Fragment}'s extended data or arguments and then applies the new mode,
     * so that {@link #resetSoftInputMode(Fragment, boolean)} can restore it later.
     * If a mode is already stored and {@code always} is false, nothing is changed.
     */
    @SuppressWarnings("unused")
    public static void swapOutSoftInputMode(Fragment fragment, int newMode, boolean always) {
        // For extended fragments getExtendedClassDataCopy must not return null, because
        // containsKey is called on the result directly.
        if (fragment instanceof ExtendedClassData) {
            ExtendedClassData fragExt = (ExtendedClassData) fragment;
            Bundle b = fragExt.getExtendedClassDataCopy();
            // Skips the swap when a mode is already stored and not marked as used, so the first
            // original mode survives repeated swaps; always forces a fresh capture.
            if (!always &&
                    b.containsKey(SOFTINPUTMODE_KEY) &&
                    !b.getBoolean(SOFTINPUTMODE_BAD_KEY)
                    ) {
                return;
            }
            // Captures the current mode before it changes, and clears the used flag so that a
            // reset will honour it.
            fragExt.putExtendedClassData(SOFTINPUTMODE_KEY, fragment.getActivity().getWindow().getAttributes().softInputMode);
            fragExt.putExtendedClassData(SOFTINPUTMODE_BAD_KEY, false);
        } else {
            Bundle b = fragment.getArguments();
            // Plain fragments do not check the used flag; a reset with removal deletes the key,
            // which lets this store a mode again.
            if (b != null && !always && b.containsKey(SOFTINPUTMODE_KEY)) {
                return;
            }
            // Without arguments nothing is stored, so the new mode is still applied but
            // resetSoftInputMode will have nothing to restore.
            if (b != null) b.putInt(SOFTINPUTMODE_KEY, fragment.getActivity().getWindow().getAttributes().softInputMode);
        }
        // Reached in every case except the two early returns.
        fragment.getActivity().getWindow().setSoftInputMode(newMode);
    }

    /**
     * Same as {@link #swapOutSoftInputMode(Fragment, int, boolean)} without
     * overwriting an already stored mode.
     *
     * @param fragment
     * The {@link Fragment} that stores the original mode.
     * @param newMode
     * The new {@link android.view.WindowManager.LayoutParams#softInputMode}
     */
    @SuppressWarnings("unused")
    public static void swapOutSoftInputMode(Fragment fragment, int newMode) {
        swapOutSoftInputMode(fragment, newMode, false);
    }

    @SuppressWarnings("unused")
    public static boolean isBeingTornDown(Fragment fragment) {
        // A null fragment counts as torn down, and so does one whose activity is null, since
        // isBeingDestroyed treats a null activity as destroyed.
        return fragment == null || fragment.isRemoving() ||
                fragment.isDetached() || isBeingTornDown(fragment.getActivity());
    }

    @SuppressWarnings("unused")
    public static boolean isBeingTornDown(Activity act) {
        // isBeingDestroyed handles null first, so isFinishing() is never called on null.
        return isBeingDestroyed(act) || act.isFinishing();
    }

    @SuppressWarnings("unused")
    public static boolean isBeingDestroyed(Activity act) {
        // Activity.isDestroyed exists only from JELLY_BEAN_MR1 (API 17); on older versions a
        // non-null activity is reported as not destroyed.
        return act == null ? true :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                ? act.isDestroyed() : false;
    }

    public static void finishActivity(Fragment fragment) {
        // The fragment itself must be non-null; a null activity is tolerated by the overload
        // below.
        finishActivity(fragment.getActivity());
    }

    public static void finishActivity(Activity a) {
        // Avoids calling finish on an activity that is already finishing or destroyed.
        if (a != null && !a.isFinishing() && !isBeingDestroyed(a)) {
            a.finish();
        }
    }

    /**
     * With keys a and b the text has the form Bundle{size=2, values={'a': '1', 'b': 'x'}}. Keys
     * follow keySet order, and values are rendered with %s, so a null value prints as null.
     */
    public static String bundleToString(Bundle bundle) {
        if(bundle == null) {
            // A null Bundle gives the same shape as an empty one.
            return "Bundle{size=0, values={}}";
        }

        FormattingStringBuilder sb = new FormattingStringBuilder();

        Set<String> keys = bundle.keySet();

        sb.appendFormat("Bundle{size=%d, values={", keys.size());

        int ii = 0;
        for (String s : keys) {
            sb.appendFormat(ii == 0 ? BUNDLE_FIRST_FORMAT : BUNDLE_REST_FORMAT, s, bundle.get(s));
            ii++;
        }

        sb.append("}}");

        return sb.toString();
    }

    /**
     * Returns the value of whichever key the Bundle's keySet yields first, cast to T without a
     * check; a null or empty Bundle gives def. Because of erasure, a wrong type shows up as a
     * ClassCastException where the caller uses the result, not here.
     */
    public static <T> T getBundleValue(Bundle bundle, T def) {
        //noinspection unchecked
        T value = def;

        if (bundle != null) {
            for (String key : bundle.keySet()) {
                value = (T) bundle.get(key);
                break;
            }
        }

        return value;
    }

    /**
     * Builds a MAIN intent for MainActivity. With shouldTaskBeCleared, the flags start it in a new
     * task and clear the existing one. From MainActivity it is started directly; from any other
     * activity it goes through startParentActivity.
     */
    public static boolean startHomeActivity(Activity sourceActivity, boolean shouldTaskBeCleared) {
        boolean handled = false;

        Intent upIntent = new Intent(sourceActivity, MainActivity.class);

        upIntent.setAction(Intent.ACTION_MAIN);
        if (shouldTaskBeCleared) {
            upIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (sourceActivity instanceof MainActivity) {
            sourceActivity.startActivity(upIntent);
            handled = true;
        } else {
            handled = startParentActivity(sourceActivity, upIntent);
        }

        return handled;
    }

    public static boolean startParentActivity(Activity sourceActivity) {
        boolean handled = false;

        // Null when the activity declares no parent, and then false is returned without
        // navigating.
        Intent upIntent = NavUtils.getParentActivityIntent(sourceActivity);
        if (upIntent != null) {
            handled = startParentActivity(sourceActivity, upIntent);
        }

        return handled;
    }

    /**
     * When NavUtils says the up intent needs a new task, the parents declared for sourceActivity
     * are started as a synthetic back stack and the current affinity is finished. Otherwise
     * navigateUpTo returns to the parent within this task. The stack comes from sourceActivity's
     * declared parents, not from upIntent.
     */
    public static boolean startParentActivity(Activity sourceActivity, Intent upIntent) {
        boolean handled = false;

        try {
            if (NavUtils.shouldUpRecreateTask(sourceActivity, upIntent)) {
                TaskStackBuilder stack = TaskStackBuilder.create(sourceActivity);

                stack.addParentStack(sourceActivity);
                stack.startActivities();

                try {
                    // Finishes this activity and the ones below it in the task that share its
                    // affinity.
                    ActivityCompat.finishAffinity(sourceActivity);
                }
                catch (IllegalStateException ignore) {
                    // fall back to finishing only this activity
                    sourceActivity.finish();
                }
            } else {
                // This activity is part of the application's task, so simply
                // navigate up to the hierarchical parent activity.
                NavUtils.navigateUpTo(sourceActivity, upIntent);
            }
            // Reached only if none of the calls above threw IllegalArgumentException; such an
            // exception leaves handled false.
            handled = true;
        } catch (IllegalArgumentException ex) {}

        return handled;
    }

    /**
     * This will set the {@link Toolbar} navigation icon for that
     * {@link Activity}, so users can navigate from there. If this
     * {@link Activity} does have the {@link Activity#getParentActivityIntent()}
     * {@link Intent} defined, then it will use the up icon. If it does not, you
     * can inject your own {@link DrawableRes DrawableRes}.
     */
    public static boolean setNavigationIcon(final Activity activity,
                                            Toolbar toolbar,
                                            @DrawableRes int up_res_id,
                                            @DrawableRes int home_res_id) {
        // Becomes false only when neither icon applies and the navigation is cleared.
        boolean retVal = true;

        // Without a declared parent the up icon is ignored, so the home icon is used when it is
        // non-zero.
        Intent upIntent = NavUtils.getParentActivityIntent(activity);
        if (upIntent == null) {
            up_res_id = 0;
        }
        if (up_res_id != 0) {
            toolbar.setNavigationIcon(up_res_id);
            // The click looks up the parent intent again at that moment through
            // startParentActivity.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startParentActivity(activity);
                }
            });
        } else if (home_res_id != 0) {
            toolbar.setNavigationIcon(home_res_id);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button always navigates home without clearing the task.
                    startHomeActivity(activity, false);
                }
            });
        } else {
            // Clearing both the icon and the listener removes navigation from the toolbar.
            toolbar.setNavigationIcon(null);
            toolbar.setNavigationOnClickListener(null);
            retVal = false;
        }
        return retVal;
    }

    /**
     * This will set the {@link android.support.v7.app.ActionBar} navigation icon for that
     * {@link Activity}, so users can navigate from there. If this
     * {@link Activity} does have the {@link Activity#getParentActivityIntent()}
     * {@link Intent} defined, then it will use the up icon. If it does not, you
     * can inject your own {@link DrawableRes DrawableRes}.
     */
    public static void setNavigationIcon(Activity activity,
                                            android.support.v7.app.ActionBar toolbar,
                                            @DrawableRes int up_res_id,
                                            @DrawableRes int home_res_id) {

        // Chooses the icon the same way as the Toolbar overload, but only sets it; no click
        // handling is attached and nothing is returned.
        Intent upIntent = NavUtils.getParentActivityIntent(activity);
        if (upIntent == null) {
            up_res_id = 0;
        }
        if (up_res_id != 0) {
            toolbar.setIcon(up_res_id);
        } else if (home_res_id != 0) {
            toolbar.setIcon(home_res_id);
        } else {
            toolbar.setIcon(null);
        }
    }

    public static LifecycleState getState(Activity activity) {
        // instance is read directly, so register must have run or this throws
        // NullPointerException. Returns null for an activity the registry never saw.
        return ApplicationActivityLifecycleRegistry.instance.getState(activity);
    }

    /**
     * False for unknown activities, and after onSaveInstanceState or onStop until the activity is
     * created, started or resumed again.
     */
    public static boolean allowsStatefulCommits(Activity activity) {
        return ApplicationActivityLifecycleRegistry.instance.allowsStatefulCommits(activity);
    }

    /**
     * Falls back to a started activity, and then to a resumed one, when no activity is merely
     * created.
     */
    public static Activity findCreatedActivity() {
        return ApplicationActivityLifecycleRegistry.instance.findCreatedActivity();
    }

    public static Activity findStartedActivity() {
        return ApplicationActivityLifecycleRegistry.instance.findStartedActivity();
    }

    public static Activity findResumedActivity() {
        return ApplicationActivityLifecycleRegistry.instance.findResumedActivity();
    }

    /**
     * Declaration order differs from lifecycle order, so ordinals do not rank progress.
     */
    public enum LifecycleState {
        CREATED,RESUMED,STARTED
    }

    /**
     * Lets an object keep extra data in a {@link Bundle} that it hands out as a copy.
     */
    public interface ExtendedClassData {
        <T> void putExtendedClassData(String key, T value);
        /**
         * The returned Bundle is described as a copy; changes go through putExtendedClassData.
         */
        Bundle getExtendedClassDataCopy();
    }

    /**
     * Per-activity record kept by the registry.
     */
    private static class State {
        /**
         * Set by save-instance-state, stop and destroy; cleared on create, start and resume.
         */
        public boolean hasInstanceStateBeenSaved;
        /**
         * Null after the activity is destroyed, which hides it from every find method.
         */
        public LifecycleState lifecycleState;
    }

    @SuppressWarnings("unused")
    public static final class ApplicationActivityLifecycleRegistry implements Application.ActivityLifecycleCallbacks {

        /**
         * Milliseconds to wait after a pause before deciding whether the app went to the
         * background.
         */
        private static final long DELAY = 1000;

        /**
         * The single registry, null until register runs.
         */
        private static ApplicationActivityLifecycleRegistry instance;
        private Listener listener;

        /**
         * Weak keys let destroyed activities be collected; their entries disappear at that point,
         * not at onActivityDestroyed.
         */
        private final WeakHashMap<Activity, State> registeredActivities = new WeakHashMap<>();

        /**
         * Only the first call creates and registers the instance; later applications are not
         * registered.
         */
        public static void register(Application app) {
            if (instance == null) {
                instance = new ApplicationActivityLifecycleRegistry();
                app.registerActivityLifecycleCallbacks(instance);
            }
        }

        public static ApplicationActivityLifecycleRegistry getInstance() {
            return instance;
        }

        /**
         * Throws NullPointerException if register has not run; replaces any earlier listener.
         */
        public static void setListener(Listener listener) {
            instance.listener = listener;
        }

        /**
         * Resumed minus paused activities; a positive count means some activity is in the
         * foreground.
         */
        private int activityResumeCount = 0;
        private boolean isInForeground;
        /**
         * The no-argument constructor binds it to the Looper of the thread that calls register,
         * and it fails on a thread without one.
         */
        private Handler handler = new Handler();

        public final int getActivityResumeCount() {
            return activityResumeCount;
        }

        public final boolean inForeground() {
            return isInForeground;
        }

        private ApplicationActivityLifecycleRegistry() {}

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            checkActivityRegistration(activity, LifecycleState.CREATED, false);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            checkActivityRegistration(activity, LifecycleState.STARTED, false);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            checkActivityRegistration(activity, LifecycleState.RESUMED, false);

            activityResumeCount++;

            // Cancels any pending background check and evaluates now, so a return to the
            // foreground is reported at once.
            handler.removeCallbacks(runnable);
            runnable.run();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // The two-argument overload updates only an activity that is already known, and keeps
            // its saved flag.
            checkActivityRegistration(activity, LifecycleState.STARTED);

            activityResumeCount--;

            // Deferring the check lets a switch between activities pass without a background
            // event. A pauses (count 1 to 0), B resumes 200 ms later (0 to 1), the pending run is
            // removed, and the immediate run sees 1 > 0, which matches the current state, so the
            // listener is not called.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, DELAY);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // A stopped activity goes back to CREATED, with its state counted as saved.
            checkActivityRegistration(activity, LifecycleState.CREATED, true);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {
            // Marks only activities that are already registered.
            checkActivityRegistration(activity, true);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // A null state removes the activity from every find, and the saved flag blocks
            // stateful commits.
            checkActivityRegistration(activity, null, true);
        }

        /**
         * Creates the entry the first time an activity is seen, and overwrites both fields.
         */
        private void checkActivityRegistration(Activity activity, LifecycleState lifecycleState, boolean isInstanceSaved) {
            State state = registeredActivities.get(activity);
            if (state == null) {
                state = new State();
                registeredActivities.put(activity, state);
            }
            state.lifecycleState = lifecycleState;
            state.hasInstanceStateBeenSaved = isInstanceSaved;

        }

        /**
         * Unlike the three-argument version, this never adds an entry.
         */
        private void checkActivityRegistration(Activity activity, LifecycleState lifecycleState) {
            State state = registeredActivities.get(activity);
            if (state != null) {
                state.lifecycleState = lifecycleState;
            }
        }

        private void checkActivityRegistration(Activity activity, boolean isInstanceSaved) {
            State state = registeredActivities.get(activity);
            if (state != null) {
                state.hasInstanceStateBeenSaved = isInstanceSaved;
            }
        }

        /**
         * Null for an unknown or destroyed activity.
         */
        LifecycleState getState(Activity activity) {
            State state = registeredActivities.get(activity);
            return state != null ? state.lifecycleState : null;
        }

        boolean allowsStatefulCommits(Activity activity) {
            State state = registeredActivities.get(activity);
            return state != null && !state.hasInstanceStateBeenSaved;
        }

        /**
         * Search order is CREATED, then STARTED, then RESUMED, taking the first state that has any
         * match.
         */
        Activity findCreatedActivity() {
            Activity retVal = findActivityWithState(LifecycleState.CREATED);
            if (retVal == null) {
                retVal = findStartedActivity();
            }
            return retVal;
        }

        Activity findStartedActivity() {
            Activity retVal = findActivityWithState(LifecycleState.STARTED);
            if (retVal == null) {
                retVal = findResumedActivity();
            }
            return retVal;
        }

        Activity findResumedActivity() {
            return findActivityWithState(LifecycleState.RESUMED);
        }

        /**
         * Returns the first match in WeakHashMap iteration order, which is unspecified, so when
         * several activities share the state any one may be returned.
         */
        private Activity findActivityWithState(LifecycleState state) {
            Iterator<Map.Entry<Activity, State>> iter = registeredActivities.entrySet().iterator();
            Map.Entry<Activity, State> entry;
            LifecycleState lifecycleState;
            while (iter.hasNext()) {
                entry = iter.next();
                lifecycleState = entry.getValue().lifecycleState;
                if (lifecycleState != null && lifecycleState == state) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public String toString() {
            // Reports the resume count and the last foreground state that was computed.
            return "ApplicationActivityLifecycleRegistry{" +
                    "activityResumeCount=" + activityResumeCount +
                    ", isInForeground=" + isInForeground +
                    ")}";
        }

        public interface Listener {
            void onBackgroundTransition(boolean isInForeground);
        }

        /**
         * Compares the current count with the last reported state and calls the listener only on a
         * change, so repeated runs send no duplicates.
         */
        private Runnable runnable = new Runnable() {
            public void run() {
                boolean inForegroundFinal = activityResumeCount > 0;
                if (inForegroundFinal != isInForeground) {
                    isInForeground = inForegroundFinal;
                    if (listener != null) {
                        listener.onBackgroundTransition(isInForeground);
                    }
                }
            }
        };
    }

    @SuppressWarnings("unused")
    public static void omniPut(Bundle b, String key, Object o) {
        // The checks run in order, and the order matters: Bundle is tested before Parcelable, List
        // and Map before Serializable, and CharSequence (so String) before Serializable. Integer,
        // Long, Double and other types without a branch reach putSerializable when they are
        // Serializable; null and anything else is not stored.
        if (o instanceof Boolean) {
            b.putBoolean(key, (boolean) o);
        } else if (o instanceof Character) {
            b.putChar(key, (char) o);
        } else if (o instanceof Byte) {
            b.putByte(key, (byte) o);
        } else if (o instanceof Short) {
            b.putShort(key, (short) o);
        } else if (o instanceof Float) {
            b.putFloat(key, (float) o);
        } else if (o instanceof Bundle) {
            b.putBundle(key, (Bundle) o);
        } else if (o instanceof List) {
            handleOmniPutList(b, key, (List<?>) o);
        } else if (o instanceof Map) {
            handleOmniPutMap(b, key, (Map<?, ?>) o);
        } else if (o instanceof boolean[]) {
            b.putBooleanArray(key, (boolean[]) o);
        } else if (o instanceof byte[]) {
            b.putByteArray(key, (byte[]) o);
        } else if (o instanceof short[]) {
            b.putShortArray(key, (short[]) o);
        } else if (o instanceof char[]) {
            b.putCharArray(key, (char[]) o);
        } else if (o instanceof float[]) {
            b.putFloatArray(key, (float[]) o);
        } else if (o instanceof CharSequence[]) {
            b.putCharSequenceArray(key, (CharSequence[]) o);
        } else if (o instanceof CharSequence) {
            b.putCharSequence(key, (CharSequence) o);
        } else if (o instanceof Parcelable) {
            b.putParcelable(key, (Parcelable) o);
        } else if (o instanceof Parcelable[]) {
            b.putParcelableArray(key, (Parcelable[]) o);
        } else if (o instanceof Serializable) {
            b.putSerializable(key, (Serializable) o);
        }
    }

    private static void handleOmniPutMap(Bundle b, String key, Map<?, ?> o) {
        // The map must implement Serializable, otherwise this cast throws ClassCastException.
        b.putSerializable(key, (Serializable) o);
    }

    /**
     * An ArrayList goes in directly, and any other list is first copied into a new ArrayList,
     * because putParcelableArrayList accepts only ArrayList. The elements are expected to be
     * Parcelable.
     */
    private static void handleOmniPutList(Bundle b, String key, List<?> o) {
        if (o instanceof SparseArray) {
            //noinspection unchecked
            b.putSparseParcelableArray(key, (SparseArray) o);
        } else if (o instanceof ArrayList) {
            //noinspection unchecked
            b.putParcelableArrayList(key, (ArrayList) o);
        }
        else {
            //noinspection unchecked
            b.putParcelableArrayList(key, new ArrayList(o));
        }
    }
}
