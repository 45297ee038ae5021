/*
 * Joins three child SubscriptionNumberEditText views, looked up after inflation, into one
 * twelve-character subscription number and moves focus between them. Each child reports text
 * changes and key presses back to this view. Focus moves right when a field reaches four
 * characters or Enter is pressed, and moves left when delete is pressed in an empty field. After
 * every text change, the registered components listener learns whether the joined text is exactly
 * twelve letters or digits. saveState and restoreState copy the three texts and the focused
 * child's id to and from SharedPreferences, and they skip any child that is still null.
 */
package com.telteno.fsms;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.telteno.browser.R;

/**
 * Acts as the listener of all three children, so every callback receives the sending child and
 * compares it by identity with the three fields.
 */
public class SubscriptionNumberEditTextComponents extends LinearLayout implements SubscriptionNumberEditText.OnSubscriptionNumberEditTextListener {
	
	// define a listener interface that called when subscription number text changes which matches with pattern or not. 
	public interface OnSubscriptionNumberEditTextComponentsListener {
		/**
		 * Called after every text change in any field, not only when the match result flips
		 * between true and false.
		 */
		public void onSubscriptionNumberTextChanged(boolean isTextPatternMatched);
	}
	
	private static final String SAVED_SUBSCRIPTION_NUMBER_IN_EDIT_TEXT_1 = "subscription_number_in_edit_text_1";
	private static final String SAVED_SUBSCRIPTION_NUMBER_IN_EDIT_TEXT_2 = "subscription_number_in_edit_text_2";
	private static final String SAVED_SUBSCRIPTION_NUMBER_IN_EDIT_TEXT_3 = "subscription_number_in_edit_text_3";
	/**
	 * Holds the view id of the focused child; restoreState reads it back and looks the view up
	 * with findViewById.
	 */
	private static final String SAVED_FOCUSED_IN_CHILD_VIEW = "saved_focused_in_child_view";

	/**
	 * Length at which a field counts as full: reaching it moves focus right, and three full fields
	 * give the twelve characters the pattern needs.
	 */
	private static final int SUBSCRIPTION_NUMBER_EDIT_TEXT_MAX_LENGTH = 4;

	/**
	 * Assigned in onFinishInflate and null until then, which is why getText, saveState and
	 * restoreState check them.
	 */
	private SubscriptionNumberEditText mSubscriptionNumberEditText1 = null;
	private SubscriptionNumberEditText mSubscriptionNumberEditText2 = null;
	private SubscriptionNumberEditText mSubscriptionNumberEditText3 = null;
	
	private OnSubscriptionNumberEditTextComponentsListener mOnSubscriptionNumberEditTextComponentsListener = null;

	/**
	 * This class provides a hosting view which contains three subscription number components.
	 * {@link Context Context} for constructor
	 */
	public SubscriptionNumberEditTextComponents(Context context){
		super(context);
	}
	
