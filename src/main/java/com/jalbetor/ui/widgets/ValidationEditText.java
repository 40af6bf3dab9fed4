package com.jalbetor.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalbetor.R;

/**
 * An editable text view that can control its own validation result 
 */
public class ValidationEditText extends CoreEditText {
	
	/**
	 * Describes the validation result of a field
	 */
	public enum ValidationResult {
		NOT_VALIDATED,
		VALID,
		INVALID
	}
	
	/**
	 * Default constant value of isValidationEnabled
	 */
	private static final boolean DEFAULT_IS_VALIDATION_ENABLED = true;
	
	/**
	 * Default constant value of invalidStateBackground
	 */
	private static final int DEFAULT_INVALID_STATE_BACKGROUND_RESOURCE_ID = R.drawable.edittext_error;
	
	/**
	 * Default constant value of validStateBackground
	 */
	private static final int DEFAULT_VALID_STATE_BACKGROUND_RESOURCE_ID = R.drawable.edittext_normal;

	/**
	 * Default constant value of invalidStateTextColor
	 */
	private static final int DEFAULT_INVALID_STATE_TEXT_COLOR = Color.RED;
	
	/**
	 * Default constant value of isValidateOnLossOfFocusEnabled
	 */
	private static final boolean DEFAULT_ID_VALIDATE_ON_LOSS_OF_FOCUS_ENABLED = false;
	
	/**
	 * Describes a validation rule applied on a text
	 */
	public interface ValidationRule {
		
		/**
		 * Validates a given text field according to certain rule 
		 * 
		 * @param theTextField The text field to validate <br>
		 * 
		 * @return A validation result of the given text field
		 */
		public ValidationResult validate(ValidationEditText theTextField);
		
		/**
		 * Returns a description of the last error occurred within the 
		 * validation process
		 * 
		 * @return A description of last error in the validation process
		 */
		public String getErrorDescription();
	}
	
	/**
	 * The background style of the validation view when it is
	 * in the valid state
	 */
	private Drawable validStateBackground;
	
	/**
	 * The background style of the validation view when it is
	 * in the invalid state
	 */
	private Drawable invalidStateBackground;
	
	/**
	 * The background style of the validation view when it is
	 * in not validated state
	 */
	private Drawable notValidatedStateBackground;

	/**
	 * Indicates whether the validation rule is applied to the view
	 */
	private boolean isValidationEnabled;
	
	/**
	 * The current result of the validation 
	 */
	private ValidationResult validationResult;
	
	/**
	 * An instance of the rule that is applied to validate the view
	 */
	private ValidationRule validationRule;
	
	/**
	 * The cached value of the edit text that is set when in invalid
	 * state
	 */
	private Editable cachedText;
	
	/**
	 * The cached value of the input type that is set when in invalid
	 * state
	 */
	private int cachedInputType;
	
	/**
	 * A Flag indicating whether the color text was cached while 
	 * the edit text is in invalid state
	 */
	private boolean isTextColorCached;
	
	/**
	 * The cached font color of the edit text 
	 */
	private int cachedTextColor;
	
	/**
	 * The font color of the edit text when in invalid state
	 */
	private int invalidStateTextColor;
	
	/**
	 * Flag indicating whether the view should validate itself
	 * whenever it loses the focus
	 */
	private boolean isValidateOnLossOfFocusEnabled;
	
	/**
	 * Flag indicating whether text changes should reset the validation state
	 */
	private boolean handleTextChanged;
	
	/**
	 * The view starts in NOT_VALIDATED with no text attributes cached; every constructor finishes
	 * in init.
	 */
	public ValidationEditText(Context context) {
		super(context);
		init(context, null);
	}
	
