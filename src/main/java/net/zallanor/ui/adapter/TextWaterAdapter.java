package net.zallanor.ui.adapter;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that does nothing until a caller overrides one of its methods.
 */
public class TextWaterAdapter implements TextWatcher {

    /**
     * All three methods are empty, so a subclass overrides only the ones it needs.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
