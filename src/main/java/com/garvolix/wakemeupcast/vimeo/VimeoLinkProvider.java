/*
 * Turns a Vimeo link or bare numeric id into a direct video file URL. The constructor pulls the id
 * out with a regex and builds the player config URL, which a system property may replace.
 * generateDownloadLink fetches that page on an AsyncTask and waits for it, then parses the JSON
 * with Gson into the nested private classes VimeoPlayerData, Request, FilesStructure,
 * CodecStructure and VideoInfo, and picks a file. The fetch task reads userAgent when it runs, so
 * setUserAgent takes effect only if called before generateDownloadLink. A failed fetch or a
 * missing JSON level gives a null link.
 */
package com.garvolix.wakemeupcast.vimeo;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generate a Vimeo download link from a vimeo id or link.
 * 
 * The HD file is used when the player config lists one; otherwise <b>quality</b> decides between
 * SD_QUALITY (default) and the mobile file.
 * You can set custom User-Agent string to emulate other browser. Default value - DEFAULT_MOBILE_USER_AGENT_STRING
 *
 */
public class VimeoLinkProvider {

	
    public static final String VIDEO_LINK_PREFIX = "https://player.vimeo.com/video/%s/config";
    public static final String DEFAULT_MOBILE_USER_AGENT_STRING = "Mozilla/5.0 (Linux; U; Android 2.3.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
    public static final String DEFAULT_USER_AGENT_STRING = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36";
    public static final String SD_QUALITY = "sd";
    public static final String MOBILE_QUALITY = "mobile";

    private String source;
    private String vimeoId;
    private String videoLink;
    /**
     * Sent as the User-Agent header by getTextAsyncTask.
     */
    private String userAgent = DEFAULT_MOBILE_USER_AGENT_STRING;
    /**
     * Consulted only when there is no HD file; any value other than "sd" (case-insensitive)
     * selects the mobile file.
     */
    private String quality = SD_QUALITY;
    
	/**
	 * Throws ParseException before any network work when src contains no digits; a
	 * "wakemeupcast.vimeo.config" property, if set, must hold exactly one %s.
	 */
	public VimeoLinkProvider(String src) throws ParseException {
        this.source = src;
        this.vimeoId = extractVimeoId(src);
        this.videoLink = String.format(System.getProperty("wakemeupcast.vimeo.config", VIDEO_LINK_PREFIX), vimeoId);
    }

    public String generateDownloadLink() {
        String link = null;
        try {
        	//Load the playerconfig url
        	String playerConfigLinkText = new getTextAsyncTask().execute(videoLink).get();
        	
        	//Extract the relevant information
            Gson gson = new Gson();
            // Gson fills the private classes by field name, so names such as request, files, h264
            // and hd must match the config JSON keys; null text gives a null vpd, whose getRequest
            // call throws and lands in the catch below.
            VimeoPlayerData vpd = gson.fromJson(playerConfigLinkText, VimeoPlayerData.class);
            // HD wins whenever present, whatever quality is set to.
            if(vpd.getRequest().getFiles().getH264().getHd() != null){
                link = vpd.getRequest().getFiles().getH264().getHd().getUrl();
            }
            else{
                if(SD_QUALITY.equalsIgnoreCase(quality)){
                	link = vpd.getRequest().getFiles().getH264().getSd().getUrl();
                }
                else{
                	link = vpd.getRequest().getFiles().getH264().getMobile().getUrl();
                }
            }
            
        } catch (Exception ex) {
        	// Any failure, whether a null level in the JSON chain, an interrupted wait or a parse
        	// error, ends here, leaving link null.
        	ex.printStackTrace();
        }
        return link;
    }

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public String getVimeoId() {
		return vimeoId;
	}

	public String getVideoLink() {
		return videoLink;
	}

