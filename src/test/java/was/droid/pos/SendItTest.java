package was.droid.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static was.droid.pos.Screens.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendItTest {
	/** Logs in, opens the transfer screen from tile 11 and waits for the host's rates. */
	static sendit openTransfer() {
		mainmenu menu = login("1111", "1234");
		menu._mm[11].getObject().performClick();
		sendit screen = open(sendit.class, nextStarted());
		until(() -> sendit._calcforex != 0 || screen.isFinishing());
		return screen;
	}

	static String table(sendit screen) {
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
		screen._ettoamount.setText("200");
		screen._calculate.getObject().performClick();
		String table = table(screen);
		assertTrue(table, table.contains(">200.00&nbsp;") && table.contains(">10.00&nbsp;") && table.contains(">210.00&nbsp;"));
		assertTrue(table, table.contains(">130 HTG") && table.contains(">26000 HTG"));
	}
}
