package com.lordara.fido.authenticator.utils;

public class AsmRequest {

	/**
	 * 사용자 userName
	 */
    private byte[] userName;
    
    /**
     * 사용자 appId
     */
    private byte[] appid;
    
    /**
     * 사용자 finalChallenge
     */
    private byte[] finalChallenge;
    
    /**
     * 사용자 finalChallenge를 SHA-256 Digest한  Hash 값
     */
    private byte[] finalChallengeHash;

    /**
     * 사용자 content 값
     */
    private byte[] content;

    /**
     * 사용자 khAccessToken
     */
    private byte[] khAccessToken;
    

    /**
     * AsmRequest Bean에서 userName Arguments를 가져온다.
     */
    public byte[] getUserName() {
        return userName;
    }

    /**
     * AsmRequest Bean에 userName Arguments를 저장한다.
     */
    public void setUserName(byte[] userName) {
        this.userName = userName;
    }

    /**
     * AsmRequest Bean에서 appid Arguments를 가져온다.
     */
    public byte[] getAppid() {
        return appid;
    }

    /**
     * AsmRequest Bean에 appid Arguments를 저장한다.
     */
    public void setAppid(byte[] appid) {
        this.appid = appid;
    }

    /**
     * AsmRequest Bean에서 finalChallenge Arguments를 가져온다.
     */
    public byte[] getFinalChallenge() {
        return finalChallenge;
    }

    /**
     * AsmRequest Bean에 finalChallenge Arguments를 저장한다.
     */
    public void setFinalChallenge(byte[] finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    /**
     * AsmRequest Bean에서 finalChallengeHash Arguments를 가져온다.
     */
    public byte[] getFinalChallengeHash() {
        return finalChallengeHash;
    }

    /**
     * AsmRequest Bean에 finalChallengeHash Arguments를 저장한다.
     */
    public void setFinalChallengeHash(byte[] finalChallengeHash) {
        this.finalChallengeHash = finalChallengeHash;
    }

    /**
     * AsmRequest Bean에서 content Arguments를 가져온다.
     */
    public byte[] getContent() {
        return this.content;
    }

    /**
     * AsmRequest Bean에 content Arguments를 저장한다.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }

    /**
     * AsmRequest Bean에서 khAccessToken Arguments를 가져온다.
     */
    public byte[] getKhAccessToken() {
        return this.khAccessToken;
    }

    /**
     * AsmRequest Bean에 khAccessToken Arguments를 저장한다.
     */
    public void setKhAccessToken(byte[] khAccessToken) {
        this.khAccessToken = khAccessToken;
    }
}