	/**
	 * This class provides a hosting view which contains three subscription number components.
	 * {@link Context Context} for constructor
	 * {@link AttributeSet AttributeSet}for constructor
	 */
	public SubscriptionNumberEditTextComponents(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void onSubscriptionNumberEditTextChanged(SubscriptionNumberEditText sender){
		// Example: typing the fourth character into field 1 makes its length 4, so focus goes to
		// field 2, or to field 3 if field 2 is already full; the listener is notified whether or
		// not the field became full.
		if(sender.getText().length() == SUBSCRIPTION_NUMBER_EDIT_TEXT_MAX_LENGTH){
			moveNextFocusRight(sender);
		}
		notifyOnTextChangedEvent();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSubscriptionNumberEditOnKey(SubscriptionNumberEditText sender, int keyCode) {
		// Only delete and Enter are acted on; every other key code is ignored.
		switch(keyCode){
		case KeyEvent.KEYCODE_DEL:
			handleKeyCodeBackEvent(sender);
			break;
		case KeyEvent.KEYCODE_ENTER:
			handleKeyCodeEnterEvent(sender);
		default:
			break;
		}
		
	}
	
	/**
	 * Register a callback to be invoked when subscription number text is changed which matches with pattern or not.
	 * {@link com.telteno.fsms.SubscriptionNumberEditTextComponents.OnSubscriptionNumberEditTextComponentsListener OnSubscriptionNumberEditTextComponentsListener} for callback
	 */
	public void setOnSubscriptionNumberEditTextComponentsListener(OnSubscriptionNumberEditTextComponentsListener l){
		this.mOnSubscriptionNumberEditTextComponentsListener = l;
	}

	/**
	 * check whether or not current subscription number text matches with the pattern:"[0-9A-Za-z]{12}". 
	 */
	public boolean isPatternMatched(){
		// Dereferences all three fields without a null check, so onFinishInflate must already have
		// run. Example: "ABCD", "1234" and "ef56" join to twelve letters and digits and match;
		// "ABCD", "1234" and "ef5" give eleven characters and fail.
		return (mSubscriptionNumberEditText1.getText().toString()
				+ mSubscriptionNumberEditText2.getText().toString()
				+ mSubscriptionNumberEditText3.getText().toString())
				.matches("[0-9A-Za-z]{12}");
	}
	
	/**
	 * return the subscription number joined from the three editable views,
	 * or an empty string if they are not inflated yet.
	 */
	public String getText(){
		String text = "";
		if(mSubscriptionNumberEditText1 != null 
				&& mSubscriptionNumberEditText2 != null 
				&& mSubscriptionNumberEditText3 != null){
			text = (mSubscriptionNumberEditText1.getText().toString()
					+ mSubscriptionNumberEditText2.getText().toString()
					+ mSubscriptionNumberEditText3.getText().toString());
		}
		return text;
	}
	
	/**
	 * save the states of this view
	 * {@link SharedPreferences.Editor Editor} for restore code.
	 * 
	 */
	public void saveState(SharedPreferences.Editor editor){
		// Only puts values into the editor, so the caller must commit or apply it. A null child is
		// skipped, and any value stored earlier under its key stays in place.
		if(editor != null){
			if(mSubscriptionNumberEditText1 != null){
				editor.putString(SAVED_SUBSCRIPTION_NUMBER_IN_EDIT_TEXT_1, 
						mSubscriptionNumberEditText1.getText().toString());
			} 
			if(mSubscriptionNumberEditText2 != null){
				editor.putString(SAVED_SUBSCRIPTION_NUMBER_IN_EDIT_TEXT_2, 
						mSubscriptionNumberEditText2.getText().toString());
			}
			if(mSubscriptionNumberEditText3 != null){
				editor.putString(SAVED_SUBSCRIPTION_NUMBER_IN_EDIT_TEXT_3, 
						mSubscriptionNumberEditText3.getText().toString());
			}
			
			// Written only while some child holds focus; otherwise a focus id saved earlier is
			// kept.
			View view = getFocusedChild();
			if(view != null){
				editor.putInt(SAVED_FOCUSED_IN_CHILD_VIEW, view.getId());
			}
		}
	}
	
	/**
	 * restore the states of this view
	 * {@link SharedPreferences SharedPreferences} for save code.
	 * 
	 */
	public void restoreState(SharedPreferences savedSharedPreferences){
		if(savedSharedPreferences != null){
			// A missing key yields an empty string, so the restored field is cleared.
			String cache = savedSharedPreferences.getString(SAVED_SUBSCRIPTION_NUMBER_IN_EDIT_TEXT_1, "");
			if(mSubscriptionNumberEditText1 != null){
				mSubscriptionNumberEditText1.setText(cache);
			}
			cache = savedSharedPreferences.getString(SAVED_SUBSCRIPTION_NUMBER_IN_EDIT_TEXT_2, "");
			if(mSubscriptionNumberEditText2 != null){
				mSubscriptionNumberEditText2.setText(cache);
			}
			cache = savedSharedPreferences.getString(SAVED_SUBSCRIPTION_NUMBER_IN_EDIT_TEXT_3, "");
			if(mSubscriptionNumberEditText3 != null){
				mSubscriptionNumberEditText3.setText(cache);
			}

			// When no focus id was saved, the default 0 is looked up, and focus moves only if
			// findViewById returns a view for the stored id.
			int viewId = savedSharedPreferences.getInt(SAVED_FOCUSED_IN_CHILD_VIEW, 0);
			View view = findViewById(viewId);
			if(view != null){
				view.requestFocus();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The casts require these ids to name SubscriptionNumberEditText views in the inflated
		// layout, and registerForEvents dereferences all three, so each id must be present.
		mSubscriptionNumberEditText1 = (SubscriptionNumberEditText)findViewById(R.id.SUBSCRIPTION_NUMBER_EDIT_TEXT_1);
		mSubscriptionNumberEditText2 = (SubscriptionNumberEditText)findViewById(R.id.SUBSCRIPTION_NUMBER_EDIT_TEXT_2);
		mSubscriptionNumberEditText3 = (SubscriptionNumberEditText)findViewById(R.id.SUBSCRIPTION_NUMBER_EDIT_TEXT_3);
		
		registerForEvents();
	}
	
	/**
	 * register listener to handle UI/KEY events of three editable view. 
	 */
	private void registerForEvents(){
		mSubscriptionNumberEditText1.setOnSubscriptionNumberEditTextListener(this);
		mSubscriptionNumberEditText2.setOnSubscriptionNumberEditTextListener(this);
		mSubscriptionNumberEditText3.setOnSubscriptionNumberEditTextListener(this);
	}
	
	
	/**
	 * notify event if
	 * 1, any editable view's text changes
	 * 2, any editable view's current text matches with the pattern: "[0-9A-Za-z]{12}".
	 */
	private void notifyOnTextChangedEvent(){
		// With no listener registered, the change is dropped and isPatternMatched is never
		// evaluated.
		if(mOnSubscriptionNumberEditTextComponentsListener != null){
			mOnSubscriptionNumberEditTextComponentsListener.onSubscriptionNumberTextChanged(isPatternMatched());
		}
	}
	
	
	/**
	 * handle KeyEvent.KEYCODE_DEL.
	 * When the sender is empty, move focus to the editable view on the left
	 * and delete its last character.
	 * 
	 * @param sender
	 */
	private void handleKeyCodeBackEvent(SubscriptionNumberEditText sender){
		int editTextLength = sender.getText().length();
		// Deleting inside a non-empty field is left to the field itself; only an empty field
		// reaches into its left neighbour.
		if(editTextLength == 0){
			SubscriptionNumberEditText tmp = moveNextFocusLeft(sender);
			// moveNextFocusLeft returns the sender itself for field 1, so nothing happens at the
			// leftmost field. Example: with field 1 holding "ABCD" and field 2 empty, delete in
			// field 2 focuses field 1, shortens its text to "ABC" and puts the cursor at 3.
			if(tmp != null && tmp != sender){
				String stringOfUpperEditText = tmp.getText().toString();
				if(stringOfUpperEditText.length() > 0){
					stringOfUpperEditText = stringOfUpperEditText.substring(0, stringOfUpperEditText.length()-1);
					tmp.setText(stringOfUpperEditText);
				}
				// Also runs when the left field was already empty, which puts its cursor at
				// position 0.
				tmp.setSelection(stringOfUpperEditText.length());
			}
		}
		
	}
	
	
	/**
	 * handle KeyEvent.KEYCODE_ENTER by moving focus to the right.
	 * 
	 * @param sender
	 */
	private void handleKeyCodeEnterEvent(SubscriptionNumberEditText sender){
		moveNextFocusRight(sender);
	}
	
	/**
	 * {@link SubscriptionNumberEditText SubscriptionNumberEditText editText} for instance shift.
	 */
	private SubscriptionNumberEditText moveNextFocusLeft(SubscriptionNumberEditText editText){
		
        // Returns null for null input. For fields 2 and 3 it focuses the left neighbour and
        // returns it. For field 1 or any other view it returns the input unchanged without moving
        // focus.
        SubscriptionNumberEditText tmp = null;
        
		if(editText == null){
			return tmp;
		}
		
		tmp = editText;

		if(tmp == mSubscriptionNumberEditText2)
		{
			mSubscriptionNumberEditText1.requestFocus();
			tmp = mSubscriptionNumberEditText1;
		}
		else if(tmp == mSubscriptionNumberEditText3)
		{
			mSubscriptionNumberEditText2.requestFocus();
			tmp = mSubscriptionNumberEditText2;
		}
		return tmp;
	}
	
	/**
	 * {@link SubscriptionNumberEditText SubscriptionNumberEditText editText} for instance shift.
	 */
	private void moveNextFocusRight(SubscriptionNumberEditText editText){
		
		if(editText == null){
			return;
		}
		
        // Field 3 is the last field, so a full field 3 or Enter there moves focus nowhere, and any
        // other view is ignored. Example: if field 2 already holds "WXYZ" when field 1 fills,
        // focus jumps straight to field 3.
        if (editText == mSubscriptionNumberEditText1) {
			// skip the middle view if it is already full.
            if(mSubscriptionNumberEditText2.getText().length() < SUBSCRIPTION_NUMBER_EDIT_TEXT_MAX_LENGTH){
                mSubscriptionNumberEditText2.requestFocus();
            } else {
                mSubscriptionNumberEditText3.requestFocus();
            }
        } else if (editText == mSubscriptionNumberEditText2){
            mSubscriptionNumberEditText3.requestFocus();
        }
	}
	
}
