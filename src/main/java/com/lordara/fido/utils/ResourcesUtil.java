/*
 * Looks up resource IDs by name at run time through Resources.getIdentifier, mostly in the
 * activity's own package, with helpers that inflate a layout or read a string by name. Each lookup
 * returns 0, or null for the view and string helpers, when the activity or resources are null or a
 * name, type or package is empty. getIdentifier itself returns 0 for a name it cannot find, so
 * callers test for 0 rather than catching an exception.
 */
package com.lordara.fido.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

public class ResourcesUtil {
    /**
     * Type names passed as defType to getIdentifier; for example, layout finds entries of
     * R.layout.
     */
    public static final String DEFAULT_RESOURCE_TYPE_ANIM = "anim";
    public static final String DEFAULT_RESOURCE_TYPE_ARRAY = "array";
    public static final String DEFAULT_RESOURCE_TYPE_ATTR = "attr";
    public static final String DEFAULT_RESOURCE_TYPE_BOOL = "bool";
    public static final String DEFAULT_RESOURCE_TYPE_COLOR = "color";
    public static final String DEFAULT_RESOURCE_TYPE_DIMEN = "dimen";
    public static final String DEFAULT_RESOURCE_TYPE_DRAWABLE = "drawable";
    public static final String DEFAULT_RESOURCE_TYPE_ID = "id";
    public static final String DEFAULT_RESOURCE_TYPE_INTEGER = "integer";
    public static final String DEFAULT_RESOURCE_TYPE_LAYOUT = "layout";
    public static final String DEFAULT_RESOURCE_TYPE_MENU = "menu";
    public static final String DEFAULT_RESOURCE_TYPE_MIPMAP = "mipmap";
    public static final String DEFAULT_RESOURCE_TYPE_RAW = "raw";
    public static final String DEFAULT_RESOURCE_TYPE_STRING = "string";
    public static final String DEFAULT_RESOURCE_TYPE_STYLE = "style";
    public static final String DEFAULT_RESOURCE_TYPE_STYLEABLE = "styleable";

    /**
     * Searches the activity's own package. For example, name main with defType layout gives the
     * value of R.layout.main, or 0 if there is none.
     */
    public static int getResourceId(Activity activity, String name, String defType) {
        if (activity == null)
            return 0;

        if (TextUtils.isEmpty(name))
            return 0;

        if (TextUtils.isEmpty(defType))
            return 0;

        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();

        return resources.getIdentifier(name, defType, pkgName);
    }

    /**
     * Same lookup in the given package instead of the activity's own; an empty package returns 0
     * rather than falling back to the activity's package.
     */
    public static int getResourceId(Activity activity, String name, String defType, String defPackage) {
        if (activity == null)
            return 0;

        if (TextUtils.isEmpty(name))
            return 0;

        if (TextUtils.isEmpty(defType))
            return 0;

        if (TextUtils.isEmpty(defPackage))
            return 0;

        Resources resources = activity.getResources();

        return resources.getIdentifier(name, defType, defPackage);
    }

    /**
     * Variant for code that holds a Resources object but no activity; all four arguments are
     * required.
     */
    public static int getResourceId(Resources resources, String name, String defType, String defPackage) {
        if (resources == null)
            return 0;

        if (TextUtils.isEmpty(name))
            return 0;

        if (TextUtils.isEmpty(defType))
            return 0;

        if (TextUtils.isEmpty(defPackage))
            return 0;

        return resources.getIdentifier(name, defType, defPackage);
    }

    /**
     * Shorthand for getResourceId with the layout type.
     */
    public static int getLayoutId(Activity activity, String layoutName) {
        if (activity == null)
            return 0;

        if (TextUtils.isEmpty(layoutName))
            return 0;

        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();

        return resources.getIdentifier(layoutName, DEFAULT_RESOURCE_TYPE_LAYOUT, pkgName);
    }

    /**
     * Returns null when the layout name cannot be resolved, so inflation is attempted only with a
     * non-zero ID.
     */
    public static View getLayoutView(Activity activity, String layoutName)
            throws InflateException {
        if (activity == null)
            return null;

        if (TextUtils.isEmpty(layoutName))
            return null;

        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();

        int layoutId = resources.getIdentifier(layoutName, DEFAULT_RESOURCE_TYPE_LAYOUT, pkgName);

        if (layoutId == 0)
            return null;

        LayoutInflater layoutInflater = activity.getLayoutInflater();

        // Inflated with no parent, so the root view is returned unattached and no LayoutParams are
        // generated from its layout_ attributes.
        return layoutInflater.inflate(layoutId, null);
    }

    /**
     * Looks up a view ID name, such as one declared with @+id in a layout.
     */
    public static int getId(Activity activity, String idName) {
        if (activity == null)
            return 0;

        if (TextUtils.isEmpty(idName))
            return 0;

        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();

        return resources.getIdentifier(idName, DEFAULT_RESOURCE_TYPE_ID, pkgName);
    }

    /**
     * Resolves the ID first and returns null for an unknown name, so getString is called only with
     * a non-zero ID.
     */
    public static String getString(Activity activity, String stringName)
            throws Resources.NotFoundException {
        if (activity == null)
            return null;

        if (TextUtils.isEmpty(stringName))
            return null;

        Resources resources = activity.getResources();
        int stringId = resources.getIdentifier(stringName, DEFAULT_RESOURCE_TYPE_STRING, activity.getPackageName());
        if (stringId == 0)
            return null;

        return resources.getString(stringId);
    }

