/*
 * Robolectric tests that log in through main and then use the menu's tiles, checking the screens
 * started, the dialogs answered, the toasts and the host's replies and records. Each test begins
 * with login, which clears seen and requests, so seen.get(0) and seen.get(1) are always the ID and
 * PIN prompts and the menu's own dialogs start at index 2. The tests expect a host answering at
 * localhost:8088 that appends its records to target/host-8088.txt.
 */
package was.droid.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static was.droid.pos.Screens.*;

import static anywheresoftware.b4a.keywords.constants.DialogResponse.POSITIVE;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import anywheresoftware.b4a.keywords.constants.DialogResponse;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	@Test
	public void logInOpensTheMenu() {
		for (String user : new String[] {"1111", "2222"}) {
			mainmenu menu = login(user, "1234");
			assertEquals(user, main._sysuser);
			assertEquals("POS v-1.0", menu.getTitle().toString());
			// The panel holds the 12 tiles, stored in _mm at indices 1 to 12.
			assertEquals(12, menu._dpanel.getPanel().getObject().getChildCount());
			int visible = 0;
			for (int i = 1; i <= 12; i++)
				visible += menu._mm[i].getObject().getVisibility() == View.VISIBLE ? 1 : 0;
			assertEquals(11, visible);
			// Tile 9 is hidden; performClick still works on a hidden view, so
			// sendLinkSendsAfterProcessOnly can use it.
			assertFalse(menu._mm[9].getObject().getVisibility() == View.VISIBLE);
			assertFalse(menu.isFinishing());
		}
	}

	@Test
	public void mainAsksAgainEachTimeItComesBackAndCancelClosesIt() {
		login("1111", "1234");
		// Answers are queued before pause and resume, because activity_resume opens the ID prompt
		// again.
		answer("2222", "4321");
		start.pause().resume();
		assertEquals(mainmenu.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("2222", main._sysuser);
		answer(DialogResponse.CANCEL);
		start.pause().resume();
		until(() -> start.get().isFinishing());
		// _sysuser is empty because _activity_resume clears it before prompting, and the cancel
		// leaves it that way.
		assertEquals("", main._sysuser);
	}

	@Test
	public void aUserOrPinNotFourLongClosesTheMenu() {
		// The menu, not main, closes itself when the user or PIN is not four characters long.
		assertTrue(login("111", "1234").isFinishing());
		assertTrue(login("1111", "12345").isFinishing());
	}

	@Test
	public void tilesOpenTheirScreens() {
		mainmenu menu = login("1111", "1234");
		// Indexed by tile; index 0 is not a tile, and the nulls are tiles that open dialogs
		// instead (6 change PIN, 7 top up, 9 send link).
		Class<?>[] screens = {null, sales.class, balance.class, transactions.class, winners.class, cashiersalesreport.class,
			null, null, topupreport.class, null, settings.class, sendit.class};
		for (int i : new int[] {1, 2, 3, 4, 5, 8, 10, 11}) {
			menu._mm[i].getObject().performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
		menu._mm[12].getObject().performClick();
		// Tile 12 starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("Sales", Robolectric.buildActivity(sales.class).setup().get().getTitle().toString());
	}

	@Test
	public void changePinUpdatesTheHost() throws Exception {
		mainmenu menu = login("3333", "5555");
		// The answers are the old PIN, the new PIN and its confirmation.
		answer("5555", "6666", "6666");
		menu._mm[6].getObject().performClick();
		until(menu::isFinishing);
		assertEquals("PIN Updated.  Please Log in", toast());
		assertEquals("", main._sysuser + main._syspass);
		assertEquals("[POST http://localhost:8088/]", requests.toString());
		// Checks the new PIN with a CalcXFer request made straight to the host, and checks that
		// the old PIN is refused.
		assertTrue(host("FunkShun=CalcXFer&userId=3333&passWord=6666").startsWith("CalC"));
		assertTrue(host("FunkShun=CalcXFer&userId=3333&passWord=5555").startsWith("Invalid"));
		// Puts the PIN back to 5555, because the host keeps the change and a later run would log
		// in with 5555 again.
		host("FunkShun=ChangePassword&userId=3333&passWord=6666&NewPassWord=5555");
	}

	@Test
	public void changePinStopsOnEachCheck() {
		mainmenu menu = login("1111", "1234");
		// Three clicks consume these answers. The first click takes the old 1234 and then the
		// too-short 12, and its message is seen.get(4). The second takes 1234 twice, which is not
		// a new PIN, and its message is seen.get(7). The third takes 1234, 6666 and 7777, which do
		// not match, and its message is seen.get(11). Each POSITIVE closes one message.
		answer("1234", "12", POSITIVE, "1234", "1234", POSITIVE, "1234", "6666", "7777", POSITIVE);
		for (int i = 0; i < 3; i++)
			menu._mm[6].getObject().performClick();
		assertEquals("|PIN must be 4 digits long", seen.get(4));
		assertEquals("|Please Enter a NEW PIN", seen.get(7));
		assertEquals("|NEW PIN not confirmed", seen.get(11));
		assertFalse(menu.isFinishing());
		// A wrong old PIN or a cancel on the first prompt closes the menu and clears the login.
		for (Object wrong : new Object[] {"9999", DialogResponse.CANCEL}) {
			menu = login("1111", "1234");
			answer(wrong);
			menu._mm[6].getObject().performClick();
			assertTrue(menu.isFinishing());
			assertEquals("", main._sysuser);
		}
	}

	@Test
	public void topUpListsTheHostsProductsAndTopsUpTheChosenOne() throws Exception {
		mainmenu menu = login("1111", "1234");
		main._sysprint = "No";
		// 5551234 has seven digits and becomes 12425551234; 1 picks the second product; printing
		// is off, so no print dialog follows.
		answer("5551234", 1);
		menu._mm[7].getObject().performClick();
		until(() -> "Top Up Processed".equals(toast()));
		// Index 2 is the phone prompt and index 3 is the product list built from the host's reply.
		assertEquals("Select Amount|[Digicel Top Up 5 ($5.00), Digicel Top Up 10 ($10.00), Aliv Top Up 20 ($20.00)]", seen.get(3));
		assertTrue(lastRecord(), lastRecord().endsWith("TopItUp userId=1111 deVice=POS00001 PhoneNo=12425551234 Product=DIG00010 Amount=10"));
		assertTrue(mainmenu._receive.matches("TOPUP\\d{8}"));
	}

	@Test
	public void topUpNumbersAndRefusals() {
		mainmenu menu = login("1111", "1234");
		// A ten-digit number starting 242 only gets a leading 1; the product list is then
		// cancelled.
		answer("2425550000", DialogResponse.CANCEL);
		menu._mm[7].getObject().performClick();
		until(() -> seen.size() == 4);
		assertEquals("12425550000", mainmenu._tupnumber);
		// Five digits are refused with a toast before any dialog opens, so only the phone needs an
		// answer.
		answer("55512");
		menu._mm[7].getObject().performClick();
		assertEquals("Invalid Cellular Number", toast());
		assertEquals("", mainmenu._tupnumber);
		// The login itself accepts the wrong PIN; the host refuses it when the products are asked
		// for.
		menu = login("1111", "9999");
		answer("5551234", POSITIVE);
		menu._mm[7].getObject().performClick();
		until(() -> seen.size() == 4);
		assertEquals("!|Invalid User ID or PIN", seen.get(3));
	}

	@Test
	public void sendLinkSendsAfterProcessOnly() {
		mainmenu menu = login("1111", "1234");
		// The answers are the phone, Yes on the confirm and OK on the result.
		answer("5551234", POSITIVE, POSITIVE);
		menu._mm[9].getObject().performClick();
		until(() -> seen.size() == 5);
		// The confirm shows the number without its leading 1.
		assertEquals("Confirm|Send Link to 2425551234?", seen.get(3));
		assertEquals("|Link sent to 2425551234", seen.get(4));
		answer("5551234", DialogResponse.CANCEL);
		menu._mm[9].getObject().performClick();
		until(() -> seen.size() == 7);
		// After a cancelled confirm the test keeps idling for about 300 ms more, then checks that
		// the confirm is still the latest dialog, so no send followed.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			sleep(10);
		}
		assertEquals("Send Link to 2425551234?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void anUnreachableHostShowsHostError() {
		mainmenu menu = login("1111", "1234");
		String address = main._hostaddress;
		// Port 1 refuses connections; the real address is put back in finally even if the wait
		// fails.
		main._hostaddress = "http://localhost:1/";
		try {
			answer("5551234", POSITIVE);
			menu._mm[7].getObject().performClick();
			until(() -> seen.size() == 4);
		} finally {
			main._hostaddress = address;
		}
		assertTrue(seen.get(3), seen.get(3).startsWith("Host Error|java.net.ConnectException"));
	}
}
