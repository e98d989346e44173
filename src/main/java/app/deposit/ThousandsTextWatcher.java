/*
 * Keeps a money field in grouped form by rewriting it in afterTextChanged after each change; the
 * other two callbacks do nothing.
 */
package app.deposit;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.common.AppLog;

import app.util.TimeUtils;

import app.net.AppUtils;

/**
 * Re-formats an entered amount with grouping separators while keeping the cursor's
 * distance from the end. Mode 0 targets the money field of an {@link AmountInputFragment},
 * any other mode targets the given {@link EditText}.
 */
public final class ThousandsTextWatcher implements TextWatcher {
	public final int mode;
	public final Object target;

	public ThousandsTextWatcher(int value, Object objectValue) {
		mode = value;
		target = objectValue;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		switch (mode) {
		case 0: {
			final AmountInputFragment fragment = (AmountInputFragment) target;
			try {
				// The watcher detaches before setText so its own write does not re-enter
				// afterTextChanged, and finally re-attaches it even when parsing fails.
				fragment.moneyField.removeTextChangedListener(this);
				// Example: inserting 5 after the 1 of "1,000" gives "15,000" with the cursor at 2,
				// so fromEnd is 4 and the cursor lands at 6 - 4 = 2. A fromEnd of 0 or beyond the
				// text puts the cursor at the end.
				int fromEnd = s.toString().length() - fragment.moneyField.getSelectionEnd();
				// If digitsOnly yields no digits, parseLong throws and the text stays as typed, so
				// a cleared field stays empty.
				long amount = Long.parseLong(AppUtils.digitsOnly(s.toString()));
				String textData = TimeUtils.numberFormat.format(amount);
				fragment.moneyField.setText(textData);
				if (0 < fromEnd && fromEnd < textData.length()) {
					fragment.moneyField.setSelection(textData.length() - fromEnd);
				} else {
					fragment.moneyField.setSelection(textData.length());
				}
			} catch (Exception e) {
				AppLog.v(this, e);
			} finally {
				fragment.moneyField.addTextChangedListener(this);
			}
			break;
		}
		default: {
			EditText textField = (EditText) target;
			if (textField != null) {
				textField.removeTextChangedListener(this);
				try {
					textField.removeTextChangedListener(this);
					int fromEnd = s.toString().length() - textField.getSelectionEnd();
					long amount = Long.parseLong(AppUtils.digitsOnly(s.toString()));
					String textData = TimeUtils.numberFormat.format(amount);
					textField.setText(textData);
					if (0 < fromEnd && fromEnd < textData.length()) {
						textField.setSelection(textData.length() - fromEnd);
					} else {
						textField.setSelection(textData.length());
					}
				} catch (Exception e) {
					AppLog.v(this, e);
				} finally {
					textField.addTextChangedListener(this);
				}
			}
			break;
		}
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
