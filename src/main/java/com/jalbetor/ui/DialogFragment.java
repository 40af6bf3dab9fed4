/*
 * A base dialog built from one core layout: a title, a content area and OK, option and cancel
 * buttons. The caller supplies a content layout id and a title string id through newInstance.
 * onCreateView either puts that content layout into the content area, or, when the id is 0, looks
 * up the layout's own edit text and message views. onStart then widens the window and dims what is
 * behind it. The getters expose views that exist only after onCreateView has run, so callers must
 * wait until then to use them.
 */
package com.jalbetor.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalbetor.R;
import com.jalbetor.ui.widgets.CoreButton;
import com.jalbetor.ui.widgets.CoreEditText;
import com.jalbetor.ui.widgets.CoreTextView;

/**
 * Base dialog that inflates dialog_core, with a title, a content area and three buttons.
 * createInstance and newInstance are static, so a subclass's own createInstance hides the base one
 * and newInstance still returns a base DialogFragment; a subclass declares its own newInstance.
 */
public class DialogFragment extends android.support.v4.app.DialogFragment
{
    // Argument keys
    protected static final String CONTENT_LAYOUT_RESOURCE_ID = "contentLayoutId";
    protected static final String TITLE                      = "title";
    /**
     * Fraction of the screen width used as a minimum window width; widthFillRatio starts here and
     * nothing in this class changes it.
     */
    private static final   float  DEFAULT_WIDTH_FILL_RATIO   = (float) 0.75;

    // Private members
    private float widthFillRatio = DEFAULT_WIDTH_FILL_RATIO;

    // Common elements
    protected ViewGroup  contentArea;
    protected CoreTextView  title;
    protected CoreButton    okButton;
    protected CoreButton    optionButton;
    protected CoreButton    cancelButton;

    /**
     * Only looked up when no content layout id is given, so getEditText and getMessage return null
     * for dialogs that have custom content.
     */
    protected CoreEditText editText;
    protected CoreTextView  message;

    protected View       customView;

    /**
     * Creates the instance used by newInstance
     * @return DialogFragment instance
     */
    protected static DialogFragment createInstance()
    {
        return new DialogFragment();
    }

    /**
     * Both ids go into the arguments Bundle, so the fragment can rebuild them after it is
     * recreated. Passing 0 as contentLayoutId selects the default edit text and message content.
     */
    public static DialogFragment newInstance(int contentLayoutId, int title)
    {
        DialogFragment f = createInstance();

        Bundle args = new Bundle();
        args.putInt(CONTENT_LAYOUT_RESOURCE_ID, contentLayoutId);
        args.putInt(TITLE, title);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstaceState)
    {
        super.onCreate(savedInstaceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstaceState)
    {
        // A missing arguments Bundle leaves this at 0, which selects the default content branch
        // below.
        int contentLayoutId = 0;
        int titleId = 0;

        if (this.getArguments() != null)
        {
            contentLayoutId = this.getArguments().getInt(CONTENT_LAYOUT_RESOURCE_ID, 0);
        }

        View root = inflater.inflate(R.layout.dialog_core, container, false);

        contentArea = (ViewGroup) root.findViewById(R.id.content_area);
        okButton = (CoreButton)root.findViewById(R.id.dialog_button_ok);
        optionButton = (CoreButton)root.findViewById(R.id.dialog_button_option);
        cancelButton = (CoreButton)root.findViewById(R.id.dialog_button_cancel);
        title = (CoreTextView)root.findViewById(R.id.dialog_title);

        View titleSeparator = root.findViewById(R.id.dialog_title_separator);

        // With arguments present, the title id is read with no default, so a Bundle without TITLE
        // yields 0. Without arguments, the title and its separator are hidden rather than left
        // empty.
        if (this.getArguments() != null)
        {
            titleId = this.getArguments().getInt(TITLE);
            title.setText(titleId);
        }
        else
        {
            titleSeparator.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
        }

        if (contentLayoutId != 0)
        {
            // The content area is cleared before inflating, so its default children are dropped.
            // Inflating with a parent and no attach flag attaches the content and returns
            // contentArea itself, which is what customView then holds.
            contentArea.removeAllViews();
            customView = inflater.inflate(contentLayoutId, contentArea);
        }
        else
        {
            editText = (CoreEditText)root.findViewById(R.id.dialog_edit_text);
            message = (CoreTextView)root.findViewById(R.id.dialog_message);
        }

        return root;
    }

    // Widens the dialog to at least widthFillRatio of the screen width
    // (0.75, i.e. 75% of the screen, by default) and dims what is behind it.
    @Override
    public void onStart()
    {
        super.onStart();

        if (getDialog() != null)
        {
            DisplayMetrics display = this.getResources().getDisplayMetrics();
            int screen_width = display.widthPixels;

            // For example, a 1080-pixel-wide screen with the default ratio gives (int)(1080 *
            // 0.75) = 810 pixels.
            int newWindowWidth = (int) (screen_width * widthFillRatio);
            Window window = this.getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.copyFrom(window.getAttributes());
            // Math.max keeps a window that is already wider, and any larger width set on the
            // window is not shrunk.
            params.width = Math.max(params.width, newWindowWidth);
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The platform title bar is removed because dialog_core draws its own title. This must be
        // requested before the dialog's content is set, which is why it is done here, before
        // onCreateView's view is attached.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public CoreButton getOkButton()
    {
        return okButton;
    }

    public CoreButton getCancelButton()
    {
        return cancelButton;
    }

    public CoreButton getOptionButton()
    {
        return optionButton;
    }

    public CoreEditText getEditText()
    {
        return editText;
    }

    public CoreTextView getMessage()
    {
        return message;
    }
}
