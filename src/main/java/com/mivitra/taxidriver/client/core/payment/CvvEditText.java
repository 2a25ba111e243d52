package com.mivitra.taxidriver.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Security code field: as many digits as the card's brand uses (4 for Amex, 3 for the others,
 * 3 or 4 while the brand is unknown); tells its listener once the code is complete.
 */
public class CvvEditText extends AppCompatEditText implements TextWatcher {

    private CardType cardType = CardType.UNKNOWN;
    private CardListener cardListener;

    public CvvEditText(Context context) {
        super(context);
        init();
    }

    public CvvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvvEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        addTextChangedListener(this);
    }

    public void setFullTextListener(CardListener cardListener) {
        this.cardListener = cardListener;
    }

    /**
     * The brand typed in the number field; the allowed length follows it.
     */
    public void setCardType(CardType cardType) {
        this.cardType = cardType == null || cardType == CardType.EMPTY ? CardType.UNKNOWN : cardType;
        int length = this.cardType.getSecurityCodeLength() > 0 ? this.cardType.getSecurityCodeLength() : 4;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        // A code typed for a longer one is cut to the new length.
        if (getText() != null && getText().length() > length) {
            setText(getText().subSequence(0, length));
        }
    }

    public boolean isValid() {
        return cardType.isSecurityCodeValid(getText() == null ? "" : getText().toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (cardListener != null && cardType.getSecurityCodeLength() == editable.length() && isValid()) {
            cardListener.onFullTextChange(CardListener.STEP_CVV);
        }
    }
}
