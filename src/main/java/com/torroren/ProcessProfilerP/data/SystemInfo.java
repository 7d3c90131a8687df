/*
 * Collects Android device, CPU, memory, storage, network and process figures by reading /proc and
 * /sys, running command-line tools (ps, df, cat, busybox) and querying system services. Most
 * methods are static and stand alone, and many turn failures into fallback values such as 0, -1,
 * "N/A", an empty list or null instead of throwing. buildReport combines several of them with
 * DeviceUtils into one sectioned text report, and getProcesses pairs PidDirFilter with ProcessStat
 * to read each /proc/<pid> entry. CPU load comes from two reads of /proc/stat a short sleep apart,
 * dividing the rise in busy ticks by the rise in all ticks. The instance methods getCpuTimes and
 * getCpuCoreUsages rely on per-object state: clockTicks for tick conversion and the cpuUsages
 * list.
 */
package com.torroren.ProcessProfilerP.data;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.torroren.ProcessProfilerP.BigBrotherActivity;
import com.torroren.ProcessProfilerP.ProcessStatParser;
import com.torroren.ProcessProfilerP.DfColumns;
import com.torroren.ProcessProfilerP.StorageInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A collection of utility methods for all system information.
 */
public final class SystemInfo{
	/**
	 * Used with matches(), so the whole name must be digits; PidDirFilter uses it to pick PID
	 * directories such as "1234" and reject names like "self" or "net".
	 */
	static final Pattern DIGITS_PATTERN = Pattern.compile("([\\d]*)");
	/**
	 * One stateless filter instance is shared by every getProcesses call.
	 */
	private static final FilenameFilter PID_DIR_FILTER = new PidDirFilter();
	/**
	 * Captures the token after the first '@' on a "model name" line, e.g. "model name : Foo CPU @
	 * 2.40GHz" yields "2.40GHz".
	 */
	private static final Pattern MODEL_NAME_PATTERN = Pattern.compile("model name[^@]*@\\s+([0-9.A-Za-z]*)", Pattern.MULTILINE);
	/**
	 * Requires whitespace right after "cpu", so the aggregate line of /proc/stat matches while
	 * per-core lines like "cpu0" do not; the group takes the rest of that line.
	 */
	private static final Pattern CPU_LINE_PATTERN = Pattern.compile("cpu\\s+(.*)", Pattern.MULTILINE);
    static int counter = 0;
    /**
     * Raw list of CoreLoad entries; getCpuCoreUsages returns this same list object, so every
     * caller on one instance sees the accumulated contents.
     */
    ArrayList cpuUsages = new ArrayList();
	
