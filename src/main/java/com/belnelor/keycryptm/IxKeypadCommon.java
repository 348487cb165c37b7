package com.belnelor.keycryptm;

/**
 * IxKeypadCommon is a common class and provides version information of the library.
 */
public class IxKeypadCommon {
    /**
     * Version to String
     *
     * @return Current version
     */
    public static final String getVersionString() {
        return "1.0 1503";
    }

    /**
     * Version to number
     *
     * @return Current version
     */
    public static final int getVersion() {
        // Numeric form of the suffix in getVersionString; keep the two values in step.
        return 1503;
    }
}
