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
import java.io.StringReader;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.StringTokenizer;

public class HpEntropy {
    /**
     * Runs top in batch mode for two iterations 0.2 seconds apart. getCpu reads one line of this
     * output.
     */
    static String cmdTop = "top -n 2 -b -d 0.2";

	private transient MessageDigest md;
	
	/* C O N S T R U C T O R */
	public HpEntropy(String hash) {
		// md belongs to this instance. An unmatched name leaves it null.
		if(hash.equalsIgnoreCase("SHA1")) md = new SHA1();
		if(hash.equalsIgnoreCase("SHA224")) md = new SHA224();
		if(hash.equalsIgnoreCase("SHA256")) md = new SHA256();
		if(hash.equalsIgnoreCase("SHA384")) md = new SHA384();
		if(hash.equalsIgnoreCase("SHA512")) md = new SHA512();
	}
	
    /* F A S T M O D E */
    ByteBuffer fastMode(int idx, int nb, int bs) {
    	ByteBuffer b = ByteBuffer.allocate(nb);
    	int s = nb-bs;
    	try { 
        	// The digest must fit in nb bytes. A longer digest makes put throw
        	// BufferOverflowException before anything is written, and the catch then fills the
        	// whole buffer from systemRandomGen(nb). A null md ends in the same fallback.
        	byte[] r = systemRandomGen(100);
    		b.put(md.digest(r));    		
        	b.rewind();
        	// With idx 1, bs must lie in 0..nb and nb must not exceed 100, the length of r. For
        	// example, nb 32 and bs 20 give s 12: the digest goes into r[0..31], r[0..11] is XORed
        	// with r[12..23], and r[0..11] is written to buffer positions 20..31.
        	if (idx == 1) {
            	b.get(r, 0, nb);
            	for(int i=0; i<s; i++)
            		r[i] ^= r[i+s];
            	b.position(bs);
            	b.put(r, 0, s);
        	} 
    	} catch(Exception x){
           	b.put(systemRandomGen(nb));
    	} 
    	b.rewind();
    	return b;	
    } /* F A S T M O D E */ 
    
    /* N O R M A L M O D E */
    ByteBuffer normalMode(int idx, int nb, int bs) {
        // Gives the same kind of output as fastMode for the same arguments.
        return fastMode(idx, nb, bs);
    } /* N O R M A L M O D E */
	