    /**
     * Returns only the ID; getString above resolves the text itself.
     */
    public static int getStringId(Activity activity, String stringName) {
        if (activity == null)
            return 0;

        if (TextUtils.isEmpty(stringName))
            return 0;

        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();

        return resources.getIdentifier(stringName, DEFAULT_RESOURCE_TYPE_STRING, pkgName);
    }

    /**
     * Drawable lookup; 0 for a null activity, an empty name or an unknown drawable.
     */
    public static int getDrawableId(Activity activity, String drawableName) {
        if (activity == null)
            return 0;

        if (TextUtils.isEmpty(drawableName))
            return 0;

        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();

        return resources.getIdentifier(drawableName, DEFAULT_RESOURCE_TYPE_DRAWABLE, pkgName);
    }

    /**
     * Style lookup, under the same null and empty rules.
     */
    public static int getStyleId(Activity activity, String styleName) {
        if (activity == null)
            return 0;

        if (TextUtils.isEmpty(styleName))
            return 0;

        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();

        return resources.getIdentifier(styleName, DEFAULT_RESOURCE_TYPE_STYLE, pkgName);
    }

    /**
     * Color lookup, under the same null and empty rules.
     */
    public static int getColorId(Activity activity, String colorName) {
        if (activity == null)
            return 0;

        if (TextUtils.isEmpty(colorName))
            return 0;

        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();

        return resources.getIdentifier(colorName, DEFAULT_RESOURCE_TYPE_COLOR, pkgName);
    }

    /**
     * Array lookup; the result is the ID of the array resource, not its contents.
     */
    public static int getArrayId(Activity activity, String arrayName) {
        if (activity == null)
            return 0;

        if (TextUtils.isEmpty(arrayName))
            return 0;

        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();

        return resources.getIdentifier(arrayName, DEFAULT_RESOURCE_TYPE_ARRAY, pkgName);
    }

    /**
     * Animation lookup, under the same null and empty rules.
     */
    public static int getAnimId(Activity activity, String animName) {
        if (activity == null)
            return 0;

        if (TextUtils.isEmpty(animName))
            return 0;

        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();

        return resources.getIdentifier(animName, DEFAULT_RESOURCE_TYPE_ANIM, pkgName);
    }

    /**
     * Attribute lookup in the activity's package, under the same null and empty rules.
     */
    public static int getAttrId(Activity activity, String attrName) {
        if (activity == null)
            return 0;

        if (TextUtils.isEmpty(attrName))
            return 0;

        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();

        return resources.getIdentifier(attrName, DEFAULT_RESOURCE_TYPE_ATTR, pkgName);
    }

    /**
     * Dimension lookup; the result is the ID, not a pixel value.
     */
    public static int getDimenId(Activity activity, String dimenName) {
        if (activity == null)
            return 0;

        if (TextUtils.isEmpty(dimenName))
            return 0;

        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();

        return resources.getIdentifier(dimenName, DEFAULT_RESOURCE_TYPE_DIMEN, pkgName);
    }


    /**
     * Boolean resource lookup; the result is the ID, not the boolean value.
     */
    public static int getBoolId(Activity activity, String boolName) {
        if (activity == null)
            return 0;

        if (TextUtils.isEmpty(boolName))
            return 0;

        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();

        return resources.getIdentifier(boolName, DEFAULT_RESOURCE_TYPE_BOOL, pkgName);
    }

    /**
     * Integer resource lookup; the result is the ID, not the integer value.
     */
    public static int getIntegerId(Activity activity, String integerName) {
        if (activity == null)
            return 0;

        if (TextUtils.isEmpty(integerName))
            return 0;

        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();

        return resources.getIdentifier(integerName, DEFAULT_RESOURCE_TYPE_INTEGER, pkgName);
    }

    /**
     * Menu lookup, under the same null and empty rules.
     */
    public static int getMenuId(Activity activity, String menuName) {
        if (activity == null)
            return 0;

        if (TextUtils.isEmpty(menuName))
            return 0;

        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();

        return resources.getIdentifier(menuName, DEFAULT_RESOURCE_TYPE_MENU, pkgName);
    }

    /**
     * Raw resource lookup, for files kept in res/raw.
     */
    public static int getRawId(Activity activity, String rawName) {
        if (activity == null)
            return 0;

        if (TextUtils.isEmpty(rawName))
            return 0;

        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();

        return resources.getIdentifier(rawName, DEFAULT_RESOURCE_TYPE_RAW, pkgName);
    }

    /**
     * Mipmap lookup, under the same null and empty rules.
     */
    public static int getMipmapId(Activity activity, String mipmapName) {
        if (activity == null)
            return 0;

        if (TextUtils.isEmpty(mipmapName))
            return 0;

        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();

        return resources.getIdentifier(mipmapName, DEFAULT_RESOURCE_TYPE_MIPMAP, pkgName);
    }

    /**
     * Lookup with the styleable type, under the same null and empty rules as the others.
     */
    public static int getStyleableId(Activity activity, String styleableName) {
        if (activity == null)
            return 0;

        if (TextUtils.isEmpty(styleableName))
            return 0;

        Resources resources = activity.getResources();
        String pkgName = activity.getPackageName();

        return resources.getIdentifier(styleableName, DEFAULT_RESOURCE_TYPE_STYLEABLE, pkgName);
    }

}
