/*
 * Produces seed bytes by hashing operating-system randomness with a digest chosen at construction;
 * slow mode also mixes in process, memory, property and time data. md is the only instance state
 * and is set once by the constructor. If the constructor gets an unsupported name, md stays null,
 * the digest call throws, the mode's catch runs, and the caller receives raw random bytes instead
 * of a digest. normalMode simply calls fastMode, and both modes draw raw bytes from
 * systemRandomGen, which reads /dev/urandom or falls back to HashDRBG, then fold the digest when
 * quality is 1. The remaining methods gather process, CPU, network and log-file data through shell
 * commands or file reads, and most print what they find to standard output.
 */
package com.lordara.provider.crypto.entropy;

import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.md.SHA1;
import com.lordara.provider.crypto.md.SHA224;
import com.lordara.provider.crypto.md.SHA256;
import com.lordara.provider.crypto.md.SHA384;
import com.lordara.provider.crypto.md.SHA512;
import com.lordara.provider.crypto.random.HashDRBG;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.StringTokenizer;

/* [AixEntropy] AIX 서버 장치 정보 수집 */
public class AixEntropy {

    /* 비트스트링 생성에 사용하는 MessageDigest */
    private transient MessageDigest md;

    /**
     * Used by getCpu through Runtime.exec(String), which splits the command on whitespace and
     * starts top directly, without a shell, asking for two batch-mode iterations 0.2 seconds
     * apart.
     */
    static String cmdTop = "top -n 2 -b -d 0.2";

    /*==================================================================================
     * Default 생성자 함수
     ==================================================================================*/

    public AixEntropy(String Algorithm) {
        //message digest 유무 확인후 할당
        if(Algorithm.equalsIgnoreCase("SHA1")) {
            // md belongs to this instance. Names are compared case-insensitively, and an unknown
            // name leaves md null.
            md = new SHA1();
        }

        // These checks are separate ifs, but the names are distinct, so at most one of them
        // assigns md.
        if(Algorithm.equalsIgnoreCase("SHA224")) {
            md = new SHA224();
        }

        if(Algorithm.equalsIgnoreCase("SHA256")) {
            md = new SHA256();
        }

        if(Algorithm.equalsIgnoreCase("SHA384")) {
            md = new SHA384();
        }

        if(Algorithm.equalsIgnoreCase("SHA512")) {
            md = new SHA512();
        }

    }

    /*==================================================================================
     * Fast Mode 모드에서 비트스트링 생성
     ==================================================================================*/

    ByteBuffer fastMode(int quality, int outputBits, int securityLevel) {

        //ByteBuffer 할당
        ByteBuffer bb = ByteBuffer.allocate(outputBits);
        // Number of bytes folded; for example outputBits 32 and securityLevel 16 give 16. The
        // folding below indexes ba up to outputBits and 2*Fold, so both must stay within the 100
        // bytes of ba.
        int Fold = outputBits - securityLevel;

        // Every failing step sits inside this try: a null md, a digest longer than outputBits
        // (BufferOverflowException), or an outputBits above 100 in the copy and folding steps. A
        // digest shorter than outputBits leaves the buffer's tail as zeros, and those zeros then
        // take part in the folding.
        try {
            //Entropy 수집
            byte[] ba = systemRandomGen(100);

            //Message Digest  적용
            bb.put(md.digest(ba));

            //처음 위치로 되돌림
            bb.rewind();

            //quality가 1이면 FOLDING 진행
            if(quality == 1) {
                // The digest goes into ba and is folded, ba[i] ^ ba[i+Fold]; the put below writes
                // the Fold folded bytes from position securityLevel, ending exactly at outputBits.
                bb.get(ba, 0, outputBits);

                // With a 32-byte digest, outputBits 32 and securityLevel 16, Fold is 16. Bytes
                // 0..15 become digest[i]^digest[i+16], and those 16 bytes then overwrite positions
                // 16..31. The result is the first half of the digest followed by the folded half.
                for(int i = 0 ; i < Fold; i++) {
                    ba[i] = (byte)(ba[i]^ba[i+Fold]);
                }
                bb.position(securityLevel);
                bb.put(ba, 0, Fold);
            }

        } catch(Exception e) {
            // Writes outputBits fresh bytes from the buffer's current position. This fills the
            // whole buffer when the failure left the position at 0, as with a null md or a digest
            // too long to fit, because a put that does not fit writes nothing.
            bb.put(systemRandomGen(outputBits));
        }
        // rewind sets the position to 0 and keeps the limit at outputBits, so the caller reads the
        // whole result from the start.
        return bb.rewind();
    }

