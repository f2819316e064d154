/*
 * Binds the VimeoVideoContainer entries of a playlist to rows showing title, quality, duration and
 * a thumbnail, plus a button that checks whether the video still has a playable link. getView
 * reuses rows via a ViewHolderItems tag, picks a thumbnail index from screen size and density, and
 * starts an asyncPicLoader on the shared thread pool to fetch that thumbnail. The loader sets the
 * image only if the holder still shows the same position when the download ends, so a recycled row
 * does not get a picture meant for another item. leadingZero pads the minutes and seconds of each
 * duration.
 */
package com.garvolix.wakemeupcast.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolix.wakemeupcast.R;
import com.garvolix.wakemeupcast.vimeo.VimeoController;
import com.garvolix.wakemeupcast.vimeo.VimeoVideoContainer;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PlaylistElementsAdapter extends BaseAdapter {
	
	private static LayoutInflater mInflater=null;

	private Activity activity;
	
	/**
	 * Kept by reference from the caller, so the rows reflect that list on each redraw.
	 */
	private ArrayList<VimeoVideoContainer> customData;

	public PlaylistElementsAdapter(Activity ownerActivity, ArrayList<VimeoVideoContainer> data) {

		activity = ownerActivity;
		customData = data;

		mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return customData.size();
	}

	@Override
	public Object getItem(int position) {
		return customData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Replaced by the stored holder when the row is recycled; only a newly inflated row keeps
		// this one.
		ViewHolderItems viewHolder = new ViewHolderItems();
		
		final VimeoVideoContainer video = customData.get(position);
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_playlist_element_entry, parent, false);

			viewHolder.title = (TextView) convertView.findViewById(R.id.playlist_element_title);
			viewHolder.duration= (TextView) convertView.findViewById(R.id.playlist_element_duration);
			viewHolder.quality = (TextView) convertView.findViewById(R.id.playlist_element_quality);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.list_playlist_element_image);
			
			viewHolder.imageButton = (ImageButton) convertView.findViewById(R.id.imageButton_playlist_element_preview);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItems)convertView.getTag();
		}

		viewHolder.title.setSelected(true);		
		
		// Set before the thumbnail loader starts, so onPostExecute can tell whether the row has
		// since been rebound.
		viewHolder.position = position;
		viewHolder.title.setText(customData.get(position).videoTitle);
		viewHolder.title.setTextColor(activity.getResources().getColor(R.color.text_black));
		
		viewHolder.duration.setSelected(true);		
		
		String HD;
		
		if (video.isHD){
			HD = "HD";
		}else{
			HD = "SD";
		}
		
		viewHolder.quality.setSelected(true);		
		// For example an HD 1280 by 720 video shows "HD @ 1280x720".
		viewHolder.quality.setText(String.format("%s @ %sx%s", HD, String.valueOf(video.width), String.valueOf(video.height)));
		
		Long duration = (long) video.videoDuration;
		
		// Minutes, then remaining seconds: 95 seconds gives 1 and 95 - 60 = 35, shown as "01:35".
		String strDuration = String.format("%s:%s",
				leadingZero(Long.valueOf(TimeUnit.SECONDS.toMinutes(duration)).intValue()),
				leadingZero(Long.valueOf(TimeUnit.SECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(duration))).intValue()));
		
		viewHolder.duration.setSelected(true);		
		viewHolder.duration.setText(strDuration);

		viewHolder.imageButton.setFocusable(false);
		viewHolder.imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The title is updated through the holder found at click time, while the video
				// checked is the one captured when this row was bound.
				ViewHolderItems view = (ViewHolderItems) ((View) v.getParent()).getTag();
				

				VimeoController vc = new VimeoController();
				String link = vc.obtainPlayableVimeoLink(video.videoID);

				if (link != null){
					//media are OK - display OK
					view.title.setText(video.videoTitle);
					view.title.setTextColor(activity.getResources().getColor(R.color.text_black));
					
					Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.ac_media_validation_ok), Toast.LENGTH_LONG);
					toast.show();
				}else{
					//show field as red and notify
					view.title.setText(String.format("! %s - %s", activity.getResources().getString(R.string.ac_not_available), video.videoTitle));
					view.title.setTextColor(activity.getResources().getColor(R.color.text_red));
					
					Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.ac_media_validation_failed), Toast.LENGTH_LONG);
					toast.show();
				}				
			}
		});

		// Index 0 is the default thumbnail; only normal-size screens at high, extra-high or
		// extra-extra-high density use index 1, and every other size or density keeps 0.
		int index = 0;

		if ((activity.getResources().getConfiguration().screenLayout & 
				Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

			DisplayMetrics metrics = new DisplayMetrics();

			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_HIGH:
				index = 1;
				break;

			case DisplayMetrics.DENSITY_MEDIUM:
				index = 0;
				break;

			case DisplayMetrics.DENSITY_LOW:
				index = 0;
				break;

			case DisplayMetrics.DENSITY_XHIGH:
				index = 1;
				break;

			case DisplayMetrics.DENSITY_XXHIGH:
				index = 1;
				break;

			default:
				index = 0;
			}

		}
		
		// The thumbnail list needs an element at the chosen index; the shared thread pool lets
		// several row thumbnails download in parallel, and each bind, recycled or not, starts a
		// new download.
		new asyncPicLoader(position, viewHolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, video.videoThumbnails.get(index).location);

		return convertView;

	}

	private static class ViewHolderItems {
		
		int position;

		TextView title;
		TextView duration;
		TextView quality;	
		
		ImageButton imageButton;

		ImageView imageView;
	}

	/**
	 * Static nested task that keeps only the requested position and the row's holder, so it can
	 * check on completion whether the row still shows that position.
	 */
	private static class asyncPicLoader extends AsyncTask<String, Void, Bitmap> {

		private int mPosition;

		private ViewHolderItems mHolder;

		public asyncPicLoader(int Position, ViewHolderItems holder) {
			this.mPosition = Position;
			this.mHolder = holder;
		}

		/**
		 * A bad URL or a failed download prints the stack trace and returns null; decodeStream
		 * also yields null for data it cannot decode.
		 */
		protected Bitmap doInBackground(String... params) {

			Bitmap bitmap = null;

			URL url;			

			try {

				url = new URL(params[0]);

				try {

					InputStream stream = url.openConnection().getInputStream();
					bitmap = BitmapFactory.decodeStream(stream);
					stream.close();

				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			// Drops the bitmap when the holder has been rebound to another position meanwhile; a
			// null result clears the image.
			if (mHolder.position == mPosition) {
				mHolder.imageView.setImageBitmap(result);
			}
		}
	}
	
	/**
	 * Pads single digits with a zero, so 7 becomes "07" and 35 stays "35".
	 */
	public String leadingZero(int n){

		String tmp = String.valueOf(n);

		if (n < 10){
			tmp = "0" + tmp;
		}

		return tmp;	
	}
}
