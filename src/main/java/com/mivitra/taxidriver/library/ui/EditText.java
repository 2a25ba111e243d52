/*
 * An AppCompatEditText that, from every constructor, registers itself as its own TextWatcher and
 * installs a filter that drops any inserted text containing a listed special character.
 */
package com.mivitra.taxidriver.library.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditText extends AppCompatEditText implements TextWatcher {

    public EditText(Context context) {
        super(context);
        this.initialize();
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize();
    }

    private void initialize() {
        this.addTextChangedListener(this);
        // This replaces every filter set during construction, so a length limit from
        // android:maxLength no longer applies.
        this.setFilters(new InputFilter[]{specialCharFilter});
    }

    /**
     * Field initializers run before the constructor bodies, so this filter exists by the time
     * initialize uses it.
     */
    private InputFilter specialCharFilter = new InputFilter() {
        Pattern specialCharPattern = Pattern.compile("[!@#$%&*()_^+=|<>?{}/\"\\[\\]~-]");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The whole source is matched, not just start to end, and one hit rejects the entire
            // insertion: pasting "a-b" inserts nothing, while "ab" passes.
            Matcher m = specialCharPattern.matcher(source);

            if (m.find()) {
                return "";
            }
            return source;
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
