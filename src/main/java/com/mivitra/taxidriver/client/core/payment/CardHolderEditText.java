/*
 * Text field for the cardholder's name. Every constructor calls init, which asks the keyboard for
 * a person's name typed in capitals.
 */
package com.mivitra.taxidriver.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Card holder's name as printed on the card, typed in capitals.
 */
public class CardHolderEditText extends AppCompatEditText {

    public CardHolderEditText(Context context) {
        super(context);
        init();
    }

    public CardHolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardHolderEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The caps flag only hints to the soft keyboard; it does not convert lower-case text that
        // is typed or pasted.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    }
}
