/*
 * Produces entropy buffers for callers that pick fastMode, normalMode or slowMode. Each mode
 * hashes bytes with the digest chosen at construction into a ByteBuffer of entropyBitLength bytes.
 * When mode is 1 it folds the digest's tail back into it, and it returns the buffer rewound.
 * fastMode hashes 100 bytes from systemRandomGen. slowMode hashes a mix of a process id, free
 * memory, system properties, the clock and more random bytes. Exceptions inside a mode are caught
 * and the buffer is then filled with raw bytes from systemRandomGen. The other helpers read
 * command output, /proc entries and log files into byte arrays.
 */
package com.lordara.provider.crypto.entropy;

import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.StringTokenizer;

public class SolarisEntropy {

    /**
     * Passed by getCpu to Runtime.exec(String), which splits it on whitespace into the program and
     * its arguments.
     */
    static String cmdTop = "top -n 2 -b -d 0.2";
    /**
     * Each instance's own digest, set by its constructor.
     */
    private transient MessageDigest md;

    /**
     * Names are matched case-insensitively against five digests; any other name leaves md null.
     */
    public SolarisEntropy(String mdAlgorithm) {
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
     * Despite its name, entropyBitLength counts bytes: it is the buffer's capacity. If the digest
     * is shorter than that, the rest stays zero; SHA1's 20 bytes in a 32-byte buffer leave
     * positions 20..31 zero. If the digest is longer, put throws before writing anything, so the
     * catch fills the buffer from position 0.
     */
    ByteBuffer fastMode(int mode, int entropyBitLength, int prev) {

        int startNextPrev = entropyBitLength - prev;
        ByteBuffer bb = ByteBuffer.allocate(entropyBitLength);
        try {
            byte[] buf = this.systemRandomGen(100);
            bb.put(md.digest(buf));
            // rewind sets the position to 0 but keeps the limit at capacity, so the later get sees
            // all entropyBitLength bytes, digest plus any zero tail.
            bb.rewind();
            // Mode 1 copies the digest into buf, XORs buf[i] with buf[i + startNextPrev] for i
            // below startNextPrev, then writes buf[0..startNextPrev) from position prev; with 32/20
            // that XORs digest bytes 0..11 with 12..23 and writes them to positions 20..31.
            if (mode == 1) {
                // The get lands in the 100-byte buf, so mode 1 works only for entropyBitLength up
                // to 100. A larger value throws with the position still 0, and the catch takes
                // over.
                bb.get(buf, 0, entropyBitLength);
                for (int i = 0; i < startNextPrev; i++) {
                    buf[i] = (byte) (buf[i] ^ buf[i + startNextPrev]);
                }
                bb.position(prev);
                bb.put(buf, 0, startNextPrev);
            }
        } catch (Exception e) {
            // Reached when md is null after an unmatched constructor name, when the digest
            // overflows the buffer, or when a mode 1 step throws. The random bytes are written
            // from the current position.
            bb.put(this.systemRandomGen(entropyBitLength));
        }
        return bb.rewind();
    }

    /**
     * Returns exactly what fastMode returns for the same arguments.
     */
    ByteBuffer normalMode(int mode, int entropyBitLength, int prev) {
        return this.fastMode(mode, entropyBitLength, prev);
    }

    /**
     * The digest input is pid, free memory, system properties, time and 100 random bytes. Each
     * part goes through new String and back with ISO-8859-1, which maps every byte to one char, so
     * the hashed bytes are the parts' own bytes.
     */
    ByteBuffer slowMode(int mode, int entropyBitLength, int prev) {
        int startNextPrev = entropyBitLength - prev;
        ByteBuffer bb = ByteBuffer.allocate(entropyBitLength);
        try {
            byte[] buf = this.systemRandomGen(100);
            // The inner call finds the id and the outer one packs it into five bytes.
            String jvmPid = new String(getCurrentJVMPid(getCurrentJVMPid()), StandardCharsets.ISO_8859_1);
            String mixData = jvmPid + new String(this.memoryEntropy(), StandardCharsets.ISO_8859_1);
            mixData += new String(this.systemPropertyEntropy(), StandardCharsets.ISO_8859_1);
            mixData += new String(this.systemTimeMillisEntropy(), StandardCharsets.ISO_8859_1);
            mixData += new String(this.systemRandomGen(100), StandardCharsets.ISO_8859_1);
            bb.put(md.digest(mixData.getBytes(StandardCharsets.ISO_8859_1)));
            bb.rewind();
            // The zero array is sized by the mix encoded in the platform default charset, which
            // can differ from its ISO-8859-1 length.
            byte[] nullMem = new byte[mixData.getBytes().length];
            for (int i = 0; i < nullMem.length; i++)
                nullMem[i] = 0x00;
            mixData = (new String(nullMem));
            // This is the same fold as in fastMode. buf, which held the first 100 random bytes,
            // serves only as scratch space here.
            if (mode == 1) {
                bb.get(buf, 0, entropyBitLength);
                for (int i = 0; i < startNextPrev; i++) {
                    buf[i] = (byte) (buf[i] ^ buf[i + startNextPrev]);
                }
                bb.position(prev);
                bb.put(buf, 0, startNextPrev);
            }
        } catch (Exception e) {
            // Also reached when systemPropertyEntropy throws because a property is missing.
            bb.put(this.systemRandomGen(entropyBitLength));
        }
        return bb.rewind();
    }

    /**
     * Reads until the array is full. A missing file, a read error or a stream that ends first fills
     * the array from SecureRandom instead.
     */
    byte[] systemRandomGen(int dataLen) {
        FileInputStream urandom = null;
        byte[] data = new byte[dataLen];

        try {
            urandom = new FileInputStream("/dev/random");
            // readFully loops over short reads and throws EOFException, an IOException, if the
            // stream ends early. The catch below then overwrites every byte of data, including any
            // already read.
            new DataInputStream(urandom).readFully(data);
        } catch (FileNotFoundException fe) {
            SecureRandom sr;
            sr = new SecureRandom();
            sr.nextBytes(data);
        } catch (IOException ie) {
            SecureRandom sr;
            sr = new SecureRandom();
            sr.nextBytes(data);
        } finally {
            if (urandom != null) try {
                urandom.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Runs the pipeline through bash -c and takes one read of at most 100 bytes from its output.
     * Bytes that the read does not reach stay zero.
     */
    byte[] pidInfo() throws IOException {
        byte[] bData = new byte[100];
        String fileName = "ps -ef|grep find";
        String[] cmd = {"bash", "-c", fileName};
        InputStream is = Runtime.getRuntime().exec(cmd).getInputStream();
        is.read(bData);
        return (bData);
    }

    /**
     * A ByteBuffer starts big-endian, so the four bytes written by putInt are big-endian whatever
     * order is set afterwards, and the fifth byte stays zero. For example, pid 1234 gives 00 00 04
     * D2 00.
     */
    byte[] getCurrentJVMPid(int pid) {
        ByteBuffer bb = ByteBuffer.allocate(5);
        bb.putInt(pid);
        bb.order(ByteOrder.BIG_ENDIAN);
        return bb.array();
    }

    int getCurrentJVMPid() {
        // The mask clears the sign bit, so -5 becomes 2147483643. This random value is kept when
        // the shell output yields no token or a value of 0 or less.
        int pid = (new SecureRandom().nextInt()) & 0x7fffffff; // 음수처리하는 거

        Runtime r = Runtime.getRuntime();
        InputStream in = null;
        BufferedReader br = null;

        try {
            // exec(String) splits on whitespace, so sh gets -c and @$PPID@. The shell expands
            // $PPID to its parent's id, which is this JVM's, and reports the resulting word as an
            // unknown command on stderr.
            Process p = r.exec("/bin/sh -c @$PPID@");
            in = p.getErrorStream();
            br = new BufferedReader(new InputStreamReader(in));
            String str = br.readLine();
            // Takes the text between the first and second '@'. A line such as "sh: @4321@: not
            // found" gives the tokens "sh: ", "4321" and ": not found", so 4321 is parsed.
            StringTokenizer st = new StringTokenizer(str, "@");
            if (st.hasMoreTokens()) {
                st.nextToken();
                int tpStr = Integer.parseInt(st.nextToken());
                if (tpStr > 0) pid = tpStr;
            }
        } catch (Exception ex) {
            // A null first line, a missing second token or a non-numeric token lands here, so the
            // result is 0, not the random start.
            pid = 0;
        } finally {
            try {
                if (in != null && br != null) {
                    in.close();
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return pid;
    }

    byte[] memoryEntropy() {
        long freeMem = Runtime.getRuntime().freeMemory();// JVM의 여유 메모리 (Byte 단위)
        return Hex.longToByteArray(freeMem);
    }

    byte[] systemTimeMillisEntropy() {
        long currentTime = System.currentTimeMillis();
        return Hex.longToByteArray(currentTime);
    }

    /**
     * new String(null) throws NullPointerException for a missing property. The joined text is
     * encoded in the platform default charset.
     */
    byte[] systemPropertyEntropy() {
        String propData = "";

        propData += new String(System.getProperty("user.name"));
        propData += new String(System.getProperty("user.dir"));
        propData += new String(System.getProperty("user.home"));
        propData += new String(System.getProperty("java.library.path"));
        propData += new String(System.getProperty("os.arch"));
        propData += new String(System.getProperty("java.vm.specification.version"));
        propData += new String(System.getProperty("java.vm.name"));
        return propData.getBytes();
    }

    byte[] getCpu() {
        double cpuUsage = 0.0;
        try {
            String[] cmd = new String[1];
            cmd[0] = cmdTop;
            Runtime r = Runtime.getRuntime();
            Process p = r.exec(cmd[0]);
            InputStream in = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);
            int headerPassCount = 0;
            while (headerPassCount < 3) {
                // readLine returns null when the output ends before three empty lines. The
                // resulting NullPointerException leads to the -1.0 result.
                if (br.readLine().length() < 1) headerPassCount++;
            }
            br.readLine();
            br.readLine();
            String cpu_st = br.readLine();
            // last space-separated value before the first '%'
            String[] idle_st = cpu_st.split("%")[0].split(" ");
            // The number just before the first '%'. In "Cpu(s): 3.1%us" the text before '%' is
            // "Cpu(s): 3.1", whose last space-separated piece is 3.1.
            cpuUsage = Double.parseDouble(idle_st[idle_st.length - 1]);
        } catch (Exception Ex) {
            System.out.println("Command failed!");
            cpuUsage = -1.0;
        }
        // The cast drops the fraction, so 97.6 becomes 97 and a failed command becomes -1.
        return Hex.longToByteArray((long) cpuUsage);
    }

    /**
     * Each run loops forever. Every number except 5 sleeps 10 seconds per pass, while number 5
     * loops without sleeping.
     */
    public class TR implements Runnable {
        int number = 0;

        TR(int number) {
            this.number = number;
        }

        @Override
        public void run() {
            while (true) {
                if (number != 5) {
                    try {
                        Thread.sleep(10000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Starts ten threads for numbers 0 to 9, printing labels MyThread-1000 to MyThread-1009. The
     * final run call executes TR(9)'s endless loop on the calling thread, so test does not return.
     */
    void test() {
        Thread th = null;
        for (int i = 0; i < 10; i++) {
            th = new Thread(new TR(i));
            System.out.println("MyThread-" + (i + 1000));
            th.start();
        }
        if (th != null) th.run();
    }

    /**
     * Only the bytes of the last line are kept, and the result is null for an empty file. A pid
     * fallback of 0 makes the path /proc/0/stat.
     */
    byte[] currentProcessStatInfo() throws IOException, FileNotFoundException {
        String pid = Integer.toString(this.getCurrentJVMPid());
        byte[] procInfo = null;

        FileReader reader = null;
        BufferedReader br = null;
        try {
            reader = new FileReader("/proc/" + pid + "/stat");
            br = new BufferedReader(reader);
            String line;

            while ((line = br.readLine()) != null) {
                procInfo = line.getBytes();
            }

        } finally {
            if (reader != null && br != null) {
                reader.close();
                br.close();
            }
        }

        return procInfo;
    }

    /**
     * Same approach as currentProcessStatInfo, applied to /proc/<pid>/status.
     */
    byte[] currentProcessStatusInfo() throws IOException, FileNotFoundException {
        String pid = Integer.toString(this.getCurrentJVMPid());
        byte[] procInfo = null;

        FileReader reader = null;
        BufferedReader br = null;
        try {
            reader = new FileReader("/proc/" + pid + "/status");
            br = new BufferedReader(reader);
            String line;

            while ((line = br.readLine()) != null) {
                procInfo = line.getBytes();
            }

        } finally {

            if (reader != null && br != null) {
                reader.close();
                br.close();
            }
        }

        return procInfo;
    }

    /**
     * Reads dataLen-byte chunks from the start of the file and prints each one, stopping after
     * cntVal + 1 reads or at end of file. It returns the last chunk. With a 1000-byte file and
     * dataLen 100, cnt is 10; a clock ending in 3 gives cntVal 7, so eight reads end with bytes
     * 700..799. A file smaller than dataLen makes cnt 0, and the modulo throws
     * ArithmeticException.
     */
    byte[] systemLogInfo(int dataLen) throws IOException, FileNotFoundException {
        FileInputStream logFile = null;
        byte[] data = new byte[dataLen];

        try {
            logFile = new FileInputStream("/var/log/syslog");
            File f = new File("/var/log/syslog");

            int count = 0;
            long FileSize = f.length();
            long cnt = FileSize / dataLen;
            // The result lies between 1 and cnt.
            int cntVal = (int) (cnt - (System.currentTimeMillis() % cnt));

            do {
                // Each read fills data from index 0. A short read leaves bytes from the previous
                // chunk after it.
                int offset = logFile.read(data);
                if (offset == -1) {
                    break;
                }
                System.out.println("System Log[Hex]-[readCount : " + count + "] : " + Hex.byteArrayToHex(data));
                count++;

            } while (count <= cntVal);

        } finally {
            if (logFile != null) logFile.close();
        }
        return data;
    }

    /**
     * Skips to a random offset below length - dataLen and makes one read. nextInt throws
     * IllegalArgumentException when the file is no longer than dataLen.
     */
    byte[] sysLogInfo(int dataLen) throws IOException, FileNotFoundException {
        SecureRandom random = new SecureRandom();

        File f = new File("/var/log/syslog");
        FileInputStream fis = null;
        byte[] data = new byte[dataLen];
        try {
            fis = new FileInputStream("/var/log/syslog");
            fis.skip(random.nextInt((int) f.length() - dataLen));
            fis.read(data);
        } finally {
            if (fis != null) fis.close();
        }
        return data;
    }

    byte[] sysLastLogInfo(int dataLen) throws IOException, FileNotFoundException {
        SecureRandom random = new SecureRandom();

        File f = new File("/var/adm/lastlog");
        FileInputStream fis = null;
        byte[] data = new byte[dataLen];
        try {
            fis = new FileInputStream("/var/adm/lastlog");
            int fileSize = (int) f.length();
            System.out.println("file Size : " + fileSize);
            // The offset lies in [0, fileSize - dataLen). For example, size 1000 and dataLen 100
            // give 0..899.
            fis.skip(random.nextInt(fileSize - dataLen));
            fis.read(data);
        } finally {
            if (fis != null) fis.close();
        }
        return data;
    }

    /**
     * Same random-offset read as sysLastLogInfo, applied to /var/adm/messages.
     */
    byte[] sysMessageLogInfo(int dataLen) throws IOException, FileNotFoundException {
        SecureRandom random = new SecureRandom();

        File f = new File("/var/adm/messages");
        FileInputStream fis = null;
        byte[] data = new byte[dataLen];
        try {
            fis = new FileInputStream("/var/adm/messages");
            int fileSize = (int) f.length();
            System.out.println("file Size : " + fileSize);
            fis.skip(random.nextInt(fileSize - dataLen));
            fis.read(data);
        } finally {
            if (fis != null) fis.close();
        }
        return data;
    }
}
