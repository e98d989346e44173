/*
 * Holds six TextView slots for a list row; the constructor only hands the row view to
 * BaseViewHolder.
 */
package app.deposit;

import android.view.View;
import android.widget.TextView;

import app.list.BaseViewHolder;

public final class TextViewHolder extends BaseViewHolder {

	public TextView firstText;
	public TextView secondText;
	public TextView thirdText;
	public TextView fourthText;
	public TextView fifthText;
	public TextView sixthText;

	public TextViewHolder(View view) {
		super(view);
	}
}
