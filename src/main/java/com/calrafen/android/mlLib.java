/*
 * Static helpers for an Android client that fetch JSON feeds and images over HTTP, keep them as
 * files in a cache folder, and turn the cached JSON into rows for list views. The cache flow
 * depends on order: a feed file must already sit in the folder, the downloadStream* methods read
 * it and fetch missing images named in its first 15 entries through downloadFileCache, and the
 * maListView* methods read the same file again, pointing each row's img at the cached file or at
 * the app icon. purgeCache and the pruning passes keep the folder small, and every one of them
 * skips files ending in .json. The remaining methods are standalone: an async ImageView loader,
 * plain-text GET helpers, a connectivity check, a tag-to-code table, an MD5 hex helper, a WebView
 * page loader and a label normalizer.
 */
package com.calrafen.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mlLib {
	/**
	 * Shared by every drawable_from_url call, it gives each decoded stream a distinct source name
	 * (image0, image1 and so on) and is never reset.
	 */
	static int imageCounter =0;
	
	
/**
 * Fetches the URL with Apache HttpClient and decodes the body into a Drawable, returning null if
 * any step throws. It blocks the calling thread, which is why getImageByURL runs it on a worker
 * thread.
 */
public static Drawable drawable_from_url(String url ) {

	 
	 try{	HttpGet httpRequest = new HttpGet (new URI (url));
	 
     // Set Time out
     HttpParams httpParameters = new BasicHttpParams();
     // Timeouts are in milliseconds: 300 ms to connect and 500 ms per read, so a slow server
     // yields null quickly rather than a long wait.
     int timeoutConnection = 300;
     HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
     int timeoutSocket = 500;
     HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    
             DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters); 
             HttpResponse response = httpclient.execute(httpRequest);      
    
     HttpEntity entity = response.getEntity(); 
    
     // BufferedHttpEntity holds the whole body in memory before decoding, so the decoder does not
     // read from the live connection.
     BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
     InputStream stream = null;
     try{
     stream = bufHttpEntity.getContent();
     String src_name ="image"+imageCounter++;
     Drawable d = Drawable.createFromStream(stream, src_name);
     
     
     return d;}
     catch (Exception e ){e.printStackTrace();}
     finally {
     // The finally block also runs after the return above. An exception from close replaces that
     // return and is caught by the outer catch, so the method then returns null.
     if (stream !=null) stream.close();}
  
	 }
     catch (Exception e){e.printStackTrace();} return null;
	
   
}

/**
 * Loads an image into imageView without blocking the caller: a worker thread downloads it, then
 * posts back to the thread that called this method. The Handler is created here, so the caller
 * must be on a thread with a Looper, normally the UI thread, which is also the thread allowed to
 * touch the view.
 */
