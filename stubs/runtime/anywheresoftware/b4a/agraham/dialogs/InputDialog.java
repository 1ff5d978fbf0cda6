// Stand-in (stubs/) for the runtime's modal input dialog: Show returns the DialogResponse of the button pressed.
package anywheresoftware.b4a.agraham.dialogs;

import android.graphics.Bitmap;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;

public class InputDialog {
	private String input = "";
	private boolean passwordMode;
	private int inputType;

	public void setInput(String input) {
		this.input = input;
	}

	public String getInput() {
		return input;
	}

	public void setPasswordMode(boolean passwordMode) {
		this.passwordMode = passwordMode;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public int Show(String message, String title, String positive, String cancel, String negative, BA ba, Bitmap icon) {
		EditText edit = new EditText(ba.dialogContext());
		edit.setInputType(inputType);
		if (passwordMode)
			edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		edit.setText(input);
		int result = Msgbox.showModal(Msgbox.builder(ba.dialogContext(), message, title, positive, cancel, negative, icon, null).setView(edit).create());
		input = edit.getText().toString();
		return result;
	}
}
