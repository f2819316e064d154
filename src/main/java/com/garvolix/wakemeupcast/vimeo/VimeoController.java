package com.garvolix.wakemeupcast.vimeo;

import android.net.Uri;
import android.os.AsyncTask;

import com.garvolix.wakemeupcast.listener.SearchFinishedListener;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.VimeoApi;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches Vimeo and turns the JSON reply into VimeoVideoContainer objects for a
 * SearchFinishedListener.
 */
public class VimeoController {

	// Constants
	private final static String C_CONSUMER_STRING = "YOUR_VIMEO_CONSUMER_KEY";
	private final static String C_CONSUMER_SECRET = "YOUR_VIMEO_CONSUMER_SECRET";
	
	/**
	 * %s takes the query text; the request is fixed to page 1 with 30 results per page.
	 */
	private final static String C_VIMEO_SEARCH = "http://vimeo.com/api/rest/v2?format=json&method=vimeo.videos.search&user_id=wakemeupcast&page=1&per_page=30&summary_response=1&full_response=1&query=%s&sort=relevant";
	
	
	// ArrayList to hold the result of the search
	public ArrayList<VimeoVideoContainer> mVimeoContainerList = new ArrayList<VimeoVideoContainer>();
	
	// Listener
	private SearchFinishedListener mSearchFinishedListener;

	

	/**
	 * Returns null when vidIdentifier holds no numeric id or when link resolution fails.
	 */
	public String obtainPlayableVimeoLink(String vidIdentifier){
		
		String s = null; 
		try {
			VimeoLinkProvider vlp = new VimeoLinkProvider(vidIdentifier);
			s = vlp.generateDownloadLink();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}	
	
	public void searchVideoByText(String searchText, SearchFinishedListener searchFinishedListener){
		
		mSearchFinishedListener = searchFinishedListener;
		// The text is URL-encoded to fit the query string, e.g. "rock & roll" gives
		// "rock%20%26%20roll".
		String formattedStr = Uri.encode(searchText);
		// The request runs in the background; the listener is called later, from the chained
		// body-reading task.
		new VimeoAPIAsyncVideoSearchRequest().execute(formattedStr);
	}	
	
	/**
	 * The response body is read on a background thread, and the listener then runs on the main
	 * thread.
	 */
	private class VimeoAsyncReadBodyContent extends AsyncTask<Response,Void,String>{

		protected String doInBackground(Response... params) {
			
			// No response (the request failed) gives no body.
			return params[0] != null ? params[0].getBody() : null;
		}

		protected void onPostExecute(String result) {
			
			// Build the return containers
			mVimeoContainerList = result != null ? buildContainers(result) : null;
		    // buildContainers can return null, and so can a failed request, so the listener may
		    // receive null rather than an empty list.
		    mSearchFinishedListener.onSearchFinished(mVimeoContainerList);
			super.onPostExecute(result);
		}		
	}	
	
	private class VimeoAPIAsyncVideoSearchRequest extends AsyncTask<String,Void,Response>{

		OAuthService service;
		OAuthRequest myrequest;
		String authRequestString;
		
		protected Response doInBackground(String... params) {
			
			service = new ServiceBuilder().provider(VimeoApi.class).apiKey(C_CONSUMER_STRING).apiSecret(C_CONSUMER_SECRET).build();
			authRequestString = String.format(System.getProperty("wakemeupcast.vimeo.search", C_VIMEO_SEARCH), params[0]);
			myrequest = new OAuthRequest(Verb.GET, authRequestString);
			// An empty token signs the request with the consumer key and secret only, with no user
			// authorisation.
			Token mytoken = new Token("","");
			
			service.signRequest(mytoken, myrequest);
			
			try {
				return myrequest.send();
			} catch (OAuthException e) {
				// No network or no server: there is no response.
				e.printStackTrace();
				return null;
			}
		}

		protected void onPostExecute(Response result) {
			
			// Async read the body; the main thread does not wait for it.
			new VimeoAsyncReadBodyContent().execute(result);
			super.onPostExecute(result);
		}		
	}	
	
	/**
	 * Returns null on any JSON error or missing section, and an empty list when the video array is
	 * empty.
	 */
	private ArrayList<VimeoVideoContainer> buildContainers(String jsonResponse){
		
		ArrayList<VimeoVideoContainer> cntrList = new ArrayList<VimeoVideoContainer>();
		try {
			JSONObject vimeoObj = new JSONObject(jsonResponse);
			if(vimeoObj!=null){
				JSONObject videos = (JSONObject) vimeoObj.get("videos");
				if(videos!=null){
					JSONArray video = videos.getJSONArray("video");
					if(video!=null){
						
						// Loop through the video array and obtain information
						for(int i=0;i<video.length();i++){
							
							// Video item
							JSONObject videoItem = video.getJSONObject(i);
							VimeoVideoContainer vidContainer = new VimeoVideoContainer();
							vidContainer.videoID = videoItem.getString("id");
							vidContainer.videoTitle = videoItem.getString("title");
							vidContainer.videoDuration = videoItem.getInt("duration");
							// is_hd arrives as an integer; only 1 counts as HD.
							vidContainer.isHD = videoItem.getInt("is_hd")==1;
							vidContainer.width = videoItem.getInt("width");
							vidContainer.height = videoItem.getInt("height");
							
							// Video thumbnails
							JSONObject videoThumbnails = videoItem.getJSONObject("thumbnails");
							JSONArray thumbnailsArr = videoThumbnails.getJSONArray("thumbnail");
							for(int x=0;x<thumbnailsArr.length();x++){

								JSONObject jsonThumbnail = thumbnailsArr.getJSONObject(x);
								String location = jsonThumbnail.getString("_content");
								int width = jsonThumbnail.getInt("width");
								int height = jsonThumbnail.getInt("height");
								
								String identTag = "THUMBNAIL_SIZE_UNKNOWN";
								// The size tag depends only on the thumbnail's position in the
								// array; a fourth or later thumbnail keeps THUMBNAIL_SIZE_UNKNOWN.
								switch(x){
								case 0:
									identTag = "THUMBNAIL_SIZE_SMALL";
									break;
								case 1:
									identTag = "THUMBNAIL_SIZE_MEDIUM";
									break;
								case 2:
									identTag = "THUMBNAIL_SIZE_LARGE";
									break;
								}
								
								VimeoThumbnail thumbnail = new VimeoThumbnail();
								thumbnail.location = location;
								thumbnail.width = width;
								thumbnail.height = height;
								thumbnail.identTag = identTag;
								
								vidContainer.addThumbnail(thumbnail);
							}
							
							cntrList.add(vidContainer);
						}
						return cntrList;
					}
					else{
						// No video entry found
						return null;
					}
				}
				else{
					// Content does not have video specs
					return null;
				}
			}
			else{
				// Something is wrong
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return null;
		
	}
	
	public void setSearchFinishedListener(SearchFinishedListener searchFinishedListener){
		mSearchFinishedListener = searchFinishedListener;
	}

}
