package com.lordara.fido.authenticator.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;

public class DataUtil {

    /**
     * 지정된 이미지 데이터를 사용하여  Image Bitmap을 생성한다.
     * @param image
     * @return Bitmap
     */
    public static Bitmap getImg(byte[] image) {

        ByteArrayInputStream bis = new ByteArrayInputStream(image);
        return BitmapFactory.decodeStream(bis);
    }

    /**
     * 지정된 algorithm 값을 이용하여 MessageDigest 객체를 생성하고,
     * 생성한 MessageDigest객체를 이용하여 지정된 데이터를 Digest한 결과값을
     * byte[] type으로 반환한다.
     *
     * @param algorithm
     * @param data
     * @return byte[]
     * @exception Exception
     */
    public static byte[] getMessageDigest(String algorithm, byte[] data) throws Exception {

        return MessageDigest.getInstance(algorithm).digest(data);
    }


}
