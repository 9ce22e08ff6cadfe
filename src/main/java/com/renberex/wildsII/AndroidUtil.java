/*
 * Android helper methods reached through one lazily created shared instance: crash-report setup,
 * free storage, a numeric language code, telephony and signal queries, asset lookup and copying,
 * and opening a URI. Most methods catch exceptions, print the stack trace and return a sentinel
 * such as -1, 0 or an empty string instead of throwing. Assets are read through the class loader
 * as "assets/" plus the path. Incremental copying is a StartCopy then repeated Copying sequence
 * that shares the size and stream fields, so only one such copy can be in progress at a time.
 */
package com.renberex.wildsII;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class AndroidUtil {
	
	private static AndroidUtil instance = null;
	/**
	 * Creates the shared instance on the first call and returns that same object on later calls.
	 */
	public static AndroidUtil GetInstance() {
		if( instance == null ) {
			instance = new AndroidUtil();
		}
		return instance;
	}
	
	/**
	 * Reads the first line of /proc/<pid>/cmdline as the process name. Arguments in that file are
	 * NUL-separated, and trim also strips trailing NUL characters because they sort below space.
	 * Returns null if reading fails; the reader is closed in finally on every path.
	 */
	private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
	
	public void InitBugly( Context context, String strAppId, boolean debug ) {
		try {
			
			//获取包名
			String packageName = context.getPackageName();
			
			//获取进程名
			String processName = getProcessName( android.os.Process.myPid() );
			
			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy( context );
			// Crashes are uploaded only from the main process, whose name equals the package name,
			// or when the process name could not be read.
			strategy.setUploadProcess( processName == null || processName.equals( packageName ) );
			//初始化Bugly
			CrashReport.initCrashReport( context, strAppId, debug, strategy );
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	//获取外置SD卡的剩余容量并且返回MB
	public long GetExternalStorageUsableSpace() {
		long size = 0;
		try {
			//得到SDCARD的路径
			File path = Environment.getExternalStorageDirectory(); 
			//获取空余字节
			size = path.getUsableSpace();
			// Converts bytes to whole megabytes, truncating; for example 1,572,864 bytes gives 1.
			// On any exception the result stays 0.
			size /= ( 1024 * 1024 );
		} 
		catch ( Exception e ) {
			e.printStackTrace();
		}
		return size;
	}
	
	public int GetLocalLanguage() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		// 1 is the fallback code, so any unlisted language returns the same code as English.
		int ll = 1;
		// Chinese is split by country: TW, HK and MO give 2, SG keeps 1, and any other country,
		// including none, gives 0.
		if( language.equals( "zh" ) ) {
			String cty = locale.getCountry();
			if( cty.equals( "TW" ) || cty.equals( "HK" ) || cty.equals( "MO" ) ) {
				ll = 2;
			}
			else if( !cty.equals( "SG" ) ) {
				ll = 0;
			}
		}
		else if( language.equals( "en" ) ) {
			ll = 1;
		}
		else if( language.equals( "th" ) ) {
			ll = 3;
		}
		else if( language.equals( "ko" ) ) {
			ll = 4;
		}
		else if( language.equals( "vi" ) ) {
			ll = 5;
		}
		else if( language.equals( "in" ) ) {
			ll = 6;
		}
		else if( language.equals( "ru" ) ) {
			ll = 7;
		}
		else if( language.equals( "pt" ) ) {
			ll = 8;
		}
		else if( language.equals( "fr" ) ) {
			ll = 9;
		}
		else if( language.equals( "de" ) ) {
			ll = 10;
		}
		else if( language.equals( "es" ) ) {
			ll = 11;
		}
		else if( language.equals( "ja" ) ) {
			ll = 12;
		}
		return ll;
	}
	
	public int GetNetworkType( Context context ) {
		// Returns the TelephonyManager network type constant, or -1 if the service call throws.
		int networkType = -1;
		try {
			TelephonyManager telManager = ( TelephonyManager )context.getSystemService( Context.TELEPHONY_SERVICE );
			networkType = telManager.getNetworkType();
		} 
		catch ( Exception e ) {
			e.printStackTrace();
		}
		return networkType;
	}
	
	public String GetSimOperator( Context context ) {
		String simOperator = "";
		try {
			TelephonyManager telManager = ( TelephonyManager )context.getSystemService( Context.TELEPHONY_SERVICE );
			simOperator = telManager.getSimOperator();
		} 
		catch ( Exception e ) {
			e.printStackTrace();
		}
		return simOperator;
	}
	
	/**
	 * Returns -1 when there is no active network, the network is neither Wi-Fi nor mobile, or a
	 * call throws. Wi-Fi gives a level from 0 to 4 because calculateSignalLevel is asked for 5
	 * levels. Mobile gives 0 to 5 from the dBm of the first GSM, CDMA or LTE cell, or a WCDMA cell
	 * only on API 18 and up.
	 */
	public int GetSignalStrength( Context context ) {
		int signalStrength = -1;
		try {
			ConnectivityManager connectivityManager  = ( ConnectivityManager )context.getSystemService( Context.CONNECTIVITY_SERVICE );
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				if ( networkInfo.getType() == ConnectivityManager.TYPE_WIFI ) {
					WifiManager wifiService = ( WifiManager )context.getSystemService( Context.WIFI_SERVICE );
					WifiInfo wifiInfo = wifiService.getConnectionInfo();
					
					signalStrength = WifiManager.calculateSignalLevel( wifiInfo.getRssi(), 5 );
				}
				else if ( networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ) {
					TelephonyManager tm = ( TelephonyManager )context.getSystemService(Context.TELEPHONY_SERVICE);
					List< CellInfo > cellInfoList = tm.getAllCellInfo();
					if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && cellInfoList != null ) {
						// If no cell matches, db stays at Integer.MAX_VALUE, which passes the
						// first threshold and yields 5.
						int db = Integer.MAX_VALUE;
						for ( CellInfo cellInfo : cellInfoList  ) {
							if ( cellInfo instanceof CellInfoGsm ) {
								db = ((CellInfoGsm)cellInfo).getCellSignalStrength().getDbm();
								break;
							}
							else if ( cellInfo instanceof CellInfoCdma ) {
								db = ((CellInfoCdma)cellInfo).getCellSignalStrength().getDbm();
								break;
							}
							else if ( cellInfo instanceof CellInfoWcdma ) {
								if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
									db = ((CellInfoWcdma)cellInfo).getCellSignalStrength().getDbm();
									break;
								}
							}
							else if ( cellInfo instanceof CellInfoLte ) {
								db = ((CellInfoLte)cellInfo).getCellSignalStrength().getDbm();
								break;
							}
						}
						// Example: -90 dBm fails the -85 test but passes -95, giving 3.
						if( db >= -75 ) {
							signalStrength = 5;
						}
						else if( db >= -85 ) {
							signalStrength = 4;
						}
						else if( db >= -95 ) {
							signalStrength = 3;
						}
						else if( db >= -100 ) {
							signalStrength = 2;
						}
						else if( db >= -108 ) {
							signalStrength = 1;
						}
						else {
							signalStrength = 0;
						}
					}
				}
			}
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
		return signalStrength;
	}
	
	/**
	 * Returns 1 if the asset can be opened and -1 otherwise. A missing resource gives a null
	 * stream, so close throws and the catch returns -1.
	 */
	public int FindAssetsResourcesInAPK( Context context, String path ) {
		context.getAssets();
		int ret = 0;
		try {
			InputStream is = context.getClass().getClassLoader().getResourceAsStream( "assets/" + path );
			is.close();
			ret = 1;
		}
		catch ( Exception e ) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}
	
	public long GetAssetsResourceSize( Context context, String path ) {
		long size = -1;
		AssetManager assetManager = context.getAssets();
		try {
			// openFd fails for assets stored compressed in the APK, in which case -1 is returned.
			AssetFileDescriptor des = assetManager.openFd( path );
			size = des.getLength();
			des.close();
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
		return size;
	}
	
	/**
	 * Progress state shared by StartCopy and Copying: the expected byte count and the bytes
	 * written so far.
	 */
	long totalSize = 0;
	long curSize = 0;
	
	/**
	 * Both non-null while an incremental copy is in progress; StartCopy checks them to refuse a
	 * second copy.
	 */
	InputStream _InputStream = null;
	FileOutputStream _OutputStream = null;
	
	/**
	 * Returns -2 if a copy is already open, -1 on failure, or the expected total size. The size
	 * falls back from the asset descriptor length to available(), then to 1 GiB, which is
	 * 1,073,741,824 bytes.
	 */
	public long StartCopy( Context context, String strFilePath, String strTargetPath ) {
		if( _InputStream != null || _OutputStream != null ) {
			return -2;
		}
		else {
			context.getAssets();
			try {
				_InputStream = context.getClass().getClassLoader().getResourceAsStream( "assets/" + strFilePath );
				totalSize = GetAssetsResourceSize( context, strFilePath );
				if( totalSize <= 0 ) {
					totalSize = _InputStream.available();
				}
				if( totalSize <= 0 ) {
					totalSize = 1024 * 1024 * 1024;
				}
				curSize = 0;
				File file = new File( strTargetPath );
				if( !file.exists() ) {
					file.createNewFile();
				}
				else {
					// An existing target is emptied before it is reopened, so the copy never
					// appends to old contents.
					FileWriter fileWriter = new FileWriter( file );
					fileWriter.write( "" );
					fileWriter.flush();
					fileWriter.close();
				}
				_OutputStream = new FileOutputStream( file );
				return totalSize;
			}
			catch ( Exception e ) {
				e.printStackTrace();
				// Only the input stream needs closing here, because the output stream is assigned
				// last and only on success.
				try { if( _InputStream != null ) _InputStream.close(); } catch ( IOException e1 ) {}
				_InputStream = null;
				return -1;
			}
		}
	}
	/**
	 * Each call does at most num reads of up to 1024 bytes; for example, num = 4 copies at most
	 * 4096 bytes. Returns -3 for a non-positive num, -2 if no copy is open, -1 on error with both
	 * streams closed and cleared, and 0 once the end of the stream is reached.
	 */
	public long Copying( int num ) {
		if( num <= 0 ) {
			return -3;
		}
		if( _InputStream == null || _OutputStream == null ) {
			return -2;
		}
		byte[] buffer = new byte[ 1024 ];
		int bytesRead = 0;
		try {
			int count = 0;
			// copy at most num chunks; reaching end of stream closes both streams
			while( count < num && ( bytesRead = _InputStream.read( buffer ) ) != -1 ) {
				_OutputStream.write( buffer, 0, bytesRead );
				curSize += bytesRead;
				++ count;
			}
			// bytesRead is -1 only when the loop ended at end of stream. If the chunk limit and
			// the end coincide, completion is reported on the next call.
			if( bytesRead == -1 ) {
				_OutputStream.flush();
				_OutputStream.close();
				_OutputStream = null;
				_InputStream.close();
				_InputStream = null;
				return 0;
			}
			// Returns the running byte total, or 1 while nothing has been copied, so progress is
			// never mistaken for the 0 completion code.
			return curSize > 0 ? curSize : 1;
		}
		catch ( Exception e ) {
			e.printStackTrace();
			try { if( _InputStream != null ) _InputStream.close(); } catch ( IOException e1 ) {}
			try { if( _OutputStream != null ) _OutputStream.close(); } catch ( IOException e1 ) {}
			_InputStream = null;
			_OutputStream = null;
			return -1;
		}
	}
	
	/**
	 * Copies the whole asset in one call and returns 0 on success or -1 on any failure. A missing
	 * asset gives a null stream, which throws at the first read.
	 */
	public int CopyAssetsResourcesTo( Context context, String strFilePath, String strTargetPath ) {
		context.getAssets();
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getClass().getClassLoader().getResourceAsStream( "assets/" + strFilePath );
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			File file = new File( strTargetPath );
			if( !file.exists() ) {
				file.createNewFile();
			}
			else {
				FileWriter fileWriter = new FileWriter( file );
				fileWriter.write( "" );
				fileWriter.flush();
				fileWriter.close();
			}  
			fos = new FileOutputStream( file );
			while( ( bytesRead = is.read( buffer ) ) != -1 ) {
				fos.write( buffer, 0, bytesRead );
			}
			fos.flush();
			is.close();
			fos.close();
			return 0;
		}
		catch ( Exception e ) {
			e.printStackTrace();
			try { if( is != null ) is.close(); } catch ( IOException e1 ) {}
			try { if( fos != null ) fos.close(); } catch ( IOException e1 ) {}
		}
		return -1;
	}
	
	public int OpenUri( Context context, String strUri ) {
		try {
			Intent intent = new Intent( Intent.ACTION_VIEW );
		    intent.setData( Uri.parse( strUri ) );  
	        context.startActivity(intent);  
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
		// Always returns 0; a failure to start the activity is only printed.
		return 0;
	}
}
