package com.lordara.fido.message;

/**
 * Holds channel binding values as public strings. There are no getters, so fields are read
 * directly, and any field never set stays null.
 */
public class ChannelBinding {
    public String serverEndPoint;
    public String tlsServerCertificate;
    public String tlsUnique;
    public String cid_pubkey;

    /**
     * @param serverEndPoint the serverEndPoint to set
     */
    public void setServerEndPoint(String serverEndPoint) {
        this.serverEndPoint = serverEndPoint;
    }

    /**
     * @param tlsServerCertificate the tlsServerCertificate to set
     */
    public void setTlsServerCertificate(String tlsServerCertificate) {
        this.tlsServerCertificate = tlsServerCertificate;
    }

    /**
     * @param tlsUnique the tlsUnique to set
     */
    public void setTlsUnique(String tlsUnique) {
        this.tlsUnique = tlsUnique;
    }

    public void setCid_pubkey(String cid_pubkey) {
        this.cid_pubkey = cid_pubkey;
    }
}
