/*
 * Tests the alarm editor reached from MainActivity's alarm list, the Vimeo search screen and the
 * playlist editor. openMain builds MainActivity, taps add or the first row, and launches the
 * AlarmSetupActivity it started. A test fills the form, saves and hands the result back with
 * returnResult, then checks the list rows, the stored alarms and the AlarmManager schedule. Search
 * tests point the search URL property at local sockets to check the error toast and that a slow
 * reply leaves the main thread free.
 */
package com.garvolix.wakemeupcast;

import static com.garvolix.wakemeupcast.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garvolix.wakemeupcast.alarm.AlarmContainer;
import com.garvolix.wakemeupcast.playlist.PlaylistContainer;
import com.garvolix.wakemeupcast.prefs.SharedPrefsController;
import com.google.android.gms.cast.Chromecast;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Adding and editing alarms from MainActivity's alarm list, and searching Vimeo. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSetupActivityTest {

	/**
	 * As a class rule, one Vimeo server serves every test in this class.
	 */
	@ClassRule
	public static final ExternalResource VIMEO = vimeoStandIn();

	@Before
	public void putDevicesOnTheNetwork() {
		System.setProperty(Chromecast.DEVICES_PROPERTY, "Living Room,Bedroom");
	}

	/**
	 * Set by openMain; tests read rows from mAlarms once the setup screen has returned its result.
	 */
	private MainActivity mMain;
	private ListView mAlarms;

	/**
	 * With add true it taps the add-alarm menu item; with false it opens the first listed alarm
	 * for editing.
	 */
	private AlarmSetupActivity openMain(boolean add) {
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		mAlarms = (ListView) mMain.findViewById(R.id.fragment_Alarmclocks_listview);
		if (add) {
			shadowOf(mMain).clickMenuItem(R.id.action_add_alarm);
		} else {
			mAlarms.performItemClick(row(mAlarms, 0), 0, 0);
		}
		return launchStarted(mMain, AlarmSetupActivity.class);
	}

	private static void setTime(AlarmSetupActivity setup, int hour, int minute) {
		TimePicker picker = (TimePicker) setup.findViewById(R.id.timePicker_asa);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
	}

	/**
	 * Toggles each box rather than setting it, so the outcome depends on its start. A new alarm
	 * ends with Mon Fri, so it starts unchecked. In the edit test, toggling Mon to Fri leaves Sat
	 * Sun, so that alarm had every day checked.
	 */
	private static void check(AlarmSetupActivity setup, int... ids) {
		for (int id : ids) {
			((CheckBox) setup.findViewById(id)).setChecked(!((CheckBox) setup.findViewById(id)).isChecked());
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void addedAlarmIsListedSavedAndScheduled() throws Exception {
		AlarmSetupActivity setup = openMain(true);
		((EditText) setup.findViewById(R.id.editText_asa_name)).setText("Work");
		setTime(setup, 6, 45);
		check(setup, R.id.checkBox_asa_mon, R.id.checkBox_asa_fri);
		// Picks the Bedroom device and the video found by searching alps; the video button then
		// shows the chosen title.
		chooseDeviceAndVideo(setup, "Bedroom", "alps");
		assertEquals("Sunrise over the Alps", ((TextView) setup.findViewById(R.id.button_asa_video)).getText().toString());
		shadowOf(setup).clickMenuItem(R.id.action_save_alarm);
		returnResult(mMain, setup);

		View row = row(mAlarms, 0);
		assertEquals("06:45", text(row, R.id.textview_list_alarmclocks_time));
		assertEquals("Work", text(row, R.id.textview_list_alarmclocks_alarmname));
		assertEquals("Mon Fri", text(row, R.id.textview_list_alarmclocks_days));
		assertEquals("Bedroom", text(row, R.id.textview_list_alarmclocks_castdevice));
		assertEquals("Sunrise over the Alps", text(row, R.id.textview_list_alarmclocks_alarmtone));
		AlarmContainer stored = storedAlarms().get(0);
		assertTrue(stored.mAlarmEnabled);
		// The alarm stores the Cast device's id, not its name.
		assertEquals(Chromecast.named("Bedroom").mCastDevice.getDeviceId(), stored.mRouteContainer.routeID);
		assertEquals(KNOWN_VIDEO, stored.mVimeoVideoContainer.videoID);
		// Compared in whole seconds, the scheduled trigger must match the stored alarm's next
		// time.
		assertEquals(stored.getNextAlarmTime().getTime() / 1000, alarmManager().peekNextScheduledAlarm().triggerAtTime / 1000);
	}

	@Test
	public void editingChangesTheRowInPlaceWithTheSameIdentifier() throws Exception {
		AlarmContainer first = alarm("First", 60, "Bedroom", video(KNOWN_VIDEO, "Sunrise", 185));
		saveAlarms(first, alarm("Second", 90, "Bedroom", video(KNOWN_VIDEO, "Sunrise", 185)));
		AlarmSetupActivity setup = openMain(false);
		assertEquals("First", ((EditText) setup.findViewById(R.id.editText_asa_name)).getText().toString());
		setTime(setup, 7, 5);
		check(setup, R.id.checkBox_asa_mon, R.id.checkBox_asa_tue, R.id.checkBox_asa_wed, R.id.checkBox_asa_thu, R.id.checkBox_asa_fri);
		shadowOf(setup).clickMenuItem(R.id.action_save_alarm);
		returnResult(mMain, setup);

		// The count stays at two and the first alarm keeps its identifier and place, so saving
		// replaced the edited alarm instead of adding one.
		assertEquals(2, storedAlarms().size());
		assertEquals(first.mAlarmIdentifier, storedAlarms().get(0).mAlarmIdentifier);
		assertEquals("07:05", text(row(mAlarms, 0), R.id.textview_list_alarmclocks_time));
		assertEquals("Sat Sun", text(row(mAlarms, 0), R.id.textview_list_alarmclocks_days));
		assertEquals("Second", text(row(mAlarms, 1), R.id.textview_list_alarmclocks_alarmname));
	}

	@Test
	public void playlistAlarmShowsThePlaylistsNameInItsRow() throws Exception {
		PlaylistContainer empty = new PlaylistContainer("Empty");
		PlaylistContainer mornings = new PlaylistContainer("Mornings");
		mornings.addVideo(video(KNOWN_VIDEO, "Sunrise", 185));
		SharedPrefsController.savePlaylistContainerListToPrefs(context(), "10000", new ArrayList<PlaylistContainer>(Arrays.asList(empty, mornings)));
		AlarmSetupActivity setup = openMain(true);
		chooseDeviceAndVideo(setup, "Living Room", "city");
		check(setup, R.id.checkBox_asa_use_playlist);
		Spinner playlists = (Spinner) setup.findViewById(R.id.spinner_asa_playlists);
		// Two playlists are stored but the spinner offers one, Mornings; the Empty playlist, which
		// has no videos, is not listed.
		assertEquals(1, playlists.getCount());
		assertEquals("Mornings", playlists.getSelectedItem());
		shadowOf(setup).clickMenuItem(R.id.action_save_alarm);
		returnResult(mMain, setup);

		assertEquals("Mornings", text(row(mAlarms, 0), R.id.textview_list_alarmclocks_alarmtone));
		// The alarm refers to its playlist by mUID, not by name.
		assertEquals(mornings.mUID, storedAlarms().get(0).mPlaylistContainerUID);
	}

	@Test
	public void aPlaylistNoLongerUsedAfterEditingToAVideoCanBeDeleted() throws Exception {
		PlaylistContainer dawn = new PlaylistContainer("Dawn");
		dawn.addVideo(video(KNOWN_VIDEO, "Sunrise", 185));
		SharedPrefsController.savePlaylistContainerListToPrefs(context(), "10000", new ArrayList<PlaylistContainer>(Arrays.asList(dawn)));
		AlarmContainer mix = alarm("Mix", 60, "Bedroom", null);
		mix.mUsesPlaylist = true;
		mix.mPlaylistContainerUID = dawn.mUID;
		saveAlarms(mix);
		AlarmSetupActivity setup = openMain(false);
		chooseDeviceAndVideo(setup, "Bedroom", "alps");
		// This alarm used the playlist, so the toggle turns the playlist off and the chosen video
		// takes its place in the row.
		check(setup, R.id.checkBox_asa_use_playlist);
		shadowOf(setup).clickMenuItem(R.id.action_save_alarm);
		returnResult(mMain, setup);
		assertEquals("Sunrise over the Alps", text(row(mAlarms, 0), R.id.textview_list_alarmclocks_alarmtone));

		((ListView) mMain.findViewById(R.id.navigation_drawer)).performItemClick(null, 1, 0);
		// Drawer position 1 opens the playlists section; idling lets the fragment change finish
		// before its list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView playlists = (ListView) mMain.findViewById(R.id.fragment_playlists_listview);
		// Long press and confirmation delete the playlist, which no alarm uses any more, from both
		// the list and storage.
		longPress(playlists, 0);
		confirm();
		assertEquals(0, playlists.getAdapter().getCount());
		assertEquals(0, SharedPrefsController.loadPlaylistContainerListFromPrefs(context(), "10000").size());
	}

	@Test
	public void savingWithoutADeviceIsRefused() {
		AlarmSetupActivity setup = openMain(true);
		shadowOf(setup).clickMenuItem(R.id.action_save_alarm);
		// With no device chosen, saving shows a toast and the editor stays open.
		assertEquals("Choose a Cast device first", ShadowToast.getTextOfLatestToast());
		assertFalse(setup.isFinishing());
	}

	@Test
	public void searchListsTheMatchingVideosAndNothingForNoMatch() throws Exception {
		MediaSelectionActivity media = Robolectric.buildActivity(MediaSelectionActivity.class).setup().get();
		// Expects two results; durations show as minutes and seconds, e.g. 03:05 for 185 seconds.
		ListView results = search(media, "sunrise", 2);
		assertEquals("Sunrise over the Alps", text(row(results, 0), R.id.title));
		assertEquals("HD @ 1280x720", text(row(results, 0), R.id.quality));
		assertEquals("03:05", text(row(results, 0), R.id.duration));
		assertEquals("Ocean waves at sunrise", text(row(results, 1), R.id.title));
		assertEquals("SD @ 640x360", text(row(results, 1), R.id.quality));
		assertEquals("01:35", text(row(results, 1), R.id.duration));

		// A query with no match must list zero rows.
		search(media, "volcano", 0);
	}

	/** Searches with the search requests sent to the server at port on this machine. */
	private static MediaSelectionActivity searchAt(int port) {
		// The query fills %s in a loopback URL on the given port. The property is global, so
		// callers restore it when done.
		System.setProperty("wakemeupcast.vimeo.search", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/search?query=%s");
		MediaSelectionActivity media = Robolectric.buildActivity(MediaSelectionActivity.class).setup().get();
		((EditText) media.findViewById(R.id.editText_msa_search)).setText("sunrise");
		media.findViewById(R.id.button_msa_search).performClick();
		return media;
	}

	@Test
	public void aSearchThatReachesNoServerShowsAnError() throws Exception {
		String standIn = System.getProperty("wakemeupcast.vimeo.search");
		// Binding port 0 and closing at once gives a loopback port with nothing listening, so the
		// search cannot connect.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		try {
			searchAt(closed.getLocalPort());
			// The error toast is waited for rather than read at once, and exactly one toast must
			// have been shown.
			waitFor(() -> ShadowToast.shownToastCount() == 1);
			assertEquals("The media could not be retrieved", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("wakemeupcast.vimeo.search", standIn);
		}
	}

	@Test
	public void theScreenIsNotHeldWhileTheReplyIsSlow() throws Exception {
		String standIn = System.getProperty("wakemeupcast.vimeo.search");
		// The two latches let the test decide when the server sends its headers and when it sends
		// its body.
		CountDownLatch headers = new CountDownLatch(1);
		CountDownLatch body = new CountDownLatch(1);
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				// Reads request lines up to the blank line that ends the headers before replying.
				while (!request.readLine().isEmpty()) {
				}
				// One video of 60 seconds in HD 1280x720, with a thumbnail URL that points at no
				// file.
				byte[] json = ("{\"videos\":{\"video\":[{\"id\":\"1\",\"title\":\"Slow sunrise\",\"duration\":60,\"is_hd\":1,\"width\":1280,\"height\":720,"
						+ "\"thumbnails\":{\"thumbnail\":[{\"_content\":\"file:/nonexistent/thumbnail.png\",\"width\":100,\"height\":75}]}}]}}").getBytes(StandardCharsets.UTF_8);
				OutputStream reply = socket.getOutputStream();
				// Each await gives up after six seconds, so the server still replies if the test
				// never counts down.
				headers.await(6, TimeUnit.SECONDS);
				reply.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + json.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				reply.flush();
				body.await(6, TimeUnit.SECONDS);
				reply.write(json);
				reply.flush();
				// The listening socket closes after this one reply, so it serves a single
				// connection.
				server.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		try {
			long start = System.currentTimeMillis();
			MediaSelectionActivity media = searchAt(server.getLocalPort());
			headers.countDown();
			// Idles the main looper 20 times with 50 ms pauses while the body is held back. If the
			// click read the reply on the main thread, it would wait out the server's six-second
			// timeouts and the elapsed time would pass 4000 ms.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertTrue(System.currentTimeMillis() - start < 4000);
			body.countDown();
			ListView results = (ListView) media.findViewById(R.id.listview_msa_results);
			// Once the body is released, the single result must appear in the list.
			waitFor(() -> results.getAdapter().getCount() == 1);
			assertEquals("Slow sunrise", text(row(results, 0), R.id.title));
		} finally {
			System.setProperty("wakemeupcast.vimeo.search", standIn);
		}
	}

	@Test
	public void addMediaInPlaylistSetupAddsTheSearchedVideoToTheHeader() throws Exception {
		PlaylistContainer playlist = new PlaylistContainer("Mornings");
		// The playlist reaches the editor as a Parcelable extra named PlaylistContainer.
		PlaylistSetupActivity editor = Robolectric.buildActivity(PlaylistSetupActivity.class,
				new android.content.Intent(context(), PlaylistSetupActivity.class).putExtra("PlaylistContainer", playlist)).setup().get();
		shadowOf(editor).clickMenuItem(R.id.action_add_media);
		MediaSelectionActivity media = launchStarted(editor, MediaSelectionActivity.class);
		ListView results = search(media, "morning birds", 1);
		// Tapping the result hands the chosen video back to the editor.
		results.performItemClick(row(results, 0), 0, 0);
		returnResult(editor, media);

		// The header shows the video count and the playlist's total time, 04:00 for the one added
		// video.
		assertEquals("1 videos", ((TextView) editor.findViewById(R.id.textView_playlist_section_header_video_count)).getText().toString());
		assertEquals("Duration 04:00", ((TextView) editor.findViewById(R.id.textView_playlist_section_header_duration)).getText().toString());
		assertEquals(1, ((ListView) editor.findViewById(R.id.listview_playlist_media)).getAdapter().getCount());
	}
}
