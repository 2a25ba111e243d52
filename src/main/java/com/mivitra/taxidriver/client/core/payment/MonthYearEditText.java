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

import java.util.Calendar;
import java.util.Locale;

/**
 * Expiry field typed as MM/YY: the slash is put in after the month, and a first digit above 1 is
 * taken as a one-digit month ("4" becomes "04/"). The card is valid through the last day of its
 * month.
 */
public class MonthYearEditText extends AppCompatEditText implements TextWatcher {

    /** Expiry dates further ahead than this are refused as mistyped. */
    private static final int MAX_YEARS_AHEAD = 20;

    private CardListener cardListener;
    private boolean formatting;
    private boolean deleting;

    public MonthYearEditText(Context context) {
        super(context);
        init();
    }

    public MonthYearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonthYearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setKeyListener(DigitsKeyListener.getInstance("0123456789/"));
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        addTextChangedListener(this);
    }

    public void setFullTextListener(CardListener cardListener) {
        this.cardListener = cardListener;
    }

    /**
     * Month and four-digit year, e.g. {4, 2031} for "04/31"; {0, 0} while nothing usable is typed.
     */
    public int[] getExpDate() {
        String digits = getText() == null ? "" : getText().toString().replaceAll("\\D", "");
        if (digits.length() != 4) {
            return new int[]{0, 0};
        }
        return new int[]{Integer.parseInt(digits.substring(0, 2)), 2000 + Integer.parseInt(digits.substring(2))};
    }

    /**
     * The expiry as sent with the payment, MM/YYYY, e.g. "04/2031"; empty when incomplete.
     */
    public String getExpDateYear() {
        int[] date = getExpDate();
        return date[1] == 0 ? "" : String.format(Locale.US, "%02d/%d", date[0], date[1]);
    }

    public boolean isValid() {
        int[] date = getExpDate();
        return isValidExpiry(date[0], date[1], Calendar.getInstance());
    }

    static boolean isValidExpiry(int month, int year, Calendar now) {
        if (month < 1 || month > 12) {
            return false;
        }
        int nowYear = now.get(Calendar.YEAR);
        int expiry = year * 12 + month;
        int current = nowYear * 12 + now.get(Calendar.MONTH) + 1;
        return expiry >= current && year <= nowYear + MAX_YEARS_AHEAD;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        deleting = count > after;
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
        if (digits.length() == 1 && digits.charAt(0) > '1' && !deleting) {
            digits = "0" + digits;
        }
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        // While deleting, the slash goes with the month's last digit instead of coming back.
        String formatted = digits.length() > 2 || (digits.length() == 2 && !deleting)
                ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
        if (!formatted.equals(editable.toString())) {
            formatting = true;
            editable.replace(0, editable.length(), formatted);
            Selection.setSelection(editable, editable.length());
            formatting = false;
        }
        if (digits.length() == 4 && isValid() && cardListener != null) {
            cardListener.onFullTextChange(CardListener.STEP_EXPIRY);
        }
    }
}
