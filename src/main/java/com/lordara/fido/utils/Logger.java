package com.lordara.fido.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class Logger {

	public static final String TAG_DEFAULT = "INISAFE FIDO";

    public static final String TAG_AUTHENTICATOR = "INISAFE FIDO Authenticator";
    public static final String TAG_CLIENT = "INISAFE FIDO Client";
    public static final String TAG_RP = "INISAFE FIDO RP";

    private static String tag = TAG_DEFAULT;

    private static boolean debugEnabled = false;


	private static String formatMessage(String tag, String message){
		String metaInfo = String.format("[%s]", tag);
		return metaInfo + " " + message;
	}

	public static void setDebug(boolean debug){
    	debugEnabled = debug;
    }

	/**
	 * log tag of  Logger class
	 * @param tag
	 */
	public static void setTag(String tag){
    	Logger.tag = "[" + tag + "]";
    }

	/**
	 * Send a {@link Log#WARN} log message.
	 * @param tag
	 * @param message
	 */
	public static void w(String tag, String message){
		if(debugEnabled){
			message = formatMessage(tag, message);
			Log.w(Logger.tag, message);
		}
	}

	/**
	 * Send a {@link Log#WARN} log message.
	 * @param tag
	 * @param message
	 * @param encoding
	 */
	public static void w(String tag, String message, String encoding){
		if(debugEnabled){
			message = formatMessage(tag, message);
			try{
				message = new String(message.getBytes(encoding), "UTF-8");
				Log.w(Logger.tag, message);
			}catch(UnsupportedEncodingException ex){
				// do nothing
			}
		}
	}

	/**
	 * Send a {@link Log#WARN} log message.
	 * @param tag
	 * @param message
	 * @param error
	 */
	public static void w(String tag, String message, Throwable error){
		if(debugEnabled){
			message = formatMessage(tag, message);
			Log.w(Logger.tag, message, error);
		}
	}

	/**
	 * Send a {@link Log#ERROR} log message.
	 * @param tag
	 * @param message
	 */
	public static void e(String tag, String message){
		if(debugEnabled){
			message = formatMessage(tag, message);
			Log.e(Logger.tag, message);
		}
	}

	/**
	 * Send a {@link Log#ERROR} log message.
	 * @param tag
	 * @param e
	 */
	public static void e(String tag, String message, Exception e){
		if(debugEnabled){
			e.printStackTrace();
			message = formatMessage(tag, message);
			Log.e(Logger.tag, message);
		}
	}


	/**
	 * Send a {@link Log#ERROR} log message.
	 * @param tag
	 * @param message
	 * @param encoding
	 */
	public static void e(String tag, String message, String encoding){
		if(debugEnabled){
			message = formatMessage(tag, message);
			try{
				message = new String(message.getBytes(encoding), "UTF-8");
				Log.e(Logger.tag, message);
			}catch(UnsupportedEncodingException ex){
				// do nothing
			}
		}
	}

	/**
	 * Send a {@link Log#DEBUG} log message.
	 * @param tag
	 * @param message
	 */
	public static void d(String tag, String message){
		if(debugEnabled){
			message = formatMessage(tag, message);
			Log.d(Logger.tag, message);
		}
	}


	/**
	 * Send a {@link Log#DEBUG} log message.
	 * @param tag
	 * @param message
	 * @param encoding
	 */
	public static void d(String tag, String message, String encoding){
		if(debugEnabled){
			message = formatMessage(tag, message);
			try{
				message = new String(message.getBytes(encoding), "UTF-8");
				Log.d(Logger.tag, message);
			}catch(UnsupportedEncodingException ex){
				// do nothing
			}
		}
	}

	/**
	 * Send a {@link Log#INFO} log message.
	 * @param tag
	 * @param message
	 */
	public static void i(String tag, String message){
		if(debugEnabled){
			message = formatMessage(tag, message);
			Log.i(Logger.tag, message);
		}
	}

	/**
	 * Send a {@link Log#INFO} log message.
	 * @param tag
	 * @param e
	 */
	public static void i(String tag, String message, Exception e){
		if(debugEnabled){
			e.printStackTrace();
			message = formatMessage(tag, message);
			Log.i(Logger.tag, message);
		}
	}

	/**
	 * Send a {@link Log#INFO} log message.
	 * @param tag
	 * @param message
	 * @param encoding
	 */
	public static void i(String tag, String message, String encoding){
		if(debugEnabled){
			message = formatMessage(tag, message);
			try{
				message = new String(message.getBytes(encoding), "UTF-8");
				Log.i(Logger.tag, message);
			}catch(UnsupportedEncodingException ex){
				// do nothing
			}
		}
	}

	/**
	 * Send a {@link Log#VERBOSE} log message.
	 * @param tag
	 * @param message
	 */
	public static void v(String tag, String message){
		if(debugEnabled){
			message = formatMessage(tag, message);
			Log.v(Logger.tag, message);
		}
	}

	/**
	 * Send a {@link Log#VERBOSE} log message.
	 * @param tag
	 * @param message
	 * @param encoding
	 */
	public static void v(String tag, String message, String encoding){
		if(debugEnabled){
			message = formatMessage(tag, message);
			try{
				message = new String(message.getBytes(encoding), "UTF-8");
				Log.v(Logger.tag, message);
			}catch(UnsupportedEncodingException ex){
				// do nothing
			}
		}
	}

	/**
	 * Checks whether debug logging is enabled.
	 * @return Whether or not that this is allowed to be logged.
	 */
	public static boolean isLoggable(){
		return debugEnabled;
	}

	/**
	 * Checks to see whether or not a log for the default tag is to be done at the specified level.
	 * @param tag
	 * @param level
	 * @return Whether or not that this is allowed to be logged.
	 */
	public static boolean isLoggable(String tag, int level){
		return (debugEnabled && Log.isLoggable(Logger.tag, level));
	}

}
