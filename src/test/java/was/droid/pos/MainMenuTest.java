package was.droid.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static was.droid.pos.Screens.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
