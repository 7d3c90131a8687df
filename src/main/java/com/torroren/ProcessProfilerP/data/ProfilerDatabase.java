/*
 * Stores profiling data in one SQLite database, reached through a single SQLiteOpenHelper and a
 * static handle that the query and write methods share. Five tables are linked by set_name:
 * torroren_header holds one row per capture set, and torroren_analysis, torroren_battery,
 * torroren_network and torroren_cputemp hold samples. getInstance must run first to build the
 * helper, then openWritable to fill the handle; before that, any call that touches the handle
 * throws. startSet adds a header and prunes old sets, insertSamples or insertSample add rows, and
 * updateSetEnd closes a set. The query methods return cursors already moved to their first row.
 */
package com.torroren.ProcessProfilerP.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.torroren.ProcessProfilerP.BigBrotherActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class ProfilerDatabase extends SQLiteOpenHelper {

	/**
	 * Pattern for the text date columns. insertSamples formats header end times with it, and
	 * onUpgrade parses stored date_time, start_time and end_time text with it to fill the _number
	 * columns, so changing it breaks parsing of rows already stored.
	 */
	public static String dateFormat = "yyyy-MM-dd HH:mm:ss";
	public static String hourFormat = "MM-dd HH";

	// database object and database name
	private static SQLiteDatabase database;
	/**
	 * Resolved by getInstance through Context.getDatabasePath into the absolute file path given to
	 * the helper.
	 */
	private static String dbName = "torroren";
	/**
	 * Passed to SQLiteOpenHelper. When a file holds a lower version, the framework calls onUpgrade
	 * on the next open; a new file gets onCreate.
	 */
	public static int dbVersion = 15;

	/**
	 * The DROP strings are run only by recreateTables, which drops each table and then recreates
	 * it; onCreate and onUpgrade use only the CREATE strings.
	 */
	private static String dropAnalysisTable = "\n DROP TABLE torroren_analysis ";
	/**
	 * One row per process per capture: pct_cpu and memoryKB from the sample, rx and tx network
	 * counts, and date_time_number holding System.currentTimeMillis at insert time.
	 */
	private static String createAnalysisTable = "CREATE TABLE torroren_analysis "
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " //
			+ "set_name TEXT, "//
			+ "date_time TEXT, "//
			+ "process_name TEXT, "//
			+ "pct_cpu NUMERIC, "//
			+ "memoryKB NUMERIC, " //
			+ "user_name TEXT, " //
			+ "package_name TEXT," //
			+ "date_time_number NUMERIC, " + "rx NUMERIC, " + "tx NUMERIC" + ");";

	private static String dropHeaderTable = "\n DROP TABLE torroren_header";
	/**
	 * One row per capture set. startSet writes it with set_locked 0 and set_valid 0; updateSetEnd
	 * or insertSamples later sets set_valid to 1, and lockSet sets set_locked to 1, which shields
	 * the set from pruning in startSet.
	 */
	private static String createHeaderTable = "CREATE TABLE torroren_header "//
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " //
			+ "set_name TEXT, "//
			+ "start_time TEXT, "//
			+ "end_time TEXT, "//
			+ "set_type TEXT, "//
			+ "set_locked NUMERIC, " //
			+ "start_time_number NUMERIC, " //
			+ "end_time_number NUMERIC, "//
			+ "set_valid NUMERIC, "//
			+ "expected_duration NUMERIC"//
			+ ");";

	private static String dropBatteryTable = "\n DROP TABLE torroren_battery";
	/**
	 * Battery samples. Rows with set_name 'AUTO' are capped at maxAutoSamples by insertSample,
	 * which is also the only shown writer of health, charging, technology, current_avg and
	 * pluggedType.
	 */
	private static String createBatteryTable = "CREATE TABLE torroren_battery "
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " //
			+ "set_name TEXT, "//
			+ "date_time TEXT, "//
			+ "voltage NUMERIC, "//
			+ "temperature NUMERIC, "//
			+ "level TEXT," //
			+ "date_time_number NUMERIC, "//
			+ "health TEXT, " //
			+ "charging TEXT, "//
			+ "technology TEXT, "//
			+ "current_avg NUMERIC, " //
			+ "pluggedType TEXT " //
			+ ");";

	private static String dropNetworkTable = "\n DROP TABLE torroren_network";
	/**
	 * Per-set network rows; pruning in startSet and deleteSet remove them together with the rest
	 * of a set.
	 */
	private static String createNetworkTable = "CREATE TABLE torroren_network "
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " //
			+ "set_name TEXT, "//
			+ "date_time NUMERIC, "//
			+ "rx NUMERIC, "//
			+ "tx NUMERIC" + ");";

	private static String dropCpuTempTable = "\n DROP TABLE torroren_cputemp";
	/**
	 * CPU readings. insertSample fills every column, while insertSamples fills only set_name,
	 * date_time, cpu_temp and date_time_number; 'AUTO' rows are capped at maxAutoSamples.
	 */
	private static String createCpuTempTable = "CREATE TABLE torroren_cputemp "//
		+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " //
		+ "set_name TEXT, "//
		+ "date_time TEXT, "//
		+ "cpu_temp NUMERIC, "//
		+ "date_time_number NUMERIC, "//
		+ "cpu_freq NUMERIC, "//
		+ "cpu_usage NUMERIC" //
		+ ");";

	/**
	 * onCreate, onUpgrade and recreateTables run these eight indexes in the same order inside one
	 * try. CREATE INDEX without IF NOT EXISTS throws when the index already exists, which skips
	 * the rest of that batch.
	 */
	private static String indexAnalysisSetName = "CREATE INDEX \"idx_ba_setname\" on torroren_analysis (set_name ASC)";
	private static String indexBatteryTemp = "CREATE INDEX \"idx_bb_temp\" on torroren_battery "
			+ "(temperature ASC)";
	private static String indexHeaderSetName = "CREATE INDEX \"idx_ch_setname\" on torroren_header "
			+ "(set_name ASC)";
	private static String indexCpuTempSetName = "CREATE INDEX \"idx_bc_setname\" on torroren_cputemp "
			+ "(set_name ASC)";
	private static String indexAnalysisProcName = "CREATE INDEX \"idx_ba_procname\" on torroren_analysis (process_name ASC)";
	private static String indexAnalysisDateTime = "CREATE INDEX \"idx_ba_datetm\" on torroren_analysis (date_time ASC)";
	private static String indexAnalysisProcMemCpu = "CREATE INDEX \"idx_ba_procmemcpu\" on torroren_analysis (process_name ASC, pct_cpu ASC, memoryKB ASC)";

	private static String indexCpuTempSetTempFreq = "CREATE INDEX \"idx_bc_settempfreq\" on torroren_cputemp (set_name ASC, cpu_temp ASC, cpu_freq ASC)";
	/**
	 * Per-instance filter used by queryTopProcesses and queryProcessesForSet in HAVING
	 * avg(pct_cpu). With the default 0, the per-set query keeps only processes whose average is
	 * above zero.
	 */
	public int cpuThreshold = 0;
	/**
	 * Minimum row count per process in queryTopProcesses; 1 keeps any process that has at least
	 * one row.
	 */
	public int minSamples = 1;
	
	// database instance and application context
	private static Context appContext = null;
	/**
	 * Singleton set by the constructor. openWritable reads it, so getInstance has to run first.
	 */
	private static ProfilerDatabase instance = null;

	/**
	 * Returns 'AUTO' battery samples, oldest date_time_number first. For maxTemp of 300 or less
	 * each row comes back raw. Above 300, rows are grouped by the hour key '%m-%d-%Y-%H' of
	 * date_time, and each measurement takes its max, so samples spread over two clock hours give
	 * two rows.
	 */
	public static Cursor queryBatterySamples(int maxTemp) {
		// Any maxTemp above 300 selects the hourly aggregate form of the query.
		boolean useCurrentTable = (maxTemp > 300);
		String query = "";
		
		if (!useCurrentTable) {
			query = "select _id, date_time, temperature ,level,voltage, date_time_number,current_avg from torroren_battery "
					+ "where set_name='AUTO' order by date_time_number asc ";
		} else if (maxTemp > 300) {
			query = "select max(_id), strftime('%m-%d-%Y-%H',date_time) as date_time, max(temperature) as temperature ,max(level) as level,"
					+ "max(voltage) as voltage, date_time_number,max(current_avg) as current_avg from torroren_battery where set_name='AUTO' ";
			query +=" group by strftime('%m-%d-%Y-%H',date_time) ";
			query += " order by date_time_number asc ";
		}  else {
			query = "select max(_id), strftime('%m-%d-%Y-%H',date_time) as date_time, max(temperature) as temperature ,max(level) as level,"
					+ "max(voltage) as voltage, date_time_number,max(current_avg) as current_avg from torroren_battery where set_name='AUTO' ";
			query +=" group by strftime('%m-%d-%Y-%H',date_time) ";
			query += " order by date_time_number asc ";
		}

		Cursor cursor = database.rawQuery(query, null);
		// The caller owns the returned cursor and must close it. moveToFirst leaves it on row one,
		// or past the end when there are no rows.
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Runs a caller-built SELECT unchanged and hands back the cursor positioned on its first row;
	 * the caller closes it.
	 */
	public static Cursor runQuery(String query) {
		Cursor cursor = database.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	/**
	 * Picks the SQL from the filters. With both set and process names it returns that process's
	 * samples within the set; with only a process name it spans all sets. Both forms keep pct_cpu
	 * at or below 100, sort by the date_time text and alias rx and tx as net_rx and net_tx.
	 * Otherwise the caller's where string is run as the whole query, or replaced by an empty
	 * string when dateTime is blank.
	 */
	public static Cursor queryProcessSamples(String procNameOrig,String setNameOrig, String dateTime, String where) {
		// Single and double quotes are removed before the names are pasted into the SQL text, so a
		// process named com.app'x is matched as com.appx.
		String procName = stripQuotes(procNameOrig);
		String setName = stripQuotes(setNameOrig);
		if ((setName.trim().length() > 0) && (procName.trim().length() > 0)) {
			where = "select _id, pct_cpu,date_time,memoryKB,date_time_number,rx net_rx, tx net_tx from torroren_analysis where set_name='"
					+ setName + "' and process_name = '" + procName + "' and pct_cpu <=100";
			where = where + " order by date_time asc";
		} else if (procName.trim().length() > 0) {
			where = "select _id, pct_cpu,date_time,memoryKB,date_time_number, rx net_rx, tx net_tx from torroren_analysis where process_name = '"
					+ procName + "' and pct_cpu <=100";
			where = where + " order by date_time asc";
		} else if (dateTime.trim().length() <= 0) {
			where = "";
		}
		Cursor cursor = database.rawQuery(where, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Builds the helper once from the application context and returns that same object on every
	 * later call. It does not open the database, so openWritable must follow before any query.
	 */
	public static ProfilerDatabase getInstance(Context context) {
		ProfilerDatabase ret;
		// The absolute path from getDatabasePath is passed as the name, and SQLiteOpenHelper opens
		// that file directly.
		String fullName = context.getDatabasePath(dbName).getAbsolutePath();
		if (instance == null) {
			ret = new ProfilerDatabase(context.getApplicationContext(),fullName);
			instance = ret;
		}

		else if (instance == null) {
			ret = new ProfilerDatabase(context,fullName);
			instance = ret;
			ProfilerDatabase.openWritable();
		}

		else
			ret = instance;

		// return the instance
		return ret;
	}

	/**
	 * Opens the writable handle once and keeps it in the static field. A failure is only logged
	 * and leaves the field null, so a later call tries again.
	 */
	public static void openWritable() {
		if (database == null) {
			try {
				// getWritableDatabase is where the framework runs onCreate for a new file, or
				// onUpgrade when the stored version is below dbVersion.
				database = instance.getWritableDatabase();
			} catch (final Exception ex) {
				DeviceUtils.logException(ex.getMessage(), ex);
			}
		}
	}
	/**
	 * Records one battery sample and one CPU reading, both stamped with the same
	 * System.currentTimeMillis value in date_time_number, then trims the 'AUTO' rows in each
	 * table. A failed CPU insert is logged and the battery insert still runs. A failed battery
	 * insert is rethrown, so the trims are skipped.
	 */
	public static void insertSample(BatteryRecord sample,CpuReading cpuTemp) {
		long dateTimeMs = System.currentTimeMillis();
		SQLiteStatement statement = null;
		try {

			// The CPU row takes its set name and text time from the battery sample, so both rows
			// of one call share a set and a time.
			statement = database.compileStatement("INSERT INTO torroren_cputemp (set_name,date_time,cpu_temp,date_time_number,cpu_freq,cpu_usage) values(?,?,?,?,?,?)");
			statement.bindString(1, sample.getSetName());
			statement.bindString(2, sample.getDateTime());
			statement.bindLong(3, cpuTemp.temperature);
			statement.bindLong(4, dateTimeMs);
			statement.bindLong(5, cpuTemp.frequency);
			statement.bindLong(6, cpuTemp.load);
			
			statement.execute();
			statement.close();
		} catch (final Exception ex) {
			DeviceUtils.logException("Error in cputemp commit", ex);
			statement.close();
		}

		// insert into torroren_battery
		String batteryDml = "INSERT INTO torroren_battery ";
		batteryDml += "(set_name, date_time";
		batteryDml += ",voltage";
		batteryDml += ",temperature";
		batteryDml += ",level,date_time_number,health , charging , technology , current_avg , pluggedType  ) ";
		batteryDml += "VALUES (?,?,?,?,?,?,?,?,?,?,?)";

		SQLiteStatement batteryTrans = database.compileStatement(batteryDml);
		batteryTrans.bindString(1, sample.getSetName());
		batteryTrans.bindString(2, sample.getDateTime());
		batteryTrans.bindLong(3, sample.getVoltage()); // voltage
		batteryTrans.bindLong(4, sample.getTemperature()); // temperature
		batteryTrans.bindLong(5, sample.getLevel()); // level
		batteryTrans.bindLong(6, dateTimeMs); // date time
		batteryTrans.bindString(7, sample.getHealth());
		batteryTrans.bindString(8, sample.getPlugType());
		batteryTrans.bindString(9, sample.getTechnology());
		batteryTrans.bindLong(10, sample.getCurrentAvg());
		batteryTrans.bindString(11, sample.getPluggedType());

		try {
			batteryTrans.execute();
			batteryTrans.close();
		} catch (final Exception ex) {
			DeviceUtils.logException("Error in batt commit", ex);
			ex.printStackTrace();
			throw ex;
		} finally {
		}
		try{
			// Counting first means the delete runs only once the table is above the cap.
			String limitQuery = "select count(*) from torroren_battery where set_name='AUTO'";
			int count = ProfilerDatabase.countRows(limitQuery);
			if(count > BigBrotherActivity.maxAutoSamples){
				// Keeps the newest maxAutoSamples 'AUTO' rows. Ordered by ROWID descending, LIMIT
				// -1 OFFSET n selects every row after the first n, so with a cap of 500 and 503
				// rows the three lowest ROWIDs are deleted.
				String deleteQuery = "DELETE FROM torroren_battery WHERE ROWID IN (SELECT ROWID FROM torroren_battery where set_name='AUTO' ORDER BY ROWID DESC LIMIT -1 OFFSET "+BigBrotherActivity.maxAutoSamples+") ";
				executeSql(deleteQuery);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			DeviceUtils.logException(ex.getMessage(), ex);
		}
		
		try{
			// Same trim for the CPU table, with its own count and its own try, so a failure in the
			// battery trim does not stop this one.
			String limitQuery = "select count(*) from torroren_cputemp where set_name='AUTO'";
			int count = ProfilerDatabase.countRows(limitQuery);
			if(count > BigBrotherActivity.maxAutoSamples){
				String deleteQuery = "DELETE FROM torroren_cputemp WHERE ROWID IN (SELECT ROWID FROM torroren_cputemp where set_name='AUTO' ORDER BY ROWID DESC LIMIT -1 OFFSET  "+BigBrotherActivity.maxAutoSamples+") ";
				executeSql(deleteQuery);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			DeviceUtils.logException(ex.getMessage(), ex);
		}
		
	}
	/**
	 * Closes a capture set. A set with no process rows is removed through deleteSet. Otherwise its
	 * header gets the end time and end_time_number, set_locked goes back to 0 and set_valid
	 * becomes 1, which makes the set visible to querySetSummaries and isDatabaseEmpty.
	 */
	public static void updateSetEnd(String setName,String  end_time,long dateTimeMs) {
		DeviceUtils.logMessage("update set "+ setName);
		// String.valueOf turns a null name into the text null before escaping, so the count then
		// looks for a set literally named null.
		int analysisCount = ProfilerDatabase.countRows("select count(*) from torroren_analysis where set_name="+DatabaseUtils.sqlEscapeString(String.valueOf(setName)));
		if(analysisCount == 0){
			deleteSet (setName);
		}else{
			
			SQLiteStatement statement = database.compileStatement("UPDATE torroren_header SET end_time= ?, end_time_number=?, set_locked=?, set_valid=1 where set_name=?");
			statement.bindString(1, end_time);
			statement.bindLong(2, dateTimeMs);
			// set_locked is bound as the string "0", and the column's NUMERIC affinity stores it
			// as the number 0.
			statement.bindString(3, "0");
			statement.bindString(4, setName);
			try {
				statement.execute();
				statement.close();
			} catch (final Exception ex) {
				ex.printStackTrace();
				throw ex;
			} finally {
			}
		}
	}
	
	/**
	 * Prunes old capture sets so that the counted sets stay within maxSnapshotCount after the new
	 * header is added, then inserts that header. Unlocked sets go first, oldest start_time first.
	 * Locked sets count as taken slots and are removed only under the overwrite rule below.
	 */
	public static void startSet(String setName,String  startDateTime,String setType,long dateTimeMs) {
		// delete oldest entry if necessary
		String limitQuery = "select count(*) from torroren_header where set_locked=1 order by end_time_number asc";
		int lockedCount = ProfilerDatabase.countRows(limitQuery);
		boolean hasLockedSets = false;
		int totalCount = 0;
		// Locked sets are only eligible for deletion when overwriteLockedSets is on and the locked
		// ones alone have already reached maxSnapshotCount.
		if (BigBrotherActivity.overwriteLockedSets && lockedCount >= BigBrotherActivity.maxSnapshotCount) {
			hasLockedSets = true;
		}

		// When locked sets may be overwritten, every header is counted and lockedCount is zeroed
		// so locked sets are not counted twice. Otherwise only unlocked headers are counted here,
		// and the locked count is added to them below.
		if (hasLockedSets) {
			limitQuery = "select count(*) from torroren_header";
			
			lockedCount = 0;
		} else {
			limitQuery = "select count(*) from torroren_header where set_locked=0";
		}

		totalCount = ProfilerDatabase.countRows(limitQuery);
		// Example: maxSnapshotCount 10, with 3 locked and 7 unlocked sets and no overwrite, gives
		// 7 + 3 = 10, which triggers pruning of one unlocked set.
		if (totalCount + lockedCount >= BigBrotherActivity.maxSnapshotCount) {
			
			// Deletion candidates are unlocked sets in ascending start_time order, or every set
			// when locked ones may be overwritten.
			String sql = "select set_name from torroren_header where set_locked=0 order by start_time asc";
			if (hasLockedSets)
				sql = "select set_name from torroren_header order by start_time asc";
			
			Cursor cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				// The extra 1 makes room for the header that is inserted below. For example, with
				// maxSnapshotCount 10, 10 counted sets and lockedCount 0, one set is deleted, so the new
				// one brings the total back to 10. The loop stops early if the cursor runs out of
				// names.
				int numToDelete = totalCount + lockedCount
						- BigBrotherActivity.maxSnapshotCount + 1;

				for (int i = 0; i < numToDelete; i++) {
					if (cursor.isAfterLast() == false) {
						String sName = cursor.getString(0);
						// Escaped once and reused for the four deletes. As in deleteSet, the set's
						// rows in torroren_cputemp are left in place.
						String quotedName = DatabaseUtils.sqlEscapeString(String.valueOf(sName));
						sql = "delete from torroren_header where set_name="+quotedName;
						// These deletes have no surrounding transaction, so each one commits on
						// its own.
						database.execSQL(sql);
						
						sql = "delete from torroren_analysis where set_name="+quotedName;
						database.execSQL(sql);

						sql = "delete from torroren_battery where set_name="+quotedName;
						database.execSQL(sql);

						sql = "delete from torroren_network where set_name="+quotedName;
						database.execSQL(sql);

						cursor.moveToNext();
					}
				}
				// The cursor is closed here only when pruning ran; no cursor is opened otherwise.
				cursor.close();
			}

		}

		String headerDml = "INSERT INTO torroren_header ";
		headerDml += "(set_name, start_time, set_type, set_locked,start_time_number,set_valid,expected_duration)";
		headerDml += " VALUES ";
		// set_locked and set_valid are fixed at 0, so the new set stays invalid until updateSetEnd
		// or insertSamples marks it valid.
		headerDml += "(?,?,?,0,?,0,?)";

		SQLiteStatement headerStatement = database.compileStatement(headerDml);
		headerStatement.bindString(1, setName);
		headerStatement.bindString(2, startDateTime);
		headerStatement.bindString(3, setType);
		headerStatement.bindLong(4, dateTimeMs);
		// The current captureIntervalMin is stored as this set's expected_duration.
		headerStatement.bindLong(5, BigBrotherActivity.captureIntervalMin);

		try {
			headerStatement.execute();
			
			headerStatement.close();
		} catch (final Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
		}
	}
	/**
	 * Writes one capture batch for the set named by the first process sample. CPU readings go in
	 * one transaction; process rows, the header close-out and battery rows go in a second one
	 * committed at the end. samples must hold at least one SampleRow, a non-empty netSamples must
	 * be index-aligned with samples, and wlBattery may be null.
	 */
	public static void insertSamples(ArrayList samples,ArrayList netSamples,ArrayList wlBattery,ArrayList cputemp){

		long dateTimeMs = System.currentTimeMillis();
		// Read before the loops so the CPU rows get the first sample's set. The process loop
		// overwrites it with each row's set, and the header update and battery rows use the last
		// one.
		String setName = ((SampleRow) samples.get(0)).setName;
		SQLiteStatement statement = null;
		try {
			// insert cputemp samples first
			statement = database.compileStatement("INSERT INTO torroren_cputemp (set_name,date_time,cpu_temp,date_time_number) values(?,?,?,?)");
			database.beginTransaction();
			
			// Each reading gets only set_name, temperature and time; cpu_freq and cpu_usage stay
			// null. date_time and date_time_number both get the millisecond clock, read
			// separately.
			for(int i=0;i<cputemp.size();i++){
				CpuReading cputemps = (CpuReading)cputemp.get(i);
				statement = database.compileStatement("INSERT INTO torroren_cputemp (set_name,date_time,cpu_temp,date_time_number) values(?,?,?,?)");

				statement.bindString(1, setName);
				statement.bindLong(2, System.currentTimeMillis());
				statement.bindLong(3,cputemps.temperature);
				statement.bindLong(4, System.currentTimeMillis());
				statement.execute();
				
			}
			statement.close();
		} catch (final Exception ex) {
			ex.printStackTrace();
			DeviceUtils.logException(ex.getMessage(), ex);
			// Ends the transaction without setTransactionSuccessful, rolling back every CPU row of
			// this batch, and the exception propagates.
			database.endTransaction();
			throw ex;
		} 
		try {
			// Commits the CPU rows. Errors here are printed and swallowed, so the process rows are
			// still attempted.
			database.setTransactionSuccessful();
			database.endTransaction();
			// end transactions
		}catch (final Exception ex) {
			ex.printStackTrace();
			
		} 
		

		// TOP processes
		String insertProcess = "INSERT INTO torroren_analysis ";
		insertProcess += "(package_name, set_name, date_time";
		insertProcess += ",process_name";//process_name
		insertProcess += ",pct_cpu";// pct_cpu
		insertProcess += ",memoryKB";
		insertProcess += ",user_name,date_time_number,rx,tx)";// user_name
		insertProcess += "VALUES (?,?,?,?,?,?,?,?,?,?)";

		// One compiled statement is reused for every row. All ten parameters are rebound before
		// each execute, so no value carries over from the row before.
		statement = database.compileStatement(insertProcess);
		// This second transaction spans the process rows, the header update and the battery rows,
		// which are all committed together at the end.
		database.beginTransaction();
		
		for (int index = 0; index < samples.size(); index++){
			SampleRow currentSample = (SampleRow) samples.get(index);

			String packageName = currentSample.packageName;
			setName = currentSample.setName;
			String dateTime = currentSample.sampleTime;
			String procName = currentSample.processName;
			String userName = currentSample.userName;
			int memSize = currentSample.memoryKb;
			int cpuPct =   currentSample.cpuPercent;
			// A bind that throws (bindString takes no null) ends the transaction in the catch below.
			try {
			statement.bindString(1, packageName);
			statement.bindString(2, setName);
			statement.bindString(3, dateTime);
			statement.bindString(4, procName);
			statement.bindLong(5, cpuPct);
			statement.bindLong(6, memSize);
			// A null user name is stored as Unknown; the other string fields must be non-null.
			statement.bindString(7, userName==null ? "Unknown" : userName);
			statement.bindLong(8, dateTimeMs);
			// Network counts come from the sample at the same index. An empty list or a null entry
			// stores 0 for both, so netSamples [ns0, null] gives the second row rx 0 and tx 0.
			if(netSamples.size()> 0)	{
				if(netSamples.get(index) != null){
					NetworkSample ns = (NetworkSample) netSamples.get(index);
					
					statement.bindLong(9, ns.getRxKb());
					statement.bindLong(10, ns.getTxKb());
				}else{
					statement.bindLong(9, 0);
					statement.bindLong(10, 0);
				}
			}else{
				statement.bindLong(9, 0);
				statement.bindLong(10, 0);
			}
				statement.execute();
			} catch (final Exception ex) {
				ex.printStackTrace();
				DeviceUtils.logException(ex.getMessage(), ex);
				// Ends the batch transaction as unsuccessful, which discards the process rows
				// already executed, and rethrows so the rest of the method is skipped.
				database.endTransaction();
				throw ex;
			} 
		}
		statement.close();

		try {

			// Closes the set the way updateSetEnd does, with the end time formatted by dateFormat
			// in the default locale, but without the deletion of empty sets.
			final Calendar newCal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
			String endTime = sdf.format(newCal.getTime());
			SQLiteStatement setStatement = database.compileStatement("UPDATE torroren_header SET end_time= ?, end_time_number=?, set_locked=?, set_valid=1 where set_name=?");
			setStatement.bindString(1, endTime);
			setStatement.bindLong(2, System.currentTimeMillis());
			setStatement.bindString(3, "0");
			setStatement.bindString(4, setName);

			setStatement.execute();
			setStatement.close();
		} catch (final Exception ex) {
			ex.printStackTrace();
			DeviceUtils.logException(ex.getMessage(), ex);
			// A failed header update rolls back the process rows of this batch as well.
			database.endTransaction();

			throw ex;
		} 
		
		
		// Battery rows here fill only the six base columns, each with the batch set name and
		// dateTimeMs.
		if(wlBattery!=null){
			// insert into torroren_battery
			String batteryDml = "INSERT INTO torroren_battery ";
			batteryDml += "(set_name, date_time";
			batteryDml += ",voltage";
			batteryDml += ",temperature";
			batteryDml += ",level,date_time_number) ";
			batteryDml += "VALUES (?,?,?,?,?,?)";

			SQLiteStatement batteryTrans = database.compileStatement(batteryDml);
			for (int index = 0; index < wlBattery.size(); index++) {
				BatteryRecord sample = (BatteryRecord) wlBattery.get(index);
				try {
				batteryTrans.bindString(1, setName);
				batteryTrans.bindString(2, sample.getDateTime());
				batteryTrans.bindLong(3, sample.getVoltage()); // voltage
				batteryTrans.bindLong(4, sample.getTemperature()); // temperature
				batteryTrans.bindLong(5, sample.getLevel()); // level
				batteryTrans.bindLong(6, dateTimeMs); // date time

					batteryTrans.execute();
					
				} catch (final Exception ex) {
					ex.printStackTrace();
					DeviceUtils.logException(ex.getMessage(), ex);
					// One failing battery row discards the whole second transaction, including the
					// process rows and the header update.
					database.endTransaction();

					throw ex;
				} finally {
				}
			}
			batteryTrans.close();
		}
		try {
			// Commits process rows, header update and battery rows together. A failure here is
			// printed and not rethrown.
			database.setTransactionSuccessful();
			database.endTransaction();
			// end transactions
		}catch (final Exception ex) {
			ex.printStackTrace();
			
		} 
		
	}
	/**
	 * Returns 'AUTO' CPU readings, oldest first. For maxTemp of 280 or less, rows come back raw.
	 * Above 280, the query returns at most 280 rows, one per hour key of date_time, each holding
	 * the max temperature, frequency and usage. In the grouped form the second column is the
	 * literal text 'set_name', not the column value.
	 */
	public static Cursor queryCpuTempSamples(int maxTemp) {
		String query=null;
		boolean useCurrentTable = (maxTemp > 280);
		if(!useCurrentTable){	
			query = "select _id, set_name, date_time ,cpu_temp, date_time_number,cpu_freq,cpu_usage from torroren_cputemp"
				+" where set_name='AUTO' order by date_time_number asc; ";
		}else if(maxTemp > 280){
			query = "select max(_id), 'set_name', strftime('%m-%d-%Y-%H',date_time) as date_time, max(cpu_temp) as cpu_temp,date_time_number,max(cpu_freq) as cpu_freq, max(cpu_usage) as cpu_usage from torroren_cputemp"
				+" where set_name='AUTO' ";
			query +=" group by strftime('%m-%d-%Y-%H',date_time) ";
			
			query += " order by date_time_number asc ";
			query = query + " limit 280"; 
		} else {
			query = "select max(_id), 'set_name', strftime('%m-%d-%Y-%H',date_time) as date_time, max(cpu_temp) as cpu_temp,date_time_number,max(cpu_freq) as cpu_freq, max(cpu_usage) as cpu_usage from torroren_cputemp"
				+" where set_name='AUTO' ";
			query +=" group by strftime('%m-%d-%Y-%H',date_time) ";
			query += " order by date_time_number asc; ";
			
			query = query + " limit 280";
		}
		Cursor cursor = database.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Runs a statement that returns no rows. Exceptions are printed and then rethrown to the
	 * caller.
	 */
	public static void executeSql(String sql) {
		try {
			database.execSQL(sql);
		} catch (final Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
		}
	}

	/**
	 * Rates recent CPU use from the five packages with the highest average pct_cpu in the last 24
	 * hours, leaving out processes named top or com.torroren.ProcessProfiler. No package above 50
	 * gives STATE_NONE. Any package above 50 gives STATE_LOW, or STATE_HIGH when one of them is
	 * com.torroren.ProcessProfiler. Any exception gives STATE_MEDIUM.
	 */
	public static int getCpuHealth() {
		int result = Snapshot.STATE_NONE;
		try {

			String query = " select _id, avg(pct_cpu) avg_cpu, package_name from torroren_analysis  where (process_name <> 'top' and process_name <> 'com.torroren.ProcessProfiler')  ";
			// Age in hours is local now in epoch seconds minus date_time in seconds, over 3600 in
			// integer division, so a row 23.9 hours old gives 23 and is kept.
			query += " and  (strftime('%s',datetime(DateTime('now'),'localtime')) - strftime('%s',DateTime(date_time)))/3600 < 24";
			query += " group by package_name ";
			query += " order by 2 desc ";
			query += " limit 5 ";

			Cursor cursor = database.rawQuery(query, null);
			int hitCount = 0;
			boolean hitBig = false;
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// getInt truncates the average, so 50.9 reads as 50 and does not count as a
					// hit.
					int avgCpu = cursor.getInt(1);
					if (avgCpu > 50) {
						hitCount++;
						String packageName = cursor.getString(2);
						// A null package_name throws here, and the catch then reports
						// STATE_MEDIUM.
						if (packageName.equals("com.torroren.ProcessProfiler"))
							hitBig = true;
					}
					cursor.moveToNext();
				}
			}
			if (hitCount > 0)
				result = hitBig ? Snapshot.STATE_HIGH : Snapshot.STATE_LOW;

		} catch (final Exception ex) {
			ex.printStackTrace();
			DeviceUtils.logException("Error determining CPU health", ex);
			result = Snapshot.STATE_MEDIUM;
		} finally {
		}
		return result;
	}

	/**
	 * Lists valid sets whose end is after their start and whose max_cpu is above zero, with
	 * per-set figures from correlated subqueries. max_cpu sums each process's peak pct_cpu, so
	 * peaks of 30 and 20 give 50. max_temp is the highest battery temperature, max_mem is the
	 * largest memoryKB over 1024, max_net sums rx+tx, and samples counts process rows.
	 */
	public static Cursor querySetSummaries(int type) {
		String sorting = " SELECT _id, set_name, end_time, start_time, set_type, set_locked, ";
		sorting += " (select sum(sum_cpu) from (select distinct process_name, max(pct_cpu) as sum_cpu from torroren_analysis where pct_cpu>0 and set_name=h.set_name group by process_name) )as max_cpu, ";
		sorting += " (select max(temperature) from torroren_battery where set_name=h.set_name) as max_temp, ";
		sorting += " (select max(memoryKB)/1024 from torroren_analysis where set_name=h.set_name) as max_mem, ";
		sorting += " (select sum(rx+tx) from torroren_analysis where set_name=h.set_name) as max_net,  ";
		sorting += " (select count(*) from torroren_analysis where set_name=h.set_name) as samples, expected_duration  ";
		// Rounding the JulianDay difference times 86400 gives the duration in whole seconds. A set
		// whose end_time equals its start_time, or is still null, is left out.
		sorting += " from torroren_header h where round((JulianDay(end_time) - JulianDay(start_time))*86400) >0 and set_valid=1 and  max_cpu>0";

		if (2 == type) {
			// order by 7 sorts on the seventh selected column, max_cpu. Types 1 and 0 sort by
			// set_name descending, and any other type leaves the order unspecified.
			sorting += " order by 7 desc";
		} else if (1 == type)
			sorting += " order by set_name desc";
		else if (type == 0)
			sorting += " order by set_name desc";

		// The += also writes back into sorting, so query and sorting hold the same text. The
		// result is capped at maxSnapshotCount rows.
		String query = sorting += " LIMIT " + BigBrotherActivity.maxSnapshotCount;

		Cursor cursor = database.rawQuery(query, null);
		if (cursor != null)
			cursor.moveToFirst();
		return cursor;
	}

	/**
	 * Adds up each process's peak pct_cpu in the set, like the max_cpu column of querySetSummaries
	 * but without its pct_cpu>0 filter. Peaks of 40, 25 and 0 give 65, and an unknown set gives 0.
	 */
	public static int sumCpuForSet(String setName) {
		String sql = "select distinct process_name, max(pct_cpu) from torroren_analysis "
				+ "where set_name=" + DatabaseUtils.sqlEscapeString(String.valueOf(setName));
		sql = sql + "\tgroup by process_name ";
		sql = sql + "\torder by 2 desc";
		Cursor cursor = database.rawQuery(sql, null);
		int result = 0;
		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				result += cursor.getInt(1);
				cursor.moveToNext();
			}

			cursor.close();
		}

		return result;
	}

	/**
	 * True when no header has set_valid 1, so sets that were started through startSet but never
	 * closed do not count.
	 */
	public static boolean isDatabaseEmpty() {
		String query = "select count(*) from torroren_header where set_valid=1";
		Cursor cursor = database.rawQuery(query, null);
		

		// move cursor
		if (cursor != null) {
			cursor.moveToFirst();
			int result = cursor.getInt(0);
			cursor.close();
			return result <= 0;
		}
		return true;
	}

	/**
	 * Battery rows of one set in table order, since the query has no ORDER BY; the set name is
	 * escaped with sqlEscapeString.
	 */
	public static Cursor queryBatteryForSet(String setName) {
		String query = "select _id, date_time, temperature ,level,date_time_number from torroren_battery where set_name="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(setName));

		Cursor cursor = database.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Wipes all data by dropping and recreating the five tables, then rebuilds the indexes and
	 * runs VACUUM to shrink the file. Each drop and create has its own try, so a missing table
	 * only prints a trace and the next step still runs.
	 */
	public static void recreateTables() {

		// TABLE CREATION DROP THEM FIRST
		try {
			database.execSQL(dropAnalysisTable);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}

		try {
			database.execSQL(createAnalysisTable);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}

		// TABLE CREATION
		// DROP HEADER TABLE
		try {
			database.execSQL(dropHeaderTable);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		// CREATE HEADER TABLE
		try {
			database.execSQL(createHeaderTable);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}

		try {
			database.execSQL(dropBatteryTable);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		// CREATE BATTERY TABLE
		try {
			database.execSQL(createBatteryTable);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}

		try {
			database.execSQL(dropNetworkTable);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		// CREATE NETWORK TABLE
		try {
			database.execSQL(createNetworkTable);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		// DROP torroren_cputemp TABLE
		try {
			database.execSQL(dropCpuTempTable);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		// CREATE torroren_cputemp TABLE
		try {
			database.execSQL(createCpuTempTable);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		// CREATE indices
		try {
			database.execSQL(indexAnalysisSetName);
			database.execSQL(indexBatteryTemp);
			database.execSQL(indexHeaderSetName);
			database.execSQL(indexCpuTempSetName);
			database.execSQL(indexAnalysisProcName);
			database.execSQL(indexAnalysisDateTime);
			database.execSQL(indexAnalysisProcMemCpu);
			database.execSQL(indexCpuTempSetTempFreq);
			
		} catch (final Exception ex) {
			ex.printStackTrace();

		}
		// compact the database file
				try {
					// SQLite rejects VACUUM inside a transaction, so this method must not be
					// called while one is open.
					database.execSQL("VACUUM");
				} catch (final Exception ex) {
					ex.printStackTrace();

				}
	}
	/**
	 * Returns the first column of the first row as an int, meant for count(*) queries. It returns
	 * -1 only when rawQuery gives null, and a query with no rows makes getInt throw on the empty
	 * cursor.
	 */
	public static int countRows(String query){
		int cnt = -1;
		Cursor cursor = database.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToFirst();
			cnt = cursor.getInt(0);
			cursor.close();
		}
		return cnt;
	}
	/**
	 * Removes headers that were never marked valid, inside its own transaction. Their sample rows
	 * in the other tables are left in place.
	 */
	public static void deleteInvalidSets(){
		database.beginTransaction();
		String sql = "delete from torroren_header where set_valid=0";
		database.execSQL(sql);
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	/**
	 * Returns the first column of the first row as text, which is null for a SQL NULL. Like
	 * countRows, it needs at least one row.
	 */
	public static String queryFirstString(String sql){
		String result = null;
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null) {
			cursor.moveToFirst();
			result = cursor.getString(0);
			cursor.close();
		}
		return result;
	}
	/**
	 * Locked sets are skipped by pruning in startSet unless overwriteLockedSets is on and locked
	 * sets alone fill maxSnapshotCount. updateSetEnd and insertSamples set the flag back to 0 when
	 * they close a set.
	 */
	public static void lockSet(String setName){
		SQLiteStatement setStatement = database.compileStatement("UPDATE torroren_header SET set_locked=1 where set_name=?");
		setStatement.bindString(1, setName);
		try {
			setStatement.execute();
			setStatement.close();
		} catch (final Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
		}
	}
	/**
	 * Puts the set back among the first candidates for pruning in startSet.
	 */
	public static void unlockSet(String setName){
		SQLiteStatement setStatement = database.compileStatement("UPDATE torroren_header SET set_locked=0 where set_name=?");
		setStatement.bindString(1, setName);
		try {
			setStatement.execute();
			setStatement.close();
		} catch (final Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
		}
	}
	/**
	 * All four deletes commit or roll back together. Rows in torroren_cputemp are not touched.
	 */
	public static void deleteSet(String setName){
		// String.valueOf turns a null name into the text null, so the deletes then target a set
		// literally named null.
		String quotedName = DatabaseUtils.sqlEscapeString(String.valueOf(setName));
		database.beginTransaction();
		database.execSQL("delete from torroren_analysis where set_name="+quotedName);
		database.execSQL("delete from torroren_header where set_name="+quotedName);
		database.execSQL("delete from torroren_battery where set_name="+quotedName);
		database.execSQL("delete from torroren_network where set_name="+quotedName);
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	/**
	 * Removes every single and double quote, so a'b"c becomes abc. A null input throws
	 * NullPointerException from replace.
	 */
	private static String stripQuotes(String input) {
		String result = input;
		result = result.replace("'", "");
		result = result.replace("\"", "");
		return result;
	}
	/**
	 * Private, so getInstance is the only creator. It sets the static instance before returning,
	 * and openWritable reads that field.
	 */
	private ProfilerDatabase(Context context, String fullName) {
		super(context, fullName, null, dbVersion);
		appContext = context;
		instance = this;
	}
    /**
     * Ranks processes across all sets, skipping top and rows whose package is
     * com.torroren.ProcessProfiler, by average pct_cpu and then by row count, capped at 50 rows.
     * The samples column holds the latest date_time text, not a count.
     */
    public final Cursor queryTopProcesses() {
        String query = "select _id, max(pct_cpu) max_cpu, max(memoryKB) max_mem, process_name,package_name,sum(rx+tx) max_net, avg(pct_cpu) avg_cpu, max(date_time) samples from torroren_analysis a ";
        query += "where (process_name <> 'top' and package_name <> 'com.torroren.ProcessProfiler') ";
        query += " group by process_name ";
        new DeviceUtils();
        // With cpuThreshold 0, processes that average exactly 0 are listed only when
        // includeIdleProcesses is on, through >= instead of >.
        if(BigBrotherActivity.includeIdleProcesses)
        	query += " having avg(pct_cpu) >= "+this.cpuThreshold+" and  count(*) >= "+this.minSamples+"";
        else
        	query += " having avg(pct_cpu) > "+this.cpuThreshold+" and  count(*) >= "+this.minSamples;
        query += " order by avg(pct_cpu) desc,  count(*) desc ";
        query = query + " LIMIT " + "50";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    /**
     * Per-process figures for one set: peak and average CPU and memory, row count, and summed rx
     * and tx. The set name is escaped before it is added to the SQL.
     */
    public final Cursor queryProcessesForSet(final String setName) {
        String query = "select _id, max(pct_cpu) max_cpu,avg(pct_cpu) avg_cpu, max(memoryKB) max_mem, avg(memoryKB) avg_mem, process_name, package_name, count(*) samples, sum(rx) max_netrx, sum(tx) max_nettx from torroren_analysis ";
        query +=" where (process_name <> 'top' and process_name <> 'com.torroren.ProcessProfiler') and set_name=" + DatabaseUtils.sqlEscapeString(String.valueOf(setName));
        query += " group by process_name ";
        // Only processes whose average exceeds cpuThreshold are listed, up to maxProcesses,
        // with the highest peak first.
        query += " having avg(pct_cpu)>"+this.cpuThreshold ;
        query += " order by  max(pct_cpu)  desc, avg(memoryKB) desc";
        query = query + " LIMIT " + BigBrotherActivity.maxProcesses;

        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

	/**
	 * Builds the five tables and the eight indexes for a new database file. An exception stops the
	 * remaining statements, and only a message is logged.
	 */
	@Override
	public final void onCreate(final SQLiteDatabase database) {
		try {
			database.execSQL(createAnalysisTable);

			database.execSQL(createHeaderTable);

			database.execSQL(createBatteryTable);

			database.execSQL(createNetworkTable);

			database.execSQL(createCpuTempTable);
			database.execSQL(indexAnalysisSetName);
			database.execSQL(indexBatteryTemp);
			database.execSQL(indexHeaderSetName);
			database.execSQL(indexCpuTempSetName);
			database.execSQL(indexAnalysisProcName);
			database.execSQL(indexAnalysisDateTime);
			database.execSQL(indexAnalysisProcMemCpu);
			database.execSQL(indexCpuTempSetTempFreq);
		} catch (final Exception ex) {
			DeviceUtils.logMessage("Error creating database");
		}

	}

	/**
	 * Brings an older file to the current schema. Each block probes for one column by querying it,
	 * and only when that query throws does it add the column and backfill. Each step catches its
	 * own exceptions so the next one still runs. Some updates run on every upgrade whatever the
	 * old version: expected_duration becomes 3, and the battery detail columns become N/A and 0 on
	 * all rows.
	 */
	@Override
	public final void onUpgrade(final SQLiteDatabase database, int oldVersion,
			int newVersion) {

		try {
			// SET_TYPE Column check
			String columnName = "set_type";
			String[] columns = new String[] { columnName };
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;
			String limit = null;
			// Only compiling the query matters. A missing column makes it throw, which leads to
			// the catch that adds the column.
			Cursor cursor = database.query("torroren_header", columns, selection,
					selectionArgs, groupBy, having, orderBy, limit);

			// Existing headers with no type become MANUAL.
			String updateQuery = "update torroren_header set set_type='MANUAL' where set_type is NULL";
			database.execSQL(updateQuery);

		} catch (final Exception ex) {
			try {
				String alterQuery = "alter table torroren_header ADD COLUMN  set_type TEXT";
				database.execSQL(alterQuery);

				String updateQuery = "update torroren_header set set_type='MANUAL' where set_type is NULL";
				database.execSQL(updateQuery);
			} catch (final Exception ec) {
			}

		}

		try {
			// PACKAGE_NAME Column check
			String columnName = "package_name";
			String[] columns = new String[] { columnName };
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;
			String limit = null;
			Cursor cursor = database.query("torroren_analysis", columns,
					selection, selectionArgs, groupBy, having, orderBy, limit);

		} catch (final Exception ex) {
			try {
				String alterQuery = "alter table torroren_analysis ADD COLUMN  package_name TEXT";
				database.execSQL(alterQuery);

				// Existing rows get their process_name copied into the new package_name.
				String updateQuery = "update torroren_analysis set package_name=process_name where package_name is NULL";
				database.execSQL(updateQuery);
			} catch (final Exception ec) {
			}
		}

		try {
			// torroren_network table creation check

			database.execSQL(createNetworkTable);
		} catch (final Exception ex) {
			DeviceUtils.logException("Error upgrading database", ex);
			ex.printStackTrace();
		}

		try {
			// rx Column check
			String columnName = "rx";
			String[] columns = new String[] { columnName };
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;
			String limit = null;
			Cursor cursor = database.query("torroren_analysis", columns,
					selection, selectionArgs, groupBy, having, orderBy, limit);

		} catch (final Exception ex) {
			try {
				String alterQuery = "alter table torroren_analysis ADD COLUMN  rx NUMERIC";
				database.execSQL(alterQuery);

				// Rows stored before the column existed get 0 received, so sums over rx+tx are not
				// null.
				String updateQuery = "update torroren_analysis set rx=0 where rx is NULL";
				database.execSQL(updateQuery);
			} catch (final Exception ec) {
				DeviceUtils.logException("Error upgrading database", ec);
				ec.printStackTrace();
			}
		}

		try {
			// tx Column check
			String columnName = "tx";
			String[] columns = new String[] { columnName };
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;
			String limit = null;
			Cursor cursor = database.query("torroren_analysis", columns,
					selection, selectionArgs, groupBy, having, orderBy, limit);

		} catch (final Exception ex) {
			try {
				String alterQuery = "alter table torroren_analysis ADD COLUMN  tx NUMERIC";
				database.execSQL(alterQuery);

				String updateQuery = "update torroren_analysis set tx=0 where tx is NULL";
				database.execSQL(updateQuery);
			} catch (final Exception ec) {
				DeviceUtils.logException("Error upgrading database", ec);
				ec.printStackTrace();
			}
		}

		try {
			// date_time_number Column check torroren_analysis
			String columnName = "date_time_number";
			String[] columns = new String[] { columnName };
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;
			String limit = null;
			Cursor cursor = database.query("torroren_analysis", columns,
					selection, selectionArgs, groupBy, having, orderBy, limit);

		} catch (final Exception ex) {
			try {
				String alterQuery = "alter table torroren_analysis ADD COLUMN  date_time_number NUMERIC";
				database.execSQL(alterQuery);

				// Backfills epoch milliseconds by parsing each stored date_time with dateFormat in
				// the default time zone. A row that fails to parse throws, which ends the loop and
				// leaves the remaining rows null.
				Cursor cursor = database.rawQuery(
						"select _id, date_time from torroren_analysis", null);
				final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat,Locale.getDefault());
				if (cursor != null) {
					cursor.moveToFirst();

				}
				while (!cursor.isAfterLast()) {
					String dateTime = cursor.getString(1);
					long id = cursor.getLong(0);
					Date date = sdf.parse(dateTime);
					long dateNumber = date.getTime();

					String updateBattery = "update torroren_analysis set date_time_number="
							+ dateNumber + " where _id=" + id;
					database.execSQL(updateBattery);
					cursor.moveToNext();
				}
			} catch (final Exception ec) {
				DeviceUtils.logException("Error upgrading database", ec);
				ec.printStackTrace();
			}
		}

		try {
			// date_time_number Column check torroren_battery
			String columnName = "date_time_number";
			String[] columns = new String[] { columnName };
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;
			String limit = null;
			Cursor cursor = database.query("torroren_battery", columns,
					selection, selectionArgs, groupBy, having, orderBy, limit);

		} catch (final Exception ex) {
			try {
				String alterQuery = "alter table torroren_battery ADD COLUMN  date_time_number NUMERIC";
				database.execSQL(alterQuery);

				// Same backfill for battery rows, with the same stop on the first row that does
				// not parse.
				Cursor cursor = database.rawQuery(
						"select _id, date_time from torroren_battery", null);
				final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat,
						Locale.getDefault());
				if (cursor != null) {
					cursor.moveToFirst();

				}
				while (!cursor.isAfterLast()) {
					String dateTime = cursor.getString(1);
					long id = cursor.getLong(0);
					Date date = sdf.parse(dateTime);
					long dateNumber = date.getTime();

					String updateBattery = "update torroren_battery set date_time_number="
							+ dateNumber + " where _id=" + id;
					database.execSQL(updateBattery);
					cursor.moveToNext();
				}
			} catch (final Exception ec) {
				DeviceUtils.logException("Error upgrading database", ec);
				ec.printStackTrace();
			}
		}

		try {
			// start_time_number Column check torroren_header
			String columnName = "start_time_number";
			String[] columns = new String[] { columnName };
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;
			String limit = null;
			Cursor cursor = database.query("torroren_header", columns, selection,
					selectionArgs, groupBy, having, orderBy, limit);

		} catch (final Exception ex) {
			try {
				String alterQuery = "alter table torroren_header ADD COLUMN  start_time_number NUMERIC";
				database.execSQL(alterQuery);
			} catch (final Exception ec) {
				DeviceUtils.logException("Error upgrading database", ec);
				ec.printStackTrace();
			}
		}

		try {
			// end_time_number Column check torroren_header
			String columnName = "end_time_number";
			String[] columns = new String[] { columnName };
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;
			String limit = null;
			Cursor cursor = database.query("torroren_header", columns, selection,
					selectionArgs, groupBy, having, orderBy, limit);

		} catch (final Exception ex) {
			try {
				String alterQuery = "alter table torroren_header ADD COLUMN  end_time_number NUMERIC";
				database.execSQL(alterQuery);

				// Both start and end are parsed for each header, so a header with a null end_time
				// throws and stops the backfill of the rows after it.
				Cursor cursor = database.rawQuery(
						"select _id, start_time, end_time from torroren_header",
						null);
				final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat,
						Locale.getDefault());
				if (cursor != null) {
					cursor.moveToFirst();

				}
				while (!cursor.isAfterLast()) {
					long id = cursor.getLong(0);
					String endTime = cursor.getString(2);
					Date end_date = sdf.parse(endTime);
					long end_date_time = end_date.getTime();
					String startTime = cursor.getString(1);
					Date start_date = sdf.parse(startTime);
					long start_date_time = start_date.getTime();
					String updateBattery = "update torroren_header set start_time_number="
							+ start_date_time
							+ ",end_time_number="
							+ end_date_time + " where _id=" + id;
					database.execSQL(updateBattery);
					cursor.moveToNext();
				}
			} catch (final Exception ec) {
				DeviceUtils.logException("Error upgrading database", ec);
				ec.printStackTrace();
			}
		}
		try {
			// set_locked Column check torroren_header
			String columnName = "set_locked";
			String[] columns = new String[] { columnName };
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;
			String limit = null;
			Cursor cursor = database.query("torroren_header", columns, selection,
					selectionArgs, groupBy, having, orderBy, limit);

		} catch (final Exception ex) {
			try {
				String alterQuery = "alter table torroren_header ADD COLUMN  set_locked NUMERIC";
				database.execSQL(alterQuery);

				// Sets that existed before locking was added all start unlocked.
				String updateQuery = "update torroren_header set set_locked=0";
				database.execSQL(updateQuery);
			} catch (final Exception ec) {
				DeviceUtils.logException("Error upgrading database", ec);
				ec.printStackTrace();
			}
		}
		try {
			// set_valid Column check torroren_header
			String columnName = "set_valid";
			String[] columns = new String[] { columnName };
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;
			String limit = null;
			Cursor cursor = database.query("torroren_header", columns, selection,
					selectionArgs, groupBy, having, orderBy, limit);

		} catch (final Exception ex) {
			try {
				String alterQuery = "alter table torroren_header ADD COLUMN  set_valid NUMERIC";
				database.execSQL(alterQuery);

				// Sets that existed before validity was tracked are all marked valid, so they stay
				// listed.
				String updateQuery = "update torroren_header set set_valid=1";
				database.execSQL(updateQuery);
			} catch (final Exception ec) {
				DeviceUtils.logException("Error upgrading database", ec);
				ec.printStackTrace();
			}
		}

		try {
			// Stored type AUTO is renamed to CPU on every upgrade.
			database.execSQL("UPDATE torroren_header SET set_type='CPU' where set_type='AUTO'");
		} catch (final Exception ec) {
			DeviceUtils.logException("Error upgrading database", ec);
			ec.printStackTrace();
		}
		finally {
		}

		try {
			// expected_duration Column check torroren_header
			String columnName = "expected_duration";
			String[] columns = new String[] { columnName };
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;
			String limit = null;
			Cursor cursor = database.query("torroren_header", columns, selection, selectionArgs, groupBy, having, orderBy, limit);


		} catch (final Exception ex) {
			try {
				String alterQuery = "alter table torroren_header ADD COLUMN  expected_duration NUMERIC";
				database.execSQL(alterQuery);

			} catch (final Exception ec) {
				DeviceUtils.logException("Error upgrading database expected_duration", ec);
				ec.printStackTrace();
			}
		}
		try {
			// Runs outside the probe, so every header gets expected_duration 3 on each upgrade.
			database.execSQL("update torroren_header set expected_duration=3");
		} catch (final Exception ec) {
			DeviceUtils.logException("Error upgrading database expected_duration", ec);
			ec.printStackTrace();
		} finally {
		}

		// torroren_battery
		try {
			// health Column check torroren_battery
			String columnName = "health";
			String[] columns = new String[] { columnName };
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;
			String limit = null;
			Cursor cursor = database.query("torroren_battery", columns, selection, selectionArgs, groupBy, having, orderBy, limit);


		} catch (final Exception ex) {
			try {
				// The five detail columns are added in sequence; if one already exists, the ones
				// after it are not added.
				database.execSQL("alter table torroren_battery ADD COLUMN  health TEXT");

				database.execSQL("alter table torroren_battery ADD COLUMN charging TEXT");

				database.execSQL("alter table torroren_battery ADD COLUMN  technology TEXT");

				database.execSQL("alter table torroren_battery ADD COLUMN  current_avg NUMERIC");

				database.execSQL("alter table torroren_battery ADD COLUMN   pluggedType TEXT");

			} catch (final Exception ec) {
				DeviceUtils.logException("Error upgrading database expected_duration", ec);
				ec.printStackTrace();
			}
		}
		try {
			// Overwrites the detail columns of every battery row on each upgrade, including rows
			// written by insertSample.
			database.execSQL("update torroren_battery set health='N/A',  charging='N/A',  technology='N/A',  current_avg=0,   pluggedType='N/A' ");
		} catch (final Exception ec) {
			DeviceUtils.logException("Error upgrading database expected_duration", ec);
			ec.printStackTrace();
		} finally {
		}

		// table torroren_cputemp
		try {
			// CREATE TABLE torroren_cputemp

			database.execSQL(createCpuTempTable);
		} catch (final Exception ex) {
			try {
				DeviceUtils.logException("Error upgrading database", ex);
				ex.printStackTrace();

			} catch (final Exception ec) {
				DeviceUtils.logException("Error upgrading database", ec);
				ec.printStackTrace();
			} finally {
			}
		}
		// CREATE indices
		try {
			// On a file that already has idx_ba_setname, the first statement throws and the
			// remaining indexes in this block are not attempted.
			database.execSQL(indexAnalysisSetName);
			database.execSQL(indexBatteryTemp);
			database.execSQL(indexHeaderSetName);
			database.execSQL(indexCpuTempSetName);
			database.execSQL(indexAnalysisProcName);
			database.execSQL(indexAnalysisDateTime);
			database.execSQL(indexAnalysisProcMemCpu);
			database.execSQL(indexCpuTempSetTempFreq);
			
		} catch (final Exception ex) {
			try {
				DeviceUtils.logException("Error upgrading database", ex);
				ex.printStackTrace();

			} catch (final Exception ec) {
				DeviceUtils.logException("Error upgrading database index", ec);
				ec.printStackTrace();
			} finally {
			}
		}
	}

}
