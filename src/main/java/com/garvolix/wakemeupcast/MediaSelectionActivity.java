package com.garvolix.wakemeupcast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.garvolix.wakemeupcast.adapter.VimeoSearchListAdapter;
import com.garvolix.wakemeupcast.listener.SearchFinishedListener;
import com.garvolix.wakemeupcast.vimeo.VimeoController;
import com.garvolix.wakemeupcast.vimeo.VimeoVideoContainer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Searches Vimeo and returns the tapped video to the caller under "VimeoVideoContainer".
 */
public class MediaSelectionActivity extends Activity implements SearchFinishedListener {

	private EditText mEditSearch;
	private ListView mListView;
	private VimeoSearchListAdapter mAdapter;

	/**
	 * The videos of the last search and their rows for the adapter, index-aligned.
	 */
	private ArrayList<VimeoVideoContainer> mVideos = new ArrayList<VimeoVideoContainer>();
	private ArrayList<HashMap<String, String>> mRows = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_selection);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		mEditSearch = (EditText) findViewById(R.id.editText_msa_search);
		mListView = (ListView) findViewById(R.id.listview_msa_results);
		mAdapter = new VimeoSearchListAdapter(this, mRows);
		mListView.setAdapter(mAdapter);

		findViewById(R.id.button_msa_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new VimeoController().searchVideoByText(mEditSearch.getText().toString(), MediaSelectionActivity.this);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent returnIntent = new Intent();
				Bundle rBundle = new Bundle();
				rBundle.putParcelable("VimeoVideoContainer", mVideos.get(position));
				returnIntent.putExtras(rBundle);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}

	/**
	 * A null result means the search failed: the list keeps the last results.
	 */
	@Override
	public void onSearchFinished(ArrayList<VimeoVideoContainer> videos) {
		if (videos == null) {
			Toast.makeText(this, getResources().getString(R.string.asa_error_while_retrieving_media), Toast.LENGTH_LONG).show();
			return;
		}
		mVideos = videos;
		mRows.clear();
		for (VimeoVideoContainer video : videos) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("title", video.videoTitle);
			row.put("hdquality", video.isHD ? "HD" : "SD");
			row.put("resolution", String.format("%sx%s", video.width, video.height));
			row.put("duration", String.valueOf(video.videoDuration));
			row.put("thumbnail", video.videoThumbnails.get(0).location);
			row.put("id", video.videoID);
			mRows.add(row);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