	/**
	 * Runs "ps name" and returns whatever ProcessStatParser reports as the state of the
	 * second non-empty output line. The first non-empty line (count 0) is skipped. Returns -1 only
	 * if the exec or the read throws, and 0 if fewer than two lines arrive or every parse fails. A
	 * name starting with "/" is reduced to its last path segment first.
	 */
	public static int findPid( String pname)
	{
		int ret=0;
		try {

			if (pname.startsWith("/"))
			{
				// A path such as "/system/bin/foo" splits into "", "system", "bin", "foo", and the
				// last element "foo" becomes the name.
				String p[] = pname.split("/");
				pname = p[p.length-1];
			}
			// No shell runs the command, so the name goes to ps as its own argument: toolbox ps lists
			// only the processes of that name, after its header line.
			java.lang.Process p = Runtime.getRuntime().exec(new String[] {"ps", pname});
			// Only standard output is read, and the exit status of ps is not checked.
			BufferedReader inStream = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String s = "";
			int count = 0;
			while ((s = inStream.readLine()) != null) {

				if (s.length()!=0) {
					try {

						if (count==1)
						{
							ProcessStatParser x = new ProcessStatParser(count + " " +s);
							return  new Integer(x.getState()).intValue();
						}


					}catch (Exception e)
					{

					}
					// count rises even after a failed parse, so a bad first process line is never
					// retried on later lines and the method falls through to return 0.
					count++;
				}
			}
		}
		catch (Exception e)
		{

            return -1;
		}
		return ret;
	}
    /**
     * Multiplies by whole milliseconds per tick: with clockTicks 100 that is 10, so 250 ticks
     * become 2500 ms.
     */
    private long ticksToMillis(long ticks) {

       return (1000 / clockTicks) * ticks;
    }
/**
 * Clock ticks per second assumed for /proc/stat values; only ticksToMillis reads it.
 */
private int clockTicks = 100;
/**
 * Builds a plain-text report of sections between dashed rule lines by calling this class's
 * collectors and DeviceUtils; value lines end in "\r\n" while rule lines use "\n".
 */
public static String buildReport( Context c)
{
    StringBuffer s = new StringBuffer();
    s.append("\n-----------------------\n");
    s.append("App Information");
    s.append("\n-----------------------\n");
    int version =  DeviceUtils.getVersionCode(c);

    s.append("APP VERSION_P:" + version + "\r\n");
    // BUSYBOX is reported only when busybox can be started and BigBrotherActivity.busyBoxCheck is
    // set; hasBusybox runs first, so the exec is attempted even when the flag is off.
    if (hasBusybox() && BigBrotherActivity.busyBoxCheck)
    {
        s.append("DETECTION:BUSYBOX\n");
    }
    else 
    {
        s.append("DETECTION:NATIVE\n");
    }

    s.append("\n-----------------------\n");
    s.append("Device Information");
    s.append("\n-----------------------\n");
    s.append("BRAND:" + android.os.Build.BRAND + "\r\n");
    s.append("DEVICE:" + android.os.Build.DEVICE + "\r\n");
    s.append("DISPLAY:" + android.os.Build.DISPLAY + "\r\n");

    s.append("BOARD:" + android.os.Build.BOARD.toString() + "\r\n");

    s.append("\n-----------------------\n");
    s.append("Additional Device Information 0");
    s.append("\n-----------------------\n");
    s.append("APPSTORE:" + DeviceUtils.getInstallerName(c) + "\r\n");
    s.append("SMALL:" + String.valueOf(DeviceUtils.isSmallScreen(c)) + "\r\n");
    s.append("NORMAL:" + String.valueOf(DeviceUtils.isNormalScreen(c)) + "\r\n");
    s.append("SCREENSIZE:" + DeviceUtils.getScreenSizeCategory(c) + "\r\n");
    s.append("\n-----------------------\n");
    s.append("Additional Device Information 1");
    s.append("\n-----------------------\n");
    s.append("SCREEN RESOLUTION:" + getScreenResolution(c) + "\r\n");
    s.append("HOST:" + android.os.Build.HOST + "\r\n");
    s.append("ID:" + android.os.Build.ID + "\r\n");
    s.append("MANUFACTURER:" + android.os.Build.MANUFACTURER + "\r\n");
    s.append("MODEL:" + android.os.Build.MODEL + "\r\n");
    s.append("PRODUCT:" + android.os.Build.PRODUCT + "\r\n");
    s.append("TAGS:" + android.os.Build.TAGS + "\r\n");
    s.append("TYPE:" + android.os.Build.TYPE + "\r\n");
    s.append("\n-----------------------\n");
    s.append("Firmware/Software");
    s.append("\n-----------------------\n");

    // If reading the os.version property throws, the KERNEL line is left out and the report
    // continues.
    try {
        s.append("KERNEL:" + System.getProperty("os.version") + "\r\n");
    }
    catch (Exception ex)
    {
        
    }
    s.append("SDK:" + android.os.Build.VERSION.SDK.toString() + "\r\n");
    s.append("SDK_INT:" + android.os.Build.VERSION.SDK_INT + "\r\n");
    s.append("CODENAME:" + android.os.Build.VERSION.CODENAME + "\r\n");
    s.append("INCREMENTAL:" + android.os.Build.VERSION.INCREMENTAL + "\r\n");
    s.append("RELEASE:" + android.os.Build.VERSION.RELEASE + "\r\n");
    s.append("Build.HARDWARE:" + android.os.Build.HARDWARE + "\r\n");
    s.append("Build.RADIO:" + android.os.Build.RADIO + "\r\n");
    s.append("Build.BOOTLOADER:" + android.os.Build.BOOTLOADER + "\r\n");
    s.append("Build.FINGERPRINT:" + android.os.Build.FINGERPRINT + "\r\n");
    s.append("Build.CPU_ABI:" + android.os.Build.CPU_ABI + "\r\n");

    s.append("\n-----------------------\n");
    s.append("CPU Information");
    s.append("\n-----------------------\n");
    // getCpuInfo already ends each line with "\n", so this section holds the abi line followed by
    // the whole /proc/cpuinfo text.
    s.append("CPU INFO:" + getCpuInfo() + "\r\n");

    s.append("\n-----------------------\n");
    s.append("Network Information");
    s.append("\n-----------------------\n");
   
    s.append("\n-----------------------\n");
    s.append("Additional Network Information");
    s.append("\n-----------------------\n");
    // The extra network section is appended only for a non-null context.
    if (c != null) {
        s.append("NETWORK EXTRA INFO:" + getNetworkInfo(c));
    }
    return s.toString();
}
/**
 * Reads the entire input stream and returns the content as a string.
 *
 * @param is the input stream.
 */
private static String readStream(InputStream is) {
    // Scanner.nextLine drops line terminators and nothing is added back, so multi-line input runs
    // together; a one-line sysfs value like "1200000" comes back as just the digits.
    StringBuilder sb = new StringBuilder();
    Scanner sc = new Scanner(is);
    while (sc.hasNextLine()) {
        sb.append(sc.nextLine());
    }
    return sb.toString();
}
/**
 * Finds the first group matching the specified pattern.
 *
 * @param pattern   the pattern to match with.
 * @param filePath  the path of the file whose content is pattern matched on.
 * @return          the pattern's first matching group, or null if no group found.
 */
private static String matchFirstGroup(Pattern pattern, String filePath) {
    try {
        // readFile throws IOException for a missing or unreadable file, which the catch below
        // turns into null.
        String content = readFile(filePath);
        Matcher matcher = pattern.matcher(content);
        matcher.find();
        String val = matcher.group(1);
        // An empty first group is promoted to IOException so it also ends in a null return.
        if ((val == null) || (val.length() <= 0)) {
            throw new IOException("Could not find a match for the specified '" + pattern + "' pattern");
        }
        return val;
    } catch (IOException ignore) {
        return null;
    }
}
/**
 * A df figure such as "800.0M" in the given unit of K, M, G or T, e.g. 0.78 for "G".
 */
private static double inUnit(String value, String unit) {
    String units = "KMGT";
    // Index of the value's suffix in "KMGT": K is 0, M 1, G 2, T 3; a digit suffix gives -1.
    int from = units.indexOf(value.substring(value.length() - 1).toUpperCase());
    int to = units.indexOf(unit);
    double v = DeviceUtils.parseFloatDropSuffix(value);
    // Each step between units is a factor of 1024, and an unknown unit on either side returns the
    // number unscaled. Example "2T" to "G": from 3, to 2, so 2 * 1024 = 2048.
    return (from < 0 || to < 0) ? v : v * Math.pow(1024, from - to);
}
/**
 * Runs df, learns column positions from its header, then builds one StorageInfo per data row; the
 * list is created before the try, so the result is never null, only empty when df fails or gives
 * nothing usable.
 */
public static ArrayList getDiskUsage()
{
    ArrayList list = new ArrayList();


    try {

        // The command runs without a shell; output with no "Filesystem" header never sets the
        // columns, so no rows are added.
        java.lang.Process p = Runtime.getRuntime().exec("df");


        BufferedReader inStream = new BufferedReader(new InputStreamReader(p.getInputStream()));

        String s = "";

        DfColumns columns = new DfColumns();
        boolean foundBB = false;
        boolean foundBF = false;
        boolean foundBU = false;
        boolean foundBS = false;
        boolean foundBFS= false;
        int requiredMet = 0;
        while ((s = inStream.readLine()) != null) {

            if (s.length()!=0)
            {
                // Any line containing "Filesystem" is handled as a header, even one arriving after
                // data rows, and overwrites the column indexes.
                int idx = s.indexOf("Filesystem");
                // Header line: remember the column index of each field
                if (idx >= 0)
                {
                    String str[] = s.split("\\s+");
                    for(int i=0; i<str.length; i++)
                    {
                        if (str[i] == null) {
                            break;
                        }
                        if (str[i].startsWith("Filesystem"))
                        {
                            columns.fileSystemColumn = i;
                            requiredMet++;
                            foundBFS = true;
                        }
                        if (str[i].startsWith("Size"))
                        {
                            columns.sizeColumn = i;
                            requiredMet++;
                            foundBS = true;
                        }
                        else if (str[i].startsWith("Used"))
                        {
                            columns.usedColumn = i;
                            requiredMet++;
                            foundBU = true;
                        }
                        else if (str[i].startsWith("Free"))
                        {
                            columns.freeColumn = i;
                            requiredMet++;
                            foundBF = true;
                        }
                        else if (str[i].startsWith("Blksize"))
                        {
                            columns.blksizeColumn = i;
                            requiredMet++;
                            foundBB = true;
                        }
                        // Stops scanning the header once five columns have been counted.
                        if (requiredMet==5) { break; }
                    }

                }
                else
                {
                    // Rows are parsed only after all five columns are known; until then each row
                    // is logged with codes naming what is missing, e.g. "BB" when no Blksize
                    // header appeared.
                    if (!(foundBB && foundBF && foundBFS && foundBS && foundBU))
                    {
                        DeviceUtils.logMessage("DS " + s);
                        if (!foundBFS)
                            DeviceUtils.logMessage("BFS");
                        if (!foundBS)
                            DeviceUtils.logMessage("BS");
                        if (!foundBU)
                            DeviceUtils.logMessage("BU");
                        if (!foundBF)
                            DeviceUtils.logMessage("BF");
                        if (!foundBB)
                            DeviceUtils.logMessage("BB");
                    }
                    else
                    {
                        // Any exception in this block, such as a row with fewer fields than a
                        // column index or a non-numeric Blksize, skips just that row without
                        // logging.
                        try {

                            int idx2 = s.indexOf("Filesystem");
                            // True only for a negative index, i.e. the row contains no
                            // "Filesystem" text.
                            if (idx2<=0 && idx2!=0)
                            {
                                String str[] = s.split("\\s+");

                                // The unit is the last character of the Size column, upper-cased.
                                // For example, "1.5G" gives "G"; Used and Free are converted to it.
                                String mm = (str[columns.sizeColumn].substring(str[columns.sizeColumn].length() - 1)).toUpperCase();

                                StorageInfo info = new StorageInfo();
                                // The Blksize column value is what gets stored as the reserved
                                // figure.
                                info.setReserved( Float.parseFloat(str[columns.blksizeColumn] ) );
                                info.setFileSystem(str[columns.fileSystemColumn]);
                                info.setFreeSpace( inUnit(str[columns.freeColumn], mm));
                                // Size keeps its own number while Used and Free go through inUnit:
                                // with mm "G", a Used of "512M" has from 1 and to 2, so its number
                                // is divided by 1024.
                                info.setSize(DeviceUtils.parseFloatDropSuffix(str[columns.sizeColumn]));
                                info.setUsedSpace(inUnit(str[columns.usedColumn], mm));
                                // The stored unit is the letter taken from Size, which now applies
                                // to Size, Used and Free alike.
                                info.setUnit(mm);
                                list.add(info);
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }
    }
    catch (Exception e)
    {
    }

    return list;
}
/**
 * Reads a file through a cat child process and parses the whole output as an int; any failure,
 * including a missing, empty or non-numeric file, yields 0.
 */
private static int readIntFromFile(String filePath) {
    int result = 0;
    try {
        ProcessBuilder cmd = new ProcessBuilder("/system/bin/cat", filePath);
        Process process = cmd.start();
        InputStream is =  process.getInputStream();
        String value = readStream(is);
        // parseInt rejects surrounding spaces and values beyond int range, and both cases also end
        // as 0.
        result = Integer.parseInt(value);
    } catch (Exception e) {

    }
    return result;
}

/**
 * Reports height before width, e.g. "1920 x 1080" in portrait; "N/A" on any failure, including a
 * null context.
 */
public static String getScreenResolution(Context context) {
    String screenResolution = "N/A";
    try {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        screenResolution = height + " x " + width;
    } catch (Exception e) {
    }
    return screenResolution;
}
/**
 * Returns null for a null stream; otherwise decodes UTF-8 and ends every line, the last included,
 * with "\n". The stream is closed even when reading throws.
 */
private static String readTextAndClose(InputStream in) throws IOException {
    if (in == null) return null;

    StringWriter out = new StringWriter();
    try {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            out.write(line);
            out.write('\n');
        }
    } finally {
        in.close();
    }
    return out.toString();
}
private static String getNetworkInfo(Context c) {
    StringBuffer n = new StringBuffer();
    String intfo = "N/A";
    try {
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] result = connectivityManager.getAllNetworkInfo();
        for (int i = 0; i < result.length; i++) {
            n.append(result[i].toString() + "\r\n");
        }
        // Each NetworkInfo string was put on its own line; splitting the whole text at commas and
        // adding "\r\n" after each piece then puts every comma-separated field on its own line.
        String tmp[] = n.toString().split(",");
        String str = "";
        for (int i = 0; i < tmp.length; i++) {
            str += tmp[i] + "\r\n";
        }
        intfo = str;
    } catch (Exception e) {

    }
    // Any failure, such as the service lookup throwing, leaves "N/A".
    return intfo;
}
/**
 * Counts busybox as present whenever exec can start it; the child process is neither waited on nor
 * checked for its exit code.
 */
public static boolean hasBusybox() {
    boolean b = false;
    try {
        Runtime.getRuntime().exec("busybox");
        b = true;
    } catch (Exception e) {
        b = false;
    }
    return b;
}
/**
 * Returns only the first line of the response, or null for an empty body; network errors propagate
 * as IOException, while a failure to close is printed instead of thrown.
 */
public static String getPublicIp() throws IOException {

    URL url = new URL("http://checkip.amazonaws.com");
    BufferedReader in = null;
    try {

        in = new BufferedReader(new InputStreamReader(url.openStream()));
        return in.readLine();
    } finally {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                ignored.printStackTrace();
            }
        }
    }
}
/**
 * True as soon as a file named su exists in any listed directory; only existence is checked, not
 * permissions.
 */
public static boolean isRooted()
{
    boolean found = false;
    String[] places = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
            "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
    for (String where : places ) {
        if ( new File( where + "su" ).exists() ) {
            found=true;
            break;
        }
    }

    return found;
}

public static int getMinCpuFreq() {
    int result = 0;
    result = readIntFromFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
    // cpuinfo_min_freq is in kHz, so dividing by 1000 gives MHz, e.g. 300000 becomes 300; an
    // unreadable file gives 0.
    return result/1000;
}
/*
 * This method returns the available RAM memory in the device
 * */
public static int getAvailMemoryMb(Context ctx){
    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    ActivityManager  activityManager =  (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);

    activityManager.getMemoryInfo(memInfo);
    // availMem is in bytes, so dividing by 1048576 gives whole MiB, e.g. 1610612736 becomes 1536.
    long availableMegs = memInfo.availMem / 1048576L;

    return (int)availableMegs;
}
private static String readFile( String pathToFile ) throws IOException {

    FileInputStream input = new FileInputStream(pathToFile);
    // readTextAndClose closes the stream, so the result is the full file text with "\n" after each
    // line.
    return readTextAndClose(input);
}
/*
 * This method returns the devices max clockspeed
 * */
public static int getMaxCpuFreq() {
    int result = 0;
    result = readIntFromFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    // Same kHz-to-MHz step as the minimum, e.g. 1800000 becomes 1800; 0 when the file cannot be
    // read.
    return result/1000;
}

/*
 * This method returns the total amount of memory for the device
 * */
@SuppressLint("NewApi")
public static int getTotalMemoryMb(Context ctx)
{
    // totalMem needs API 16 (Jelly Bean), which is why the NewApi lint is suppressed; older
    // releases read MemTotal from /proc/meminfo instead.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        activityManager.getMemoryInfo(mi);

        long totalMegs = mi.totalMem / 1048576L;
        return (int)totalMegs;
    }
    else
    {
        return readMemInfoMb();
    }

}
/*
 * Returns the current clockSpeed of the CPU
 * */
public static int getCurrentCpuFreq() {

    int result = 0;

    int total = 0;
    int k=0;

    int cores = Runtime.getRuntime().availableProcessors();
    int values[] = new int[10];
    for (int i=0; i<=cores-1; i++)
    {
        try {

            values[i] = readIntFromFile("/sys/devices/system/cpu/cpu" + i
                    + "/cpufreq/scaling_cur_freq") / 1000;
            // Offline cores and unreadable files read as 0 and are left out of the average:
            // readings 1800, 1200 and 0 give 3000 / 2 = 1500.
            if (values[i]>0)
            {
                total += values[i];
                k++;
            }

        }catch (Exception e)
        {

        }
    }
    // With no core reporting a positive value, total is still 0, so 0 is returned.
    if (k!=0)
        result = total/k;
    else
        result = total;


    return result;
}

private static int readMemInfoMb() {
RandomAccessFile reader = null;
int retVal;
    try {
        reader = new RandomAccessFile("/proc/meminfo", "r");
        String line = reader.readLine();
        // Expects a first line like "MemTotal: 2048000 kB", so field 1 is kB and dividing by 1024
        // gives 2000 MiB.
        String value[] = line.split("\\s+");
        reader.close();
        retVal =  Integer.valueOf(value[1])/ 1024;
    }
    catch(Exception ex)
    {
        ex.printStackTrace();
        try
        {
            if (reader != null) reader.close();
        }catch (IOException e)
        {
            //Error closing RandomAccessFile reader
        }
        // Any failure, including a null first line, falls back to the runtime figure after the
        // reader is closed.
        retVal = getRuntimeMemoryMb();
    }
    return retVal;

}

private static int getRuntimeMemoryMb() {
    long result = 0;
    try
    {
        // totalMemory is the current heap size of this VM, not device RAM.
        result = Runtime.getRuntime().totalMemory();

    }
    catch (Exception ex)
    {
        ex.printStackTrace();
    }

    return (int) (result / 1048576L);
}

/**
 * All values are in milliseconds. Tokens are 0-based after "cpu ". Idle is token 3, "used" is
 * every other token (user, nice, system and the rest), and "total" is all of them.
 * A null match throws NullPointerException at split.
 */
public final CpuTimes getCpuTimes() {
    // The first match is the aggregate "cpu" line; matchFirstGroup returns null when /proc/stat
    // cannot be read.
    String cpuLine = matchFirstGroup(CPU_LINE_PATTERN, "/proc/stat");
    String[] data = cpuLine.split("\\s+");

    // Convert jiffies to milliseconds
    long totalTime = ticksToMillis(Long.parseLong(data[0]) + Long.parseLong(data[1]));
    long idleTime = ticksToMillis(Long.parseLong(data[3]));
    // Token 2 starts as raw ticks and is converted only after tokens 4 onward are added, so every
    // used tick goes through ticksToMillis exactly once.
    long usedTime = Long.parseLong(data[2]);

    if (data.length > 4) {
        for (int i = 4; i < data.length; i++) {
            usedTime += Long.parseLong(data[i]);
        }
    }
    usedTime = ticksToMillis(usedTime);

    // Example with tokens "100 5 50 800 3": 105 ticks give 1050 ms, used 53 ticks give 530 ms and
    // idle 8000 ms, so the result holds 9580, 1580 and 8000.
    return new CpuTimes(totalTime + usedTime + idleTime, totalTime + usedTime, idleTime);
}

public static String getCpuInfo()
{
    StringBuffer sb = new StringBuffer();

    sb.append("abi: ").append(Build.CPU_ABI).append("\n");

    // When /proc/cpuinfo is absent the result is only the abi line; a read error keeps whatever
    // lines were appended before it.
    if (new File("/proc/cpuinfo").exists()) {
        try {
            BufferedReader br = new BufferedReader(
                    new FileReader(new File("/proc/cpuinfo")));

            String aLine;
            while ((aLine = br.readLine()) != null) {

                sb.append(aLine + "\n");
            }
            br.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    return sb.toString();
}
public static String getBuildInfo()
{

    // Produces the build fields on one line, separated by commas with none after the last, and
    // passes a null context to DeviceUtils.getVersionCode.
    StringBuffer sb = new StringBuffer();
    int version =  DeviceUtils.getVersionCode(null);
    sb.append("APP VERSION:" + version + ",");

    try {
        sb.append("KERNEL:" + System.getProperty("os.version") + ",");
    }
    catch (Exception ex)
    {

    }
    sb.append("Board:" + android.os.Build.BOARD.toString() + ",");
    sb.append("Brand:" + android.os.Build.BRAND + ",");
    sb.append("DEVICE:" + android.os.Build.DEVICE + ",");
    sb.append("DISPLAY:" + android.os.Build.DISPLAY + ",");
    sb.append("HOST:" + android.os.Build.HOST + ",");
    sb.append("ID:" + android.os.Build.ID + ",");
    sb.append("MANUFACTURER:" + android.os.Build.MANUFACTURER + ",");
    sb.append("MODEL:" + android.os.Build.MODEL + ",");
    sb.append("PRODUCT:" + android.os.Build.PRODUCT + ",");
    sb.append("TAGS:" + android.os.Build.TAGS + ",");
    sb.append("TYPE:" + android.os.Build.TYPE + ",");
    sb.append("SDK:" + android.os.Build.VERSION.SDK.toString() + ",");
    sb.append("SDK_INT:" + android.os.Build.VERSION.SDK_INT + ",");
    sb.append("CODENAME:" + android.os.Build.VERSION.CODENAME + ",");
    sb.append("INCREMENTAL:" + android.os.Build.VERSION.INCREMENTAL + ",");
    sb.append("RELEASE:" + android.os.Build.VERSION.RELEASE + ",");
    sb.append("Build.HARDWARE:" + android.os.Build.HARDWARE + ",");
    sb.append("Build.RADIO:" + android.os.Build.RADIO + ",");
    sb.append("Build.BOOTLOADER:" + android.os.Build.BOOTLOADER + ",");
    sb.append("Build.FINGERPRINT:" + android.os.Build.FINGERPRINT + ",");
    sb.append("Build.CPU_ABI:" + android.os.Build.CPU_ABI);
    return sb.toString();
}

/*
 * Returns the total CPU usage in percent, measured over a short interval
 * */
public static int getCpuUsage() {
    try {
        float usage = 0.0f;
        try {
            RandomAccessFile in = new RandomAccessFile("/proc/stat", "r");

            // The aggregate line starts "cpu" plus two spaces, so split(" ") leaves an empty token
            // 1: token 2 is user, 3 nice, 4 system, 5 idle, 6 iowait, 7 irq and 8 softirq; later
            // fields are not counted.
            String[] toks = in.readLine().split(" ");
            long previousIdle = Long.parseLong(toks[5]);
            long previousNonIdle = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            // Sleep a little
            try {
                // The 360 ms sleep blocks the calling thread and sets the sampling window.
                Thread.sleep(360);
            }
            catch (Exception ex)
            {

            }
            // Read again
            in.seek(0);
            String cpuUsage = in.readLine();
            in.close();
            String[] toks2 = cpuUsage.split(" ");

            long idle = Long.parseLong(toks2[5]);
            long nonIdle = Long.parseLong(toks2[2]) + Long.parseLong(toks2[3]) + Long.parseLong(toks2[4]) + Long.parseLong(toks2[6]) + Long.parseLong(toks2[7]) + Long.parseLong(toks2[8]);

            // The ratio of used CPU over the total CPU.
            float current = (float)(nonIdle - previousNonIdle) / (idle + nonIdle - (previousNonIdle + previousIdle)) * 100.0f;
            // Example: non-idle rising from 1000 to 1090 and idle from 3000 to 3270 gives 90 / 360
            // * 100 = 25. A negative value is only logged and 0 returned; with no change at all
            // the division gives NaN, which the int cast turns into 0.
            if (current < 0) {
                DeviceUtils.logMessage("Wrote nnnCPU:" + current);
            } else {
                usage = current;
            }
        } catch (IOException ie) {
            ie.printStackTrace();
            // The IOException is rewrapped as a checked Exception and then rethrown unchecked
            // below, so callers can receive an undeclared checked exception.
            throw new Exception("Unable to detect CPU:" + ie.getMessage());
        }
        return (int) usage;
    } catch (Throwable t) {
        // rethrowUnchecked throws the original throwable itself; writing throw in front only tells
        // the compiler this path ends.
        throw rethrowUnchecked(t);
    }
}

/**
 * Appends to the instance list, which is never cleared. Entry 0 is the aggregate, and later
 * entries hold core index i in core and usage in load. Each core takes a separate 100 ms
 * sample, so one call lasts about (cores + 1) * 100 ms.
 */
public final ArrayList getCpuCoreUsages() {
    try {
    int cpuCoresNum = Runtime.getRuntime().availableProcessors();

    RandomAccessFile in;
    try {

        in = new RandomAccessFile("/proc/stat", "r");


        // Read the total CPU usage first
        String cpuUsage = in.readLine();
        String[] toks = cpuUsage.split(" ");

        // Rejects a first line that is not a cpu line, logging it with the INCMPARCH tag.
        if (!toks[0].startsWith("cpu")) {
            in.close();
            DeviceUtils.logMessage("INCMPARCH:" + cpuUsage);
            throw new Exception("Incompatible architecture");
        }
        // Get the total CPU usage
        long previousTotalIdle = Long.parseLong(toks[5]);
        // Same token layout as getCpuUsage: the aggregate line's double space puts user at token 2
        // and idle at token 5.
        long previousTotalNonIdle = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
        long previousTotal = previousTotalIdle + previousTotalNonIdle;

        // Sleep a little
        try {
            Thread.sleep(100);
        }
        catch (Exception ex)
        {

        }
        // Read again
        in.seek(0);
        cpuUsage = in.readLine();
        if (!toks[0].startsWith("cpu")) {
            in.close();
            DeviceUtils.logMessage("INCMPARCH2:" + cpuUsage);
            throw new Exception("Incompatible architecture");
        }
        toks = cpuUsage.split(" ");

        // Calculate the CPU usage. The ratio of used CPU over the total CPU.

        long totalIdle = Long.parseLong(toks[5]);
        long totalNonIdle = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
        long total = totalIdle + totalNonIdle;

        float usage = 100 * ((float)(totalNonIdle - previousTotalNonIdle) / (float)(total - previousTotal));


        // Negative results are clamped to 0 here, and the float is truncated toward zero when
        // stored as load.
        if (usage < 0) {
            DeviceUtils.logMessage("Wrote nnnCPU:"+usage);
            usage = 0;
        }
        CoreLoad sz = new CoreLoad();
        sz.load = (int) usage;
        sz.core = 0;
        // aggregate usage of all cores, stored with index 0
        cpuUsages.add(sz);
    } catch (IOException ie) {
        ie.printStackTrace();
        throw new Exception("Unable to detect CPU:" + ie.getMessage());
    }
    try {
        for (int i = 1; i <= cpuCoresNum; i++) {
            // Read the next per-core line
            String[] toks2 = in.readLine().split(" ");

            // Fewer cpu lines than availableProcessors reports ends the loop early: a zero entry
            // tagged core 0 is added and the list returned.
            if (!toks2[0].startsWith("cpu"))
            {
                in.close();
                CoreLoad sz2 = new CoreLoad();
                sz2.load = 0;
                sz2.core = 0;
                cpuUsages.add(sz2);
                return cpuUsages;
            }

            long previousIdle = Long.parseLong(toks2[4]);
            long previousNonIdle = Long.parseLong(toks2[1]) + Long.parseLong(toks2[2]) + Long.parseLong(toks2[3]) + Long.parseLong(toks2[5]) + Long.parseLong(toks2[6]) + Long.parseLong(toks2[7]);
            long previous = previousIdle + previousNonIdle;

            // Sleep a little
            try {
                Thread.sleep(100);
            }
            catch (Exception ex)
            {

            }
            // Read again, skipping the lines before this core's line
            in.seek(0);

            // For i = 2 this skips the aggregate and cpu0 lines, so the read below takes cpu1, the
            // same line sampled before the sleep.
            for (int k = 1; k <= i; k++)
            {
                in.readLine();
            }
            String[] toks3 = in.readLine().split(" ");
            if (!toks3[0].startsWith("cpu"))
            {
                in.close();
                CoreLoad sz3 = new CoreLoad();
                sz3.load = 0;
                sz3.core = i;
                cpuUsages.add(sz3);
                return cpuUsages;
            }
            // Calculate the CPU usage. The ratio of used CPU over the total CPU.

            long idle = Long.parseLong(toks3[4]);
            long nonIdle = Long.parseLong(toks3[1]) + Long.parseLong(toks3[2]) + Long.parseLong(toks3[3]) + Long.parseLong(toks3[5]) + Long.parseLong(toks3[6]) + Long.parseLong(toks3[7]);
            long end = idle + nonIdle;
            float usage = 100 * ((float)(nonIdle - previousNonIdle) / (float)(end - previous));

            if (usage < 0)
            {
                DeviceUtils.logMessage("Wrote nnnCPU:"+usage);
                usage = 0;
            }
            CoreLoad sz2 = new CoreLoad();
            sz2.load = (int) usage;
            // Entries are numbered from 1, so core holds i while its data came from the /proc/stat
            // line for cpu i - 1.
            sz2.core = i;
            cpuUsages.add(sz2);
        }
    } catch (IOException ie) {
        ie.printStackTrace();
        // The file is closed before the wrapped exception leaves.
        in.close();
        throw new Exception("Unable to detect CPU:" + ie.getMessage());
    }
    in.close();
    return cpuUsages;
    } catch (Throwable t) {
        throw rethrowUnchecked(t);
    }
}

public static ProcessInfo[] getProcesses()
{
ProcessInfo[] pInfo = null;
    try {
        HashMap userNamesByUid = new HashMap();

        ArrayList paInfo = new ArrayList<ProcessInfo>();
        // The CPU frequency is read once for the whole scan, and the same frequency and
        // userNamesByUid map are handed to every ProcessStat.
        int systemClock = SystemInfo.getCurrentCpuFreq();
        // File.list returns null when /proc cannot be listed; the loop then throws and the outer
        // catch leaves the result null.
        String pid[] = new File("/proc").list(PID_DIR_FILTER);

        for (int i = 0; i < pid.length; i++) {
            // A process can exit between listing and reading; a read or parse failure drops just
            // that PID, while any other exception ends the whole scan with a null result.
            try {
                String procStatFileData = readFile("/proc/" + pid[i] + "/stat");
                String cmdlineFileData = readFile("/proc/" + pid[i] + "/cmdline");
                ProcessStat p = new ProcessStat(procStatFileData, "", cmdlineFileData, userNamesByUid, systemClock);
                paInfo.add(p.toProcessInfo());
            } catch (ParseException | IOException e) {
                // Continue on to next process
            }
        }
        // The array is sized from the list so toArray fills it in place; it is empty, not null,
        // when every PID was dropped.
        pInfo = new ProcessInfo[paInfo.size()];
        paInfo.toArray(pInfo);
    }
    catch (Exception ex)
    {

    }
    return pInfo;
}

// Throws a checked exception without declaring it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // Generics erase T, so the cast checks nothing and the throwable keeps its own type; callers
    // infer T as RuntimeException, so they need no throws clause.
    throw (T) thrown;
}
}