    /*==================================================================================
     * Normal 모드에서 비트스트링 생성
     ==================================================================================*/

    ByteBuffer normalMode(int quality, int outputBits, int securityLevel) {
        // Same output rules as fastMode; no extra sources are mixed in.
        return fastMode(quality, outputBits, securityLevel);
    }

    /*==================================================================================
     * Slow 모드 모드에서 비트스트링 생성
     ==================================================================================*/

    ByteBuffer slowMode(int quality, int outputBits, int securityLevel) {
        //ByteBuffer 할당
        ByteBuffer bb = ByteBuffer.allocate(outputBits);
        // Same folding arithmetic as fastMode, so outputBits and 2*Fold must both stay within the
        // 100 bytes of ba.
        int Fold = outputBits - securityLevel;

        // Any failure in gathering, digesting or folding, including a null md, lands in the catch
        // below and produces raw random bytes instead.
        try {
            //Entropy 수집
            byte[] ba = systemRandomGen(100);

            // Each piece is turned into a String with ISO-8859-1, one char per byte, and
            // concatenated, so the digest input is the pieces' own bytes. The PID call starts a
            // shell process.
            String pid = new String(getCurrentJVMPid(getCurrentJVMPid()), StandardCharsets.ISO_8859_1); // PID
            // Free JVM heap at this instant, which shifts with allocation and garbage collection.
            String memory = new String(memoryEntropy(), StandardCharsets.ISO_8859_1); 						// Memory Info
            // A null value for any property that systemPropertyEntropy reads makes it throw, which
            // sends slowMode to its fallback.
            String properties = new String(systemPropertyEntropy(), StandardCharsets.ISO_8859_1);				// System Property Info
            String time = new String(systemTimeMillisEntropy(), StandardCharsets.ISO_8859_1);			// System Tick Info
            // A second, independent 100-byte read; the bytes in ba above are not part of the
            // digest input.
            String random = new String( systemRandomGen (100), StandardCharsets.ISO_8859_1);

            // The pieces are joined in a fixed order, so reordering them changes every output for
            // the same inputs.
            String mixData = pid+memory+properties+time+random;

            //Message Digest  적용
            bb.put(md.digest(mixData.getBytes(StandardCharsets.ISO_8859_1)));

            //처음 위치로 되돌림
            bb.rewind();

            byte[] noise = new byte[mixData.getBytes().length];
            for(int k=0 ; k< noise.length; k++){
                noise[k] = (byte)(0);
            }
            String erased = new String(noise);

            //quality가 1이면 FOLDING 진행
            if(quality == 1) {
                // Here ba, filled with random bytes earlier, serves only as scratch space: its
                // first outputBits bytes are replaced by the digest before folding.
                bb.get(ba, 0, outputBits);

                //FOLDING 진행
                for(int i = 0 ; i < Fold; i++){
                    ba[i] = (byte)(ba[i]^ba[i+Fold]);
                }

                bb.position(securityLevel);
                bb.put(ba, 0, Fold);
            }
        } catch (Exception e) {
            // Same fallback as in fastMode, writing from wherever the position was left.
            bb.put(systemRandomGen(outputBits));
        }
        //RETURN하려는 ByteBuffer
        return bb.rewind();
    }

    /*==================================================================================
     * /dev/urandom 로 부터 바이트 배열 생성
     * (/dev/urandom 이 없거나 읽기에 실패하면 HashDRBG 사용)
     ==================================================================================*/

