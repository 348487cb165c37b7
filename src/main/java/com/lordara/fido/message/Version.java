package com.lordara.fido.message;

public class Version {
    /**
     * Boxed fields: getters return null until set, and setters autobox the primitive argument.
     */
    private Short major;
    private Short minor;

    /**
     * @param major the major to set
     */
    public void setMajor(short major) {
        this.major = major;
    }

    /**
     * @return the major
     */
    public Short getMajor() {
        return major;
    }

    /**
     * @param minor the minor to set
     */
    public void setMinor(short minor) {
        this.minor = minor;
    }

    /**
     * @return the minor
     */
    public Short getMinor() {
        return minor;
    }
}
