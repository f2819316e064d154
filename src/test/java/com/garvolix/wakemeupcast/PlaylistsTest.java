/*
 * Tests the playlists section, which is reached through the main screen's drawer. openPlaylists
 * saves the given playlists to preferences, launches the activity and switches to the section.
 * Tests then add, rename, delete and edit playlists through menu items, row buttons, long presses
 * and dialogs. Each one checks both the list adapter and what was saved.
 */
package com.garvolix.wakemeupcast;

import static com.garvolix.wakemeupcast.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvolix.wakemeupcast.alarm.AlarmContainer;
import com.garvolix.wakemeupcast.playlist.PlaylistContainer;
import com.garvolix.wakemeupcast.prefs.SharedPrefsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The playlists section of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

	private MainActivity mActivity;
	private ListView mList;

	private void openPlaylists(PlaylistContainer... playlists) {
		// Playlists are stored under the key "10000", while alarms use "1000" in TestSupport;
		// stored() must read this same key.
		SharedPrefsController.savePlaylistContainerListToPrefs(context(), "10000", new ArrayList<PlaylistContainer>(Arrays.asList(playlists)));
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) mActivity.findViewById(R.id.navigation_drawer)).performItemClick(null, 1, 0);
		// The section change is committed on the main looper, so draining it ensures the playlist
		// list exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		mList = (ListView) mActivity.findViewById(R.id.fragment_playlists_listview);
	}

	private static ArrayList<PlaylistContainer> stored() {
		return SharedPrefsController.loadPlaylistContainerListFromPrefs(context(), "10000");
	}

	/** Types the name into the latest dialog's field and confirms. */
	private static void enterName(String name) {
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
		// Setting the text alone changes nothing; pressing the positive button applies the name
		// and drains the looper.
		confirm();
	}

	@Test
	public void addCreatesAPlaylistAndAnEmptyNameIsIgnored() {
		openPlaylists();
		shadowOf(mActivity).clickMenuItem(R.id.action_add_playlist);
		// A blank name must be ignored, leaving the list empty.
		enterName("");
		assertEquals(0, mList.getAdapter().getCount());

		shadowOf(mActivity).clickMenuItem(R.id.action_add_playlist);
		enterName("Mornings");
		assertEquals(1, mList.getAdapter().getCount());
		assertEquals("Mornings", stored().get(0).mName);
		assertEquals("Mornings", ((TextView) row(mList, 0).findViewById(R.id.textview_list_playlist_name)).getText().toString());
	}

	@Test
	public void renameChangesSavesAndShowsTheName() {
		openPlaylists(new PlaylistContainer("Mornings"));
		// The row as the window lays it out: row() would re-size the list and so re-bind it.
		mList.getChildAt(0).findViewById(R.id.imageButton_playlist_element_edit_name).performClick();
		// The rename dialog opens already filled with the current name.
		assertEquals("Mornings", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		enterName("Weekends");
		assertEquals("Weekends", stored().get(0).mName);
		assertEquals("Weekends", ((TextView) mList.getChildAt(0).findViewById(R.id.textview_list_playlist_name)).getText().toString());
	}

	@Test
	public void deleteIsRefusedWhileAnAlarmUsesThePlaylistAndDoneOtherwise() {
		PlaylistContainer used = new PlaylistContainer("Used");
		AlarmContainer alarm = alarm("Work", 60, "Bedroom", null);
		alarm.mUsesPlaylist = true;
		// The alarm references the first playlist by UID, and that reference is what blocks its
		// deletion.
		alarm.mPlaylistContainerUID = used.mUID;
		saveAlarms(alarm);
		openPlaylists(used, new PlaylistContainer("Free"));

		longPress(mList, 0);
		confirm();
		assertEquals("An alarm uses this playlist: it cannot be deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(2, mList.getAdapter().getCount());

		// After the refused delete, the free playlist is still at row 1.
		longPress(mList, 1);
		confirm();
		assertEquals(1, mList.getAdapter().getCount());
		assertEquals(1, stored().size());
		assertEquals("Used", stored().get(0).mName);
	}

	@Test
	public void tapOpensTheEditorAndTheAppliedPlaylistReplacesItInPlace() {
		PlaylistContainer edited = new PlaylistContainer("Second");
		openPlaylists(new PlaylistContainer("First"), edited, new PlaylistContainer("Third"));
		// A tap starts the editor for a result and passes a copy of the tapped playlist with the
		// same UID.
		mList.performItemClick(row(mList, 1), 1, 0);
		ShadowActivity.IntentForResult editor = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(PlaylistSetupActivity.class.getName(), editor.intent.getComponent().getClassName());
		PlaylistContainer sent = editor.intent.getParcelableExtra("PlaylistContainer");
		assertEquals(edited.mUID, sent.mUID);

		sent.addVideo(video(KNOWN_VIDEO, "Sunrise", 185));
		// The returned copy must replace the playlist at the same position, matched by UID, rather
		// than be appended: three playlists remain, and index 1 now holds one video.
		shadowOf(mActivity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("PlaylistContainer", sent));
		assertEquals(3, stored().size());
		assertEquals(edited.mUID, stored().get(1).mUID);
		assertEquals(1, stored().get(1).getVideoCount());
		assertEquals("1 videos", ((TextView) row(mList, 1).findViewById(R.id.textview_list_playlist_mediacount)).getText().toString());
	}
}
