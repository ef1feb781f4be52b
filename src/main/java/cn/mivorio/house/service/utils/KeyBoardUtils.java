/*
 * Shows or hides the soft keyboard for one EditText through the InputMethodManager of the given
 * context.
 */
package cn.mivorio.house.service.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {
    public static void openKeybord(EditText editText, Context context) {
        // showSoftInput acts on the focused view, so focus is requested first.
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closeKeybord(EditText editText, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by the field's window token; flags 0 also hides a keyboard that was shown on
        // an explicit request.
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
