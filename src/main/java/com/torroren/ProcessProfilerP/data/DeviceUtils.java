/*
 * Static helpers for the profiler: typed reads and writes of the default shared preferences, a
 * device report, a CPU sample file, a debug log and root shell commands. collectSystemInfo builds
 * an ordered list of name/value rows from Build fields, system services, StatFs and reflection
 * over the platform settings and features. writeCpuSamples and readCpuSamples share the
 * comma-separated file cpumonitorp.dat on external storage and lock on DeviceUtils.class, so one
 * expects the field order the other writes. The logging methods append timestamped lines to
 * cpuhistorianp.log, and most of them do nothing unless BigBrotherActivity.debugLog is true.
 * Screen-size tests built on the configuration size bits and isSmallScreen give the text sizes and
 * chart sizes.
 */
package com.torroren.ProcessProfilerP.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.torroren.ProcessProfilerP.BigBrotherActivity;
import com.torroren.ProcessProfilerP.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

// Provides utility methods for device related info
public final class DeviceUtils {

	/**
	 * Text sizes chosen by getTextSizeForScreen for each screen-size class. They are
	 * package-visible and not final, so code in this package can change them before
	 * getTextSizeForScreen reads them.
	 */
	static float textSizeXLarge = 20;
	static float textSizeLarge = 17;
	static float textSizeNormal = 17;
	static float textSizeSmall = 16;

	/**
	 * Maps a level from 0 to 12 to one of thirteen fixed colors, e.g. 12 gives #00FF00 and 6 gives
	 * #F1B925. Any level outside 0..12 throws ArrayIndexOutOfBoundsException. Color.parseColor
	 * turns a six-digit #RRGGBB string into an int with full alpha.
	 */
	public static int getLevelColor(int level)
	{
		String[] colors={"#f90000","#FF0000","#E81709","#D12E13","#B9461C","#ECA220","#F1B925",
				"#FAE82E","#4AA200","#38B900","#25D100","#13E800","#00FF00"};

		return Color.parseColor(colors[level]);
	}

	/**
	 * Reads from the default shared preferences of the context. defaultValue is returned only when
	 * the key is absent. A key stored with another type makes getInt throw ClassCastException.
	 */
	public static int getIntPreference(String key, Context context, int defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		return prefs.getInt(key, defaultValue);
	}
	

	/**
	 * The result is boxed but never null, because the fallback is a primitive.
	 */
	public static Boolean getBooleanPreference(String key, Context context, boolean defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		return prefs.getBoolean(key, defaultValue);
	}


	/**
	 * Only value is formatted; String.format uses the default locale, so the decimal mark can be a
	 * comma. Example: 3.14159 gives "3.1".
	 */
	public static String formatOneDecimal(double value) {
		long valueRound = Math.round((float) value);
		return String.format("%.1f", value);
	}


	/**
	 * Returns the whole file as one string with the line terminators removed, so a file holding
	 * "a", newline, "b" gives "ab". A missing file, or one that can't be opened, gives "".
	 */
	public static String readFileContents(String filename) {
		String result = "";

		File file = new File(filename);
		if (file.exists()) {
			BufferedReader in = null;

			try {
				in = new BufferedReader(new FileReader(file));
				String line;
				try {
					while ((line = in.readLine()) != null){
						// Repeated string concatenation copies the text on every line, so the cost
						// grows with the square of the file size.
						result = result + line;
					}
					in.close();
				} catch (Exception e2) {
					// a read error keeps what was read so far
				}
			} catch (Exception e) {
				// An open failure is written to the log only when debug logging is on, because
				// logException returns early otherwise.
				DeviceUtils.logException("tmp2",e);
			} finally {
				try {
					// When the FileReader constructor threw, in is still null here; the
					// NullPointerException from close is swallowed by the catch below.
					in.close();
				} catch (Exception e2) {
					// ignored
				}
			}
		}
		return result;
	}	
	

