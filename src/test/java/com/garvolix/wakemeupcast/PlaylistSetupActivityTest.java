/*
 * Tests the playlist editor, which is opened on a playlist passed in the intent, optionally with a
 * saved alarm that plays that playlist at random. Deleting rows must update the header count and
 * duration, and must turn random play off once an assigned playlist is down to one video. The
 * editor must refuse to empty an assigned playlist. The apply menu item must return the edited
 * playlist under the same extra key.
 */
package com.garvolix.wakemeupcast;

import static com.garvolix.wakemeupcast.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvolix.wakemeupcast.alarm.AlarmContainer;
import com.garvolix.wakemeupcast.playlist.PlaylistContainer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistSetupActivityTest {

	@ClassRule
	public static final ExternalResource VIMEO = vimeoStandIn();

	private final PlaylistContainer mPlaylist = new PlaylistContainer("Mornings");
	private PlaylistSetupActivity mActivity;
	private ListView mList;

	/**
	 * Adds a 185 s video and, for two videos, a 60 s one. When assigned, it saves an alarm that
	 * references the playlist by UID before launching, so the editor can find that alarm in
	 * storage.
	 */
	private void edit(int videos, boolean assigned) {
		mPlaylist.addVideo(video(KNOWN_VIDEO, "Sunrise over the Alps", 185));
		if (videos > 1) mPlaylist.addVideo(video("11111111", "Deleted video", 60));
		if (assigned) {
			// No single video is given, because the alarm plays the playlist instead.
			AlarmContainer alarm = alarm("Work", 60, "Bedroom", null);
			alarm.mUsesPlaylist = true;
			alarm.mPlaylistRandomPlay = true;
			alarm.mPlaylistContainerUID = mPlaylist.mUID;
			saveAlarms(alarm);
		}
		Intent intent = new Intent(context(), PlaylistSetupActivity.class).putExtra("PlaylistContainer", mPlaylist);
		mActivity = Robolectric.buildActivity(PlaylistSetupActivity.class, intent).setup().get();
		mList = (ListView) mActivity.findViewById(R.id.listview_playlist_media);
	}

	private String header(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	@Test
	public void deletingFromTwoVideosSwitchesTheAlarmsRandomPlayOff() {
		edit(2, true);
		// 185 s plus 60 s is 245 s, shown as 04:05 in minutes and seconds.
		assertEquals("Duration 04:05", header(R.id.textView_playlist_section_header_duration));
		// Row 1 holds the 60 s video, so 185 s remains, shown as 03:05.
		longPress(mList, 1);
		confirm();
		assertEquals(1, mList.getAdapter().getCount());
		// Random play over a single video is switched off in the saved alarm itself, not only on
		// screen.
		assertFalse(storedAlarms().get(0).mPlaylistRandomPlay);
		assertEquals("1 videos", header(R.id.textView_playlist_section_header_video_count));
		assertEquals("Duration 03:05", header(R.id.textView_playlist_section_header_duration));
	}

	@Test
	public void anAssignedPlaylistIsNeverEmptied() {
		edit(1, true);
		longPress(mList, 0);
		confirm();
		// The only video stays because an alarm references the playlist.
		assertEquals(1, mList.getAdapter().getCount());
		assertEquals("An alarm uses this playlist: it cannot be emptied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnassignedPlaylistCanBeEmptied() {
		edit(1, false);
		longPress(mList, 0);
		confirm();
		assertEquals(0, mList.getAdapter().getCount());
		assertEquals("0 videos", header(R.id.textView_playlist_section_header_video_count));
	}

	@Test
	public void checkButtonMarksAVideoVimeoDoesNotHave() {
		edit(2, false);
		View gone = row(mList, 1);
		// The preview button on a row runs the availability check against the server.
		gone.findViewById(R.id.imageButton_playlist_element_preview).performClick();
		assertEquals("! not available - Deleted video", ((TextView) gone.findViewById(R.id.playlist_element_title)).getText().toString());
		assertEquals("The video is not available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void applyReturnsTheEditedPlaylist() {
		edit(2, false);
		longPress(mList, 1);
		confirm();
		// Apply returns the playlist as it is after the deletion: the same UID, with only the
		// known video left.
		shadowOf(mActivity).clickMenuItem(R.id.action_add_apply_playlist);
		assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
		PlaylistContainer applied = shadowOf(mActivity).getResultIntent().getParcelableExtra("PlaylistContainer");
		assertEquals(mPlaylist.mUID, applied.mUID);
		assertEquals(1, applied.getVideoCount());
		assertEquals(KNOWN_VIDEO, applied.mVideos.get(0).videoID);
	}
}
