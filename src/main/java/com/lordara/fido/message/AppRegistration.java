package com.lordara.fido.message;

/**
 * Pairs one appID with its keyIDs. The setter stores the caller's array itself, not a copy.
 */
public class AppRegistration {
    private String appID;
    private String[] keyIDs;

    /**
     * @return the appID
     */
    public String getAppID() {
        return appID;
    }

    /**
     * @param appID the appID to set
     */
    public void setAppID(String appID) {
        this.appID = appID;
    }

    /**
     * @return the keyIDs
     */
    public String[] getKeyIDs() {
        return keyIDs;
    }

    /**
     * @param keyIDs the keyIDs to set
     */
    public void setKeyIDs(String[] keyIDs) {
        this.keyIDs = keyIDs;
    }
}