	/**
	 * Public twin of the private getPreferenceString: returns defaultValue when the key is absent.
	 */
	public static String getStringPreference(String key, Context context,
			String defaultValue) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		return prefs.getString(key, defaultValue);
	}
	

	/**
	 * Builds the device report as NamePair rows in display order. A row with an empty value is a
	 * section heading, and a row with both fields empty separates sections. ipAddress is the
	 * external address supplied by the caller; it is listed only when not null. Several probes sit
	 * in their own try blocks, so one failing probe drops only its rows.
	 */
	public static ArrayList collectSystemInfo(Context context, String ipAddress)  {
		ArrayList<NamePair> siList = new ArrayList<NamePair>();
		// Only getMaxCpuFreq and getCpuInfo are called on this instance; the other SystemInfo
		// calls are static.
		SystemInfo si = new SystemInfo();

		siList.add(new NamePair("GENERAL INFORMATION",""));
		siList.add(new NamePair("APP VERSION_P:", Integer.valueOf(DeviceUtils.getVersionCode(context)).toString()));
		siList.add(new NamePair("BRAND", android.os.Build.BRAND));
		siList.add(new NamePair("DEVICE", android.os.Build.DEVICE));
		siList.add(new NamePair("DISPLAY", android.os.Build.DISPLAY));
		// SIZE holds the isSmallScreen result as "true" or "false", and SIZE_DETECTED holds the
		// category 1 to 4 from getScreenSizeCategory.
		siList.add(new NamePair("SIZE", String.valueOf(isSmallScreen(context))));
		siList.add(new NamePair("SIZE_NORMAL", String.valueOf(isNormalScreen(context))));
		siList.add(new NamePair("SIZE_DETECTED", String.valueOf(getScreenSizeCategory(context))));


		siList.add(new NamePair("APPSTORE", getInstallerName(context) ));
		siList.add(new NamePair("BOARD", android.os.Build.BOARD));
		siList.add(new NamePair("SCREEN RESOLUTION", SystemInfo.getScreenResolution(context)));

		siList.add(new NamePair("HOST", android.os.Build.HOST));
		siList.add(new NamePair("ID", android.os.Build.ID));
		siList.add(new NamePair("MANUFACTURER", android.os.Build.MANUFACTURER));
		siList.add(new NamePair("MODEL", android.os.Build.MODEL));
		siList.add(new NamePair("PRODUCT", android.os.Build.PRODUCT));
		siList.add(new NamePair("TAGS", android.os.Build.TAGS));
		siList.add(new NamePair("TYPE", android.os.Build.TYPE));
		try{
			siList.add(new NamePair("KERNEL", System.getProperty("os.version"))); 
		} catch (Exception ex) {

		}


		siList.add(new NamePair("SDK", android.os.Build.VERSION.SDK.toString()));
		siList.add(new NamePair("SDK_INT", android.os.Build.VERSION.SDK.toString()));
		siList.add(new NamePair("CODENAME", android.os.Build.VERSION.CODENAME));
		siList.add(new NamePair("INCREMENTAL", android.os.Build.VERSION.INCREMENTAL));
		siList.add(new NamePair("RELEASE", Build.VERSION.RELEASE));


		siList.add(new NamePair("HARDWARE", android.os.Build.HARDWARE));
		siList.add(new NamePair("RADIO", android.os.Build.RADIO));
		siList.add(new NamePair("BOOTLOADER", android.os.Build.BOOTLOADER));
		siList.add(new NamePair("FINGERPRINT", android.os.Build.FINGERPRINT));
		siList.add(new NamePair("CPU_ABI", android.os.Build.CPU_ABI));

		// A failure reading the maximum frequency skips only that row. getCpuInfo on the next line
		// is not guarded, so anything it throws leaves this method.
		try {
			siList.add(new NamePair("MAX CPU FREQUENCY",si.getMaxCpuFreq()+" MHz"));
		} catch (Exception ex) {

		}	
		siList.add(new NamePair("CPU INFO",si.getCpuInfo()));

		new NamePair("",""); 


		siList.add(new NamePair("IP ADDRESS INFO",""));	
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			int ipAddressWifi = wifiManager.getConnectionInfo().getIpAddress();

			String ipString = String.format(
					"%d.%d.%d.%d",
					(ipAddressWifi & 0xff),
					(ipAddressWifi >> 8 & 0xff),
					(ipAddressWifi >> 16 & 0xff),
					(ipAddressWifi >> 24 & 0xff));

			siList.add(new NamePair("IP ADDRESS INTERNAL ", ipString));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (ipAddress != null) {
				siList.add(new NamePair("IP ADDRESS EXTERNAL ", ipAddress));
			}	
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		siList.add(new NamePair("",""));
		siList.add(new NamePair("MEMORY (RAM)",""));
		// RAM totals come from SystemInfo and are already in megabytes.
		int totalM = SystemInfo.getTotalMemoryMb(context);
		siList.add(new NamePair("TOTAL", Integer.valueOf(totalM).toString()+ " MB"));
		int availM = SystemInfo.getAvailMemoryMb(context);
		siList.add(new NamePair("AVAILABLE", Integer.valueOf(availM).toString()+ " MB"));

		siList.add(new NamePair("",""));
		siList.add(new NamePair("STORAGE",""));

		// Total bytes are blockCount times blockSize, computed in long to avoid int overflow.
		// Example: 2,000,000 blocks of 4096 bytes give 8,192,000,000 bytes, and dividing by
		// 1048576 (1024 times 1024) truncates that to 7812 MB.
		File pathInternal = Environment.getDataDirectory();
		StatFs statInternal = new StatFs(pathInternal.getPath());

		// Get the block size and number of blocks.
		long blockSize = statInternal.getBlockSize();
		long totalBlocks = statInternal.getBlockCount();

		// Calculate the total space.
		long totalSize = totalBlocks * blockSize;

		// The data directory is queried again for the free space. getAvailableBlocks counts only
		// the blocks open to apps, which can be fewer than the free blocks.
		pathInternal = Environment.getDataDirectory();
		statInternal = new StatFs(pathInternal.getPath());

		// Get the available block size an count.
		long availableBlockSize = statInternal.getBlockSize();
		long availableBlocks = statInternal.getAvailableBlocks();

		// Calculate the available space.
		long availableSize = availableBlocks * availableBlockSize;
		
		siList.add(new NamePair("TOTAL INTERNAL MEMORY", Long.valueOf(totalSize / 1048576).toString()+ " MB"));
		siList.add(new NamePair("AVAILABLE INTERNAL MEMORY", Long.valueOf(availableSize / 1048576).toString()+ " MB"));

		siList.add(new NamePair("",""));
		siList.add(new NamePair("SYSTEM SETTINGS",""));

		// Width and height come from the Display, and density and dpi come from the DisplayMetrics
		// it fills.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display dd = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		dd.getMetrics(metrics);

		siList.add(new NamePair("width", Integer.valueOf(dd.getWidth()).toString()));
		siList.add(new NamePair("height", Integer.valueOf(dd.getHeight()).toString()));
		siList.add(new NamePair("pixelFormat", Integer.valueOf(dd.getPixelFormat()).toString()));
		siList.add(new NamePair("refreshRate", Float.valueOf(dd.getRefreshRate()).toString()));
		siList.add(new NamePair("metrics.density=x", Float.valueOf(metrics.density).toString()));
		siList.add(new NamePair("metrics.scaledDensity=x", Float.valueOf(metrics.scaledDensity).toString()));
		siList.add(new NamePair("metrics.widthPixels", Integer.valueOf(metrics.widthPixels).toString()));
		siList.add(new NamePair("metrics.xdpi", Float.valueOf(metrics.xdpi).toString()));
		siList.add(new NamePair("metrics.ydpi", Float.valueOf(metrics.ydpi).toString()));

		siList.add(new NamePair("",""));
		siList.add(new NamePair("SENSOR LIST",""));
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE); 
		List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
		List<String> sensorsAvailable = new ArrayList<String>();

		// Each sensor name becomes a row with the value "true", so two sensors with the same name
		// give two rows.
		for (int i=0; i<sensorList.size(); i++) {
			siList.add(new NamePair(sensorList.get(i).getName(), "true") );
		}



		siList.add(new NamePair("",""));
		siList.add(new NamePair("SYSTEM SETTINGS",""));
		// Reflection lists the public fields of Settings.System. Each String field that isn't
		// marked @Deprecated is read statically with f.get(null) and used as a setting key. Only
		// keys whose current value is not null are listed.
		Field[] fsystem = android.provider.Settings.System.class.getFields();
		for (Field f : fsystem) {
			if (!f.isAnnotationPresent(Deprecated.class)) {
				if (f.getType() == String.class) {

					try {
						String value = android.provider.Settings.System.getString(context.getContentResolver(), (String)f.get(null));
						if (value!=null) {
							siList.add(new NamePair(f.getName(), value.toString()));
						}
					} catch (IllegalArgumentException e) {
					} catch (IllegalAccessException e) {
					}
				}
			}
		}




		siList.add(new NamePair("",""));
		siList.add(new NamePair("SECURITY SETTINGS",""));

		Field[] fsecure = android.provider.Settings.Secure.class.getFields();
		for (Field f : fsecure) {
			if (!f.isAnnotationPresent(Deprecated.class)) {
				boolean accept = true;
				// Secure setting names starting with WIFI_AP are left out of the report.
				if (f != null && f.getName().startsWith("WIFI_AP")) {
					accept = false;
				}
				if (f.getType() == String.class && accept) {

					try {

						String value = android.provider.Settings.Secure.getString(context.getContentResolver(), (String)f.get(null));

						if (value!=null) {
							siList.add(new NamePair(f.getName(), value.toString()));
						}
					} catch (IllegalArgumentException e) {
					} catch (IllegalAccessException e) {
					}
				}
			}
		}

		siList.add(new NamePair("",""));
		siList.add(new NamePair("DEVICE FEATURES",""));
		// getSystemAvailableFeatures is called through reflection, and each result's public name
		// field is read. An entry with a null name is the OpenGL ES entry, so its version string
		// from getGlEsVersion is listed instead. Any Throwable ends this section, but the rows
		// added before it stay.
		try {
			PackageManager packageManager = context.getPackageManager();
			Object[] features = (Object[])
					PackageManager.class.getMethod("getSystemAvailableFeatures").invoke(packageManager);


			for (Object o : features) {
				String featureName = (String) o.getClass().getField("name").get(o);

				if (featureName != null) {
					siList.add(new NamePair(featureName, "true"));
				}
				else {
					String featureGLES = (String)o.getClass().getMethod("getGlEsVersion").invoke(o);
					siList.add(new NamePair("GlEsVersion", featureGLES));
				}

			}
		} catch (Throwable t) {

		}

		return(siList);
	}

	// Reads CPU Samples from File
	public static ArrayList readCpuSamples(boolean removeGreaterThan99)  {
		ArrayList<CpuSample> samples = new ArrayList<CpuSample>();

		try {		
			File root = Environment.getExternalStorageDirectory();

			File sampleFile = new File(root, "cpumonitorp.dat");

			synchronized (DeviceUtils.class) {
				if (sampleFile.exists())   {
					FileInputStream fstream = new FileInputStream(sampleFile);

					BufferedReader in = new BufferedReader(new InputStreamReader(fstream));

					CpuSample s = new CpuSample();
					String strLine;

					// Each line must follow the field order written by writeCpuSamples: timestamp,
					// process name, cpu, pid, memory, traffic KB, user (the package or user column
					// of top, kept as both user and package name). A comma inside any field shifts
					// every later index.
					while ((strLine = in.readLine()) != null)   {
						s = new CpuSample();
						// -1 keeps a trailing empty user, so every written line has its seven fields.
						String[] tokens = strLine.split(",", -1);

						if (removeGreaterThan99)	{
							// With filtering on, rows owned by "root" and rows whose process name
							// starts with "/" are dropped.
							if (!tokens[6].equals("root") && !tokens[1].startsWith("/")) {
								// Example: "t,/system/bin/x,3,7,20,0,shell" is dropped because of
								// the slash, and "t,app,3,7,20,0,root" is dropped because of its
								// owner.
								s.setPid(tokens[3]); s.setTimestamp(tokens[0]);
								s.setProcessName(tokens[1]); 
								s.setCpu(tokens[2]); 
								s.setMemory(tokens[4]); 
								s.setNetRx(tokens[5]); 

								// A line with more than seven fields, e.g. from a comma inside a
								// value, leaves user and package name unset.
								if (tokens.length == 7) {
									s.setUser(tokens[6]); s.setPackageName(tokens[6]);
								}
								samples.add(s);
							}
						}
						else {
							s.setPid(tokens[3]); s.setTimestamp(tokens[0]);
							s.setProcessName(tokens[1]); 
							s.setCpu(tokens[2]); 
							s.setMemory(tokens[4]); 
							s.setNetRx(tokens[5]); 
							if (tokens.length == 7) {
								s.setUser(tokens[6]); s.setPackageName(tokens[6]);
							}
							samples.add(s);
						}
					}

					in.close();
					fstream.close();
				}
			}
		}   catch (Exception e)  {
			e.printStackTrace();
		}

		return samples;
	}

	/**
	 * Deletes the sample file only when the external storage root is writable. An exception is
	 * printed, not thrown.
	 */
	public static void deleteCpuFile() {
		try {
			File root = Environment.getExternalStorageDirectory();

			if (root.canWrite()) {
				File sampleFile = new File(root, "cpumonitorp.dat");
				if (sampleFile.exists()) {
					sampleFile.delete();
				}
			}
		}
		catch (Exception e) { 
			e.printStackTrace();	
		}
	}

	/**
	 * Deletes the temporary sample files once the services are stopped on exit.
	 */
	public static void cleanupOnExit() {
		// deleteTimeFile returns early unless debug logging is on, so only the CPU file is deleted
		// in every case.
		deleteTimeFile();
		deleteCpuFile();
	}

	/**
	 * getInstance(context) runs before the static openWritable and recreateTables calls, which
	 * take no context. The toast needs a thread with a Looper. The method then deletes the
	 * external data file named by BigBrotherActivity.dataFileName and removes the
	 * stat_table_timestamp preference.
	 */
	public static void rebuildDatabase(Context context) {
		ProfilerDatabase.getInstance(context);
		ProfilerDatabase.openWritable();
		ProfilerDatabase.recreateTables();
		Toast toast = Toast.makeText(context, "Finished rebuilding database",Toast.LENGTH_SHORT); toast.show();
		
		//delete sd file
		DeviceUtils du = new DeviceUtils();
		du.deleteExternalFile(BigBrotherActivity.dataFileName);
		
		DeviceUtils.removePreference("stat_table_timestamp", context);
	}

	/**
	 * Log size limit used by deleteLogIfTooLarge: 204800 bytes is 200 times 1024.
	 */
	static private int maxLogBytes = 204800;
	
	/**
	 * commit writes synchronously and returns a success flag, which is ignored here, as it is in
	 * the other put and remove methods.
	 */
	public static void putIntPreference(String key, int value, Context context) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void putLongPreference(String key, long value, Context context) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Removing a key makes the getters return their default values again.
	 */
	public static void removePreference(String key, Context context) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.commit();
	}
	/**
	 * Does nothing unless debug logging is on. Otherwise it appends two lines to
	 * cpuhistorianp.log: the message and then the stack trace, each prefixed with a timestamp in
	 * ProfilerDatabase.dateFormat and ended with CRLF. When the root is not writable, the entry is
	 * dropped silently. The method is static synchronized, like the other log writers, so they
	 * share one lock and their appends don't interleave.
	 */
	public static synchronized void logException(String message, Exception e) {

		if (BigBrotherActivity.debugLog == false) {
			return;
		}
	
		try{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
	
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(ProfilerDatabase.dateFormat , Locale.getDefault());
	
			String timeStampLog = sdf.format(cal.getTime());
	
	
			File root;
			try {
				root = Environment.getExternalStorageDirectory();
	
				if (root.canWrite()) {
					File internalFile = new File(root, "cpuhistorianp.log");
					FileWriter internalWriter = new FileWriter(internalFile, true);
					BufferedWriter out2 = new BufferedWriter(internalWriter);
					out2.append(timeStampLog +"\t" + message +"\r\n");
					out2.append(timeStampLog +"\t" + sw.toString() + "\r\n");
					out2.close();
				}
	
			} catch (IOException err) {
				err.printStackTrace();
			}
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Debug-only: replaces the named file in the external storage root with text. The append flag
	 * is false, so earlier content is lost.
	 */
	public static void writeTextToFile(String filename, String text) {

		if (BigBrotherActivity.debugLog == false) {
			return;
		}
		
		try {
			

				File root;
				try {
					root = Environment.getExternalStorageDirectory();
	
					if (root.canWrite()) {
						File internalFile = new File(root, filename);
						FileWriter internalWriter = new FileWriter(internalFile,false);
						BufferedWriter out2 = new BufferedWriter(internalWriter);
						out2.append(text);
						out2.close();
					}
	
				} catch (IOException err) {
					err.printStackTrace();
				}
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static void putStringPreference(String key, String value, Context context) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}


	@SneakyThrows
	public static void writeBufferToFile(String filename, StringBuffer text) {

		try {
			

				File root;
				try {
					root = Environment.getExternalStorageDirectory();
	
					if (root.canWrite()) {
						File internalFile = new File(root, filename);
						FileWriter internalWriter = new FileWriter(internalFile,false);
						BufferedWriter out2 = new BufferedWriter(internalWriter);
						out2.append(text.toString());
						out2.close();
					} else {
						throw new IOException("Unable to write to " + root.getAbsolutePath());
					}
	
				} catch (IOException err) {
					throw err;
				}
	
		} 
		catch (Exception ex)
		{
			throw ex;
		}
	}

	public static void putBooleanPreference(String key, boolean value, Context context) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Overwrites cpumonitorp.dat with one line per record: time, process name, cpu, pid, memory,
	 * traffic and package name, the order readCpuSamples expects. An empty list writes nothing and
	 * leaves the old file in place. Every element must be a SampleRow, or a ClassCastException is
	 * thrown. A null field is written as the text "null".
	 */
	@SneakyThrows
	public static void writeCpuSamples(ArrayList records)  {

		try {
			if (records.size() > 0) {

				try {
					File root = Environment.getExternalStorageDirectory();
					// Holding the class lock during the write keeps readCpuSamples from seeing a
					// half-written file.
					synchronized (DeviceUtils.class)  {
						if (root.canWrite()){
							File samples = new File(root, "cpumonitorp.dat");
							// The file is truncated, so it holds only the latest batch of samples.
							FileWriter filewriter = new FileWriter(samples,false);
							BufferedWriter out = new BufferedWriter(filewriter);

							for(int i=0; i < records.size(); i++) {
								String recordAsString = "";
								SampleRow sample = (SampleRow)records.get(i);
								recordAsString = sample.sampleTime + "," +
										sample.processName+ "," +
										sample.cpuPercent+ "," + sample.pid+ ","+
										sample.memoryKb+ "," + sample.trafficKb+ "," + sample.packageName ;

								out.append(recordAsString+"\r\n");
							}    	
							out.close();
						}
						else {
							// Failure is printed and then rethrown through @SneakyThrows, so
							// callers see it.
							throw(new Exception("Unable to write to sdcard"));
						}
					}
				} catch (Exception e) { 
					e.printStackTrace();
					throw e;
				}
			}
		}	catch (Exception ex) {
			throw ex;
		}
	}


	/**
	 * Chooses the text size from the configuration's screen-size bits. Normal layouts are split
	 * further by isSmallScreen. Example: a normal layout at 480 by 800 pixels counts as small and
	 * gets textSizeSmall, 16. An undefined size keeps the starting 16.
	 */
	public static float getTextSizeForScreen(Context context) {
		float textSize = 16;

		if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

			textSize = textSizeXLarge;
		} else if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			textSize = textSizeLarge;
		} else if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			if (isSmallScreen(context)) {
				textSize = textSizeSmall;
			} else {
				textSize = textSizeNormal;
			}
		} else if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			textSize = textSizeSmall;

		}
		return textSize;
	}
	
	/**
	 * Drops the last character and parses the rest, e.g. "45%" gives 45.0. An empty string makes
	 * substring throw StringIndexOutOfBoundsException, and text that isn't a number throws
	 * NumberFormatException.
	 */
	public static float parseFloatDropSuffix(String number) {
		String number2 = number.substring(0,number.length()-1);
		return new Float(number2);
	}

	/**
	 * Computes 9*t/5+32, and intValue cuts it toward zero. Example: 37.0 gives 98.6, returned as
	 * 98, and -40 gives -40. The -1 default is kept only if the try block throws.
	 */
	public static int convertToFahrenheit(double temp) {
		
		double fahrenheit = 9.0*temp/5.0 + 32;
		
		int fahrenheitAsInt = -1;
		try {
			Double d = new Double(fahrenheit);
			
			fahrenheitAsInt = d.intValue();
		} catch (Exception e) {
			logMessage(e.getMessage());
		}
		
		return(fahrenheitAsInt);		
	}

	/**
	 * Falls back to 0 when the key is absent.
	 */
	public static long getLongPreference(String key, Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		return prefs.getLong(key, 0);
	}



	/**
	 * Private copy of getStringPreference, used by the last-time getters.
	 */
	private static String getPreferenceString(String key, Context context,
			String defaultValue) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		return prefs.getString(key, defaultValue);
	}

	/**
	 * Debug-only. Once cpuhistorianp.log reaches maxLogBytes, the whole file is deleted, not
	 * trimmed; e.g. a log of 204800 bytes goes and one of 204799 stays. File.length returns 0 for
	 * a missing file, so nothing is deleted then.
	 */
	public static void deleteLogIfTooLarge() {

		if (BigBrotherActivity.debugLog == false) {
			return;
		}
		
		try{
			try{
				File root;
				try {
					root = Environment.getExternalStorageDirectory();
	
					if (root.canWrite()) {
						File internalFile = new File(root, "cpuhistorianp.log");
						long existingLogSize = internalFile.length();
	
						if (existingLogSize >= maxLogBytes) {
							if (internalFile.exists()) {
								internalFile.delete();
							}
						}
					}
	
				} catch (Exception err) {
					err.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch (Exception ex){
			
		}
	}

	/**
	 * The trailing newline ends the kill command line in the su shell before runAsRoot sends exit.
	 */
	public static void killAsRoot(int PID) throws IOException, InterruptedException {
			runAsRoot("/system/bin/kill " + PID +"\n");
	}

	/**
	 * Unlike logException, this always writes, even with debug logging off. Message and stack
	 * trace go out in one append after a single timestamp.
	 */
	public static synchronized void appendExceptionToLog(String message, Exception e) {
		try{
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			String exceptionStackTrace = result.toString();

			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(ProfilerDatabase.dateFormat , Locale.getDefault());
			String timeStampLog = sdf.format(cal.getTime());


			File root;
			try {
				root = Environment.getExternalStorageDirectory();

				if (root.canWrite()) {
					File internalFile = new File(root, "cpuhistorianp.log");
					FileWriter internalWriter = new FileWriter(internalFile, true);
					BufferedWriter out2 = new BufferedWriter(internalWriter);
					out2.append(timeStampLog +"\t" + message +"\r\n" + exceptionStackTrace + "\r\n");
					out2.close();
				}

			} catch (IOException err) {
				err.printStackTrace();
			}
		}
		catch (Exception ee) {
			ee.printStackTrace();
		}

	}


	/** Kills a process, as root when the device is rooted, and shows a toast
	 */
	public static void killProcessWithToast(String processID, String processName, Context context) {
		// PID stays 0 when processID can't be parsed.
		int PID = 0;


		// Processes named "CPU Monitor" or "system_server" are never killed; a toast with
		// plaProcOptionsC1 is shown instead.
		if (processName.equals("CPU Monitor") || processName.equals("system_server")) {
			Toast toast = Toast.makeText(context, context.getString(R.string.plaProcOptionsC1),Toast.LENGTH_SHORT); toast.show();
			return;
		}


		try   {
			PID = Integer.valueOf(processID);



			// On a rooted device the kill goes through su. A refused su makes runAsRoot throw, and
			// the catch then falls back to android.os.Process.killProcess with the PID parsed so
			// far.
			if (SystemInfo.isRooted()) {
				killAsRoot(PID);

			}
			else {
				android.os.Process.killProcess(PID);
			}
		}   catch (Exception e)   {
			android.os.Process.killProcess(PID);
			e.printStackTrace();
		}

		try {
			// The toast is shown whether or not the kill took effect, and it reports the PID used.
			Toast toast = Toast.makeText(context, context.getString(R.string.plaProcOptionsA1) +":"+ processName + " pid:" + PID + " "+ context.getString(R.string.plaProcOptionsA2),Toast.LENGTH_SHORT); toast.show();
		} catch (Exception e)   {

		}   

	}

	/**
	 * Returns 4 for xlarge, 3 for large, 2 for normal and 1 for small. A normal layout whose
	 * pixels pass isSmallScreen is also reported as 1, and an undefined size keeps 2. Example: a
	 * normal layout at 1080 by 1920 pixels gives 2.
	 */
	public static int getScreenSizeCategory(Context context) {

		int sizeToReturn = 2;
		if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

			sizeToReturn = 4;
		} else if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			sizeToReturn = 3;
		} else if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

			if (isSmallScreen(context)) {
				sizeToReturn = 1;
			}
			else {
				sizeToReturn = 2;
			}

		} else if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			sizeToReturn = 1;
		}

		return(sizeToReturn);
	}



	/** Formats seconds as mm:ss, or as hh:mm:ss from one hour on, e.g. 3233 returns 53:33
	 */
	public static String formatSeconds(final int timer) {
		// Expects a non-negative count. Example: 3725 gives hours 1, minutes 2 and seconds 5,
		// shown as "01:02:05". Hours of 100 or more print all their digits.
		String formatedTime = "";
		final int hours = timer / 3600;
		final int mins = timer % 3600 / 60;
		final int secs = timer % 3600 % 60;
		final String strMins = (mins < 10 ? "0" : "") + mins;
		final String strSecs = (secs < 10 ? "0" : "") + secs;

		if (hours == 0) {
			formatedTime = strMins  + ":" + strSecs;
		}
		else {
			formatedTime = (hours < 10 ? "0" : "") + hours  + ":" + strMins  + ":" + strSecs;
		}
		return formatedTime;
	}

	// Runs a command as root
	public static void runAsRoot(String command) throws IOException, InterruptedException {
		Runtime rt = Runtime.getRuntime();

		Process process = null;
		DataOutputStream os = null;

		StringBuilder cgroups = new StringBuilder();
		StringBuilder cgroups2 = new StringBuilder();

		try {
			process = rt.exec("su");
			os = new DataOutputStream(process.getOutputStream());

			os.writeBytes(command);

			os.writeBytes("exit\n");
			os.flush();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (os != null) {

				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		if (process != null) {

			try {
				process.waitFor();
			} catch (InterruptedException e) {

				e.printStackTrace();
				throw e;
			}
		}
		// Calling waitFor first means the process has ended, so exitValue does not throw
		// IllegalThreadStateException. A refused su (no root) fails the command.
		if (process.exitValue() != 0) {
			throw new IOException("su exit value " + process.exitValue());
		}

	}	

	// Runs a command as root and returns the first line of its error output
	public static String runShellCommandOutput(String command) throws IOException, InterruptedException {
		Runtime rt = Runtime.getRuntime();

		Process process = null;
		DataOutputStream os = null;
		BufferedReader stdInput = null;

		StringBuilder err = new StringBuilder();
		StringBuilder cgroups = new StringBuilder();
		StringBuilder cgroups2 = new StringBuilder();

		try {
			process = rt.exec("su");
			os = new DataOutputStream(process.getOutputStream());

			os.writeBytes(command);
			// "exit" is sent with the command, so the shell ends and the read below can't wait
			// forever on a command that writes nothing to stderr.
			os.writeBytes("exit\n");
			os.flush();

			stdInput = new BufferedReader(new InputStreamReader(process.getErrorStream()));

			err.append(stdInput.readLine());

			os.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (os != null) {

				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}

		if (process != null) {
			try {
				process.waitFor();
			} catch (InterruptedException e) {

				e.printStackTrace();
				throw e;
			}
		}
		process.exitValue();

		return err.toString();
	}

	/**
	 * Returns 0 when the package info can't be read.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionCode;
		} catch (Exception e) {
		}

		return(versionCode);

	}

	/**
	 * The value is kept as a string under last_time_sample. When it is absent, "" fails
	 * Long.valueOf and the current elapsedRealtime is returned, so the first call measures a gap
	 * of zero. The values are milliseconds since boot, so they compare only within one boot.
	 */
	public static synchronized long getLastTimeSample(Context context) {
		long lastTimeSample = 0;
		try {
			lastTimeSample = Long.valueOf(getPreferenceString("last_time_sample", context, ""));
		} catch (Exception e) {
			logException(e.getMessage(), e);
			lastTimeSample = SystemClock.elapsedRealtime();
			e.printStackTrace();
		}
		return lastTimeSample;
	}


	/**
	 * Stores the current elapsedRealtime as a decimal string, the form getLastTimeSample parses.
	 */
	public static synchronized void saveLastTimeSample(Context context) {
		long time = SystemClock.elapsedRealtime();
		try {
			storeStringPreference("last_time_sample", Long.valueOf(time).toString(),context);
		} catch (Exception e) {
			logException("Unable to save time:" + e.getMessage(), e);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Small means both sides fall below 500 and 900 pixels, in either orientation. Example: 480 by
	 * 800 and 800 by 480 are small, while 600 by 800 and 720 by 1280 are not.
	 */
	public static boolean isSmallScreen(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		int w = metrics.widthPixels;
		int h = metrics.heightPixels;

		boolean small = false;
		if ((w < 500 && h < 900) || (h < 500 && w < 900)) {
			small = true;
		}
		return small;
	}

	/**
	 * True only for a normal layout that isn't small by pixels, which is the case
	 * getScreenSizeCategory reports as 2, leaving out undefined layouts.
	 */
	public static boolean isNormalScreen(Context context) {
		if (((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) 
				&& !isSmallScreen(context))  {
			return true;
		}
		else {
			return(false);
		}

	}

	/**
	 * getInstallerPackageName returns null when the installer is unknown, e.g. after a sideload.
	 * The equals call then throws, and the catch keeps "OTHER". Any installer that isn't known
	 * here is returned as its raw package name.
	 */
	public static String getInstallerName(Context context) {
		String installer = "OTHER";
		try {
			if (context.getPackageManager().getInstallerPackageName(context.getPackageName()).equals("com.android.vending")) {
				installer = "GOOGLE";
			}
			else if (context.getPackageManager().getInstallerPackageName(context.getPackageName()).equals("com.amazon.venezia")) {
				installer =  "AMAZON";
			}
			else {
				installer =  context.getPackageManager().getInstallerPackageName(context.getPackageName());
			}
		} catch (Exception ex) {
		}
		return(installer);
	}

	/**
	 * Returns Point(xAxisHeight, yAxisWidth) per size class. Xlarge gives 25 and 300, large gives
	 * 15 and 150, normal gives 30 and 330 (or 11 and 150 when small by pixels), small gives 11 and
	 * 140, and undefined gives 20 and 230.
	 */
	public static Point getChartSize(Context context) {
		float yAxisWidth = 150;
		float xAxisHeight =25;

		if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

			yAxisWidth= 300;
			xAxisHeight =25;
		} else if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			xAxisHeight = 15;					
		} else if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			if (isSmallScreen(context)) {
				xAxisHeight = 11;

			} else {

				yAxisWidth = 330;
				xAxisHeight = 30;
			}
		} else if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {

			yAxisWidth = 140;
			xAxisHeight = 11;

		} else {

			yAxisWidth = 230;
			xAxisHeight = 20;

		}

		return new Point(xAxisHeight, yAxisWidth);
	}


	// Text Logging Methods
	public static synchronized void logMessage(String message) {
		
		if (BigBrotherActivity.debugLog == false) {
			return;
		}
		
		try{
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(ProfilerDatabase.dateFormat , Locale.getDefault());

			String timeStampLog = sdf.format(cal.getTime());

			try {
				File root = Environment.getExternalStorageDirectory();

				if (root.canWrite()) {
					File internalFile = new File(root, "cpuhistorianp.log");
					FileWriter internalWriter = new FileWriter(internalFile,true);
					BufferedWriter out2 = new BufferedWriter(internalWriter);
					out2.append(timeStampLog +"\t" + message +"\r\n");
					out2.flush();
					out2.close();
				}
			} catch (IOException err) {
				err.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Same line as logMessage, but it is written even when debug logging is off.
	 */
	public static synchronized void appendLog(String message) {

		try{
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(ProfilerDatabase.dateFormat , Locale.getDefault());

			String timeStampLog = sdf.format(cal.getTime());

			try {
				File root = Environment.getExternalStorageDirectory();

				if (root.canWrite()) {
					File internalFile = new File(root, "cpuhistorianp.log");
					FileWriter internalWriter = new FileWriter(internalFile,true);
					BufferedWriter out2 = new BufferedWriter(internalWriter);
					out2.append(timeStampLog +"\t" + message +"\r\n");
					out2.close();
				}
			} catch (IOException err) {
				err.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Saves the current wall-clock time formatted with ProfilerDatabase.dateFormat; getLastRunTime
	 * reads it back.
	 */
	public static synchronized void saveLastRunTime(Context context) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat( ProfilerDatabase.dateFormat , Locale.getDefault());
		String lastRunTime = sdf.format(cal.getTime());

		try {
			storeStringPreference("last_run_time_sample", lastRunTime, context);
		} catch (Exception e) {
			logException("Unable to last_run_time_sample:" + e.getMessage(), e);
			e.printStackTrace();

		}
	}

	/**
	 * Deletes only the regular files directly inside the directory; subdirectories, their contents
	 * and the directory itself are kept. For a path that is a plain file, listFiles returns null
	 * and nothing is deleted.
	 */
	public static void deleteFilesInDirectory(String filePathToDelete) {
		File fileToDelete = new File(filePathToDelete);
		
		try {
			if (fileToDelete.exists()) {
				File[] directoryFiles = fileToDelete.listFiles();
				if (directoryFiles != null) {
					for (int i =0; i < directoryFiles.length; i++) {
						if (!directoryFiles[i].isDirectory()) {
							directoryFiles[i].delete();
						}
					}
				}
			}
		}
		catch (Exception ex) {
			throw ex;
		}
	

	}


	/**
	 * Returns "N/A" when nothing has been saved yet.
	 */
	public static synchronized String getLastRunTime(Context context) {
		String time = "";

		try {
			time = getPreferenceString("last_run_time_sample", context, "");
			if (time.equals("")) {
				time = "N/A";
			}
		} catch (Exception e) {
			logException(e.getMessage(), e);
			e.printStackTrace();
		}

		return(time);
	}

	/**
	 * Used by the time savers; commit blocks until the value is written.
	 */
	private static void storeStringPreference(String key, String value, Context context) {


		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);

		editor.commit();
	}

	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount returns false, as every other state does.
	 */
	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return(true);
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return(false);
		}
		else {
			return(false);
		}
	}

	public static void clearAppCache(Context context) {
		PackageManager mPM = context.getPackageManager();
		// getDeclaredMethods looks only at the concrete PackageManager class, not its
		// superclasses. When no method there is named freeStorage, nothing runs and no time is
		// saved.
		Method[] methods = mPM.getClass().getDeclaredMethods();
		for (Method m : methods) {
			if (m.getName().equals("freeStorage")) {
				try {
					// Long.MAX_VALUE requests as much free space as possible. Only the first
					// declared method named freeStorage is invoked, and the time is saved only if
					// that call succeeds. From API 23 on it takes a volume (null: internal) first.
					m.invoke(mPM, m.getParameterTypes().length == 3 ? new Object[] {null, Long.MAX_VALUE, null} : new Object[] {Long.MAX_VALUE, null});
					saveLastRunTimeCache(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	// Save Last Time Cache Method
	private static synchronized void saveLastRunTimeCache(Context context) {
		long time = System.currentTimeMillis();
		try {
			storeStringPreference("last_run_time_cache", Long.valueOf(time).toString(),context);
		} catch (Exception e) {
			logException("Unable to save last_run_time_cache:" + e.getMessage(), e);
			e.printStackTrace();
		}
	}

	/**
	 * Debug-only. Unlike the other files, cputimep.dat is looked up under
	 * Environment.getDataDirectory, not external storage.
	 */
	public static void deleteTimeFile() {
		
		if (BigBrotherActivity.debugLog == false) {
			return;
		}
		
		try {
			File root = Environment.getDataDirectory();

			if (root.canWrite()) {
				File file = new File(root, "cputimep.dat");
				file.delete();
			}

		}
		catch (Exception e) {
			try{
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * File.delete returns false for a missing file instead of throwing, so no exists check is
	 * needed.
	 */
	public static void deleteExternalFile(String filename) {
		
		try {
			File root = Environment.getExternalStorageDirectory();

			if (root.canWrite()) {
				File file = new File(root, filename);
				file.delete();
			}

		}
		catch (Exception e) {
			try{
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
	



}
