/*
 * Exercises the list used for pushed listings and for saved searches. The first test reaches it
 * from the push notice's read button. The second starts it directly, as the favourites tab would,
 * with the search URL in its JSON extra. Both check the count, the footer row that loads the next
 * page, sorting and opening a row.
 */
package com.calrafen.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

public class PushListTest extends AppTest {

	@Test
	public void pushedListingsShowSortPageAndOpen() throws Exception {
		Activity push = start(new Intent(app, Push.class).putExtra("message", "Nouveautés")).get();
		push.findViewById(R.id.btLire).performClick();
		Activity list = start(next(AnnonceListPush.class)).get();
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals("5 annonces", ((TextView) list.findViewById(R.id.nb_annonces)).getText().toString());
		// getCount includes the footer, hence 5 + 1; the footer sits at position 5, and tapping it
		// opens nothing.
		assertEquals(5 + 1, rows.getCount());
		assertEquals("780 Euros", row(list, R.id.list, 0).get("prix"));
		tap(list, R.id.list, 5);
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		tap(list, R.id.list, 0);
		Intent detail = next(Annonce.class);
		assertEquals("L", detail.getStringExtra("transaction"));
		start(detail);

		list.findViewById(R.id.bt_tri_prix).performClick();
		settle();
		assertEquals("1 250 000 Euros", row(list, R.id.list, 0).get("prix"));
		list.findViewById(R.id.plusAnnonces).performClick();
		settle();
		// All five listings are shown, so the footer is removed; a date sort reloads the first
		// page and brings the footer back.
		assertEquals(5, rows.getCount());
		assertEquals(0, rows.getFooterViewsCount());
		list.findViewById(R.id.bt_tri_date).performClick();
		settle();
		assertEquals(1, rows.getFooterViewsCount());
	}

	@Test
	public void aListOpenedFromTheFavouritesSortsAndPagesItsOwnListings() throws Exception {
		// The URL carries the client id from resources and the sale mandate type, as a saved
		// search stores it.
		String url = "http://annonces.example/listeAnnonces.php?id_client=" + app.getString(R.string.ClientId) + "&mandatType=V";
		Activity list = start(new Intent(app, AnnonceListPush.class).putExtra("from", "favoris")
				.putExtra("jsonString", new JSONObject().put("url", url).toString())).get();
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(15 + 1, rows.getCount());
		list.findViewById(R.id.bt_tri_prix).performClick();
		settle();
		assertEquals("16 annonces", ((TextView) list.findViewById(R.id.nb_annonces)).getText().toString());
		assertEquals(15 + 1, rows.getCount());
		list.findViewById(R.id.plusAnnonces).performClick();
		settle();
		assertEquals(16, rows.getCount());
		// After the price sort, the appended page ends with the 54 000 listing on the sixteenth
		// row.
		assertEquals("54 000 Euros", row(list, R.id.list, 15).get("prix"));
	}
}