    byte[] systemRandomGen(int ioSize) {
        //생성 Byte Array
        byte[] ba = null;
        // Declared outside the try so the finally block can close it on every path.
        FileInputStream fis = null;

        try {
            // A missing device raises FileNotFoundException, handled by the first catch; any later
            // read failure reaches the IOException catch.
            fis = new FileInputStream("/dev/urandom");
            ba = new byte[ioSize];
            // Reads until ba is full; a stream that ends first throws EOFException, an IOException,
            // and ba comes from the DRBG below.
            new DataInputStream(fis).readFully(ba);

        } catch(FileNotFoundException fne) {
            try {
                // ba is allocated here because the open failed before the allocation in the try
                // ran.
                ba = new byte[ioSize];
                (new HashDRBG("SHA224")).nextBytes(ba);
            } catch (Exception ex) {
                // The caught exception is dropped; callers see only this unchecked message.
                throw new RuntimeException("can not used SystemRandom for Entropy");
            }
        } catch(IOException ioe) {
            // The open succeeded, so ba already holds ioSize bytes, possibly partly read from the
            // device, and the DRBG is asked to fill that same array.
            try {
                (new HashDRBG("SHA224")).nextBytes(ba);
            } catch (Exception ex) {
                throw new RuntimeException("can not used SystemRandom for Entropy");
            }
        } finally {
            // A failed close is printed and ignored, so the bytes already obtained are still
            // returned.
            if(fis != null) {
                try {
                    fis.close();
                } catch(IOException ignore) {
                    ignore.printStackTrace();
                }
            }
        }

        // On every returning path ba has ioSize bytes. A negative ioSize throws
        // NegativeArraySizeException, which none of these catches handle.
        return ba;
    }

    /*
     * 실행중인 프로세스 정보
     * Unix 서버에만 해당하는 정보이다.
     */
    byte[] pidInfo () throws IOException {
        // Fixed 100-byte result; bytes beyond what the single read returns stay zero.
        byte[] arr = new byte[100];

        // Runs through bash so that the pipe between ps and grep is interpreted; bash must be on
        // the PATH.
        String[] exec = new String[] { "bash", "-c", "ps -ef|grep find" };
        Runtime r = Runtime.getRuntime();
        Process child = r.exec(exec);

        InputStream in = child.getInputStream();
        // One read call takes whatever the pipe has ready, at most 100 bytes. The count is not
        // kept, and the process is not waited for.
        in.read(arr);

        return arr;
    }

    /*
     * 자바 프로세스의 고유번호 얻기
     */

    /* Byte 형태로 변환 */
    byte[] getCurrentJVMPid(int pid) {
        //4바이트로 PID 값 할당
        ByteBuffer bb = ByteBuffer.allocate(4);
        // A new ByteBuffer is big-endian, so putInt writes the most significant byte first; for
        // example, 0x01020304 yields 01 02 03 04.
        bb.putInt(pid);
        bb.order(ByteOrder.BIG_ENDIAN);
        return bb.array();
    }

