/*
 * Applies a typeface loaded from the app's assets to a view and, when the view is a container, to
 * every TextView found by walking its descendants. Loaded typefaces are cached in a static map
 * keyed by asset file name, so each font is read from assets at most once per process unless
 * loading fails. changeTypeface fills the cache, then hands the cached typeface to the recursive
 * worker.
 */
package com.ixdador.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixdador.android.logging.Log;

import java.util.HashMap;

public class FontChanger {
    /**
     * Created on first use and shared by all callers; access to it is not synchronized.
     */
    private static HashMap<String, Typeface> typefaceMap = null;
    public static final String ROBOTO_LIGHT = "Roboto-Light.ttf";
    public static final String ROBOTO_BOLD = "Roboto-Bold.ttf";
    public static final String ROBOTO_MED = "Roboto-Medium.ttf";
    public static final String ROBOTO_REG = "Roboto-Regular.ttf";
    public static final String FONT_AWESOME = "FontAwesome.ttf";

    public static void changeTypeface(Context context, View rootView, String typeface)
    {
        if(typefaceMap == null)
        {
            typefaceMap = new HashMap<>();
        }

        // A failed load never stores an entry, so the next call for the same name tries the asset
        // again.
        if(!typefaceMap.containsKey(typeface) || typefaceMap.get(typeface) == null)
        {
            try
            {
                Typeface tf = Typeface.createFromAsset(context.getAssets(), typeface);
                typefaceMap.put(typeface, tf);
            }
            catch (Exception e)
            {
                Log.e("FontChanger", typeface + " font asset not available");
                return; // Return and do not adjust typeface. Current font will remain
            }
        }

        changeTypefaceWorker(typefaceMap.get(typeface), rootView);
    }

    private static void changeTypefaceWorker(Typeface typeFace, View rootView)
    {
        if(rootView instanceof TextView) // If view is a type of TextView change typeface
        {
            ((TextView)rootView).setTypeface(typeFace);
        }
        else if(rootView instanceof RadioButton) // If view is a type of RadioButton change typeface
            ((RadioButton)rootView).setTypeface(typeFace);
        else if(rootView instanceof ViewGroup) // If view is a type of ViewGroup recursively iterate over children.
            changeViewGroupTypeface(typeFace, (ViewGroup)rootView);
    }

    /**
     * Each child goes back through the worker, so nested groups are walked depth first.
     */
    private static void changeViewGroupTypeface(Typeface typeFace, ViewGroup parent)
    {
        int childCount = parent.getChildCount();

        for(int i = 0; i < childCount; i++)
            changeTypefaceWorker(typeFace, parent.getChildAt(i));
    }
}
