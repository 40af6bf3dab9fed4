/*
 * A dialog built on the dialog_light layout, with a transparent window background, an optional
 * edit text, title, message, and OK, cancel and option buttons. onCreate looks up all the views,
 * so the getters return null and the setters and keyboard hiding fail until the dialog has been
 * created, for example by show. onStart widens the window to at least 75% of the screen width and
 * dims what lies behind it. onStop hides the soft keyboard using the edit text's window token.
 */
package com.jalbetor.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.jalbetor.R;

public class JalbetorDialog extends Dialog {

    private static final float DEFAULT_WIDTH_FILL_RATIO = 0.75f;
    private static final float DEFAULT_DIM_AMOUNT = 0.3f;

    private CoreEditText editText;
    private CoreButton okButton;
    private CoreButton cancelButton;
    private CoreButton optionButton;
    private View buttonSeparator;
    private View buttonSeparatorOption;
    private CoreTextView title;
    private CoreTextView message;

    private float dimAmount = DEFAULT_DIM_AMOUNT;
    private float widthFillRatio = DEFAULT_WIDTH_FILL_RATIO;

    public JalbetorDialog(Context context) {
        super(context);
        // Only this constructor removes the window title; the themed constructors leave that to
        // the theme.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public JalbetorDialog(Context context, int theme) {
        super(context, theme);
    }

    protected JalbetorDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The transparent background lets the layout's own shape show through instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_light);

        editText = (CoreEditText) findViewById(R.id.dialog_edit_text);
        okButton = (CoreButton) findViewById(R.id.dialog_button_ok);
        optionButton = (CoreButton) findViewById(R.id.dialog_button_option);
        cancelButton = (CoreButton) findViewById(R.id.dialog_button_cancel);
        buttonSeparator = findViewById(R.id.dialog_button_separator);
        buttonSeparatorOption = findViewById(R.id.dialog_button_separator_option);
        title = (CoreTextView) findViewById(R.id.dialog_title);
        message = (CoreTextView) findViewById(R.id.dialog_message);

    }

    @Override
    protected void onStart()
    {
        super.onStart();

        int screen_width = getContext().getResources().getDisplayMetrics().widthPixels;
        // With a 1080-pixel-wide screen this gives 810.
        int newWindowWidth = (int) (screen_width * widthFillRatio);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.copyFrom(getWindow().getAttributes());
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so either becomes the 810-pixel
        // width. Only a larger explicit width is kept.
        layoutParams.width = Math.max(layoutParams.width, newWindowWidth);
        layoutParams.dimAmount = dimAmount;

        getWindow().setAttributes((WindowManager.LayoutParams) layoutParams);
        // dimAmount takes effect only with FLAG_DIM_BEHIND set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding the keyboard on stop keeps it from staying open after the dialog leaves the
        // screen.
        hideKeyboard();
    }

    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public CoreButton getOkButton() {
        return okButton;
    }

    public CoreButton getCancelButton() {
        return cancelButton;
    }

    public CoreButton getOptionButton() {
        return optionButton;
    }

    /**
     * The button and its separator are shown or hidden together, so no separator is left beside a
     * hidden button.
     */
    public void setOptionButtonEnabled(boolean state){
        if(state) {
            optionButton.setVisibility(View.VISIBLE);
            buttonSeparatorOption.setVisibility(View.VISIBLE);
        }else{
            optionButton.setVisibility(View.GONE);
            buttonSeparatorOption.setVisibility(View.GONE);
        }
    }

    /**
     * Same pairing as the option button: the cancel button and its separator change visibility
     * together.
     */
    public void setCancelButtonEnabled(boolean state){
        if(state){
            cancelButton.setVisibility(View.VISIBLE);
            buttonSeparator.setVisibility(View.VISIBLE);
        }else{
            cancelButton.setVisibility(View.GONE);
            buttonSeparator.setVisibility(View.GONE);
        }
    }

    public void setEditTextEnabled(boolean state){
        // Hidden with GONE, so the edit text takes no space in the layout.
        if(state)
            editText.setVisibility(View.VISIBLE);
        else
            editText.setVisibility(View.GONE);
    }

    public CoreEditText getEditText() {
        return editText;
    }

    public CoreTextView getTitle() {
        return title;
    }

    public CoreTextView getMessage() {
        return message;
    }
}
