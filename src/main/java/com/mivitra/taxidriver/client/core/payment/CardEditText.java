package com.mivitra.taxidriver.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

/**
 * Card number field: keeps only digits, up to the longest number of the brand they start, shows
 * them grouped with spaces as the brand writes them and tells its listener when the brand changes
 * and when a full, valid number has been typed.
 */
public class CardEditText extends AppCompatEditText implements TextWatcher {

    public interface OnCardTypeChangedListener {
        void onCardTypeChanged(CardType cardType);
    }

    private CardType cardType = CardType.EMPTY;
    private OnCardTypeChangedListener onCardTypeChangedListener;
    private CardListener cardListener;
    private boolean formatting;
    private boolean wasValid;

    public CardEditText(Context context) {
        super(context);
        init();
    }

    public CardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        // 19 digits and the spaces between their groups.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(23)});
        addTextChangedListener(this);
    }

    /**
     * The number checks are the same whatever the gateway.
     */
    public void setFullTextListener(OnCardTypeChangedListener typeListener, CardListener cardListener, String gateway) {
        this.onCardTypeChangedListener = typeListener;
        this.cardListener = cardListener;
    }

    public CardType getCardType() {
        return cardType;
    }

    /**
     * The typed number without spaces.
     */
    public String getCardNumber() {
        return getText() == null ? "" : getText().toString().replaceAll("\\D", "");
    }

    public boolean isValid() {
        return cardType.validate(getCardNumber());
    }

    /**
     * Sets a brand the digits alone do not show (the server's UnionPay check); the next edit of
     * the number detects the brand again.
     */
    public void updateCardType(CardType type) {
        if (type != cardType) {
            cardType = type;
            if (onCardTypeChangedListener != null) {
                onCardTypeChangedListener.onCardTypeChanged(type);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (formatting) {
            return;
        }
        String digits = editable.toString().replaceAll("\\D", "");
        updateCardType(CardType.forCardNumber(digits));
        int max = cardType.getMaxCardLength() > 0 ? cardType.getMaxCardLength() : 19;
        if (digits.length() > max) {
            digits = digits.substring(0, max);
        }
        String formatted = format(digits, cardType);
        if (!formatted.equals(editable.toString())) {
            formatting = true;
            editable.replace(0, editable.length(), formatted);
            Selection.setSelection(editable, editable.length());
            formatting = false;
        }
        boolean valid = cardType.validate(digits);
        if (valid && !wasValid && cardListener != null) {
            cardListener.onFullTextChange(CardListener.STEP_CARD_NUMBER);
        }
        wasValid = valid;
    }

    /**
     * Digits with a space after each of the brand's group ends, e.g. "378282246310005" as an
     * Amex gives "3782 822463 10005".
     */
    static String format(String digits, CardType type) {
        StringBuilder builder = new StringBuilder();
        int[] spaces = type.getSpaceIndices();
        for (int i = 0; i < digits.length(); i++) {
            for (int index : spaces) {
                if (i == index) {
                    builder.append(' ');
                }
            }
            builder.append(digits.charAt(i));
        }
        return builder.toString();
    }
}
