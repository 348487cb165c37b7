package com.lordara.provider.crypto.entropy;

import com.lordara.cryptox.Zeroizable;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Entropy for HashDRBG from the OS it runs on: the AIX, HP-UX, Solaris and Windows classes, and
 * for Linux and Android (and any other OS with /dev/urandom) a digest of the kernel's random
 * source, in the way of those classes. mode 0, 1, 2 picks the fast, normal or slow collection.
 */
public class Entropy implements Zeroizable {
    private static final String OS = System.getProperty("os.name", "").toLowerCase();

    private byte[] raw = new byte[0];

    public Entropy() {
    }

    /**
     * Returns a rewound buffer of len*3/2 bytes (entropy input and nonce) when flag is 1, and of
     * len bytes otherwise; each piece is one collection of len bytes.
     */
    public ByteBuffer entropyCollectionOfOS(int len, int mode, int securityStrength, int maxLen,
            String hashName, int flag) throws Exception {
        ByteBuffer out = ByteBuffer.allocate(flag == 1 ? len * 3 / 2 : len);
        while (out.hasRemaining()) {
            ByteBuffer b = collect(len, mode, securityStrength, hashName);
            b.limit(Math.min(b.remaining(), out.remaining()));
            out.put(b);
        }
        out.rewind();
        return out;
    }

    private ByteBuffer collect(int len, int mode, int securityStrength, String hashName) throws IOException {
        if (OS.startsWith("aix")) {
            AixEntropy e = new AixEntropy(hashName);
            return mode == 2 ? e.slowMode(0, len, securityStrength) : mode == 1 ? e.normalMode(0, len, securityStrength) : e.fastMode(0, len, securityStrength);
        }
        if (OS.startsWith("hp-ux")) {
            HpEntropy e = new HpEntropy(hashName);
            return mode == 2 ? e.slowMode(0, len, securityStrength) : mode == 1 ? e.normalMode(0, len, securityStrength) : e.fastMode(0, len, securityStrength);
        }
        if (OS.startsWith("sunos") || OS.startsWith("solaris")) {
            SolarisEntropy e = new SolarisEntropy(hashName);
            return mode == 2 ? e.slowMode(0, len, securityStrength) : mode == 1 ? e.normalMode(0, len, securityStrength) : e.fastMode(0, len, securityStrength);
        }
        if (OS.startsWith("windows")) {
            WindowsEntropy e = new WindowsEntropy(hashName);
            return mode == 2 ? e.slowMode(0, len, securityStrength) : mode == 1 ? e.normalMode(0, len, securityStrength) : e.fastMode(0, len, securityStrength);
        }
        return urandomMode(len, mode, hashName);
    }

    /** Linux and Android: a digest of 100 bytes of /dev/urandom; the slow mode adds timers and memory. */
    private ByteBuffer urandomMode(int len, int mode, String hashName) throws IOException {
        MessageDigest md = digest(hashName);
        zeroize();
        raw = new byte[100];
        try (FileInputStream in = new FileInputStream("/dev/urandom")) {
            for (int n = 0, r; n < raw.length; n += r) {
                if ((r = in.read(raw, n, raw.length - n)) < 0) {
                    throw new IOException("/dev/urandom ended");
                }
            }
        }
        md.update(raw);
        if (mode == 2) {
            md.update(Hex.longToByteArray(System.nanoTime()));
            md.update(Hex.longToByteArray(System.currentTimeMillis()));
            md.update(Hex.longToByteArray(Runtime.getRuntime().freeMemory()));
        }
        ByteBuffer b = ByteBuffer.allocate(len);
        byte[] d = md.digest();
        b.put(d, 0, Math.min(len, d.length));
        return b.rewind();
    }

    private static MessageDigest digest(String hashName) {
        switch (hashName.toUpperCase()) {
            case "SHA1": return new SHA1();
            case "SHA224": return new SHA224();
            case "SHA256": return new SHA256();
            case "SHA384": return new SHA384();
            case "SHA512": return new SHA512();
            default: throw new IllegalArgumentException("no digest " + hashName);
        }
    }

    /** Wipes the raw OS bytes of the last collection; the returned buffers stay with the caller. */
    public void zeroize() {
        Arrays.fill(raw, (byte) 0);
    }
}