	public String getSource() {
		return source;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

    /**
     * Method for extract vimeo id from vimeo link or just number
     *
     * @param src vimeo.com link or just video id
     * @return vimeo.com id
     * @throws ParseException if link or video id is incorrect
     */
    private String extractVimeoId(String src) throws ParseException {
        Pattern p = Pattern.compile("((http://|https://){0,1}vimeo.com/(m/){0,1}){0,1}(\\d+)[^0-9]*");
        Matcher m = p.matcher(src);
        if(!m.find()){
        	// The error offset is -1 because no position is known.
        	throw new ParseException(src,-1);
        }
        return m.group(4);
    }

    /**
     * Mirrors the config's "request" object; only files is read by this class.
     */
    private static class Request {
        private String signature;
        private String session;
        private long timestamp;
        private long expires;
        private FilesStructure files;

        private String getSignature() {
            return signature;
        }

        private void setSignature(String signature) {
            this.signature = signature;
        }

        private String getSession() {
            return session;
        }

        private void setSession(String session) {
            this.session = session;
        }

        private long getTimestamp() {
            return timestamp;
        }

        private void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        private long getExpires() {
            return expires;
        }

        private void setExpires(long expires) {
            this.expires = expires;
        }

        private FilesStructure getFiles() {
            return files;
        }

        private void setFiles(FilesStructure files) {
            this.files = files;
        }
    }

    /**
     * One encoded file entry; generateDownloadLink reads only url.
     */
    public static class VideoInfo {
        private String url;
        private String id;
        private int height;
        private int width;
        private int bitrate;

        public String getUrl() {
            return url;
        }

        public void setUrl( String url ) {
            this.url = url;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight( int height ) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth( int width ) {
            this.width = width;
        }

        public String getId() {
            return id;
        }

        public void setId( String id ) {
            this.id = id;
        }

        public int getBitrate() {
            return bitrate;
        }

        public void setBitrate( int bitrate ) {
            this.bitrate = bitrate;
        }
    }

    /**
     * Any of the three entries is null when the config JSON lacks it.
     */
    private static class CodecStructure {
        private VideoInfo mobile;
        private VideoInfo sd;
        private VideoInfo hd;

        private VideoInfo getHd() {
            return hd;
        }

        private void setHd(VideoInfo hd) {
            this.hd = hd;
        }

        private VideoInfo getMobile() {
            return mobile;
        }

        private void setMobile(VideoInfo mobile) {
            this.mobile = mobile;
        }

        private VideoInfo getSd() {
            return sd;
        }

        private void setSd(VideoInfo sd) {
            this.sd = sd;
        }
    }

    /**
     * Mirrors "files"; only h264 is read.
     */
    private static class FilesStructure {
        private ArrayList<String> codecs;
        private CodecStructure h264;

        private ArrayList<String> getCodecs() {
            return codecs;
        }

        private void setCodecs(ArrayList<String> codecs) {
            this.codecs = codecs;
        }

        private CodecStructure getH264() {
            return h264;
        }

        private void setH264(CodecStructure h264) {
            this.h264 = h264;
        }
    }

    /**
     * Root of the parsed config JSON.
     */
    private static class VimeoPlayerData {
        private Request request;

        private Request getRequest() {
            return request;
        }

        private void setRequest(Request request) {
            this.request = request;
        }
    }
    
	/**
	 * Downloads one URL's body as text in the background; generateDownloadLink waits on it through
	 * get().
	 */
	private class getTextAsyncTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {			
		}

		@Override
		protected String doInBackground(String... url) {

			String myReturnValue = null;
			try {
				URL website = new URL(url[0]);
				URLConnection connection = website.openConnection();
				// userAgent is read from the outer instance at fetch time.
				connection.setRequestProperty("User-Agent", userAgent);
				connection.setRequestProperty("Connection", "Keep-Alive");
				// The Referer header is set to the requested URL itself.
				connection.setRequestProperty("Referer", url[0]);

				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

				StringBuilder response = new StringBuilder();
				String inputLine;

				// readLine drops line terminators, so the lines are joined without newlines, which
				// still parses as JSON.
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}

				in.close();

				myReturnValue = response.toString();
				
			} catch (Exception e) {
				Log.d("asynctask", e.getMessage());
			}		
			// Null when anything in the try failed, which generateDownloadLink turns into a null
			// link.
			return myReturnValue;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}    

}