public static void getImageByURL(final ImageView imageView, final String url){
	
	// One-slot hand-off between the worker and the posted Runnable. The worker adds before it
	// posts, so get(0) always finds the result, which may be null.
	final  ArrayList drawableArrayList = new ArrayList();
 

	final Runnable mUpdateResults = new Runnable() {

           public void run() {

                  updateResultsInUi();

            }

           private void updateResultsInUi() {

        	   
        	   imageView.setImageDrawable((Drawable) drawableArrayList.get(0));

            }

     };

	 final  Handler mHandler = new Handler();
	
	Thread t = new Thread()
    {
        public void run()
        {
        	// The network call happens here, off the caller's thread.
        	Drawable remoteDrawable = drawable_from_url(url);
        	drawableArrayList.add(remoteDrawable);	
            mHandler.post(mUpdateResults);

        }
    }; t.start();
    
    
}
	/**
	 * Copies is into os in 1024-byte chunks until the end of the stream. Any exception ends the
	 * copy silently, and neither stream is closed here, so the caller keeps ownership of both.
	 */
	public static void CopyStream(InputStream is, OutputStream os)

	{
		try{
        final int buffer_size=1024;
        byte[] bytes=new byte[buffer_size];
        for(;;)
          {
            int count=is.read(bytes, 0, buffer_size);
            // read returns -1 only at the end of the stream. A count of 0 writes nothing and the
            // loop goes on.
            if(count==-1)
                return;
        os.write(bytes, 0, count);
          }
		}
        catch(Exception e){}
	    }
	
	
	
	/**
	 * Downloads sourceUrl with HttpURLConnection and writes the body to
	 * destinationDir/destinationFile, replacing any existing file. Errors are printed and
	 * swallowed, so callers learn of a failure only by checking the file afterwards. The
	 * downloadStream* methods call it synchronously, once per missing image.
	 */
	public static void downloadFileCache(String sourceUrl, String destinationFile, File destinationDir) {
		System.out.println("MLLib:DLFC de :"+sourceUrl+" dans :"+(destinationDir+"/"+destinationFile));
	
	    try {
	        URL url = new URL(sourceUrl);

	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

	        urlConnection.setRequestMethod("GET");

	        urlConnection.setDoOutput(false);

	        // connect

	        urlConnection.connect();

	        File cacheRoot = destinationDir;
	        File file = new File(cacheRoot, destinationFile);

	        // Opening the output stream creates or truncates the file before the response body is
	        // requested.
	        FileOutputStream fileOutput = new FileOutputStream(file);

	        // Stream Used for Reading the data from the internet

	        InputStream inputStream = urlConnection.getInputStream();

	        // this is the total size of the file which we are downloading

	        int totalSize = urlConnection.getContentLength();
	        int downloadedSize = 0;

	        // create a buffer

	        byte[] buffer = new byte[1024];
	        int bufferLength = 0;

	        // The loop stops when read returns -1 at the end of the stream, or 0.
	        while ((bufferLength = inputStream.read(buffer)) > 0) {
	            fileOutput.write(buffer, 0, bufferLength);
	            downloadedSize += bufferLength;

	        }

	        fileOutput.close();
	        inputStream.close();

	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    
	    
	}
	
	/**
	 * Reads the cached feed streamFile and downloads the iPhoneRT thumbnail of each of the first
	 * 15 entries under articles when it is not already cached. It then deletes every other
	 * non-JSON file in the folder. The file name is the URL part after the last slash: a URL
	 * ending in /img/a.jpg is stored as a.jpg, and two URLs with the same last segment share one
	 * file.
	 */
	public static void downloadStreamToCache(String streamFile, File cacheFolder) {
	
		File file = new File(cacheFolder, streamFile);
		
		StringBuilder builder = new StringBuilder();
		InputStream jsonInActu;
		try {
			jsonInActu = new BufferedInputStream(new FileInputStream(file));
			BufferedReader reader = new BufferedReader(new InputStreamReader(jsonInActu));
			String line = "";
			// readLine drops line breaks, so lines are joined with nothing between them. JSON
			// still parses, because raw line breaks there can only be whitespace between tokens.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
			String jsonActualiteString = builder.toString();
			try {
				JSONObject jsonObject = new JSONObject(jsonActualiteString);
				JSONArray jArray = jsonObject.getJSONArray("articles");
				ArrayList listeImages = new ArrayList();
		
			
					// Only the first 15 entries are considered: with 40 entries len is 15, with 3
					// it is 3.
					for (int i = 0,  len=Math.min(jArray.length(),15);  i < len;  ++i) {
						JSONObject jsonArticle = jArray.getJSONObject(i);
					
					
					JSONObject jsonPicture = jsonArticle.optJSONObject("thumbnails");
					
					// Entries without a thumbnails object are skipped. A thumbnails object lacking
					// iPhoneRT makes getString throw, which abandons the remaining entries and the
					// pruning pass below.
					if (jsonPicture != null) {
						
						
						// lastIndexOf returns -1 when there is no slash, so adding 1 gives 0 and
						// the whole string is used as the name.
						String Picture = jsonPicture.getString("iPhoneRT").substring(jsonPicture.getString("iPhoneRT").lastIndexOf("/")+1);
						
						listeImages.add(Picture);
						File fichierPicture = new File(cacheFolder, Picture);
						
						
						// The existence check is the cache-hit test: a file already in the folder
						// is never fetched again, whatever its content.
						if (!fichierPicture.exists()){
							downloadFileCache(jsonPicture.getString("iPhoneRT"), Picture, cacheFolder );
						} else {System.out.println("Fichier Existe ! ->>>>"+fichierPicture.getAbsolutePath());}
						
					}
					
					
				}
					
				// On vérifie que toutes les images sont dans mon cache, on en profite
				// pour supprimer les images en trop dans le cache
				File[] listeImagesCache = cacheFolder.listFiles();
				System.out.println("ARRAY :  "+ listeImages);
				
				// Pruning pass: .json files and directories are kept, and any other file not named
				// in listeImages is deleted. This also removes images of entries beyond the first
				// 15 and images from other feeds stored in the same folder.
				for (int i = 0; i < listeImagesCache.length; i++) {
					
					String nomImage = listeImagesCache[i].toString();

					
					nomImage = nomImage.substring(nomImage.lastIndexOf("/")+1);
					// The extension is the text after the last dot: "feed.json" gives "json", and
					// a name with no dot gives the whole name, so only names ending in .json are
					// spared.
					String extension = nomImage.substring(nomImage.lastIndexOf(".")+1);
						if (!extension.equals("json")) {									
							if ( ! listeImagesCache[i].isDirectory()) {
								System.out.println("recherche de "+nomImage);
									
									System.out.println("resultat :"+listeImages.indexOf(nomImage));  
								
									// indexOf compares with equals, so the match against names
									// taken from the feed is exact and case-sensitive.
									if (listeImages.indexOf(nomImage)==-1) {
										
									new File(cacheFolder, nomImage).delete();
									System.out.println("supression de "+nomImage);
								
									
								}
							}
						}
				}
			
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("ERREUR  "+ e);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("ERREUR  "+ e);
		}
		
		
	}

	/**
	 * Deletes every file in cacheFolder, except directories and .json files, whose last-modified
	 * time is more than 30 days ago. When listFiles returns null because the folder is missing or
	 * unreadable, nothing happens.
	 */
	public static void purgeCache(File cacheFolder) {
	
		File[] listeImagesCache = cacheFolder.listFiles();
		if (listeImagesCache != null) {
			for (int i = 0; i < listeImagesCache.length; i++) {
				
				String nomImage = listeImagesCache[i].toString();

				
				nomImage = nomImage.substring(nomImage.lastIndexOf("/")+1);
				String extension = nomImage.substring(nomImage.lastIndexOf(".")+1);
					if (!extension.equals("json")) {									
						if ( ! listeImagesCache[i].isDirectory()) {
							System.out.println("recherche de "+nomImage);
								
								// On supprime les images de plus de 30 jours
								Date currentDate = new Date( System.currentTimeMillis() );
								System.out.println("MLLIB:DATE:Now:"+currentDate);
								// 2592000000 ms is 30 days (30 × 86 400 000). The L suffix makes
								// it a long, since the value exceeds the int range.
								Date dateCache = new Date(currentDate.getTime()-2592000000L);
								System.out.println("MLLIB:DATE:cache:"+dateCache);
								File fileToDelete = new File(cacheFolder, nomImage);
								Date lastModDate = new Date( fileToDelete.lastModified()  );
								System.out.println("MLLIB:DATE:File date : "+lastModDate.toString()+" dateCache:"+dateCache+" isIn 30days"+lastModDate.after(dateCache));  
							
								
								// The comparison is strict, so a file modified exactly at the
								// cutoff is kept.
								if (lastModDate.before(dateCache)) {
									
									fileToDelete.delete();
									System.out.println("supression de "+nomImage);
								

							}
						}
					}
			}
		}
	}


/**
 * Takes the listings array directly. For up to 15 listings, and up to 15 photo URLs in each, it
 * downloads any photo not yet in cacheFolder. Nothing is pruned here, and the first exception
 * stops all remaining downloads.
 */
public static void downloadStreamAnnoncesToCacheFavoris(JSONArray jArray, File cacheFolder) {
	
	try {
			
			ArrayList listeImages = new ArrayList();
	    
		
				for (int i = 0,  len=Math.min(jArray.length(),15);  i < len;  ++i) {
					JSONObject jsonArticle = jArray.getJSONObject(i);
				
				JSONArray jsonPictureArray = jsonArticle.optJSONArray("photos");
				
				if (jsonPictureArray != null) {
					System.out.println("PHOTO Lenght:"+jsonPictureArray.length());
					// Caps photos per listing at 15, so one call makes at most 15 × 15 = 225
					// downloads.
					int minimum=Math.min(jsonPictureArray.length(),15);
					System.out.println("PHOTO Lenght Min:"+minimum);
					for (int k = 0;  k < minimum;  ++k) {
						
						
						System.out.println("PHOTO:"+jsonPictureArray.getString(k));
						String Picture = jsonPictureArray.getString(k).substring(jsonPictureArray.getString(k).lastIndexOf("/")+1);
						listeImages.add(Picture);
						File fichierPicture = new File(cacheFolder, Picture);
						System.out.println("Existe ?:"+fichierPicture.toString());
						
						if (!fichierPicture.exists()){
							System.out.println("Fichier n'existe PAS ! ->>>>"+fichierPicture.getAbsolutePath());
							downloadFileCache(jsonPictureArray.getString(k), Picture, cacheFolder );
							
						} else {System.out.println("Fichier Existe ! ->>>>"+fichierPicture.getAbsolutePath());}
					}					
				}
				
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("ERREUR  "+ e);
		}
	
}

/**
 * GETs sourceUrl and returns the whole body as text, or "" on a URL or I/O error. The result is
 * assigned only after the full read, so a failure partway through the stream also gives "". This
 * call blocks.
 */
public static String getAnnoncesCount(String sourceUrl) {
	String stringToReturn = "";
	try {
		URL url = new URL(sourceUrl);

		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setRequestMethod("GET");
		urlConnection.setDoOutput(false);
		urlConnection.connect();

		InputStream in = urlConnection.getInputStream();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
		char[] buffer = new char[1024];
		StringBuffer stringBuffer = new StringBuffer();
		int charRead;
		// The loop ends when read returns -1 at the end of the stream.
		while ((charRead = bufferedReader.read(buffer)) > 0) {
			stringBuffer.append(buffer, 0, charRead);
		}
		stringToReturn = stringBuffer.toString();
		bufferedReader.close();
		urlConnection.disconnect();
		return stringToReturn;

	} catch (MalformedURLException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	return stringToReturn;
}

/**
 * Same fetch as getAnnoncesCount: returns the whole body as text, or "" on failure.
 */
public static String getAnnoncesTypes(String sourceUrl) {
	String stringToReturn = "";
	try {
		URL url = new URL(sourceUrl);

		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setRequestMethod("GET");
		urlConnection.setDoOutput(false);
		urlConnection.connect();

		InputStream in = urlConnection.getInputStream();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
		char[] buffer = new char[1024];
		StringBuffer stringBuffer = new StringBuffer();
		int charRead;
		while ((charRead = bufferedReader.read(buffer)) > 0) {
			stringBuffer.append(buffer, 0, charRead);
		}
		stringToReturn = stringBuffer.toString();
		bufferedReader.close();
		urlConnection.disconnect();
		return stringToReturn;

	} catch (MalformedURLException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	return stringToReturn;
}

/**
 * Builds one row map for each of up to 15 listings in jArray. Each row has titre, ville and texte
 * converted from HTML to plain text, a formatted prix, img, id, flux (the whole listing as JSON)
 * and transaction (copied from mandat). Any exception ends the loop and returns the rows built so
 * far, so one malformed listing hides every listing after it.
 */
static public ArrayList<HashMap<String, String>> maListViewAnnoncesFavoris(JSONArray jArray, File cacheFolder, Context contexte) {
	
	ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
	
	try {
		for (int i = 0,  len=Math.min(jArray.length(),15);  i < len;  ++i) {
			JSONObject jsonArticle = jArray.getJSONObject(i);
			// getInt throws when _id is missing or not numeric, which ends the list at this
			// listing.
			int id = jsonArticle.getInt("_id");
			// The default img is the icon's resource id as a decimal string, so the same field
			// holds either a resource id or a file path.
			String Picture = String.valueOf(R.drawable.icon);
			String PictureForFile ="";
			JSONArray jsonPictureArray = jsonArticle.optJSONArray("photos");			
			// Only the first photo is used. isNull(0) is true both for an empty array and for a
			// JSON null at index 0.
			if (jsonPictureArray != null && !jsonPictureArray.isNull(0)) {
				
				Picture = jsonPictureArray.getString(0).substring(jsonPictureArray.getString(0).lastIndexOf("/")+1);
				PictureForFile=Picture;
				// Picture becomes the full path that createFromPath and the row use, while
				// PictureForFile keeps the bare name for the existence check.
				Picture = cacheFolder+"/"+Picture;
				

		}
            
		File fichierPicture = new File(cacheFolder+"/", PictureForFile);
		Drawable DR=null;
		// The file path is kept only if the cached file exists and decodes; a missing or
		// undecodable file falls back to the icon id.
		if (!fichierPicture.exists()){
			Picture = String.valueOf(R.drawable.icon);

		} else {
			// L'image est défectueuse si elle ne peut pas être décodée
			DR = Drawable.createFromPath(Picture);
			if(DR==null){
				System.out.println("ERREUR IMAGE DETECTEE");
				Picture = String.valueOf(R.drawable.icon);

			}
		}		
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("titre", Html.fromHtml(jsonArticle.getString("titre")).toString());
			
			map.put("ville", Html.fromHtml(jsonArticle.getString("ville")).toString());
			
			map.put("texte", Html.fromHtml(jsonArticle.getString("texte")).toString());
			// The price must be an integer string. With comma grouping, "1250000" becomes "1 250
			// 000 Euros". The replace acts only on commas, so the result depends on the default
			// locale's grouping mark, and a non-integer price throws and ends the list.
			map.put("prix", String.format("%,d", Integer.valueOf(jsonArticle.getString("prix"))).replace(',', ' ')+" Euros");
			map.put("img", Picture);
			map.put("id", jsonArticle.getString("_id"));
			map.put("flux", jsonArticle.toString());
			map.put("transaction", jsonArticle.getString("mandat"));
			listItem.add(map);
			
			

		}
	} catch (Exception e) {
		e.printStackTrace();
	}
			
		return listItem;	 

}


/**
 * Produces the same rows as maListViewAnnoncesFavoris, read from the cached file streamFile under
 * the key annonces, plus a nouveau value copied from each listing. A listing without nouveau
 * throws and ends the list.
 */
static public ArrayList<HashMap<String, String>> maListViewAnnonces2(String streamFile, File cacheFolder, Context contexte) {
	
	System.out.println("LECTURE DE "+streamFile+" DANS "+cacheFolder);
	
	
	ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
	// jsonFileToString returns null for an unreadable file. Parsing then throws inside the try, so
	// the method returns an empty list.
	String jsonActualiteString = jsonFileToString(cacheFolder, streamFile);
	try {
		JSONObject jsonObject = new JSONObject(jsonActualiteString);
		JSONArray jArray = jsonObject.getJSONArray("annonces");
		
		for (int i = 0,  len=Math.min(jArray.length(),15);  i < len;  ++i) {
			JSONObject jsonArticle = jArray.getJSONObject(i);
			int id = jsonArticle.getInt("_id");
			String Picture = String.valueOf(R.drawable.icon);
			String PictureForFile ="";
			JSONArray jsonPictureArray = jsonArticle.optJSONArray("photos");			
			if (jsonPictureArray != null && !jsonPictureArray.isNull(0)) {			   
				Log.v("?????",jsonPictureArray.getString(0));
				
				Picture = jsonPictureArray.getString(0).substring(jsonPictureArray.getString(0).lastIndexOf("/")+1);
				PictureForFile=Picture;
				Picture = cacheFolder+"/"+Picture;

		}
            
		File fichierPicture = new File(cacheFolder+"/", PictureForFile);
		Drawable DR=null;
		if (!fichierPicture.exists()){
			Picture = String.valueOf(R.drawable.icon);

		} else {
			// L'image est défectueuse si elle ne peut pas être décodée
			DR = Drawable.createFromPath(Picture);
			if(DR==null){
				System.out.println("ERREUR IMAGE DETECTEE");
				Picture = String.valueOf(R.drawable.icon);

			}
		}		
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("titre", Html.fromHtml(jsonArticle.getString("titre")).toString());
			
			map.put("ville", Html.fromHtml(jsonArticle.getString("ville")).toString());
			
			map.put("texte", Html.fromHtml(jsonArticle.getString("texte")).toString());
			map.put("prix", String.format("%,d", Integer.valueOf(jsonArticle.getString("prix"))).replace(',', ' ')+" Euros");
			map.put("img", Picture);
			map.put("id", jsonArticle.getString("_id"));
			map.put("flux", jsonArticle.toString());
			map.put("nouveau", jsonArticle.getString("nouveau"));
			map.put("transaction", jsonArticle.getString("mandat"));
			System.out.println("ANNONCE: nouvelle?:"+jsonArticle.getString("nouveau"));
			listItem.add(map);
			
			

		}
	} catch (Exception e) {
		e.printStackTrace();
	}
			
		return listItem;
		
		
}


	/**
	 * Wraps up to 15 entries of articles from the cached file in a SimpleAdapter, one row per
	 * entry with titre (from title), img and id (from articleID), and binds img and titre into
	 * R.layout.article_item1. img stays the icon id when thumbnails or its iPadHead key is absent.
	 * After an exception, the rows built so far are still wrapped.
	 */
	static public SimpleAdapter maListViewRecherche(String streamFile, File cacheFolder, Context contexte) {
		
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		String jsonActualiteString = jsonFileToString(cacheFolder, streamFile);
		try {
			JSONObject jsonObject = new JSONObject(jsonActualiteString);
			JSONArray jArray = jsonObject.getJSONArray("articles");
			
			for (int i = 0,  len=Math.min(jArray.length(),15);  i < len;  ++i) {
				JSONObject jsonArticle = jArray.getJSONObject(i);
				// getString throws when articleID is missing, which stops the list at this entry.
				String id = jsonArticle.getString("articleID");
				String Picture = String.valueOf(R.drawable.icon);
				String PictureForFile ="";
				JSONObject jsonPicture = jsonArticle.optJSONObject("thumbnails");			
				if (jsonPicture != null) {
					if( jsonPicture.opt("iPadHead")!=null) {
							
							Picture = jsonPicture.getString("iPadHead").substring(jsonPicture.getString("iPadHead").lastIndexOf("/")+1);
							Picture = cacheFolder+"/"+Picture;
							File fichierPicture = new File(cacheFolder+"/", PictureForFile);
							if (!fichierPicture.exists()){
								Picture = String.valueOf(R.drawable.icon);
								
							} else {
								// L'image est défectueuse si elle ne peut pas être décodée
								Drawable DR = Drawable.createFromPath(Picture);
								if(DR==null){
									System.out.println("ERREUR IMAGE DETECTEE");
									Picture = String.valueOf(R.drawable.icon);
								}
							}
						
							}
					else Picture = String.valueOf(R.drawable.icon);
				}
				
				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("titre", jsonArticle.getString("title"));
				map.put("img", Picture);
				map.put("id", jsonArticle.getString("articleID"));
				
				listItem.add(map);
				
				

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
				
			return new SimpleAdapter(contexte, listItem, R.layout.article_item1, new String[] { "img", "titre"}, new int[] { R.id.img, R.id.titre });
	}


	/**
	 * Does the same cache pass as downloadStreamToCache, but for the iPadHead thumbnail, which is
	 * optional here: entries lacking it are skipped instead of aborting the loop. Pruning then
	 * deletes every non-JSON file not named by these entries.
	 */
	public static void downloadStreamRechercheToCache(String streamFile, File cacheFolder) {
	
		File file = new File(cacheFolder, streamFile);
		
		StringBuilder builder = new StringBuilder();
		InputStream jsonInActu;
		try {
			jsonInActu = new BufferedInputStream(new FileInputStream(file));
			BufferedReader reader = new BufferedReader(new InputStreamReader(jsonInActu));
			String line = "";
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
			String jsonActualiteString = builder.toString();
			try {
				JSONObject jsonObject = new JSONObject(jsonActualiteString);
				JSONArray jArray = jsonObject.getJSONArray("articles");
				ArrayList listeImages = new ArrayList();
		
					for (int i = 0,  len=Math.min(jArray.length(),15);  i < len;  ++i) {
						JSONObject jsonArticle = jArray.getJSONObject(i);
					
					JSONObject jsonPicture = jsonArticle.optJSONObject("thumbnails");
					
					// opt returns null for an absent key, so this test lets entries without
					// iPadHead pass without an exception.
					if (jsonPicture != null && jsonPicture.opt("iPadHead")!=null) {
						
						String Picture = jsonPicture.getString("iPadHead").substring(jsonPicture.getString("iPadHead").lastIndexOf("/")+1);
						
						listeImages.add(Picture);
						File fichierPicture = new File(cacheFolder, Picture);
						
						if (!fichierPicture.exists()){
							downloadFileCache(jsonPicture.getString("iPadHead"), Picture, cacheFolder );
						} else {System.out.println("Fichier Existe ! ->>>>"+fichierPicture.getAbsolutePath());}
						
					}
					
				}
					
				// On vérifie que toutes les images sont dans mon cache, on en profite
				// pour supprimer les images en trop dans le cache
				File[] listeImagesCache = cacheFolder.listFiles();
				System.out.println("ARRAY :  "+ listeImages);
				
				for (int i = 0; i < listeImagesCache.length; i++) {
					
					String nomImage = listeImagesCache[i].toString();

					nomImage = nomImage.substring(nomImage.lastIndexOf("/")+1);
					String extension = nomImage.substring(nomImage.lastIndexOf(".")+1);
						if (!extension.equals("json")) {									
							if ( ! listeImagesCache[i].isDirectory()) {
								System.out.println("recherche de "+nomImage);
									
									System.out.println("resultat :"+listeImages.indexOf(nomImage));  
								
									if (listeImages.indexOf(nomImage)==-1) {
										
									new File(cacheFolder, nomImage).delete();
									System.out.println("supression de "+nomImage);
									
								}
							}
						}
				}
			
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("ERREUR  "+ e);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("ERREUR  "+ e);
		}
		
	}
	
	
	/**
	 * Reads the cached feed streamFile and, for up to 15 listings under annonces, downloads each
	 * of up to 15 photo URLs not already in cacheFolder. Unlike the articles variants, it prunes
	 * nothing, so older photos stay until purgeCache removes them by age.
	 */
	public static void downloadStreamAnnoncesToCache(String streamFile, File cacheFolder) {
	
		File file = new File(cacheFolder, streamFile);
		
		StringBuilder builder = new StringBuilder();
		InputStream jsonInActu;
		try {
			jsonInActu = new BufferedInputStream(new FileInputStream(file));
			BufferedReader reader = new BufferedReader(new InputStreamReader(jsonInActu));
			String line = "";
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
			String jsonActualiteString = builder.toString();
			try {
				JSONObject jsonObject = new JSONObject(jsonActualiteString);
				JSONArray jArray = jsonObject.getJSONArray("annonces");
				ArrayList listeImages = new ArrayList();
		
			
					for (int i = 0,  len=Math.min(jArray.length(),15);  i < len;  ++i) {
						JSONObject jsonArticle = jArray.getJSONObject(i);
					
					
					JSONArray jsonPictureArray = jsonArticle.optJSONArray("photos");
					
					if (jsonPictureArray != null) {
						System.out.println("PHOTO Lenght:"+jsonPictureArray.length());
						int minimum=Math.min(jsonPictureArray.length(),15);
						System.out.println("PHOTO Lenght Min:"+minimum);
						for (int k = 0;  k < minimum;  ++k) {
							
							
							System.out.println("PHOTO:"+jsonPictureArray.getString(k));
							String Picture = jsonPictureArray.getString(k).substring(jsonPictureArray.getString(k).lastIndexOf("/")+1);
							listeImages.add(Picture);
							File fichierPicture = new File(cacheFolder, Picture);
							System.out.println("Existe ?:"+fichierPicture.toString());
							
							if (!fichierPicture.exists()){
								downloadFileCache(jsonPictureArray.getString(k), Picture, cacheFolder );
							} else {System.out.println("Fichier Existe ! ->>>>"+fichierPicture.getAbsolutePath());}
						}
						
					}
					
					
				}
			
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("ERREUR  "+ e);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("ERREUR  "+ e);
		}
		
	}
	
	/**
	 * Returns the "datetime" field of the cached JSON, or null if it is missing or does not parse.
	 */
	static public String getJsonFileDate(File cacheFolder, String jsonFile){
		
		String jsonContent = jsonFileToString(cacheFolder,jsonFile);
		JSONObject json = null;
		// jsonFileToString signals an unreadable file with null, and that null is passed on rather
		// than parsed.
		if (jsonContent == null) {
			return null;
		}
		try {
			json = new JSONObject(jsonContent);
			return json.getString("datetime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads cacheFolder/jsonFile as text in the platform default charset, joining lines with no
	 * separator. It returns null if the file cannot be opened or read, and an empty string for an
	 * empty file.
	 */
	static public String jsonFileToString(File cacheFolder, String jsonFile) {
		File file = new File(cacheFolder, jsonFile);
		StringBuilder builder = new StringBuilder();
		InputStream jsonInActu;
		try {
			jsonInActu = new BufferedInputStream(new FileInputStream(file));
			BufferedReader reader = new BufferedReader(new InputStreamReader(jsonInActu));
			String line = "";
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
			
			
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("ERREUR  "+ e);
			return null;
		}
		return builder.toString();
	}
	
	/**
	 * Writes the compact text of jArray to cacheFolder/jsonFile in the platform default charset,
	 * overwriting any existing file. Errors are printed and swallowed.
	 */
	static public void jsonJSONArrayToFile(JSONArray jArray, File cacheFolder, String jsonFile) {
	
		File file = new File(cacheFolder, jsonFile);
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			OutputStreamWriter myOutWriter =  new OutputStreamWriter(fOut);
			myOutWriter.write(jArray.toString());

			myOutWriter.flush();
			myOutWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	
/**
 * Wraps up to 15 listings of annonces from the cached file in a SimpleAdapter bound to
 * R.layout.annonce_item. titre and texte are plain text, prix is kept as stored, and img falls
 * back to the icon the same way as in the other listing builders. id and flux go into each row map
 * but are not bound to any view.
 */
static public SimpleAdapter maListViewAnnonces(String streamFile, File cacheFolder, Context contexte) {
	
	System.out.println("LECTURE DE "+streamFile+" DANS "+cacheFolder);
    
	ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
	String jsonActualiteString = jsonFileToString(cacheFolder,streamFile);
	try {
		JSONObject jsonObject = new JSONObject(jsonActualiteString);
		JSONArray jArray = jsonObject.getJSONArray("annonces");
		
		for (int i = 0,  len=Math.min(jArray.length(),15);  i < len;  ++i) {
			JSONObject jsonArticle = jArray.getJSONObject(i);
			int id = jsonArticle.getInt("_id");
			String Picture = String.valueOf(R.drawable.icon);
			String PictureForFile ="";
			JSONArray jsonPictureArray = jsonArticle.optJSONArray("photos");   
			if (jsonPictureArray != null && !jsonPictureArray.isNull(0)) {
				
				Picture = jsonPictureArray.getString(0).substring(jsonPictureArray.getString(0).lastIndexOf("/")+1);
				PictureForFile=Picture;
				Picture = cacheFolder+"/"+Picture;

		}
            
		File fichierPicture = new File(cacheFolder+"/", PictureForFile);
		
		if (!fichierPicture.exists()){
			Picture = String.valueOf(R.drawable.icon);

		} else {
			// L'image est défectueuse si elle ne peut pas être décodée
			Drawable DR = Drawable.createFromPath(Picture);
			if (DR==null){
				System.out.println("ERREUR IMAGE DETECTEE");
				Picture = String.valueOf(R.drawable.icon);

			} }
	
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("titre", Html.fromHtml(jsonArticle.getString("titre")).toString());
			
			map.put("texte", Html.fromHtml(jsonArticle.getString("texte")).toString());
			map.put("prix", jsonArticle.getString("prix"));
			map.put("img", Picture);
			map.put("id", jsonArticle.getString("_id"));
			map.put("flux", jsonArticle.toString());
			listItem.add(map);
			
			

		}
	} catch (Exception e) {
		e.printStackTrace();
	}
			
		return new SimpleAdapter(contexte, listItem, R.layout.annonce_item, new String[] { "img", "titre", "texte", "prix" }, new int[] { R.id.img, R.id.titre, R.id.texte, R.id.prix });
}
/**
 * Returns true when mobile data reports connected or, failing that, when Wi-Fi is in the enabled
 * state. The Wi-Fi test reads only the radio state, not whether a network is joined.
 */
public static boolean testConnexion(Activity act) {
	
	WifiManager wm = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
	TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
	
	int etatWifi = wm.getWifiState();
	int etatTelephone = tm.getDataState();
	
	boolean connecte = false;

	
	
	if (etatTelephone == TelephonyManager.DATA_CONNECTED) {
		connecte=true;
	} else {
		if (etatWifi == WifiManager.WIFI_STATE_ENABLED) {
			connecte=true;
		}
	}
	
	return connecte;
	
}


/**
 * Maps a tag to a code string by exact, case-sensitive match, where the first matching branch wins
 * and an unknown tag gets the default "7270". Several tags share a code: "Sports" and "sport" both
 * give "8548", and "Gironde" and "33" both give "7271". adTag must be non-null.
 */
public static String getAd_Code(String adTag){
	//tableau de correspondance
	String pub = "7270";
	 if (adTag.equals("Gironde")) {
         pub="7271";
     } else if (adTag.equals("Charente")) {
     	 pub="7272";
     } else if (adTag.equals("Charente Maritime")) {
     	 pub="7273";
     } else if (adTag.equals("Dordogne")) {
     	 pub="7274";
     } else if (adTag.equals("Gers")) {
     	 pub="7276";
     } else if (adTag.equals("Lot-et-Garonne")) {
     	 pub="7275";
     } else if (adTag.equals("Landes")) {
     	 pub="7277";
     } else if (adTag.equals("Pays Basque")) {
     	 pub="7278";
     } else if (adTag.equals("B\ufffdarn")) {
     	 pub="7279";
     } else if (adTag.equals("culture")) {
     	 pub="7281";
     } else if (adTag.equals("Sports")) {
     	 pub="8548";
     } else if (adTag.equals("sport")) {
     	 pub="8548";
     } else if (adTag.equals("Accueil")) {
     	 pub="7270";
     } else if (adTag.equals("infos")) {
     	 pub="7281";
     }else if (adTag.equals("33")) {
    	 pub="7271";
     } else if (adTag.equals("16")) {
     	 pub="7272";
     } else if (adTag.equals("17")) {
     	 pub="7273";
     } else if (adTag.equals("24")) {
     	 pub="7274";
     } else if (adTag.equals("47")) {
     	 pub="7275";
     } else if (adTag.equals("32")) {
     	 pub="7276";
     } else if (adTag.equals("40")) {
     	 pub="7277";
     } else if (adTag.equals("64")) {
     	 pub="7278";
     }
     return pub;
}

		/**
		 * Returns the MD5 of the bytes of texte, in the platform default charset, as 32 lowercase
		 * hex digits, two for each of the 16 digest bytes.
		 */
		static public String md5(final String texte) {
		
		// Le texte à chiffrer
		final byte[] uniqueKey = texte.getBytes();

		byte[] hash = null;
		
		try {
			hash = MessageDigest.getInstance("MD5").digest(uniqueKey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		
		// return hashString
		StringBuilder hashString = new StringBuilder();
		// toHexString sign-extends negative bytes, so -100 gives "ffffff9c" and only the last two
		// characters, "9c", are kept. The byte 5 gives "5", which is padded to "05".
		for ( int i = 0; i < hash.length; ++i ) {
			String hex = Integer.toHexString(hash[i]);
			if ( hex.length() == 1 ) {
				hashString.append('0');
				hashString.append(hex.charAt(hex.length()-1));
			} else {
				hashString.append(hex.substring(hex.length()-2));
			} }
			return hashString.toString();

		}
		
		/**
		 * Fetches url synchronously, with 3 s connect and 5 s read timeouts, removes a few fixed
		 * strings from the HTML and loads the result into webview. When an exception occurs, pb is
		 * dismissed and an error text is shown; on success and for a non-200 status, pb is not
		 * touched here.
		 */
		static public void cleanIdalgo(final String url, WebView webview, ProgressDialog pb){
			
			
			String htmlData;
			
			try {
		
				StringBuilder builder = new StringBuilder();
				HttpGet httpGet = new HttpGet(url);
				// Set Time out
		        HttpParams httpParameters = new BasicHttpParams();
		        int timeoutConnection = 3000;
		        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		        int timeoutSocket = 5000;
		        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		      
		        
		        HttpClient client = new DefaultHttpClient(httpParameters);
		        
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					// Joining lines drops every line break, so text that relied on them, such as
					// inside pre blocks, runs together.
					BufferedReader reader = new BufferedReader(new InputStreamReader(content), 8192);
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					htmlData = builder.toString();// affecter htmlData
				} else {
					
					// Any status other than 200 shows this fixed text in the view instead of the
					// page.
					htmlData = "erreur 200"; }
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				pb.dismiss();
				htmlData ="Erreur de Chargement";
			} catch (IOException e) {
				e.printStackTrace();
				pb.dismiss();
				htmlData ="Erreur de Chargement";
			} catch (Exception e) {
				e.printStackTrace();
				pb.dismiss();
				htmlData ="Erreur de Chargement";
			}
		// Each replace removes every occurrence. "button" is a plain substring, so it also
		// disappears from tag names, class names and attributes.
		htmlData = htmlData.replace("Le classement complet", "");
		htmlData = htmlData.replace("Classement complet", "");
		htmlData = htmlData.replace("Tous les matches", "");
		htmlData = htmlData.replace("button", "");
		htmlData = htmlData.replace("R\ufffdsultats complets", "");
		htmlData = htmlData.replace("idalgo_picture_arrow_03", "");
		
		// The base URL makes relative links and images in the page resolve against the site root,
		// and the data is declared as UTF-8 HTML.
		webview.loadDataWithBaseURL("http://www.newspaper.example/", htmlData, "text/html",  "utf-8", "");

	}
	
	/**
	 * Normalizes a label: hyphens, spaces and apostrophes become underscores and slashes are
	 * removed, so "Lot-et-Garonne" gives "Lot_et_Garonne", "Charente Maritime" gives
	 * "Charente_Maritime" and "a/b" gives "ab". replaceAll takes regular expressions, but none of
	 * these patterns contain special characters.
	 */
	public static String sanitizeString(String str) {
	    return str                                     
	            .replaceAll("-", "_")    
	            .replaceAll(" ", "_")
	            .replaceAll("'", "_")
	            .replaceAll("/", "")
	            .replaceAll("\ufffd", "e")
	            .replaceAll("\ufffd", "e")
	            .replaceAll("\ufffd", "e")
	            .replaceAll("\ufffd", "e")
	            .replaceAll("\ufffd", "i")
	            .replaceAll("\ufffd", "i")
	            .replaceAll("\ufffd", "a")
	            .replaceAll("\ufffd", "a")
	            .replaceAll("\ufffd", "u")
	            .replaceAll("\ufffd", "u")
	            .replaceAll("\ufffd", "u")
	            .replaceAll("\ufffd", "o")
	            .replaceAll("\ufffd", "o");
	            
	} 
	
}
