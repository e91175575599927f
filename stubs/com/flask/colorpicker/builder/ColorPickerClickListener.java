// Stand-in for the colour picker dialog's button listener of a colour-picker dialog library,
// which is not served from any registry here. Only the callback FrameActivity implements.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * Receives the picked colour when the dialog's positive button is pressed.
 */
public interface ColorPickerClickListener {

    /**
     * @param selectedColor the colour picked in the dialog
     * @param allColors     every colour the dialog holds; here only the picked one
     */
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