	public ValidationEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public ValidationEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		validationResult = ValidationResult.NOT_VALIDATED;
		cachedText = null;
		handleTextChanged = true;
		isTextColorCached = false;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ValidationTextView);
			isValidationEnabled = a.getBoolean(
					R.styleable.ValidationTextView_is_validation_enabled, 
					DEFAULT_IS_VALIDATION_ENABLED);
			
			// Whatever background the view had before init is kept for the NOT_VALIDATED state.
			notValidatedStateBackground = 
					getBackground();
			
			validStateBackground = context.getResources().
					getDrawable(a.getResourceId(
					R.styleable.ValidationTextView_valid_state_background, 
					DEFAULT_VALID_STATE_BACKGROUND_RESOURCE_ID));
			
			invalidStateBackground = context.getResources().
					getDrawable(a.getResourceId(
					R.styleable.ValidationTextView_invalid_state_background, 
					DEFAULT_INVALID_STATE_BACKGROUND_RESOURCE_ID));
			
			isValidateOnLossOfFocusEnabled = a.getBoolean(
					R.styleable.ValidationTextView_is_validate_on_loss_of_focus_enabled, 
					DEFAULT_ID_VALIDATE_ON_LOSS_OF_FOCUS_ENABLED);
			
			invalidStateTextColor = a.getColor(
					R.styleable.ValidationTextView_invalid_state_text_color, 
					DEFAULT_INVALID_STATE_TEXT_COLOR);
			a.recycle();
		} else {
			isValidationEnabled = DEFAULT_IS_VALIDATION_ENABLED;
			
			notValidatedStateBackground = 
					getBackground();
			
			validStateBackground = context.getResources().
					getDrawable(DEFAULT_VALID_STATE_BACKGROUND_RESOURCE_ID);
			
			invalidStateBackground = context.getResources().
					getDrawable(DEFAULT_INVALID_STATE_BACKGROUND_RESOURCE_ID);
			
			isValidateOnLossOfFocusEnabled = DEFAULT_ID_VALIDATE_ON_LOSS_OF_FOCUS_ENABLED;
			
			invalidStateTextColor = DEFAULT_INVALID_STATE_TEXT_COLOR;
		}
	}
	
	/**
	 * While the invalid-state color is shown, a new color is only stored in cachedTextColor, and
	 * restoreTextAttributes applies it when the state is left.
	 */
	@Override
	public void setTextColor(int color) {
		if (isTextColorCached == false) {
			super.setTextColor(color);
		} else {
			cachedTextColor = color; 
		}
	}
	
	/**
	 * A nonzero cachedInputType means the real type was swapped out for the invalid state, so
	 * callers get the type they set and not the temporary one.
	 */
	@Override
	public int getInputType() {
		return (cachedInputType == 0) ? super.getInputType() : cachedInputType;
	}
	
	/**
	 * While cached, the new type is stored and applied on restore, so the error text keeps
	 * TYPE_CLASS_TEXT until then.
	 */
	@Override
	public void setInputType(int type) {
		if (cachedInputType == 0) {
			super.setInputType(type);
		} else {
			cachedInputType = type;
		}
	}
	
	/**
	 * Puts back the text, input type and color saved by
	 * saveTextAttributesAndSetInvalidTextAttributes. handleTextChanged is cleared around each
	 * change so that onTextChanged does not treat these programmatic edits as user edits and reset
	 * the state.
	 */
	private void restoreTextAttributes() {
		if (cachedText != null) {
			handleTextChanged = false;
			setText(cachedText);
			handleTextChanged = true;
			cachedText = null;
		}
		/// Restore the text safe types
		handleTextChanged = false;
		if (cachedInputType != 0) {
			super.setInputType(cachedInputType);
			cachedInputType = 0;
		}
		if (isTextColorCached == true) {
			super.setTextColor(cachedTextColor);
			isTextColorCached = false;
		}
		handleTextChanged = true;
	}
	
	/**
	 * Each value is cached only if it is not already cached, so a second call cannot overwrite the
	 * user's text with the error message. An input type of 0 means "not cached", so that value is
	 * never held in the cache.
	 */
	private void saveTextAttributesAndSetInvalidTextAttributes() {
		if (cachedText == null) {
			cachedText = this.getText();
		} 
		handleTextChanged = false;
		if (cachedInputType == 0) {
			cachedInputType = super.getInputType();
			// Plain text input lets the error description show as readable text.
			super.setInputType(InputType.TYPE_CLASS_TEXT);
		} 
		if (isTextColorCached == false) {
			cachedTextColor = this.getTextColors().getDefaultColor();
			isTextColorCached = true;
			super.setTextColor(invalidStateTextColor);
		}
		handleTextChanged = true;
	}
	
	/**
	 * Always restores first, so moving from INVALID to any state, including INVALID again, starts
	 * from the user's real text, type and color.
	 */
	public void changeState(ValidationResult state) {
		restoreTextAttributes();
		if (state == ValidationResult.NOT_VALIDATED) {
			setBackgroundDrawable(notValidatedStateBackground);
		} else if (state == ValidationResult.VALID) {
			setBackgroundDrawable(validStateBackground);
		} else if (state == ValidationResult.INVALID) {
			setBackgroundDrawable(invalidStateBackground);
			// The user's text must be cached before setText below replaces it with the error
			// description.
			saveTextAttributesAndSetInvalidTextAttributes();
			// With validation off or no rule set, the field shows an empty string instead of the
			// user's text.
			String errorDescription = 
					(isValidationEnabled && 
							(validationRule != null)) ? validationRule.
									getErrorDescription() : "";
			/// Show the error description in place of the text
			handleTextChanged = false;
			setText(errorDescription);
			handleTextChanged = true;
		}
	}
	
	/**
	 * The rule runs only from NOT_VALIDATED. A VALID or INVALID result is reused until a touch, a
	 * gained focus, a text edit or a rule change resets it.
	 */
	public ValidationResult validate() {
		if (validationResult == ValidationResult.NOT_VALIDATED &&
				isValidationEnabled &&
				validationRule != null) {
			validationResult = validationRule.validate(this);
		}
		changeState(validationResult);
		return validationResult;
	}
	
	/**
	 * Returns null unless a rule is set and the last result was INVALID.
	 */
	public String getLastErrorDescription() {
		return ((validationRule == null) ||
				(validationResult != ValidationResult.INVALID)) ? null :
			validationRule.getErrorDescription();
	}

	public boolean isValidateOnLossOfFocusEnabled() {
		return isValidateOnLossOfFocusEnabled;
	}

	public void setValidateOnLossOfFocusEnabled(boolean isValidateOnLossOfFocusEnabled) {
		this.isValidateOnLossOfFocusEnabled = isValidateOnLossOfFocusEnabled;
	}
	
	public ValidationResult getValidationResult() {
		return validationResult;
	}

	public ValidationRule getValidationRule() {
		return validationRule;
	}

	/**
	 * Replaces the validation rule that is applied by the field
	 * 
	 * @param validationRule A new validation rule
	 */
	public void setValidationRule(ValidationRule validationRule) {
		// Setting a different rule drops the old result and shows the not-validated state. Setting
		// the same rule changes nothing.
		if (this.validationRule != validationRule) {
			this.validationRule = validationRule;
			this.validationResult = ValidationResult.NOT_VALIDATED;
			changeState(validationResult);
		}
		this.validationRule = validationRule;
	}
	
	public boolean isValidationEnabled() {
		return isValidationEnabled;
	}

	public void setValidationEnabled(boolean isValidationEnabled) {
		// Only turning validation on resets the result, so an earlier result is not kept after
		// validation was off.
		if (isValidationEnabled && (isValidationEnabled != this.isValidationEnabled)) {
			validationResult = ValidationResult.NOT_VALIDATED;
		}
		this.isValidationEnabled = isValidationEnabled;
		changeState(validationResult);
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (isValidationEnabled && isValidateOnLossOfFocusEnabled
				&& (focused == false)) {
			validate();
		}
		// Gaining focus leaves the invalid display, so the user edits their own text and not the
		// error message.
		if (focused && (validationResult != ValidationResult.NOT_VALIDATED)) {
			validationResult = ValidationResult.NOT_VALIDATED;
			changeState(validationResult);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch resets the state before the touch is handled, so the cached text is back in
		// place before editing begins.
		if (validationResult != ValidationResult.NOT_VALIDATED) {
			validationResult = ValidationResult.NOT_VALIDATED;
			changeState(validationResult);
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * The null check covers calls made during superclass construction, when fields still hold
	 * their default values.
	 */
	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore,
			int lengthAfter) {
		/// If the text changed no need to hold the cache data
		if (handleTextChanged && (validationResult != null) && 
				(validationResult != ValidationResult.NOT_VALIDATED)) {
			validationResult = ValidationResult.NOT_VALIDATED;
			changeState(validationResult);
		}
	}
	
}
