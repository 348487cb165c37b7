/*
 * Holds the authenticator's metadata statement as a process-wide singleton, filled by parsing JSON
 * bytes from the native library with Gson. getInstance loads it lazily on first use, and
 * loadMetaData can be called again to replace the held instance. Gson matches JSON keys to the
 * private fields by name, so renaming a field changes which key it reads. When parsing fails or no
 * data comes back, an empty instance is kept instead, whose getters then return null, zero or
 * false.
 */
package com.lordara.fido.authenticator.metadata;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lordara.fido.jni.JniIniSafeFido;
import com.lordara.fido.message.DisplayPNGCharacteristicsDescriptor;
import com.lordara.fido.message.VerificationMethodANDCombinations;
import com.lordara.fido.message.Version;

public class MetadataStatement {

    /**
     * Shared cached instance; only loadMetaData resets and refills it.
     */
    private static MetadataStatement sInstance = null;

    private String aaid;
    private String assertionScheme;
    private short authenticationAlgorithm;
    private short[] attestationTypes;
    private short keyProtection;
    private short matcherProtection;
    private long attachmentHint;
    private boolean isSecondFactorOnly;
    private short tcDisplay;
    private String tcDisplayContentType;
    private DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics[];
    private String[] attestationRootCertificates;

    private String icon;
    private String description;

    private Version upv[];
    private short publicKeyAlgAndEncoding;

    /**
     * Gson fills this two-level array from a JSON array of arrays.
     */
    private VerificationMethodANDCombinations userVerificationDetails[][] ;

    public static MetadataStatement getInstance() {

        if(sInstance == null)
            loadMetaData();

        return sInstance;
    }

    public static void loadMetaData() {

        // Clearing first means a failed reload ends in a fresh empty instance rather than keeping
        // the previously parsed one.
        if(sInstance != null) {
            sInstance = null;
        }

        try {
            // Only JsonSyntaxException is caught below, so any other exception from the native
            // call or from Gson reaches the caller and leaves sInstance null.
            byte data[] = new JniIniSafeFido().getFidoMetaData();

            if(data != null && data.length > 0) {
                // The bytes are decoded with the platform default charset.
                String dataStr = new String(data);

                if(!TextUtils.isEmpty(dataStr)) {
                    sInstance = new Gson().fromJson(dataStr, MetadataStatement.class);
                }
            }
        }
        catch (JsonSyntaxException e) { }

        if(sInstance == null) {
            sInstance = new MetadataStatement();
        }
    }

    public short getPublicKeyAlgAndEncoding() {
        return publicKeyAlgAndEncoding;
    }

    public String getAAID() {
        return aaid;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public short getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public short[] getAttestationTypes() {
        return attestationTypes;
    }

    public short getKeyProtection() {
        return keyProtection;
    }

    public short getMatcherProtection() {
        return matcherProtection;
    }

    public long getAttachmentHint() {
        return attachmentHint;
    }

    public boolean isSecondFactorOnly() {
        return isSecondFactorOnly;
    }

    public short getTcDisplay() {
        return tcDisplay;
    }

    public String getTcDisplayContentType() {
        return tcDisplayContentType;
    }

    public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
        return tcDisplayPNGCharacteristics;
    }

    public String[] getAttestationRootCertificates() {
        return attestationRootCertificates;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public Version[] getUPV() {
        return upv;
    }

    public VerificationMethodANDCombinations[][] getUserVerificationDetails() {
        return userVerificationDetails;
    }
}
