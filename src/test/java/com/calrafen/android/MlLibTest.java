/*
 * Calls mlLib's static helpers directly on files in the app's cache folders, with the test server
 * standing in for the image host. The tests cover feed caching and the rows built from it, the
 * purge of old files, reading listings and the small string helpers.
 */
package com.calrafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class MlLibTest extends AppTest {

	/**
	 * Writes a small file and returns it, so a test can later set its date or check that it still
	 * exists.
	 */
	private File write(File folder, String name, String content) throws Exception {
		File f = new File(folder, name);
		try (FileWriter w = new FileWriter(f)) {
			w.write(content);
		}
		return f;
	}

	@Test
	public void feedCachingKeepsItsThumbnailsOnlyAndBuildsArticleRows() throws Exception {
		File cache = new File(app.getCacheDir(), "feed");
		cache.mkdirs();
		File stale = write(cache, "old.png", "x");
		// The thumbnail URL points at the local server's port, so the download reaches the test
		// server.
		write(cache, "feed.json", "{\"articles\": [{\"articleID\": \"7\", \"title\": \"Marché\", \"thumbnails\": "
				+ "{\"iPhoneRT\": \"http://127.0.0.1:" + server.port() + "/photos/104-2.png\"}}]}");
		mlLib.downloadStreamToCache("feed.json", cache);
		assertTrue(new File(cache, "104-2.png").length() > 0);
		// A cached file that the feed does not name is deleted while the named thumbnail is
		// fetched.
		assertFalse(stale.exists());

		SimpleAdapter rows = mlLib.maListViewRecherche("feed.json", cache, app);
		View row = rows.getView(0, null, null);
		assertEquals("Marché", ((TextView) row.findViewById(R.id.titre)).getText().toString());
	}

	@Test
	public void purgeCacheDeletesFilesOlderThanThirtyDaysButFeeds() throws Exception {
		File cache = new File(app.getCacheDir(), "annonces");
		cache.mkdirs();
		// 31L makes the product long: 31 × 24 × 3600 × 1000 = 2 678 400 000 ms, more than an int
		// can hold.
		long old = System.currentTimeMillis() - 31L * 24 * 3600 * 1000;
		File oldImage = write(cache, "1-0.png", "x");
		oldImage.setLastModified(old);
		File oldFeed = write(cache, "listAnnonces.json", "{}");
		oldFeed.setLastModified(old);
		File recent = write(cache, "2-0.png", "x");
		mlLib.purgeCache(cache);
		assertFalse(oldImage.exists());
		// The listing feed is kept although it is just as old as the deleted image.
		assertTrue(oldFeed.exists());
		assertTrue(recent.exists());
	}

	@Test
	public void annoncesWithoutPhotosAndMissingFilesAreRead() throws Exception {
		File cache = new File(app.getCacheDir(), "annonces");
		cache.mkdirs();
		assertNull(mlLib.getJsonFileDate(cache, "absent.json"));
		write(cache, "liste.json", "{\"annonces\": [{\"_id\": 1, \"titre\": \"A\", \"texte\": \"\", \"prix\": \"10\", \"photos\": []},"
				+ " {\"_id\": 2, \"titre\": \"B\", \"texte\": \"\", \"prix\": \"20\"}]}");
		// Both entries count, the one with an empty photos array and the one with no photos key.
		assertEquals(2, mlLib.maListViewAnnonces("liste.json", cache, app).getCount());
	}

	@Test
	public void smallHelpersGiveTheirCodes() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", mlLib.md5("abc"));
		assertEquals("7271", mlLib.getAd_Code("33"));
		assertEquals("7277", mlLib.getAd_Code("Landes"));
		assertEquals("7270", mlLib.getAd_Code("Creuse"));
		// Hyphen, space and apostrophe each become an underscore and the slash is dropped:
		// "Mont-de Marsan/l'x" gives "Mont_de_Marsanl_x".
		assertEquals("Mont_de_Marsanl_x", mlLib.sanitizeString("Mont-de Marsan/l'x"));
	}
}
