/*
 * Checks the running app's integrity through a native library and reports a result code.
 * setXASContext stores the server domain, app id, version and live-update flag on the shared
 * singleton, and it must run before checkApp, which joins that domain with relative names.
 * checkApp records the SDK level first, because loadXAS, copyLibraryToPrivate and getSOPath all
 * branch on it. loadXAS loads the crypto library and the integrity library. In live-update mode,
 * the integrity library first goes through a versioned copy in the app's private files directory.
 * checkApp then passes the URL, app info and file paths to the native CheckApp, and SOUpdate and
 * GetErrorMsg are exposed for callers to act on that code.
 */
package com.nortevia.xas;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class XecureAppShield {

	/**
	 * Created eagerly, so every getInstance call returns this same object and all configuration,
	 * paths and flags below are shared by every caller.
	 */
	private static XecureAppShield xasInstance = new XecureAppShield();
	/**
	 * Overwritten by setXASContext, then handed to loadXAS by checkApp to choose between the
	 * private-copy path and the packaged library.
	 */
	private boolean SO_LIVE_UPDATE = true; // so라이브업데이트
	/**
	 * Zero until checkApp runs, so getSOPath returns null before that.
	 */
	private int mSDKVersion;

	public final int SUCCESS_CODE = 0;			// XAS 정상 앱
	/**
	 * Callers compare the checkApp result to this value to decide whether to call SOUpdate.
	 */
	public final int UPDATE_CODE = -1;			// XAS 보안모듈 업데이트
	/**
	 * Public and mutable, and it is never reset here, so once a caller sets it true it stays true
	 * for the life of the process.
	 */
	public boolean UPDATE_RESULT = false;		// XAS 자동업데이트 결과
	public boolean LOGIN_SUCCESS = false;		// XAS 로그인 결과
	public boolean SHOW_RESULT = false;
	public final int ROOTED_KERNEL_STATUS = 1;

	public final String COPY_PATH = "/files";
	public final String TEMP_PATH = "/temp";
	public final String LIB_NAME = "libXAS_jni.so";
	public final String LIB_VERSION = "library.properties";

	private String mPhone_number = null;
	private String mPhone_imei = null;
	private String mIdentifier = null;

	/**
	 * Guards System.load in the live-update branch so the copied library is loaded at most once
	 * per process, even across repeated checkApp calls.
	 */
	private boolean mLoadLibrary = false; //so가 load 되었는지 확인하기 위한 변수.
	private String mAPKPath;
	/**
	 * Holds the path of the integrity library that was actually loaded, either the private copy or
	 * the one in nativeLibraryDir. It is handed to the native five-argument CheckApp.
	 */
	private String mSOPath;
	private String mCMVPPath;

	private int nSID = 0;
	private String strToken;
	private String identifier;
	private String soUpdateUrl;

	private String XAS_DOMAIN = null;
	private String XAS_APP_ID = null;
	private String XAS_APP_VER = null;


	private XecureAppShield() {

	}

	public static synchronized XecureAppShield getInstance() {
		return xasInstance;
	}

	// XAS 서버 주소, 앱 정보와 SO 라이브업데이트 사용 여부를 설정한다.
	public void setXASContext(String xasDomain, String appId, String appVer, boolean bSOUpdate) {
		// The domain is later concatenated directly with names such as "xasservice.do", so it is
		// expected to end with its path separator.
		this.XAS_DOMAIN = xasDomain;
		this.XAS_APP_ID = appId;
		this.XAS_APP_VER = appVer;
		this.SO_LIVE_UPDATE = bSOUpdate;
	}

	///////////////////////////////////////////////////////////////////
	//
	// LiveUpdate 작업
	//
	//////////////////////////////////////////////////////////////////

	/******************************************************************
	 * NAME : loadXAS()
	 * DESC : XAS라이브업데이트 처리를 위해 Library Copy를 진행한 경우
	 * PARAM : Context context - ActivityContext
	 * RETURN : boolean : load성공 여부
	 ******************************************************************/
	private boolean loadXAS(Context context, boolean bSoLiveUpdate) {

		// Stays null when live update is off; only the live-update branch reads it.
		String so_path = null;

		// copyLibraryToPrivate can return a path even when a copy step failed, so a non-null value
		// does not prove the file is current.
		if(bSoLiveUpdate)
			so_path = copyLibraryToPrivate(context);

		try {

			// Loaded from the packaged native libraries in both modes and before the integrity
			// library, so a link error here fails the whole load.
			System.loadLibrary("XecureCrypto"); // Crypto Load

			// Only passed to native code on API 9 and above, where getSOPath returns
			// nativeLibraryDir.
			mCMVPPath = getSOPath(context) + "/libXecureCrypto.so"; // Crypto 모듈 Path

			if(bSoLiveUpdate){
				if (so_path != null) {
					if(!mLoadLibrary)
					{
						System.load(so_path);
						mLoadLibrary = true;
						mSOPath = so_path;
					}
				} else {
					Log.d("XecureAppShield", "library copy process failed!");
					return false;
				}
			}else{
				// Without live update, any private copy from an earlier live-update run is removed
				// and the packaged library is loaded instead.
				File path = new File (
						"/data/data/" + context.getPackageName() + XecureAppShield.getInstance().COPY_PATH + "/" + XecureAppShield.getInstance().LIB_NAME);

				if (path.exists()) {
					path.delete();
				}

				System.loadLibrary("XAS_jni"); // XAS SO load
				mSOPath = getSOPath(context) + "/libXAS_jni.so";
			}

			// getAPKPath returns null instead of throwing, so loading can still report true with a
			// null APK path.
			mAPKPath = getAPKPath(context);

		} catch (SecurityException e) {
			Log.d("XecureAppShield", "security exception occurred. loading library failed.");
			return false;
		} catch (UnsatisfiedLinkError e) {
			Log.d("XecureAppShield", "unsatisfied link error. loading library failed.");
			return false;
		} catch (Exception e) {
			Log.d("XecureAppShield", "Exception occurred. loading library failed.");
			return false;
		}

		return true;
	}

	/*******************************************************************
	 * NAME : copyLibraryToPrivate()
	 * DESC : assets preference파일이 버전이 업되면, 어플리케이션과 연계하여 어플리케이션 본문에 설치한다.
	 * PARAM : Context context - ActivityContext
	 * RETURN : String - library 파일명까지 포함한 String전체 path
	 ******************************************************************/
	private String copyLibraryToPrivate(Context context) {

		AssetManager assets = context.getResources().getAssets();

		InputStream is, is2;
		FileInputStream fis;
		OutputStream os;

		File update = null;

		try {

			// ============================================================
			//
			// assets 디렉토리 내부의 가장 최신 property 정보를 가져온다.
			//
			// ============================================================
			is = new BufferedInputStream(assets.open(LIB_VERSION));

			// Reads so.version from the bundled library.properties asset. If that asset is
			// missing, an IOException is caught below and the method returns null, because the
			// directory File has not been created yet.
			Properties property = new Properties();
			property.load(is);
			String new_version = property.getProperty("so.version");
			is.close();

			// ============================================================
			//
			// 어플리케이션 디렉토리를 만들어준다.
			//
			// ============================================================
			update = new File("/data/data/" + context.getPackageName() + COPY_PATH);

			// Creates the app's private files directory if needed. The .so and its version file
			// are both kept there.
			if (!update.exists()) {
				update.mkdirs();
			}

			// ============================================================
			//
			// property가 없을 경우 바로 설치한다
			//
			// ============================================================
			if(!new File(update.getPath(), LIB_NAME).exists() || !new File(update.getPath(), LIB_VERSION).exists()){
				// Fresh install when either the copied .so or its version file is missing. On API
				// 9+ the source is the extracted library in nativeLibraryDir; on older levels it
				// is the assets copy.
				if(mSDKVersion >= Build.VERSION_CODES.GINGERBREAD){
					fis = new FileInputStream(getSOPath(context)+"/"+LIB_NAME);
					copyFile(fis, "/data/data/" + context.getPackageName() + COPY_PATH + "/" + LIB_NAME);
				}else{
					is2 = assets.open(LIB_NAME);
					copyFile(is2, "/data/data/" + context.getPackageName() + COPY_PATH + "/" + LIB_NAME);
				}

				// Records the installed version so later runs can compare it with the bundled one.
				os = new BufferedOutputStream(new FileOutputStream(new File(update.getPath(), LIB_VERSION)));
				property.setProperty("so.version", new_version);
				property.store(os, null);
				os.close();
			}else{	// property가 있는 경우, 내부 property 정보를 가져온 뒤 업데이트 한다.
				// ============================================================
				//
				// temp폴더에 업데이트된 정보가 있는지를 판단하여 있을시, 어플리케이션본문에 업데이트
				//
				// ============================================================
				File temp = new File(update.getPath() + TEMP_PATH);

				// A temp folder means a staged update: its .so overwrites the private copy and the
				// folder is removed, while the version file is left untouched.
				if(temp.exists()){
					File so = new File("/data/data/" + context.getPackageName() + COPY_PATH + "/" + LIB_NAME);
					fis = new FileInputStream(update.getPath() + TEMP_PATH + "/" + LIB_NAME);
					copyFile(fis, so.getPath());
					deleteFolder(temp);
				}else{
					// ============================================================
					//
					// application 디렉토리 내부의 property 정보를 가져온다.
					//
					// ============================================================
					fis = new FileInputStream(new File(update.getPath(), LIB_VERSION));
					BufferedInputStream fis2 = new BufferedInputStream(fis);

					// Reuses the same Properties object, so so.version now holds the installed
					// value. The bundled value was already saved in new_version.
					property.load(fis2);
					String old_version = property.getProperty("so.version");
					fis2.close();

					// ============================================================
					//
					// assets폴더에 대한 property정보를 application의 property에 비교해
					// 업데이트 대상인지를 비교한다.
					//
					// ============================================================
					if((Double.parseDouble(new_version) > Double.parseDouble(old_version))){

						// Reached only when the bundled version parses as a larger decimal, e.g.
						// "2.1" against an installed "2.05" gives 2.1 > 2.05, so the copy happens.
						// A non-numeric value throws and is caught below.
						if(mSDKVersion >= Build.VERSION_CODES.GINGERBREAD){
							fis = new FileInputStream(getSOPath(context)+"/"+LIB_NAME);
							copyFile(fis, "/data/data/" + context.getPackageName() + COPY_PATH + "/" + LIB_NAME);
						}else{
							is2 = assets.open(LIB_NAME);
							copyFile(is2, "/data/data/" + context.getPackageName() + COPY_PATH + "/" + LIB_NAME);
						}

						os = new BufferedOutputStream(new FileOutputStream(new File(update.getPath(), LIB_VERSION)));
						property.setProperty("so.version", new_version);
						property.store(os, null);
						os.close();

						Log.d("XecureAppShield", "[ xas library updated as latest version ]");
					}
				}
			}

		} catch (IOException e) {
			Log.d("XecureAppShield", "IO exception occurred. Copy library failed.");
		} catch (Exception e) {
			Log.d("XecureAppShield", "Exception occurred. Copy library failed.");
		}

		// Non-null whenever the directory File was built, even if a later step threw. It is null
		// only when reading the bundled properties failed first.
		return update == null ? null : update.getPath() + "/" + LIB_NAME;
	}

	/*******************************************************************
	 * NAME : deleteFolder
	 * DESC : 폴더 및 파일 삭제를 위한 재귀함수
	 * PARAM : File folder 삭제하고자 하는 폴더의 위치
	 * RETURN : boolean 삭제여부.
	 ******************************************************************/
	private boolean deleteFolder(File folder) {

		// Deletes files directly and recurses into subfolders before removing the folder itself.
		// The return value reflects only that final delete.
		File[] list = folder.listFiles();
		int list_size = list.length;

		if (list_size > 0) {
			for (int i = 0; i < list_size; i++) {

				if (list[i].isFile()) {
					list[i].delete();
				} else {
					deleteFolder(list[i]);
				}
			}
		}

		return folder.delete();
	}

	/*******************************************************************
	 * NAME : getAPKPath
	 * DESC : APK 위치를 확인하기 위한 메소드
	 * PARAM : Context context - ActivityContext
	 * RETURN : String - APK파일 전체 path
	 ******************************************************************/
	private String getAPKPath(Context context) {

		PackageManager pm = context.getPackageManager();
		String packageName = null;

		try {
			packageName = context.getApplicationContext().getPackageName();
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);

			// publicSourceDir is the path of the installed APK, which the native check reads.
			return appInfo.publicSourceDir;

		} catch (PackageManager.NameNotFoundException e) {
			Log.d("XecureAppShield", "Name Not Found exception occurred.");
		} catch (Exception e) {
			Log.d("XecureAppShield", "Exception occurred.");
		}

		return null;
	}

	private String getSOPath(Context context) {

		// nativeLibraryDir is used only from API 9 (GINGERBREAD) on; below that, callers fall back
		// to assets or the three-argument CheckApp.
		if(mSDKVersion >= Build.VERSION_CODES.GINGERBREAD)
			return context.getApplicationInfo().nativeLibraryDir;
		else
			return null;
	}

	/*******************************************************************
	 * NAME : copyFile
	 * DESC : 파일 복사를 위한 메소드
	 * PARAM : InputStream in - 복사하고자 하는 Stream
	 *         String targetPath - target 위치
	 *         IOException - 파일 생성이나 쓰기에 대한 예외.
	 * RETURN : void.
	 ******************************************************************/
	private void copyFile(InputStream in, String targetPath) throws IOException {

		// Creates or overwrites the target file, copies in 1024-byte chunks until read returns -1,
		// then closes both streams, including the caller's input.
		OutputStream out = new FileOutputStream(targetPath);

		in = new BufferedInputStream(in);
		out = new BufferedOutputStream(out);

		int buf_size = 1024;

		byte[] buffer = new byte[buf_size];
		int read_count = 0;

		while ((read_count = in.read(buffer, 0, buffer.length)) != -1) {
			out.write(buffer, 0, read_count);
		}

		out.close();
		in.close();
	}


	///////////////////////////////////////////////////////////////////
	//
	// 앱 무결성 체크
	//
	//////////////////////////////////////////////////////////////////

	public int checkApp(Context context) {

		// Must be set before loadXAS, because the copy and path helpers branch on it.
		mSDKVersion = android.os.Build.VERSION.SDK_INT; // SDK Version 구분을 위해서
		int XAS_RESULT = 0;

		if(loadXAS(context, SO_LIVE_UPDATE)) {
			try {

				// 인덱스 : 0(XAS_DOMAIN), 1(XAS_APP_ID | XAS_APP_VER), 2(APK_PATH), 3(SO_PATH), 4(CMVP_PATH)
				if(mSDKVersion >= Build.VERSION_CODES.GINGERBREAD){
					// The server URL is the domain plus "xasservice.do", and app info is
					// "id|version", e.g. "APP|1.0".
					XAS_RESULT = CheckApp(XAS_DOMAIN + "xasservice.do", XAS_APP_ID + "|" + XAS_APP_VER,	mAPKPath, mSOPath, mCMVPPath);
				}else{
					XAS_RESULT = CheckApp(XAS_DOMAIN + "xasservice.do", XAS_APP_ID + "|" + XAS_APP_VER,	mAPKPath);
				}

			}catch (Exception e){
				Log.d("XecureAppShield", "CheckApp Error");
				// Exceptions from the native call and load failures both come back as -100.
				XAS_RESULT = -100;
			}

		} else {
			//load 실패!
			XAS_RESULT = -100;
		}

		return XAS_RESULT;
	}

	public int checkApp(Context context, String path) {

		mSDKVersion = android.os.Build.VERSION.SDK_INT; // SDK Version 구분을 위해서
		int XAS_RESULT = 0;

		if(loadXAS(context, SO_LIVE_UPDATE)) {
			try {

				// 인덱스 : 0(XAS_DOMAIN), 1(XAS_APP_ID | XAS_APP_VER), 2(APK_PATH), 3(SO_PATH), 4(CMVP_PATH)
				if(mSDKVersion >= Build.VERSION_CODES.GINGERBREAD){
					XAS_RESULT = CheckApp(XAS_DOMAIN + "xasservice.do", XAS_APP_ID + "|" + XAS_APP_VER,	mAPKPath, mSOPath, mCMVPPath);
				}else{
					XAS_RESULT = CheckApp(XAS_DOMAIN + "xasservice.do", XAS_APP_ID + "|" + XAS_APP_VER,	mAPKPath);
				}

			}catch (Exception e){
				Log.d("XecureAppShield", "CheckApp Error");
				XAS_RESULT = -100;
			}

		} else {
			//load 실패!
			XAS_RESULT = -100;
		}

		return XAS_RESULT;
	}

	///////////////////////////////////////////////////////////////////
	//
	// Get Method
	//
	//////////////////////////////////////////////////////////////////

	public String getAppId() {
		return XAS_APP_ID;
	}

	public String getAppver() {
		return XAS_APP_VER;
	}

	public String getCheckSecureSessioinUrl() {

		if(XAS_DOMAIN == null) {
			return null;
		}else {
			// Relative page name appended to the configured domain; null when setXASContext has
			// not supplied a domain.
			return XAS_DOMAIN + "jsp/checkSecureSession.jsp";
		}

	}

	public String getXASDomain() {
		return XAS_DOMAIN;
	}

	public String getSID() {
		// Formats the session id as eight uppercase hex digits, e.g. 255 becomes "000000FF".
		return String.format("%08X", nSID);
	}

	public String getToken() {
		return strToken;
	}

	public String getUpdateURL() {
		// Plain concatenation of the domain and the stored relative update path.
		return XAS_DOMAIN + this.soUpdateUrl;
	}

	///////////////////////////////////////////////////////////////////
	//
	// 네이티브 함수 선언
	//
	//////////////////////////////////////////////////////////////////

	private native int CheckApp(String url, String appinfo, String apkpath);

	/**
	 * Used on API 9 and above, where the library and crypto module paths are known.
	 */
	private native int CheckApp(String url, String appinfo, String apkpath, String sopath, String cmvppath);

	/**
	 * Called by the plugin when checkApp returns UPDATE_CODE; a return of SUCCESS_CODE counts as a
	 * successful update.
	 */
	public native int SOUpdate(String url);

	public native String GetErrorMsg(int errorCode);
}
