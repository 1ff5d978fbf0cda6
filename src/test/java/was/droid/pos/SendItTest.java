/*
 * Robolectric tests of the transfer screen sendit, opened from menu tile 11. They cover its
 * fields, the fee and payout table it renders, the rate lookup it makes when it opens, its checks
 * before sending, and the record the host writes for a confirmed send. openTransfer, openWithHost
 * and fill are also used by PrinterTest. After login, the screen's first dialog is always
 * seen.get(2).
 */
package was.droid.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static was.droid.pos.Screens.*;

import static anywheresoftware.b4a.keywords.constants.DialogResponse.POSITIVE;

import android.content.Intent;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import anywheresoftware.b4a.objects.EditTextWrapper;

@RunWith(RobolectricTestRunner.class)
public class SendItTest {
	/** Logs in, opens the transfer screen from tile 11 and waits for the host's rates. */
	static sendit openTransfer() {
		mainmenu menu = login("1111", "1234");
		menu._mm[11].getObject().performClick();
		sendit screen = open(sendit.class, nextStarted());
		// _calcforex becomes nonzero once the host's rates arrive; a screen that gave up and
		// finished also ends the wait.
		until(() -> sendit._calcforex != 0 || screen.isFinishing());
		return screen;
	}

	static String table(sendit screen) {
		// The HTML last loaded into the _calcs web view.
		return shadowOf(screen._calcs.getObject()).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void showsItsFieldsAndCalculates() {
		sendit screen = openTransfer();
		assertEquals("Nom Expediteur", screen._etfrom.getObject().getHint().toString());
		assertEquals("242", screen._etfrommobile.getText());
		assertEquals("Nom Bénéficiaire", screen._etto.getObject().getHint().toString());
		assertEquals("509", screen._ettomobile.getText());
		assertEquals("Montant", screen._ettoamount.getObject().getHint().toString());
		for (EditTextWrapper field : new EditTextWrapper[] {screen._etfrom, screen._etfrommobile, screen._etto, screen._ettomobile, screen._ettoamount})
			assertTrue(Color.luminance(field.getObject().getCurrentTextColor()) > 0.5f && Color.luminance(field.getObject().getCurrentHintTextColor()) > 0.25f);
		screen._ettoamount.setText("200");
		screen._calculate.getObject().performClick();
		String table = table(screen);
		// An amount of 200 with a fee of 10 gives 210, and at 130 HTG to the dollar it pays out
		// 200 × 130 = 26000 HTG.
		assertTrue(table, table.contains(">200.00&nbsp;") && table.contains(">10.00&nbsp;") && table.contains(">210.00&nbsp;"));
		assertTrue(table, table.contains(">130 HTG") && table.contains(">26000 HTG"));
	}

	/** Opens the transfer screen with the host at the given address; the dialogs to come get the answers. */
	static sendit openWithHost(String user, String pin, String address, Object... answers) {
		mainmenu menu = login(user, pin);
		String before = main._hostaddress;
		// The address is swapped only while the tile is clicked and the screen opens, and it is
		// put back in finally.
		main._hostaddress = address;
		answer(answers);
		try {
			menu._mm[11].getObject().performClick();
			return open(sendit.class, nextStarted());
		} finally {
			main._hostaddress = before;
		}
	}

	@Test
	public void openingAsksTheHostForItsRates() {
		// With the host at port 8089 the screen reports transfers as not available and finishes.
		sendit screen = openWithHost("1111", "1234", "http://localhost:8089/", POSITIVE);
		until(() -> seen.size() == 3);
		assertEquals("!|Transfers Not Available", seen.get(2));
		assertTrue(screen.isFinishing());
		// A wrong PIN gives a toast rather than a dialog, so no answers are queued.
		openWithHost("1111", "9999", main._hostaddress);
		until(() -> "Invalid User ID or PIN".equals(toast()));
		// A refused connection shows the exception text as the title and "Error" as the message.
		openWithHost("1111", "1234", "http://localhost:1/", POSITIVE);
		until(() -> seen.size() == 3);
		assertTrue(seen.get(2), seen.get(2).matches("java.net.ConnectException.*\\|Error"));
		main._sysuser = "";
		// Opened directly with no logged-in user, the screen finishes at once.
		assertTrue(open(sendit.class, new Intent(RuntimeEnvironment.getApplication(), sendit.class)).isFinishing());
	}

	/**
	 * Any dialogs the send opens need their answers queued before this is called.
	 */
	static void fill(sendit screen, String from, String fromPhone, String to, String toPhone, String amount) {
		screen._etfrom.setText(from);
		screen._etfrommobile.setText(fromPhone);
		screen._etto.setText(to);
		screen._ettomobile.setText(toPhone);
		screen._ettoamount.setText(amount);
		screen._dothesend.getObject().performClick();
	}

	@Test
	public void sendChecksEachField() {
		sendit screen = openTransfer();
		// Each call breaks one field in turn: a one-letter name, a six-digit phone, a three-digit
		// phone, an amount of 0.
		fill(screen, "J", "2425551234", "Marie Claire", "50937001234", "200");
		assertEquals("Nom Expediteur!", toast());
		fill(screen, "Jean Pierre", "242555", "Marie Claire", "50937001234", "200");
		assertEquals("Téléphone Expediteur!", toast());
		fill(screen, "Jean Pierre", "2425551234", "M", "50937001234", "200");
		assertEquals("Nom Bénéficiaire!", toast());
		fill(screen, "Jean Pierre", "2425551234", "Marie Claire", "509", "200");
		assertEquals("Téléphone Bénéficiaire!", toast());
		fill(screen, "Jean Pierre", "2425551234", "Marie Claire", "50937001234", "0");
		assertEquals("Montant!", toast());
		// Only the two login prompts were seen, so every failed check gave a toast and no dialog.
		assertEquals(2, seen.size());
	}

	@Test
	public void aConfirmedSendIsRecordedByTheHost() throws Exception {
		sendit screen = openTransfer();
		answer(POSITIVE);
		fill(screen, "Jean Pierre", "2425551234", "Marie Claire", "50937001234", "200");
		// _receive starts with XFer once the host has recorded the send.
		until(() -> sendit._receive.startsWith("XFer"));
		assertEquals("Confirm|Send Transfer?", seen.get(2));
		assertTrue(lastRecord(), lastRecord().endsWith(" SendXFer userId=1111 deVice=POS00001 FromN=Jean Pierre FromC=2425551234"
			+ " ToN=Marie Claire ToC=50937001234 Amount=200 Fees=10 PayOut=26000"));
		// Two posts: the rates asked for on opening, then the send.
		assertEquals("[POST http://localhost:8088/, POST http://localhost:8088/]", requests.toString());
	}
}
