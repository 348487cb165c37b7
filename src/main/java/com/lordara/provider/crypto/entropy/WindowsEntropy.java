/*
 * Produces entropy ByteBuffers of entropyBitLength bytes from the digest picked at construction.
 * fastMode, which normalMode calls, hashes 100 random bytes. slowMode hashes the time, free
 * memory, random bytes and the tail of three system log files. Mode 1 folds the digest's tail into
 * its front. An exception in a mode leaves the buffer filled with raw random bytes instead. Random
 * bytes come from SecureRandom rather than a device file.
 */
package com.lordara.provider.crypto.entropy;

import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class WindowsEntropy {
    /**
     * This instance's digest; an unmatched algorithm name leaves it null.
     */
    private transient MessageDigest md;

    public WindowsEntropy(String mdAlgorithm) {
        if (mdAlgorithm.equalsIgnoreCase("SHA1")) {
            md = new SHA1();
        }
        if (mdAlgorithm.equalsIgnoreCase("SHA224")) {
            md = new SHA224();
        }
        if (mdAlgorithm.equalsIgnoreCase("SHA256")) {
            md = new SHA256();
        }
        if (mdAlgorithm.equalsIgnoreCase("SHA384")) {
            md = new SHA384();
        }
        if (mdAlgorithm.equalsIgnoreCase("SHA512")) {
            md = new SHA512();
        }
    }

    /**
     * The buffer holds the digest followed by zeros when the digest is shorter than
     * entropyBitLength. A null md, left by an unmatched algorithm name, throws
     * NullPointerException, and the catch then supplies random bytes.
     */
    ByteBuffer fastMode(int mode, int entropyBitLength, int prev) {

        int startNextPrev = entropyBitLength - prev;
        ByteBuffer bb = ByteBuffer.allocate(entropyBitLength);
        try {
            byte[] buf = this.systemRandomGen(100);
            bb.put(md.digest(buf));
            bb.rewind();
            if (mode == 1) {
                // buf holds 100 bytes, so mode 1 needs entropyBitLength of at most 100. Otherwise
                // the catch fills the buffer.
                bb.get(buf, 0, entropyBitLength);
                for (int i = 0; i < startNextPrev; i++) {
                    buf[i] = (byte) (buf[i] ^ buf[i + startNextPrev]);
                }
                bb.position(prev);
                bb.put(buf, 0, startNextPrev);
                // The return below rewinds every path, as Entropy reads from the position.
                bb.rewind();
            }
        } catch (Exception e) {
            bb.put(this.systemRandomGen(entropyBitLength));
        }
        return bb.rewind();
    }

    ByteBuffer normalMode(int mode, int entropyBitLength, int prev) {
        return this.fastMode(mode, entropyBitLength, prev);
    }

    ByteBuffer slowMode(int mode, int entropyBitLength, int prev) {
        int startNextPrev = entropyBitLength - prev;
        ByteBuffer bb = ByteBuffer.allocate(entropyBitLength);
        try {
            byte[] buf = this.systemRandomGen(100);
            String jvmPid = null;
            // Concatenating a null String yields the four characters "null", so the mix always
            // starts with them.
            // Each part becomes a String through ISO-8859-1, one char per byte, so its own bytes
            // are hashed.
            String mixData = jvmPid + new String(this.systemTimeMillisEntropy(), StandardCharsets.ISO_8859_1);
            mixData += new String(this.memoryEntropy(), StandardCharsets.ISO_8859_1);
            mixData += new String(this.systemRandomGen(100), StandardCharsets.ISO_8859_1);
            // Each log reader returns the file's last 32 bytes, or 32 random bytes when the file
            // cannot be read.
            mixData += new String(this.windowsUpdateLogInfo(32), StandardCharsets.ISO_8859_1);

            mixData += new String(this.windowsCBSLogInfo(32), StandardCharsets.ISO_8859_1);
            mixData += new String(this.windowsDPXLogInfo(32), StandardCharsets.ISO_8859_1);
            bb.put(md.digest(mixData.getBytes(StandardCharsets.ISO_8859_1)));
            bb.rewind();
            // The zero array is sized by the mix's default-charset encoding, which can differ from
            // its ISO-8859-1 length.
            byte[] nullMem = new byte[mixData.getBytes().length];
            for (int i = 0; i < nullMem.length; i++)
                nullMem[i] = 0x00;
            mixData = (new String(nullMem));
            if (mode == 1) {
                // This is the same fold as in fastMode, with buf as scratch space.
                bb.get(buf, 0, entropyBitLength);
                for (int i = 0; i < startNextPrev; i++) {
                    buf[i] = (byte) (buf[i] ^ buf[i + startNextPrev]);
                }
                bb.position(prev);
                bb.put(buf, 0, startNextPrev);
                bb.rewind();
            }
        } catch (Exception e) {
            bb.put(this.systemRandomGen(entropyBitLength));
        }
        return bb.rewind();
    }

    /* 파일에 접근하지 않고 내부에서 생성하는 난수 생성 모듈 */
    private byte[] systemRandomGen(int dataLen) {
        byte[] data = new byte[dataLen];
        try {
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            sr.nextBytes(data);
        } catch (NoSuchAlgorithmException nse) {
        } catch (Exception e) {
            SecureRandom r = new SecureRandom();
            r.nextBytes(data);
        }
        return data;
    }

    /* System의 메모리 정보를 이용하는 모듈 */
    private byte[] memoryEntropy() {
        long freeMem = Runtime.getRuntime().freeMemory();// JVM의 여유 메모리 (Byte 단위)
        return Hex.longToByteArray(freeMem);
    }

    /* 윈도우 Update Log 파일에 접근하여 읽어오는 모듈 */
    private byte[] windowsUpdateLogInfo(int dataLen) {
        // Skips length - dataLen bytes, so one read gets the file's tail. A 5000-byte log with
        // dataLen 32 skips 4968 and reads bytes 4968..4999. If opening or reading throws, the
        // result is 32 random bytes whatever dataLen is.
        Random r = new Random();
        File f = new File("C:/Windows/WindowsUpdate.log");
        byte[] tempUpdateLog;
        FileInputStream fis = null;
        try {
            tempUpdateLog = new byte[dataLen];
            fis = new FileInputStream("C:/Windows/WindowsUpdate.log");
            fis.skip((int) f.length() - (dataLen));
            fis.read(tempUpdateLog);
        } catch (Exception wuLogEx) {
            tempUpdateLog = this.systemRandomGen(32);
        } finally {
            if (fis != null) try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempUpdateLog;
    }

    /* 윈도우 CBS Log 파일에 접근하여 읽어오는 모듈 */
    private byte[] windowsCBSLogInfo(int dataLen) {
        // Same tail read as windowsUpdateLogInfo. The stream is closed in the try, and closing it
        // again in finally has no further effect.
        Random r = new Random();
        File f = new File("C:/Windows/Logs/CBS/CBS.log");
        byte[] tempCBSLog;

        FileInputStream fis = null;
        try {
            tempCBSLog = new byte[dataLen];
            fis = new FileInputStream("C:/Windows/Logs/CBS/CBS.log");

            fis.skip((int) f.length() - (dataLen));
            fis.read(tempCBSLog);
            fis.close();
        } catch (Exception cbsEx) {
            tempCBSLog = this.systemRandomGen(32);
        } finally {
            if (fis != null) try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempCBSLog;
    }

    /* System의 시간과 관련한 정보를 얻어오는 모듈 */
    private byte[] systemTimeMillisEntropy() {
        long currentTime = System.currentTimeMillis();
        return Hex.longToByteArray(currentTime);
    }

    /* 윈도우 DPX Log 파일에 접근하여 읽어오는 모듈 */
    private byte[] windowsDPXLogInfo(int dataLen) {
        Random r = new Random();
        File f = new File("C:/Windows/Logs/DPX/setupact.log");
        byte[] tempCBSLog;

        FileInputStream fis = null;
        try {
            tempCBSLog = new byte[dataLen];
            fis = new FileInputStream("C:/Windows/Logs/DPX/setupact.log");

            fis.skip((int) f.length() - (dataLen));
            fis.read(tempCBSLog);
        } catch (Exception dpxEx) {
            tempCBSLog = this.systemRandomGen(32);
        } finally {
            if (fis != null) try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempCBSLog;
    }
}
