/*
 * An EditText that keeps its content to at most four letters or digits and reports edits and key
 * presses to a single optional listener. A TextWatcher records where each edit starts and ends,
 * checks the whole text after the change, and if the text is invalid deletes what the edit put in;
 * valid text triggers onSubscriptionNumberEditTextChanged. Key downs and the IME Next and Done
 * actions are forwarded as onSubscriptionNumberEditOnKey, with both actions reported as the Enter
 * key code. Every constructor registers the watcher and the two listeners on the view itself.
 */
package com.telteno.fsms;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telteno.common.FsLog;

/**
 * A class for subscription number {@link EditText}.
 */
public class SubscriptionNumberEditText extends EditText
    implements View.OnKeyListener, TextView.OnEditorActionListener {
    /** A log tag. */
    private static final String LOG_TAG = "SubscriptionNumberEditText";

    /**
     * A textwatcher class which is use for tracking every change of
     * every character in order to maintain the correcteness.
     */
    private final TextWatcher mSubscriptionNumberEditTextWatcher = new TextWatcher() {
        /** Represents the before position of a text. */
        private int beforePosition = 0;
        /** Represents the after position of a text. */
        private int afterPosition  = 0;

        /**
         * {@inheritDoc}
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Check again the current position due to number of characters been added or deleted.
            if (isValidKeyPressed(s)) {
                // Valid text is reported as is, with no deletion. This also runs for the nested
                // call caused by a delete below, so the listener hears about the text once it is
                // valid again.
                notifyTextChangedEvent();
                return;
            }
            // When the edit added more than it replaced, the added range is cut. For example,
            // typing "!" at index 2 of "ab12" gives afterPosition 3, beforePosition 2 and length
            // 5, so delete(2, 3) restores "ab12".
            FsLog.d("SubscriptionNumberEditText.TextWatcher",
                    "afterTextChanged - Invalid character");

            // Delete character according to it's position
            if (afterPosition <= beforePosition) {
                // When the edit inserted no more characters than it replaced, only the one
                // character before afterPosition is removed. For example, replacing two selected
                // characters from index 1 with "-" gives afterPosition 2 and beforePosition 3, so
                // delete(1, 2) drops the "-". At position 0 there is nothing before it to remove.
                if (afterPosition > 0) {
                    // Deleting from the Editable inside afterTextChanged calls this watcher again,
                    // which re-checks the shortened text.
                    s.delete(afterPosition - 1, afterPosition);
                }
            } else {
                // Delete text area between before position and after position.
                s.delete(beforePosition, afterPosition);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Here start plus after is the end of the new text that will replace count characters;
            // typing one character at index 2 gives 3.
            afterPosition = start + after;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Here start plus before is the index just past the replaced old range. Both positions
            // come from the same edit because the framework calls these two methods in order
            // before afterTextChanged.
            beforePosition = start + before;
        }

        //----------------------------------------------------------------------
        // Declaration: Private Functions of TextWatcher
        //----------------------------------------------------------------------
        /** Constant for allowed keys. */
        private static final String ALLOWED_ALPHANUM_CHARACTERS
            = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

        /**
         * Check whether pressed key is valid or not.
         */
        private boolean isValidKeyPressed(CharSequence enteredChars) {
            // The whole current text is checked, not just the last key, so a paste of several
            // characters is judged as a whole.
            boolean isCorrect    = false;
            int enteredCharsLength = enteredChars.length();
            // IF
            //    Length of is more then 4
            // THEN
            //    Stop processing
            if (enteredCharsLength > 4) {
                // More than four characters is rejected before any character is looked at, so
                // "ab12c" fails on length alone.
                return isCorrect;
            }

            // IF
            //    Length of the entered characters is zero
            // THEN
            //    Allow
            if (enteredCharsLength == 0) {
                // An empty text is valid, so clearing the field still notifies the listener.
                isCorrect = true;
                return isCorrect;
            }

            // IF
            //    Length of the entered characters is not zero (non empty).
            // THEN
            //    Start validating the charactors.
            for (int i = 0; i < enteredChars.length(); i++) {
                // A character not in ALLOWED_ALPHANUM_CHARACTERS ends the loop with false. For
                // example, "A-1" fails at "-" while "A1b" passes; letters outside plain A to Z,
                // such as accented ones, are rejected too.
                if (ALLOWED_ALPHANUM_CHARACTERS.indexOf(enteredChars.charAt(i)) < 0) {
                    isCorrect = false;
                    break;
                } else {
                    isCorrect = true;
                }
            } // ENDFOR
            return isCorrect;
        }

    };

    /**
     * This defines the subscription number edit text related events.
     */
    public interface OnSubscriptionNumberEditTextListener {

        /**
         * This event method is for indicating text change inside the
         * class's member, the subscription number as string.
         *
         * @param subscriptionNumberEditText
         *        A parameter which represents {@link SubscriptionNumberEditText}'s object.
         */
        void onSubscriptionNumberEditTextChanged(final SubscriptionNumberEditText
                                                    subscriptionNumberEditText);

        /**
         * This a virtual method which will be called when a key is pressed.
         *
         * @param subscriptionNumberEditText
         *      A {@link SubscriptionNumberEditText} object.
         * @param keyCode
         *      Pressed key code.
         */
        void onSubscriptionNumberEditOnKey(final SubscriptionNumberEditText
                                           subscriptionNumberEditText,
                                           int keyCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // IF
        //    A key event is actually KeyDown and a listener is set.
        // THEN
        //    Notify the listener and provide the key code
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is forwarded, so each press reaches the listener once rather than
            // once for down and again for up.
            if (onSubscriptionNumberEditTextListener != null) {
                // Forwards the key code
                onSubscriptionNumberEditTextListener.onSubscriptionNumberEditOnKey(this,
                                                                                   keyCode);
            }
        }
        // Key event are still needs to be processed by the appropriate component
        // in order to maintain correctness of the character which going to be put
        // into the edit text.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean consumedByListener = false;
        if ((actionId == EditorInfo.IME_ACTION_NEXT)
                || (actionId == EditorInfo.IME_ACTION_DONE)) {
            // The listener gets the Enter key code for both actions, so it cannot tell Next from
            // Done by the key code.
            if (onSubscriptionNumberEditTextListener != null) {
                // Conforms to "KeyEvent.KEYCODE_ENTER" meaning
                onSubscriptionNumberEditTextListener.onSubscriptionNumberEditOnKey(this,
                                                                                   KeyEvent.KEYCODE_ENTER);
            }
            // Next is reported as consumed, so the framework does not move focus itself; Done
            // returns false, leaving the default Done handling in place.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                consumedByListener = true;
            } else {
                consumedByListener = false;
            }
        }
        return consumedByListener;
    }

    /**
     * The class member's mutator for the subscription number edit text listener.
     *
     * @param listener an implementation/object of {@link OnSubscriptionNumberEditTextListener}
     */
    public void setOnSubscriptionNumberEditTextListener(OnSubscriptionNumberEditTextListener
                                                            listener) {
        // Passing null removes the listener. Only one listener is kept, so a second call replaces
        // the first.
        onSubscriptionNumberEditTextListener = listener;
    }

    // Constructors
    /**
     * {@inheritDoc}
     */
    public SubscriptionNumberEditText(Context context) {
        super(context);
        // Field initialisers, including the watcher, have run by this point, and all three
        // constructors end here so views inflated from XML get the same wiring.
        registerForEvents();
    }

    /**
     * {@inheritDoc}
     */
    public SubscriptionNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerForEvents();
    }

    /**
     * {@inheritDoc}
     */
    public SubscriptionNumberEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerForEvents();
    }

    // Private members
    /**
     * Register the necessary events which this class will forwards.
     */
    private void registerForEvents() {
        // The view listens to itself for keys and editor actions. A later setOnKeyListener or
        // setOnEditorActionListener call would replace these and stop the forwarding, while the
        // text watcher is added alongside any others.
        setOnKeyListener(this);
        addTextChangedListener(mSubscriptionNumberEditTextWatcher);
        setOnEditorActionListener(this);
    }
    /**
     * Handle the detail process for notifying about current part's text changed.
     */
    private void notifyTextChangedEvent() {
        // The listener is optional; with none set, validation still runs and only the notification
        // is skipped.
        if (onSubscriptionNumberEditTextListener != null) {
            onSubscriptionNumberEditTextListener.onSubscriptionNumberEditTextChanged(this);
        }
    }

    /** A listener class. */
    private OnSubscriptionNumberEditTextListener onSubscriptionNumberEditTextListener = null;

}
