/*
 * Binds a list of video search results, each a map of string fields, to the rows of a list view.
 * getView fills a new or recycled row from the map at its position, formats the quality and
 * duration text, starts an asyncPicLoader on the thread pool to download the thumbnail, and wires
 * the preview button to playVideo. Each row's ViewHolderItems records the position it was last
 * bound to, and the loader applies its bitmap only if that position still matches when the
 * download ends. playVideo asks VimeoController for a playable link and opens a chooser of video
 * apps, or shows a toast when no link comes back.
 */
package com.garvolix.wakemeupcast.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class VimeoSearchListAdapter extends BaseAdapter {
    private Activity                          mActivity;

    /**
     * Each map is read by key: title, hdquality, resolution, duration (whole seconds as text),
     * thumbnail (an image URL) and id (passed to playVideo).
     */
    private ArrayList<HashMap<String, String>> mData;

    private static LayoutInflater             mInflater = null;

    /*******  CONSTRUCTOR  ********/
    public VimeoSearchListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        mActivity = a;
        mData = d;
        mInflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View vi, ViewGroup parent) {
        ViewHolderItems holder = new ViewHolderItems();
        final int pos=position;
        // A row is inflated only when there is no view to recycle; the holder is stored as the
        // view's tag so a recycled view skips the findViewById lookups.
        if (vi == null) {
            vi = mInflater.inflate(R.layout.list_vimeo_search_result, parent, false);
            holder.title = (TextView) vi.findViewById(R.id.title);
            holder.duration = (TextView) vi.findViewById(R.id.duration);
            holder.thumb_image = (ImageView) vi.findViewById(R.id.list_image);
            holder.quality = (TextView) vi.findViewById(R.id.quality);
            holder.imageButtonPreview = (ImageButton) vi.findViewById(R.id.imageButton_media_preview);
            vi.setTag(holder);
        } else {
            holder = (ViewHolderItems) vi.getTag();
        }
        // A TextView with marquee ellipsizing scrolls only while it is selected, so this is set
        // again on every bind.
        holder.title.setSelected(true);
        // A focusable child in a list row takes the row's item clicks, so the button is kept
        // unfocusable while still handling its own clicks.
        holder.imageButtonPreview.setFocusable(false);

        HashMap<String, String> video = new HashMap<String, String>();

        if (mData.size() > 0) {
            video = mData.get(position);
            // Set before the loader starts, so rebinding this view to another row changes the
            // value and an older loader then drops its bitmap.
            holder.position = position;
            holder.title.setText(video.get("title"));
            String quality = video.get("hdquality");
            String resolution = video.get("resolution");
            // A missing map entry is formatted as the text null rather than failing.
            String tmpQuality = String.format("%s @ %s", quality, resolution);
            holder.quality.setText(tmpQuality);
            // The duration must parse as a whole number of seconds. For 125 the minutes are 2 and
            // the seconds 125 - 120 = 5, giving 02:05; minutes are not folded into hours, so 3725
            // gives 62:05.
            Long duration = Long.parseLong(video.get("duration"));
            String time = String
                    .format("%s:%s",
                            leadingZero(Long.valueOf(
                                    TimeUnit.SECONDS.toMinutes(duration))
                                    .intValue()),
                            leadingZero(Long.valueOf(
                                    TimeUnit.SECONDS.toSeconds(duration)
                                            - TimeUnit.MINUTES
                                            .toSeconds(TimeUnit.SECONDS
                                                    .toMinutes(duration))).intValue()));
            holder.duration.setText(time);
            // The thread pool executor lets thumbnails for several rows download at once instead
            // of queuing behind one another.
            asyncPicLoader loadPic = new asyncPicLoader(position, holder);
            loadPic.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    video.get("thumbnail"));
        }
        // The listener is replaced on every bind and captures this bind's position, so a recycled
        // button plays the row it now shows.
        holder.imageButtonPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(v, mData.get(pos).get("id"));
            }
        });
        return vi;
    }

    private static class ViewHolderItems {
        TextView    title, quality, duration;
        int         position;

        ImageView   thumb_image;
        ImageButton imageButtonPreview;
    }

    /**
     * The link comes back null when no playable link is found, which leads to the toast instead of
     * the chooser.
     */
    public void playVideo(View view, String videoID) {
        VimeoController vc = new VimeoController();
        String path = vc.obtainPlayableVimeoLink(videoID);
        if (path != null) {
            Uri uri = Uri.parse(path);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            mActivity.startActivity(Intent.createChooser(intent, null));
        } else
            Toast.makeText(
                    mActivity,
                    mActivity.getResources().getString(R.string.msa_not_supported),
                    Toast.LENGTH_LONG).show();
    }

    /**
     * Pads one-digit values to two characters so minutes and seconds line up: 5 gives 05, 12 stays
     * 12.
     */
    public String leadingZero(int n) {
        String tmp = String.valueOf(n);
        if (n < 10)
            tmp = "0" + tmp;
        return tmp;
    }

    /**
     * Holds the position it was started for and the holder it should fill; the holder may be
     * rebound to another row before the download finishes.
     */
    private static class asyncPicLoader extends AsyncTask<String, Void, Bitmap> {

        private int            mPosition;
        private ViewHolderItems mHolder;

        public asyncPicLoader(int position, ViewHolderItems holder) {
            mPosition = position;
            mHolder = holder;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            URL mURL;
            try {
                mURL = new URL(params[0]);
                try {
                    InputStream mInputStream = mURL.openConnection()
                            .getInputStream();
                    Bitmap mBitmap = BitmapFactory.decodeStream(mInputStream);
                    mInputStream.close();
                    return mBitmap;

                } catch (IOException e) {
                    // On a read failure or a bad URL the stack trace is printed and null is
                    // returned, which onPostExecute passes to setImageBitmap, clearing the
                    // thumbnail.
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // only apply if the holder has not been recycled for another row
            if (mHolder.position == mPosition) {
                mHolder.thumb_image.setImageBitmap(result);

            }
        }
    }

}
