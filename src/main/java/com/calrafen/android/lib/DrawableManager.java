/*
 * Downloads images over HTTP, decodes them into Drawables and keeps each successful result in a
 * map keyed by URL string, so later requests for the same URL skip the network. fetchDrawable does
 * the blocking work through the private fetch helper. The two OnThread methods call it on a new
 * background thread and pass the result back through a Handler. The Handler sets the drawable on
 * an ImageView and gives the view LinearLayout parameters of the requested size. The variants
 * differ only in the left margin: a fixed 5 pixels, or the value the caller passes.
 */
package com.calrafen.android.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DrawableManager {
	public Context context = null;
    /**
     * Only non-null drawables are stored, so a URL that failed is fetched again on every call;
     * entries are never removed.
     */
    private final Map<String, Drawable> drawableMap;
    public DrawableManager(Context c){
    	
    	// The fetch threads fill the map while the UI thread reads it.
    	drawableMap = Collections.synchronizedMap(new HashMap<String, Drawable>());
    	context = c;
    }

    public Drawable fetchDrawable(String urlString) {
        Drawable drawable = null;
        // On a miss this call blocks for the whole download; the OnThread methods run it on a
        // worker thread instead.
        if (drawableMap.containsKey(urlString)) 
        {
            drawable = drawableMap.get(urlString);
        } else {
        	Log.d(this.getClass().getSimpleName(), "image url:" + urlString);
        	try {
        		// createFromStream returns null when the bytes are not a decodable image, while
        		// URL and network errors land in the catch blocks; both paths return null and
        		// cache nothing.
        		drawable = Drawable.createFromStream(fetch(urlString), "src");
        		if (drawable != null) {
    				drawableMap.put(urlString, drawable);
        			Log.d(this.getClass().getSimpleName(), "got a thumbnail drawable: " + drawable.getBounds() + ", " + drawable.getIntrinsicHeight()
        				+ "," + drawable.getIntrinsicWidth() + ", " + drawable.getMinimumHeight() + ","+ drawable.getMinimumWidth());
        		} else {
        			Log.w(this.getClass().getSimpleName(), "could not get thumbnail");
        		}
        	} catch (MalformedURLException e) {
        		Log.e(this.getClass().getSimpleName(), "fetchDrawable failed", e);
        	} catch (IOException e) {
        		Log.e(this.getClass().getSimpleName(), "fetchDrawable failed", e);
        	}

        }
        return drawable;
    }

    public void fetchDrawableOnThread(final String urlString, final ImageView imageView,final int width,final int height) {
        // A cache hit is shown at once, but the method does not return here: the thread below
        // still runs, gets the same drawable from the map and sets it a second time.
        if (drawableMap.containsKey(urlString)) {
            imageView.setImageDrawable(drawableMap.get(urlString));
				LinearLayout.LayoutParams layoutParams = 
						new LinearLayout.LayoutParams(width, height);
				
				layoutParams.leftMargin = 5;
				
				imageView.setLayoutParams(layoutParams);
        }

        // The Handler binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, normally the UI thread, and handleMessage then runs there. A null
        // drawable clears the ImageView.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageView.setImageDrawable((Drawable) message.obj);
				LinearLayout.LayoutParams layoutParams = 
						new LinearLayout.LayoutParams(width, height);
				
				layoutParams.leftMargin = 5;
				
				imageView.setLayoutParams(layoutParams);
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                Drawable drawable = fetchDrawable(urlString);
                // handleMessage never reads the message code 1; it uses only obj, which holds the
                // drawable or null.
                Message message = handler.obtainMessage(1, drawable);
                handler.sendMessage(message);
            }
        };
        thread.start();
    }
    
    
    public void fetchDrawableOnThreadARTICLE(final String urlString, final ImageView imageView,final int width,final int height,final int marge) {
        if (drawableMap.containsKey(urlString)) {
            imageView.setImageDrawable(drawableMap.get(urlString));
				LinearLayout.LayoutParams layoutParams = 
						new LinearLayout.LayoutParams(width , height);
				
				layoutParams.leftMargin = marge;
				
				imageView.setLayoutParams(layoutParams);
        }
       
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageView.setImageDrawable((Drawable) message.obj);
				LinearLayout.LayoutParams layoutParams = 
						new LinearLayout.LayoutParams(width, height);
				
				layoutParams.leftMargin = marge;
				
				imageView.setLayoutParams(layoutParams);
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                Drawable drawable = fetchDrawable(urlString);
                Message message = handler.obtainMessage(1, drawable);
                handler.sendMessage(message);
            }
        };
        thread.start();
    }
    
	/**
	 * The body is read whole and the connection closed, then returned as a stream, whatever the
	 * HTTP status. A body that is not an image decodes to null.
	 */
	private InputStream fetch(String urlString) throws MalformedURLException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlString);
		try {
			HttpResponse response = httpClient.execute(request);
			return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
		} finally {
			// Shutting down the connection manager in finally releases the connection even when
			// execute or the body read throws; the bytes are already copied, so the returned
			// stream stays readable.
			httpClient.getConnectionManager().shutdown();
		}
		
	}
}
