/*
 * Runs a separate JVM that serves the lookup API for the whole class, reads its port from the
 * first line it prints, and before each test points the app's server URL preference at it. Tests
 * seed data through ServerClient or a recording written to the database, reach
 * ProcessLookupActivity through a process list's context menu, and check rows, dialogs, or the
 * JSON the server stores. The failure test points the URL at a port that was just freed.
 */
package com.torroren.ProcessProfilerP;

import static com.torroren.ProcessProfilerP.MainScreenTest.awaitDialog;
import static com.torroren.ProcessProfilerP.MainScreenTest.click;
import static com.torroren.ProcessProfilerP.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.torroren.ProcessProfilerP.data.ProcessQuery;
import com.torroren.ProcessProfilerP.data.SampleRow;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;
import com.torroren.ProcessProfilerP.data.ServerClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Online process lookup against the stand-in server (stubs/server/LookupServer.java, started here
 * on a free loopback port): look up, rate, comment, upload a recording's statistics, and the error
 * dialogs. Each job starts at a recording's process list, as the app reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {
	/**
	 * Server data lasts across all tests in the class, so each test uses its own package names and
	 * recording set names.
	 */
	private static Process server;
	private static int port;
	private static File data;

	@BeforeClass
	public static void startServer() throws Exception {
		// Creating then deleting the file yields an unused path, and the server keeps its JSON
		// store there.
		data = File.createTempFile("lookup", ".json");
		data.delete();
		// Launches the single source file directly, so the working directory must be the project
		// root. Port 0 lets the server pick a free port, and merging stderr means a startup error
		// becomes the first line the assertion shows.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/LookupServer.java",
				"0", data.getPath()).redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertTrue("server said: " + line, line != null && line.startsWith("LookupServer listening on port "));
		// The port is the last space-separated word, so "LookupServer listening on port 41234"
		// gives 41234.
		port = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.destroy();
		// Waits for the process to end before its data file is deleted.
		server.waitFor();
		data.delete();
	}

	@Before
	public void setUp() {
		Host.fresh();
		// Set after fresh, so every test starts pointed at the running server.
		serverAt(port);
	}

	@After
	public void tearDown() {
		Host.shutdown();
	}

	/** Lookup: "Look up process online" lists the server's descriptions of it with their rating. */
	@Test
	public void looksUpProcessAndListsDescriptionsWithRating() throws Exception {
		// Installed so the lookup screen can show the label Mail next to the package.
		install("com.example.mail", "Mail");
		ProcessQuery comment = new ProcessQuery();
		comment.packageName = "com.example.mail";
		comment.note = "Syncs mail in the background";
		new ServerClient(Host.app());
		ServerClient.submitQuery(comment);
		// The same query object is sent twice with different notes, which gives two entries; the
		// rating below goes with the second note, which row 1 shows with four stars.
		comment.note = "Safe to stop";
		ServerClient.submitQuery(comment);
		comment.rating = 4;
		ServerClient.updateRating(comment);

		ProcessLookupActivity lookup = lookUp(processList("mail", "com.example.mail"), 0);
		assertEquals("Mail\n(com.example.mail)", lookup.processNameView.getText().toString());
		assertEquals("(com.example.mail)", lookup.packageNameView.getText().toString());
		assertNotNull(lookup.getActionBar());
		// The adapter is only set once the server's reply has arrived.
		waitFor(() -> lookup.getListAdapter() != null);
		ListAdapter rows = lookup.getListAdapter();
		assertEquals(2, rows.getCount());
		View row = rows.getView(1, null, lookup.getListView());
		assertEquals("Safe to stop", text(row, R.id.pdescription));
		assertEquals(R.drawable.fourstar, stars(row));
	}

	/** Rating: changing an entry's stars stores the rating on the server; a refresh shows it. */
	@Test
	public void ratingAnEntryIsStoredOnTheServer() throws Exception {
		ProcessQuery comment = new ProcessQuery();
		comment.packageName = "com.example.radio";
		comment.note = "Keeps the radio awake";
		new ServerClient(Host.app());
		ServerClient.submitQuery(comment);

		ProcessLookupActivity lookup = lookUp(processList("radio", "com.example.radio"), 0);
		waitFor(() -> lookup.getListAdapter() != null);
		// An entry nobody has rated shows the zero-star image.
		assertEquals(R.drawable.zero_star, stars(lookup.getListAdapter().getView(0, null, lookup.getListView())));
		ListView list = lookup.getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Keeps the radio awake", text(info.getWindow().getDecorView(), R.id.descriptionD));
		((RatingBar) info.findViewById(R.id.ratingBar)).setRating(3);
		// Gives the rating change time to reach the server before the refresh asks for the list
		// again.
		Host.run(300);
		assertTrue(lookup.getWindow().performPanelIdentifierAction(android.view.Window.FEATURE_OPTIONS_PANEL, R.id.refresh, 0));
		waitFor(() -> stars(lookup.getListAdapter().getView(0, null, lookup.getListView())) == R.drawable.threestar);
	}

	/**
	 * Comment (and nothing found): a process without descriptions offers to add one; the comment is
	 * stored and a later lookup lists it, with the process's name, which a further comment keeps.
	 */
	@Test
	public void commentOnProcessWithoutDescriptionIsListedByLaterLookup() throws Exception {
		install("com.example.maps", "Maps");
		ProcessListActivity processes = processList("maps", "com.example.maps");
		ProcessLookupActivity lookup = lookUp(processes, 0);
		// No descriptions exist for this package, so the screen offers to add one.
		AlertDialog prompt = awaitDialog("Unable to find a description for this process in the database, would you like to add one now?");
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Host.app().getString(R.string.process_add), text(add.getWindow().getDecorView(), R.id.processNameX));
		((EditText) add.findViewById(R.id.descriptionD)).setText("Uses GPS while navigating");
		click(add, DialogInterface.BUTTON_POSITIVE);
		// Dismissing the confirmation after a successful comment closes the lookup screen.
		click(awaitDialog("Comment awaiting approval"), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(lookup.isFinishing());

		// A second lookup from the same list now finds the stored comment.
		ProcessLookupActivity later = lookUp(processes, 0);
		waitFor(() -> later.getListAdapter() != null);
		ListView list = later.getListView();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Uses GPS while navigating", text(row, R.id.pdescription));
		list.performItemClick(row, 0, 0);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Maps\n(com.example.maps)", text(info.getWindow().getDecorView(), R.id.processNameD));
		// The positive button on the info dialog opens another add dialog, which must still carry
		// the process's name.
		click(info, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Maps\n(com.example.maps)",
				text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.processNameD));
	}

	/** Upload: "Upload to online database" sends every listed process's CPU and memory figures. */
	@Test
	public void uploadSendsTheRecordingsProcessStatistics() throws Exception {
		// Each figure follows from the two samples: the game's CPU 40 and 20 give a maximum of 40
		// and an average of 30, and its memory 3000 and 1000 give 3000 and 2000. The music app's
		// 12 and 8 give 12 and 10, and its 2000 and 2000 give 2000 for both.
		ProcessListActivity processes = processList("upload", "com.example.game", "com.example.music");
		contextItem(processes, 0, R.string.mnuPOLUploadtoOnlineDB);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Host.app().getString(R.string.plaUploadWarning), shadowOf(confirm).getMessage().toString());
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		// The upload is done once the dialog with the plaProcOptionsG2 text appears.
		awaitDialog(Host.app().getString(R.string.plaProcOptionsG2));

		JSONArray stats = new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8")).getJSONArray("stats");
		StringBuilder held = new StringBuilder();
		for (int i = 0; i < stats.length(); i++) {
			JSONObject s = stats.getJSONObject(i);
			held.append(s.getString("packageName")).append(' ').append(s.getInt("maxCpu")).append(' ')
					.append(s.getInt("avgCpu")).append(' ').append(s.getInt("maxMem")).append(' ')
					.append(s.getInt("avgMem")).append(';');
		}
		// Stats appear in the order of the process list's rows.
		assertEquals("com.example.game 40 30 3000 2000;com.example.music 12 10 2000 2000;", held.toString());
	}

	/** No server: when the server can't be reached, rating, commenting, lookup and upload each say so. */
	@Test
	public void serverDownShowsErrorDialogs() throws Exception {
		ProcessQuery comment = new ProcessQuery();
		comment.packageName = "com.example.clock";
		comment.note = "Sets alarms";
		new ServerClient(Host.app());
		// Seeded while the server is still reachable, so the lookup below has a row to open.
		ServerClient.submitQuery(comment);
		ProcessListActivity processes = processList("down", "com.example.clock");
		ProcessLookupActivity lookup = lookUp(processes, 0);
		waitFor(() -> lookup.getListAdapter() != null);
		// Binds any free port and releases it when the try block ends, so the URL points at a port
		// nobody listens on and connections are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			serverAt(s.getLocalPort());
		}

		ListView list = lookup.getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		((RatingBar) info.findViewById(R.id.ratingBar)).setRating(5);
		// The failed rating upload reports the generic error.
		click(awaitDialog("An error occured, please try again"), DialogInterface.BUTTON_NEUTRAL);
		click(info, DialogInterface.BUTTON_POSITIVE);
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.descriptionD)).setText("Rings");
		click(add, DialogInterface.BUTTON_POSITIVE);
		click(awaitDialog("An error occured, please try again"), DialogInterface.BUTTON_NEUTRAL);
		// Unlike a stored comment, a failed one leaves the lookup screen open.
		assertFalse(lookup.isFinishing());

		assertTrue(lookup.getWindow().performPanelIdentifierAction(android.view.Window.FEATURE_OPTIONS_PANEL, R.id.refresh, 0));
		// A failed refresh shows its own message and then closes the screen.
		click(awaitDialog("The server reported an error while retrieving the informaiton, please try again"),
				DialogInterface.BUTTON_NEUTRAL);
		assertTrue(lookup.isFinishing());

		contextItem(processes, 0, R.string.mnuPOLUploadtoOnlineDB);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The upload error dialog shows the connection failure's message.
		awaitDialog("Connection refused");
	}

	private static void serverAt(int p) {
		// commit writes synchronously, so the app reads the new URL on its next request.
		Host.prefs().edit().putString(ServerClient.PREF_SERVER_URL, "http://127.0.0.1:" + p).commit();
	}

	/** An installed app whose process is named after its package, as the device lists it. */
	private static void install(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// The process name equals the package, matching the recordings written by processList.
		info.applicationInfo.processName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(Host.app().getPackageManager()).installPackage(info);
	}

	/**
	 * A recording of one or two processes written as the recorder writes it (two samples each: cpu
	 * 40/20 % and memory 3000/1000 KB for the first, 12/8 % and 2000/2000 KB for the second), opened
	 * in its process list from the recordings list.
	 */
	private static ProcessListActivity processList(String set, String... packages) {
		ProfilerDatabase.getInstance(Host.app());
		// The database instance must exist and be opened for writing before a set is started.
		ProfilerDatabase.openWritable();
		ProfilerDatabase.startSet(set, "2024-05-01 10:00:00", "MANUAL", System.currentTimeMillis());
		// Row p holds the first sample's CPU and memory, then the second sample's: for p 1 and s 1
		// the indices 2 and 3 give 8% and 2000 KB.
		int[][] cpuMem = { { 40, 3000, 20, 1000 }, { 12, 2000, 8, 2000 } };
		ArrayList<SampleRow> samples = new ArrayList<>();
		for (int p = 0; p < packages.length; p++) {
			for (int s = 0; s < 2; s++) {
				SampleRow r = new SampleRow();
				r.setName = set;
				// The two samples are one minute apart, at minute 0 and minute 1.
				r.sampleTime = "2024-05-01 10:0" + s + ":00";
				r.processName = packages[p];
				r.packageName = packages[p];
				r.cpuPercent = cpuMem[p][2 * s];
				r.memoryKb = cpuMem[p][2 * s + 1];
				samples.add(r);
			}
		}
		ProfilerDatabase.insertSamples(samples, new ArrayList<>(), null, new ArrayList<>());
		ProcessListActivity activity = RecordingsTest.processes(set);
		// Waits until the list has one row per package.
		waitFor(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == packages.length);
		return activity;
	}

	/** Picks "Look up process online" for a row and opens the screen it starts. */
	private static ProcessLookupActivity lookUp(ProcessListActivity processes, int row) {
		contextItem(processes, row, R.string.mnuPOLLookupProcess);
		ProcessLookupActivity lookup = MainScreenTest.opened(processes, ProcessLookupActivity.class);
		// Lets the screen's first request to the server start before the test goes on.
		Host.run(100);
		return lookup;
	}

	/** Taps a row (which opens the context menu, as a long press does) and picks the item. */
	private static void contextItem(ProcessListActivity activity, int row, int itemText) {
		ListView list = activity.getListView();
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		// Picks the context menu item whose text matches the given string resource.
		MainScreenTest.choose(Host.app().getString(itemText));
	}

	private static void waitFor(BooleanSupplier condition) {
		// Each wait gets 10 s, and the test fails with the message timed out.
		assertTrue("timed out", Host.await(condition, 10000));
	}

	private static int stars(View row) {
		// Compares by the drawable resource the rating image was created from, so the star count
		// is read as a resource id.
		return shadowOf(((ImageView) row.findViewById(R.id.imgRating)).getDrawable()).getCreatedFromResId();
	}
}
