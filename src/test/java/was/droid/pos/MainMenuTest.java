package was.droid.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static was.droid.pos.Screens.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import anywheresoftware.b4a.keywords.constants.DialogResponse;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	@Test
	public void logInOpensTheMenu() {
		for (String user : new String[] {"1111", "2222"}) {
			mainmenu menu = login(user, "1234");
			assertEquals(user, main._sysuser);
			assertEquals("POS v-1.0", menu.getTitle().toString());
			assertEquals(12, menu._dpanel.getPanel().getObject().getChildCount());
			int visible = 0;
			for (int i = 1; i <= 12; i++)
				visible += menu._mm[i].getObject().getVisibility() == View.VISIBLE ? 1 : 0;
			assertEquals(11, visible);
			assertFalse(menu._mm[9].getObject().getVisibility() == View.VISIBLE);
			assertFalse(menu.isFinishing());
		}
	}

	@Test
	public void mainAsksAgainEachTimeItComesBackAndCancelClosesIt() {
		login("1111", "1234");
		answer("2222", "4321");
		start.pause().resume();
		assertEquals(mainmenu.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("2222", main._sysuser);
		answer(DialogResponse.CANCEL);
		start.pause().resume();
		until(() -> start.get().isFinishing());
		assertEquals("", main._sysuser);
	}

	@Test
	public void aUserOrPinNotFourLongClosesTheMenu() {
		assertTrue(login("111", "1234").isFinishing());
		assertTrue(login("1111", "12345").isFinishing());
	}

	@Test
	public void tilesOpenTheirScreens() {
		mainmenu menu = login("1111", "1234");
		Class<?>[] screens = {null, sales.class, balance.class, transactions.class, winners.class, cashiersalesreport.class,
			null, null, topupreport.class, null, settings.class, sendit.class};
		for (int i : new int[] {1, 2, 3, 4, 5, 8, 10, 11}) {
			menu._mm[i].getObject().performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
		menu._mm[12].getObject().performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("Sales", Robolectric.buildActivity(sales.class).setup().get().getTitle().toString());
	}
}