    int getCurrentJVMPid() {
        // Random non-negative starting value, kept only when the shell output has no tokens or
        // parses to a number that is not positive.
        int pid = (new SecureRandom().nextInt()) & 0x7FFFFFFF;
        try {
            // exec(String) splits this into sh, -c and @$PPID@. The shell expands $PPID to its
            // parent, the JVM, and then cannot run the resulting word, so the number appears in
            // the error message on stderr.
            String execString = "/bin/sh -c @$PPID@";
            java.lang.Process p = Runtime.getRuntime().exec(execString);
            InputStream is = p.getErrorStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = br.readLine();
            // Splitting on @ puts the number in the second token. For example, the stderr line sh:
            // @4711@: not found gives the tokens sh: , 4711 and : not found, so pid becomes 4711.
            StringTokenizer parser = new StringTokenizer(line, "@");
            if (parser.hasMoreTokens()) {
                parser.nextToken();
                line = parser.nextToken();
                int parsedPid = Integer.parseInt(line);
                if (parsedPid > 0) {
                    pid = parsedPid;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null line from an empty stderr or a missing second token,
            // yields 0 rather than the random starting value.
            pid = 0;
        }
        return pid;
    }

    /*
     * 가용 메모리 Entropy
     */

    byte[] memoryEntropy() {
        Runtime rt = Runtime.getRuntime();
        // Free heap in bytes, turned into bytes by Hex.longToByteArray.
        long memory = rt.freeMemory();
        return Hex.longToByteArray(memory);
    }

    byte[] systemTimeMillisEntropy() {
        return Hex.longToByteArray(System.currentTimeMillis());
    }

    byte[] systemPropertyEntropy() {
        StringBuffer sb = new StringBuffer();
        // new String on a null property throws NullPointerException, so every property read here
        // must be set.
        sb.append(new String(System.getProperty("user.name")));
        sb.append(new String(System.getProperty("user.dir")));
        sb.append(new String(System.getProperty("user.home")));
        sb.append(new String(System.getProperty("java.library.path")));
        sb.append(new String(System.getProperty("os.arch")));
        sb.append(new String(System.getProperty("java.vm.specification.version")));
        sb.append(new String(System.getProperty("java.vm.name")));
        // The bytes use the platform default charset, so the same property values can give
        // different bytes on differently configured JVMs.
        return sb.toString().getBytes();
    }

    /**
     * Returns nothing and only prints lines from netstat output, so it contributes no bytes to
     * either mode.
     */
    void networkIpTcpUdpEntropy() throws SocketException, IOException {

        String[] IFCONFIG_COMMAND = { "bash", "-c", "netstat -n" };

        Process ifConfigProcess = Runtime.getRuntime().exec(IFCONFIG_COMMAND);
        InputStream istr = ifConfigProcess.getInputStream();
        InputStream estr = ifConfigProcess.getErrorStream();

        int ch;
        String outPut = "";
        // Each byte read is cast to a char and appended one at a time, so the text is built from
        // single-byte characters.
        while ((ch = istr.read()) != -1) {
            outPut += new Character((char) ch).toString();
        }

        // Reads the error stream to its end; stdout has already been read to its end at this
        // point.
        while ((ch = estr.read()) != -1) {
            istr.close();
        }

        estr.close();

        BufferedReader in = new BufferedReader(new StringReader(outPut));

        System.out.println("MAC Address Test0");

        String s;

        // Only lines whose trimmed text starts with Physical Address are printed, using the text
        // after the first colon.
        while ((s = in.readLine()) != null) {
            if (s.trim().startsWith("Physical Address")) {
                int i = s.indexOf(":");
                String macAddress = s.substring(i + 1, s.length()).trim();
                System.out.println("MAC Address : " + macAddress);
            }
        }

    }

    byte[] getCpu() {
        Process p = null;
        InputStreamReader stdisr = null;

        // Stays -1.0 when any step fails, so the returned bytes then encode -1.
        double cpu = -1.0;

        try {
            p = Runtime.getRuntime().exec(cmdTop);

            stdisr = new InputStreamReader(p.getInputStream());

            // fetch the result

            BufferedReader br = new BufferedReader(stdisr);
            String ln = null;

            //빈 줄이 3번 나올 때까지 건너뜀
            int i = 0;
            // i advances only on empty lines, and the loop ends after the third one. If output
            // ends first, readLine returns null and the length call throws, which is caught below.
            for (i = 0; i < 3;) {
                ln = br.readLine();
                if (ln.length() < 1) {
                    i++;
                }
            }

            // Two lines after the third blank line are skipped, and the next one is parsed.
            ln = br.readLine();
            ln = br.readLine();

            ln = br.readLine();
            System.out.println("Parsing line " + ln);

            // Takes the text before the first % and then its last space-separated token; for
            // example, abc 12.5% x gives abc 12.5, then 12.5.
            String[] split1 = ln.split("%");
            System.out.println("Parsing fragment " + split1[0]);

            String[] split2 = split1[0].split(" ");

            String cpuStr = split2[split2.length - 1];
            cpu = Double.parseDouble(cpuStr);
        } catch (Exception e) {
            System.out.println("Command failed!");
        }
        // The cast drops the fraction, so 12.5 becomes 12 and only whole numbers reach the bytes.
        byte[] cpuBytes = Hex.longToByteArray((long)cpu);
        System.out.println("CPU Info :" + Hex.byteArrayToHex(cpuBytes));

        return cpuBytes;
    }

    /**
     * Starts ten TR threads, then calls run on the last one in the calling thread. Since run never
     * returns, neither does this method.
     */
    public void test() {
        Thread mi = null;
        for(int i=0; i< 10; i++) {
            mi  = new Thread( new TR(i) );
            System.out.println("MyThread-"+(1000+i));
            mi.start();
        }
        if(mi!=null){
            mi.run();
        }
    }

    public class TR implements Runnable {

        int ins = 0;
        TR(int p_id){
            ins = p_id;
        }

        @Override
        public void run() {
            // The loop has no exit. Instance 5 repeats without sleeping, every other instance
            // sleeps ten seconds per pass, and an interruption is printed before the loop
            // continues.
            while (true) {
                if (ins != 5) {
                    try {
                        Thread.sleep(10 * 1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // /proc/<pid>/stat 파일 정보
    byte[] currentProcessStatInfo() throws IOException, FileNotFoundException {
        // The pid comes from the shell lookup. If no matching /proc entry exists, FileReader
        // throws FileNotFoundException to the caller.
        int pid = getCurrentJVMPid();
        byte[] out = null;
        pid = Integer.parseInt(Integer.toString(pid));
        System.out.println("Current Process ID Info = " + pid);
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader("/proc/" + pid + "/stat");
            bufferedReader = new BufferedReader(fileReader);
            String line = "";
            // out keeps only the bytes of the last line read, in the default charset, and stays
            // null for an empty file.
            while ((line = bufferedReader.readLine()) != null) {
                System.out.println("Current Process Stat Info = " + line);
                out = line.getBytes();
            }
        } finally {
            // bufferedReader is assigned only after fileReader, so this check closes both once
            // both exist; a failure in the first close skips the second.
            if (bufferedReader != null) {
                if (fileReader != null) {
                    try {
                        bufferedReader.close();
                        fileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return out;
    }

    // /proc/<pid>/status 파일 정보
    byte[] currentProcessStatusInfo() throws IOException, FileNotFoundException {
        int pid = getCurrentJVMPid();
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        byte[] out = null;

        pid = Integer.parseInt(Integer.toString(pid));
        try {
            fileReader = new FileReader("/proc/" + pid + "/status");
            bufferedReader = new BufferedReader(fileReader);

            String line = "";
            // As in currentProcessStatInfo, only the last line survives, so every earlier line of
            // the status file is discarded.
            while ((line = bufferedReader.readLine()) != null) {
                System.out.println("Current Process Status Info = " + line);
                out = line.getBytes();
            }
        } finally {
            if (bufferedReader != null) {
                if (fileReader != null) {
                    try {
                        bufferedReader.close();
                        fileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return out;
    }

    // /var/adm/wtmp
    byte[] wtmpLogInfo(int ioSize) throws IOException, FileNotFoundException {
        // The File object is used only for the length; the stream below opens the same path and
        // throws FileNotFoundException if it is absent.
        SecureRandom secureRandom = new SecureRandom();
        File wtmpFile = new File("/var/adm/wtmp");
        byte[] ba = new byte[ioSize];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream("/var/adm/wtmp");
            int fileSize = (int) wtmpFile.length();
            System.out.println("file Size : " + fileSize);
            // nextInt needs a positive bound, so the file must be longer than ioSize, or
            // IllegalArgumentException leaves the method. With 1000 bytes and ioSize 100, the
            // start is 0 to 899, so a full read ends by byte 999.
            int readPosition = secureRandom.nextInt(fileSize - ioSize);
            System.out.println("skipPosition : " + readPosition);
            // skip and the single read may each do less than asked. Neither count is checked, and
            // unread bytes of ba stay zero.
            fis.skip(readPosition);
            fis.read(ba);
            System.out.println("Wtmp Log[Hex]-[readPosition : " + readPosition + "] : " + Hex.byteArrayToHex(ba));
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                    ignore.printStackTrace();
                }
            }
        }
        return ba;
    }

    // /var/adm/syslog/mail.log
    byte[] sysMailLogInfo(int ioSize) throws IOException, FileNotFoundException {
        SecureRandom secureRandom = new SecureRandom();
        File mailLogFile = new File("/var/adm/syslog/mail.log");
        byte[] ba = new byte[ioSize];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream("/var/adm/syslog/mail.log");
            int fileSize = (int) mailLogFile.length();
            System.out.println("file Size : " + fileSize);
            // Same window rule as wtmpLogInfo: the file must be longer than ioSize bytes.
            int readPosition = secureRandom.nextInt(fileSize - ioSize);
            System.out.println("skipPosition : " + readPosition);
            fis.skip(readPosition);
            fis.read(ba);
            System.out.println("System Mail Log[Hex]-[readPosition : " + readPosition + "] : " + Hex.byteArrayToHex(ba));
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                    ignore.printStackTrace();
                }
            }
        }
        return ba;
    }

    //  AIX  /var/adm/ptydaemonlog
    byte[] ptyDaemonLogInfo(int ioSize) throws IOException, FileNotFoundException {
        SecureRandom secureRandom = new SecureRandom();
        File ptyDaemonLogFile = new File("/var/adm/ptydaemonlog");
        byte[] ba = new byte[ioSize];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream("/var/adm/ptydaemonlog");
            int fileSize = (int) ptyDaemonLogFile.length();
            System.out.println("file Size : " + fileSize);
            // Same window rule as wtmpLogInfo, applied to this log's length.
            int readPosition = secureRandom.nextInt(fileSize - ioSize);
            System.out.println("skipPosition : " + readPosition);
            fis.skip(readPosition);
            fis.read(ba);
            System.out.println("System ptyDaemon Log[Hex]-[readPosition : " + readPosition + "] : " + Hex.byteArrayToHex(ba));
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                    ignore.printStackTrace();
                }
            }
        }
        return ba;
    }

    //  AIX /etc/diskinfo
    byte[] diskInfo(int ioSize) throws IOException, FileNotFoundException {

        SecureRandom secureRandom = new SecureRandom();
        File diskInfoFile = new File("/etc/diskinfo");
        byte[] ba = new byte[ioSize];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream("/etc/diskinfo");
            int fileSize = (int) diskInfoFile.length();
            System.out.println("file Size : " + fileSize);
            // Bytes of the file beyond one full window. This value becomes the exclusive upper
            // bound for the start offset, so it must be positive.
            int remainFileSize = fileSize - ioSize;
            System.out.println("File Size : " + remainFileSize);
            int readPosition = secureRandom.nextInt(remainFileSize);
            System.out.println("skipPosition : " + readPosition);
            fis.skip(readPosition);
            fis.read(ba);
            System.out.println("System Disk Info Log[Hex]-[readPosition : " + readPosition + "] : " + Hex.byteArrayToHex(ba));
            System.out.println("File Size : " + remainFileSize);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                    ignore.printStackTrace();
                }
            }
        }
        return ba;
    }

    //  AIX /etc/shutdownlog
    byte[] shutdownLogInfo(int ioSize) throws IOException, FileNotFoundException {

        SecureRandom secureRandom = new SecureRandom();
        File shutDownLogFile = new File("/etc/shutdownlog");
        byte[] ba = new byte[ioSize];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream("/etc/shutdownlog");
            int fileSize = (int) shutDownLogFile.length();
            System.out.println("file Size : " + fileSize);
            // Same window arithmetic as diskInfo; for a 300-byte file and ioSize 100, the start
            // lies in 0..199.
            int remainFileSize = fileSize - ioSize;
            System.out.println("File Size : " + remainFileSize);
            int readPosition = secureRandom.nextInt(remainFileSize);
            System.out.println("skipPosition : " + readPosition);
            fis.skip(readPosition);
            fis.read(ba);
            System.out.println("System Shutdown Log[Hex]-[readPosition : " + readPosition + "] : " + Hex.byteArrayToHex(ba));
            System.out.println("File Size : " + remainFileSize);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                    ignore.printStackTrace();
                }
            }
        }
        return ba;
    }

}