    /* S L O W M O D E */
    ByteBuffer slowMode(int idx, int nb, int bs){
    	ByteBuffer b = ByteBuffer.allocate(nb);
    	int s = nb-bs;
    	try { 
        	byte[] r = systemRandomGen(100);
        	// Each source becomes a String through ISO-8859-1, one char per byte, and returns to
        	// the same bytes through getBytes, so every byte is hashed. The sources are
        	// concatenated in this fixed order.
        	String pid = new String(getCurrentJVMPid(getCurrentJVMPid()), StandardCharsets.ISO_8859_1);
        	pid = pid + new String(memoryEntropy(), StandardCharsets.ISO_8859_1);
        	pid = pid + new String(systemPropertyEntropy(), StandardCharsets.ISO_8859_1);
        	pid = pid + new String(systemTimeMillisEntropy(), StandardCharsets.ISO_8859_1);
        	pid = pid + new String(sysLogInfoEntropy(100), StandardCharsets.ISO_8859_1);
        	pid = pid + new String(systemRandomGen(100), StandardCharsets.ISO_8859_1);
        	b.put(md.digest(pid.getBytes(StandardCharsets.ISO_8859_1)));    		
        	b.rewind();
        	byte[] erasure = new byte[pid.getBytes().length];
        	for(int i=0; i<erasure.length; i++)
        		erasure[i] = 0;
        	new String(erasure);
        	if (idx == 1) {
            	b.get(r, 0, nb);
            	for(int i=0; i<s; i++)
            		r[i] ^= r[i+s];
            	b.position(bs);
            	b.put(r, 0, s);
        	} 
    	} catch(Exception x){
           	b.put(systemRandomGen(nb));
    	} 
    	b.rewind();
    	return b;	
    } /* S L O W M O D E */
    
    
    /* S Y S T E M R A N D O M G E N*/
    byte[] systemRandomGen(int size){
    	byte[] bytes = new byte[size];
    	FileInputStream fis = null;
    	try{
    		fis = new FileInputStream("/dev/random");
    		// Reads until bytes is full. A failure to open or read, or a stream that ends first
    		// (EOFException), fills the whole array from SecureRandom instead.
    		new DataInputStream(fis).readFully(bytes);
    	}catch(FileNotFoundException e){
    		new SecureRandom().nextBytes(bytes);
    	}catch(IOException e){
    		new SecureRandom().nextBytes(bytes);
    	}finally {
    		if(fis != null){
    			try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    	
    	return bytes;
    }/* S Y S T E M R A N D O M G E N*/
    
    /* S Y S L O G I N F O E N T R O P Y */
    byte[] sysLogInfoEntropy(int size){
    	File file = new File("/var/adm/syslog/syslog.log");
    	byte[] temp = new byte[size];
    	FileInputStream fis = null;
    	try {
    		fis = new FileInputStream("/var/adm/syslog/syslog.log");
    		// The file must be longer than size bytes. Otherwise nextInt gets a bound of zero or
    		// less and throws IllegalArgumentException, which these catches do not handle. A
    		// missing file fails at open, before its length is used. The skip offset lies in
    		// 0..length-size-1.
    		fis.skip(new SecureRandom().nextInt((int)file.length()-size));
        	fis.read(temp);
    	}catch(FileNotFoundException e){
    		new SecureRandom().nextBytes(temp);
    	}catch(IOException e){
    		new SecureRandom().nextBytes(temp);
    	}finally {
    		if(fis != null){
    			try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    	return temp;
    }/*S Y S L O G I N F O E N T R O P Y */
    
    /*  S Y S M A I L L O G I N F O E N T R O P Y */
    byte[] sysMailLogInfo(int size) throws IOException, FileNotFoundException{
    	File file = new File("/var/adm/syslog/mail.log");
    	byte[] temp = new byte[size];
    	FileInputStream fis = null;
    	try {
    		fis = new FileInputStream("/var/adm/syslog/mail.log");
    		// Same offset rule as sysLogInfoEntropy: the file must be longer than size bytes.
    		fis.skip(new SecureRandom().nextInt((int)file.length()-size));
        	fis.read(temp);	    		    	
    	}catch(FileNotFoundException e){
    		new SecureRandom().nextBytes(temp);
    	}catch(IOException e){
    		new SecureRandom().nextBytes(temp);
    	}finally {
    		if(fis != null){
    			try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    	return temp;
    }/* S Y S M A I L L O G I N F O E N T R O P Y */
    
    /*  P T Y D A E M O N L O G I N F O E N T R O P Y */
    byte[] ptyDaemonLogInfo(int size) throws IOException, FileNotFoundException{
    	File file = new File("/var/adm/ptydaemonlog");
    	byte[] temp = new byte[size];
    	FileInputStream fis = null;
    	try {
    		fis = new FileInputStream("/var/adm/ptydaemonlog");
    		// Same offset rule as sysLogInfoEntropy: the file must be longer than size bytes.
    		fis.skip(new SecureRandom().nextInt((int)file.length()-size));
        	fis.read(temp);
        	fis.close();
    	}catch(FileNotFoundException e){
    		new SecureRandom().nextBytes(temp);
    	}catch(IOException e){
    		new SecureRandom().nextBytes(temp);
    	}finally {
    		if(fis != null){
    			try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    	return temp;
    }/* P T Y D A E M O N L O G I N F O E N T R O P Y */
    
    
    /*  D I S K I N F O E N T R O P Y */
    byte[] diskInfo(int size){
    	File file = new File("/etc/diskinfo");
    	byte[] temp = new byte[size];
    	FileInputStream fis = null;
    	try {
    		fis = new FileInputStream("/etc/diskinfo");
    		// Same offset rule as sysLogInfoEntropy: the file must be longer than size bytes.
    		fis.skip(new SecureRandom().nextInt((int)file.length()-size));
    		fis.read(temp);
        	fis.close();
    	}catch(FileNotFoundException e){
    		new SecureRandom().nextBytes(temp);
    	}catch(IOException e){
    		new SecureRandom().nextBytes(temp);
    	}finally {
    		if(fis != null){
    			try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    	return temp;
    }/* D I S K I N F O E N T R O P Y */
    
    /*  S H U T D O W N L O G I N F O E N T R O P Y */
    byte[] shutdownLogInfo(int size) throws IOException, FileNotFoundException{
    	File file = new File("/etc/shutdownlog");
    	byte[] temp = new byte[size];
    	FileInputStream fis = null;
    	try {
    		fis = new FileInputStream("/etc/shutdownlog");
    		// Same offset rule as sysLogInfoEntropy: the file must be longer than size bytes.
    		fis.skip(new SecureRandom().nextInt((int)file.length()-size));
    		fis.read(temp);	    	    	
    	}catch(FileNotFoundException e){
    		new SecureRandom().nextBytes(temp);
    	}catch(IOException e){
    		new SecureRandom().nextBytes(temp);
    	}finally {
    		if(fis != null){
    			try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    	return temp;
    }/* S H U T D O W N L O G I N F O E N T R O P Y */
    
    /* P I D I N F O */
    byte[] pidInfo() throws IOException{
    	
    	byte[] temp = new byte[100];
    	String cmd = "ps -ef|grep find";
		String[] cmdArr = { "bash", "-c", cmd};
		java.lang.Process proc = Runtime.getRuntime().exec(cmdArr);
		// A single read takes at most 100 bytes of the command's output. Bytes it does not fill
		// stay zero, and the process is not waited for.
		proc.getInputStream().read(temp);
		return temp;
    }/* P I D I N F O */

    
    /* G E T C U R R E N T J V M P I D */
    byte[] getCurrentJVMPid(int pid) {
    	// ByteBuffer starts big-endian, so putInt writes the most significant byte first: 258
    	// becomes 00 00 01 02.
    	ByteBuffer buf = ByteBuffer.allocate ( 4 );
    	buf.putInt(pid);
    	buf.order(ByteOrder.BIG_ENDIAN);
    	return buf.array();
    }/* G E T C U R R E N T J V M P I D */

    /* G E T C U R R E N T J V M P I D */
    int getCurrentJVMPid() {
        InputStream in = null;
        BufferedReader r = null;
    		// Starts as a random non-negative int and keeps that value when the parsed number is
    		// not positive. Any exception, including a null stderr line, sets it to 0 instead.
    		int pid = new SecureRandom().nextInt() & 0x7FFFFFFF;
            try {
                // The shell cannot run the word @<ppid>@ and reports it on stderr. The shell's
                // parent is this JVM, so the text between the first pair of @ signs is the JVM
                // pid. For example, "/bin/sh: 1: @4321@: not found" splits into "/bin/sh: 1: ",
                // "4321" and the rest, giving 4321.
                java.lang.Process p = Runtime.getRuntime().exec("/bin/sh -c @$PPID@");
                in = p.getErrorStream();
                r = new BufferedReader(new InputStreamReader(in));
                String q = r.readLine();
                StringTokenizer st = new StringTokenizer(q, "@");
                if (st.hasMoreTokens()) {
                    st.nextToken();
                    int parsed = Integer.parseInt(st.nextToken());
                    if (parsed > 0) {
                        pid = parsed;
                    }
                }
            } catch (Exception e) {
            	pid = 0;
            }  
            finally {
                // The streams are closed only when both were created.
                if (in != null && r != null) {
                    try {
                    	in.close();
                        r.close();
                    } catch (IOException e) {
						e.printStackTrace();
                    }
                }
            }
        return pid;
    } /* G E T C U R R E N T J V M P I D */

    /* M E M O R Y E N T R O P Y */    
    byte[] memoryEntropy() {
    	return Hex.longToByteArray(Runtime.getRuntime().freeMemory());
    } /* M E M O R Y E N T R O P Y */


    /* S Y S T E M T I M E M I L L I S E N T R O P Y */
    byte[] systemTimeMillisEntropy() {
    	return Hex.longToByteArray(System.currentTimeMillis());
    } /* S Y S T E M T I M E M I L L I S E N T R O P Y */
    

    /* S Y S T E M P R O P E R T Y E N T R O P Y */
    byte[] systemPropertyEntropy() {
    	// Each property must be set, because new String of a null property throws
    	// NullPointerException. The concatenation order fixes the output bytes.
    	String userName = new String(System.getProperty("user.name"));
    	String userDir = new String(System.getProperty("user.dir"));
    	String userHome = new String(System.getProperty("user.home"));
    	String javaLibraryPath = new String(System.getProperty("java.library.path"));
    	String osArch = new String(System.getProperty("os.arch"));
    	String javaSpec = new String(System.getProperty("java.vm.specification.version"));
    	String vmName = new String(System.getProperty("java.vm.name"));
    	
    	String property = userName + userDir + userHome + javaLibraryPath+ osArch + javaSpec + vmName;
    	
		return property.getBytes();

    } /* S Y S T E M P R O P E R T Y E N T R O P Y */


    /* N E T W O R K I P T C P U D P E N T R O P Y */
    void networkIpTcpUdpEntropy() throws SocketException, IOException { 
        String inData = "";
        String errData = "";
        String cmd = "netstat -n";
        Process proc;
		String[] cmdArr = { "bash", "-c", cmd };
        proc = Runtime.getRuntime().exec(cmdArr);
        InputStream procIn = proc.getInputStream();
        Character cIn;
        
        InputStream procErr = proc.getErrorStream();
        Character cErr;
        String line;

        while (true) {
             int ch = procIn.read();
             if (ch == -1) break;
             cIn = new Character((char)ch); 
             inData = inData+ cIn.toString();
        }
        
        while (true) {
             int ch = procErr.read();
             if (ch == -1) break;
             cErr = new Character((char)ch); 
             errData = errData +cErr.toString();             
             procIn.close();
        }
        procErr.close();
        BufferedReader bufReader = new BufferedReader(new StringReader(inData)); 
    	String macAddr = "";
    	while(true){
    		line = bufReader.readLine();    		
			if(line == null) break;			
			// Keeps the text after the first colon of the last line that starts with "Physical
			// Address".
			if(line.trim().startsWith("Physical Address")){
				int idx = line.indexOf(":")+1;
				macAddr = line.substring(idx, line.length()).trim();
			}						
        } 
    } /* N E T W O R K I P T C P U D P E N T R O P Y */


    /* G E T C P U */
    byte[] getCpu(){
		InputStream pin				= null;
		InputStreamReader isr 		= null;
		BufferedReader    sreader    	= null;

		double	d	= 0;
		
		try {
		String 	cmd = HpEntropy.cmdTop;
		pin 		= Runtime.getRuntime().exec(cmd).getInputStream();
		isr 	= new InputStreamReader(pin);
		sreader = new BufferedReader(isr);
		
			// 쓰레기값 버리고..
			int count = 0;
			// readLine returns null at end of output, which throws NullPointerException here and
			// makes the result -1.
			while (count < 3) {
				if (sreader.readLine().length() < 1) {
					count++;
				}
			}

			sreader.readLine();
			sreader.readLine();

			String tmp = sreader.readLine();
			// The text before the first % is split on single spaces and its last field is parsed.
			// For example, "Cpu(s):  3.2%us" gives 3.2.
			String[] t = tmp.split("%")[0].split(" ");

			d = Double.parseDouble(t[t.length - 1]);
	
		} catch (Exception e) {
			System.out.println("Command failed!");
			d	= -1;
		} finally {
			if (pin != null && isr != null && sreader != null) {
				try {
					pin.close();
					isr.close();
					sreader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The cast to long drops the fraction, so 3.9 becomes 3. A failed command yields -1.
		return Hex.longToByteArray((long)d);
	}/* G E T C P U */


   /* C U R R E N T P R O C E S S STAT INFO*/
    byte[] currentProcessStatInfo() throws IOException, FileNotFoundException{

    	// If the pid lookup fails, the path names another process or none. A missing file throws
    	// FileNotFoundException to the caller.
    	String pid = Integer.toString(getCurrentJVMPid());
    	byte[] byteinfo = null;
    	FileReader fileReader = null;
    	BufferedReader bufferedreader = null;
    	try {
			fileReader = new FileReader("/proc/"+ pid +"/stat");
			bufferedreader = new BufferedReader(fileReader);
			String Line;
			// Only the last line is kept, and byteinfo stays null for an empty file.
			while ((Line = bufferedreader.readLine()) != null) {
				byteinfo = Line.getBytes();
			}
    	} finally {    		
            if (bufferedreader != null && fileReader != null) {
            	bufferedreader.close();
                fileReader.close();
            }
    	}    	
		return byteinfo;
    }/* C U R R E N T P R O C E S S STAT INFO*/

    
   /* C U R R E N T P R O C E S S STATUS INFO*/
    byte[] currentProcessStatusInfo() throws IOException, FileNotFoundException{

    	String pid = Integer.toString(getCurrentJVMPid());
    	byte[] byteinfo = null;
    	FileReader fileReader = null;
    	BufferedReader bufferedreader = null;
    	try {
			fileReader = new FileReader("/proc/"+ pid +"/status");
			bufferedreader = new BufferedReader(fileReader);
			String Line;
			// Only the last line is kept, and byteinfo stays null for an empty file.
			while ((Line = bufferedreader.readLine()) != null) {
				byteinfo = Line.getBytes();
			}
    	} finally{    		
            if (bufferedreader != null && fileReader != null) {
            	bufferedreader.close();
                fileReader.close();
            }
    	}    	
		return byteinfo;
    }/* C U R R E N T P R O C E S S STATUS INFO*/
    
    /*************************************************************************
     * S P E E D T E S T
     ************************************************************************/
    public static void main(String[] args)throws IOException {
    	// Times each source separately. The returned values serve only to make the calls.
    	HpEntropy HE = new HpEntropy("SHA256");
    	long start;
    	start = System.currentTimeMillis();
    	byte[] pidInfo = HE.pidInfo();
    	long pidtime = System.currentTimeMillis()-start;
    	
    	start = System.currentTimeMillis();
    	int pid = HE.getCurrentJVMPid();
    	long idtime = System.currentTimeMillis()-start;

    	start = System.currentTimeMillis();
    	byte[] nullMemoryEntropy = HE.memoryEntropy();
    	long nullMemoryEntropytime = System.currentTimeMillis()-start;

    	start = System.currentTimeMillis();
    	byte[] propertyEntropy = HE.systemPropertyEntropy();
    	long propertyEntropytime = System.currentTimeMillis()-start;    	

    	start = System.currentTimeMillis();
    	byte[] timeEntropy = HE.systemTimeMillisEntropy();
    	long timeEntropytime = System.currentTimeMillis()-start;

    	start = System.currentTimeMillis();
    	HE.networkIpTcpUdpEntropy();
    	long networkIpTcpUdpEntropytime = System.currentTimeMillis()-start;

    	start = System.currentTimeMillis();
    	byte[] cpu = HE.getCpu();
    	long cputime = System.currentTimeMillis()-start;

    	start = System.currentTimeMillis();
    	byte[] systemRandomGen = HE.systemRandomGen(100);
    	long systemRandomGentime = System.currentTimeMillis()-start;   		
    	
    	start = System.currentTimeMillis();
    	byte[] sysLogInfoEntropy = HE.sysLogInfoEntropy(100);
    	long sysLogInfoEntropytime = System.currentTimeMillis()-start;
    	
    	start = System.currentTimeMillis();
    	byte[] sysMailLogInfo = HE.sysMailLogInfo(100);
    	long sysmailtime = System.currentTimeMillis()-start;    

    	start = System.currentTimeMillis();
    	byte[] ptyDaemonLogInfo = HE.ptyDaemonLogInfo(100);
    	long ptytime = System.currentTimeMillis()-start; 
    	
    	start = System.currentTimeMillis();
    	byte[] DiskInfo = HE.diskInfo(100);
    	long diskInfotime = System.currentTimeMillis()-start;    	
    	
    	start = System.currentTimeMillis();
    	byte[] shutdownLog = HE.shutdownLogInfo(100);
    	long shutdowntime = System.currentTimeMillis()-start; 
    	
    	
    }// m a i n
}
