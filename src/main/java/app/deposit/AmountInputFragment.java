/*
 * Builds a money-transfer form in one of two layouts chosen by kind. The deposit form is filled
 * from the connection's bank environment values, and the withdrawal form from the account's stored
 * bank details and balance. Clicks validate the amount, add fixed steps to it, or reload the bank
 * fields. A valid submit opens a MessageDialog, and a positive dismissal of that dialog builds the
 * request with RequestWriter and sends it through the ConnectionManager singleton. While resumed,
 * the fragment listens for connection state and response events and hands them to its Handler,
 * while ThousandsTextWatcher keeps the money field grouped.
 */
package app.deposit;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.brilaria.R;

import app.common.AppLog;

import app.connection.ConnectionManager;
import app.connection.EventListener;

import app.config.ServerConfig;

import app.io.RequestWriter;

import app.options.MessageDialog;

import app.net.AppUtils;
import app.net.BaseDialogFragment;
import app.net.BaseFragment;
import app.net.DialogDismissListener;

import accounts.BaseManager;
import app.model.EnvKey;

import app.event.ResponseEvent;
import app.event.StateEvent;

import protocol.Packet;

import app.util.TimeUtils;

public final class AmountInputFragment extends BaseFragment implements EventListener, View.OnClickListener, DialogDismissListener {
	public EditText bankNameField;
	public EditText accountNumberField;
	public EditText ownerNameField;
	/**
	 * Holds different data per form: the deposit layout binds it to the depositor-name view and
	 * fills it with the connection's ownerName, while the withdrawal layout binds it to the amount
	 * view and fills it with the formatted balance.
	 */
	public EditText amountField;
	/**
	 * The amount the user types or builds with the step buttons; its text carries grouping
	 * separators, so every read passes it through AppUtils.digitsOnly before parsing.
	 */
	public EditText moneyField;
	public EditText noteField;
	/**
	 * onEvent posts to this without a null check, so it must be assigned before the fragment
	 * resumes and registers for events.
	 */
	public Handler handler;
	/** Selects the layout and behaviour of the form: 0 for the deposit form, otherwise the withdrawal form. */
	public final int kind;

	/**
	 * kind is fixed for the fragment's lifetime; every lifecycle, event and click method switches
	 * on it.
	 */
	public AmountInputFragment(int value) {
		kind = value;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle args) {
		switch (kind) {
		case 0: {
			super.onCreateView(inflater, parent, args);
			final View rootView = inflater.inflate(R.layout.a_deposit_account, parent, false);
			int[] array = new int[] { R.id.depositButton, R.id.loadButton, R.id.oneButton, R.id.tenButton, R.id.fiftyButton, R.id.hundredButton };
			// The loop count is hard-coded and must match the id array length: six here, seven in
			// the withdrawal form.
			for (int index = 0; index < 6; index++) {
				rootView.findViewById(array[index]).setOnClickListener(this);
			}
			bankNameField = (EditText) rootView.findViewById(R.id.bankNameField);
			accountNumberField = (EditText) rootView.findViewById(R.id.accountNumberField);
			ownerNameField = (EditText) rootView.findViewById(R.id.ownerNameField);
			// In this layout amountField is the depositor-name view, which is why it gets a text
			// filter below rather than a number watcher.
			amountField = (EditText) rootView.findViewById(R.id.depositorNameField);
			moneyField = (EditText) rootView.findViewById(R.id.moneyField);
			noteField = (EditText) rootView.findViewById(R.id.noteField);
			// Passing false fills the bank fields and also resets depositor name, money and note,
			// instead of reporting a change.
			loadEnvBank(false);
			amountField.setFilters(new InputFilter[] { AppUtils.hangulFilter });
			noteField.setFilters(new InputFilter[] { AppUtils.hangulSpaceFilter });
			// Mode 0 makes the watcher reach the field through this fragment, so moneyField must
			// already be assigned, as it is just above.
			moneyField.addTextChangedListener(new ThousandsTextWatcher(0, this));
			return rootView;
		}
		default: {
			super.onCreateView(inflater, parent, args);
			final View rootView = inflater.inflate(R.layout.a_deposit_bank, parent, false);
			int[] array = new int[] { R.id.withdrawButton, R.id.loadButton, R.id.allAmountButton, R.id.oneButton, R.id.tenButton, R.id.fiftyButton, R.id.hundredButton };
			for (int index = 0; index < 7; index++) {
				rootView.findViewById(array[index]).setOnClickListener(this);
			}
			bankNameField = (EditText) rootView.findViewById(R.id.bankNameField);
			accountNumberField = (EditText) rootView.findViewById(R.id.accountNumberField);
			ownerNameField = (EditText) rootView.findViewById(R.id.ownerNameField);
			amountField = (EditText) rootView.findViewById(R.id.amountField);
			moneyField = (EditText) rootView.findViewById(R.id.moneyField);
			noteField = (EditText) rootView.findViewById(R.id.noteField);
			// Fills the bank fields and balance, then resets money to "0" and clears the note.
			loadAccountInfo(false);
			noteField.setFilters(new InputFilter[] { AppUtils.hangulSpaceFilter });
			// Mode 1 hands the EditText itself to the watcher; the effect is the same regrouping
			// of moneyField.
			moneyField.addTextChangedListener(new ThousandsTextWatcher(1, moneyField));
			return rootView;
		}
		}
	}

	@Override
	public final void onPause() {
		switch (kind) {
		case 0: {
			super.onPause();
			// Pairs with the registration in onResume, so no events reach the handler while the
			// fragment is paused.
			ConnectionManager.getInstance().removeListener(this);
			break;
		}
		default: {
			super.onPause();
			ConnectionManager.getInstance().removeListener(this);
			break;
		}
		}
	}

	@Override
	public final void onResume() {
		switch (kind) {
		case 0: {
			super.onResume();
			// Both event types are registered again on every resume, because onPause removes the
			// listener each time.
			ConnectionManager.getInstance().addListener(StateEvent.class, this);
			ConnectionManager.getInstance().addListener(ResponseEvent.class, this);
			ConnectionManager.getInstance().sendNotice(getString(R.string.deposit_title));
			break;
		}
		default: {
			super.onResume();
			ConnectionManager.getInstance().addListener(StateEvent.class, this);
			ConnectionManager.getInstance().addListener(ResponseEvent.class, this);
			ConnectionManager.getInstance().sendNotice(getString(R.string.withdraw_title));
			break;
		}
		}
	}

	/**
	 * Copies bank name, account number and owner from the connection's environment values into the
	 * three bank fields. A missing value counts as empty, and texts are compared trimmed, so a
	 * field showing " ABC " against a value "ABC" is left alone and does not set flag. With update
	 * true it only reports a change through showMessage; with false it instead resets the
	 * depositor name to ownerName and clears money and note. It returns untouched when there is no
	 * ConnectionManager instance.
	 */
	public void loadEnvBank(boolean update) {
		ConnectionManager instance = ConnectionManager.getInstance();
		if (instance == null) {
			return;
		}
		boolean flag = false;
		String valueA = instance.getEnvValue(EnvKey.ENV_BANK);
		if (!AppUtils.trimText(bankNameField).equals((valueA == null) ? "" : valueA.trim())) {
			bankNameField.setText((valueA == null) ? "" : valueA.trim());
			flag = true;
		}
		valueA = instance.getEnvValue(EnvKey.ENV_BANK_ACCOUNT);
		if (!AppUtils.trimText(accountNumberField).equals((valueA == null) ? "" : valueA.trim())) {
			accountNumberField.setText((valueA == null) ? "" : valueA.trim());
			flag = true;
		}
		valueA = instance.getEnvValue(EnvKey.ENV_BANK_OWNER);
		if (!AppUtils.trimText(ownerNameField).equals((valueA == null) ? "" : valueA.trim())) {
			ownerNameField.setText((valueA == null) ? "" : valueA.trim());
			flag = true;
		}
		if (update) {
			if (flag) {
				showMessage(getString(R.string.bank_info_changed));
			}
		} else {
			amountField.setText(instance.ownerName);
			moneyField.setText("");
			noteField.setText("");
		}
	}

	/**
	 * Same trimmed comparison and flag logic as loadEnvBank, but the source is the manager's
	 * bankName, accountNumber and ownerName. The balance is rewritten into amountField, formatted
	 * by TimeUtils.numberFormat, whether or not update is set. With update false, money is reset
	 * to "0" and the note cleared.
	 */
	public void loadAccountInfo(boolean update) {
		BaseManager instance = ConnectionManager.getInstance();
		if (instance == null) {
			return;
		}
		boolean flag = false;
		if (!AppUtils.trimText(bankNameField).equals((instance.bankName == null) ? "" : instance.bankName.trim())) {
			bankNameField.setText((instance.bankName == null) ? "" : instance.bankName.trim());
			flag = true;
		}
		if (!AppUtils.trimText(accountNumberField).equals((instance.accountNumber == null) ? "" : instance.accountNumber.trim())) {
			accountNumberField.setText((instance.accountNumber == null) ? "" : instance.accountNumber.trim());
			flag = true;
		}
		if (!AppUtils.trimText(ownerNameField).equals((instance.ownerName == null) ? "" : instance.ownerName.trim())) {
			ownerNameField.setText((instance.ownerName == null) ? "" : instance.ownerName.trim());
			flag = true;
		}
		String valueA = TimeUtils.numberFormat.format(instance.balance);
		amountField.setText(valueA);
		if (update) {
			if (flag) {
				showMessage(getString(R.string.bank_info_changed));
			}
		} else {
			moneyField.setText("0");
			noteField.setText("");
		}
	}

	@Override
	public final void onEvent(Class eventType, Object eventBody, Object extra) {
		switch (kind) {
		case 0: {
			if (eventType == StateEvent.class) {
				handler.sendEmptyMessage(21);
			} else if (eventType == ResponseEvent.class) {
				if (eventBody instanceof Packet) {
					handler.obtainMessage(22, eventBody).sendToTarget();
				}
			}
			break;
		}
		default: {
			if (eventType == StateEvent.class) {
				handler.sendEmptyMessage(21);
			} else if (eventType == ResponseEvent.class) {
				if (eventBody instanceof Packet) {
					handler.obtainMessage(22, eventBody).sendToTarget();
				}
			}
			break;
		}
		}
	}

	@Override
	public final void onDialogDismiss(BaseDialogFragment fragment, boolean result) {
		switch (kind) {
		case 0: {
			if (result) {
				if (fragment instanceof MessageDialog) {
					String amountText = amountField.getText().toString();
					// onClick already rejected zero and unparseable amounts before showing the
					// dialog, so this parse sees the validated text.
					final long moneyValue = Long.parseLong(AppUtils.digitsOnly(moneyField.getText().toString()));
					String noteValue = noteField.getText().toString();
					String bankValue = bankNameField.getText().toString();
					String accountValue = accountNumberField.getText().toString();
					String ownerValue = ownerNameField.getText().toString();
					// The notice goes out before the request is built, so it is sent even if
					// building or sending then fails.
					ConnectionManager.getInstance().sendNotice(getString(R.string.deposit_requested, moneyValue));
					ConnectionManager manager = ConnectionManager.getInstance();
					try {
						RequestWriter request = new RequestWriter();
						request.sendDeposit(moneyValue, amountText, noteValue, bankValue, accountValue, ownerValue);
						manager.sendRequest(request);
						// requestPending is set only after sendRequest returns normally.
						manager.requestPending = true;
					} catch (Exception e) {
						// On failure the exception is logged and the method returns before
						// showProgress, so no progress indicator waits on a request that never
						// went out.
						AppLog.v(manager, e);
						return;
					}
					getBaseActivity().showProgress();
				}
			}
			break;
		}
		default: {
			if (result) {
				if (fragment instanceof MessageDialog) {
					// Withdrawals carry no depositor name; otherwise this follows the deposit
					// branch step for step.
					final long moneyValue = Long.parseLong(AppUtils.digitsOnly(moneyField.getText().toString()));
					String noteValue = noteField.getText().toString();
					String bankValue = bankNameField.getText().toString();
					String accountValue = accountNumberField.getText().toString();
					String ownerValue = ownerNameField.getText().toString();
					ConnectionManager.getInstance().sendNotice(getString(R.string.withdraw_requested, moneyValue));
					ConnectionManager manager = ConnectionManager.getInstance();
					try {
						RequestWriter request = new RequestWriter();
						request.sendWithdraw(moneyValue, noteValue, bankValue, accountValue, ownerValue);
						manager.sendRequest(request);
						manager.requestPending = true;
					} catch (Exception e) {
						AppLog.v(manager, e);
						return;
					}
					getBaseActivity().showProgress();
				}
			}
			break;
		}
		}
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
		case 0: {
			AppUtils.disableTemporarily(view);
			int viewId = view.getId();
			if (viewId == R.id.loadButton) {
				loadEnvBank(false);
			} else if (viewId == R.id.depositButton) {
				FragmentManager fm = getParentFragmentManager();
				long amount = 0;
				try {
					amount = Long.parseLong(AppUtils.digitsOnly(moneyField.getText().toString()));
				} catch (Exception e) {
					AppLog.v(this, e);
				}
				// Unparseable text leaves amount at 0, so it fails here just like an explicit
				// zero.
				if (amount <= 0) {
					showMessage(getString(R.string.enter_amount));
					break;
				}
				// The name is checked only after the amount, so an empty form reports the missing
				// amount first.
				if (amountField.getText().toString().length() == 0) {
					showMessage(getString(R.string.enter_depositor_name));
					break;
				}
				// The dialog shows the grouped field text, a currency suffix and the confirm
				// string. Setting listener to this routes the result to onDialogDismiss, which
				// sends the request.
				MessageDialog confirmDialog = MessageDialog.newInstance(moneyField.getText().toString() + "원\n" + getString(R.string.confirm_deposit), null, -1);
				if (confirmDialog == null) {
					break;
				}
				confirmDialog.listener = this;
				confirmDialog.show(fm, "CustomDialogFragment");
			} else {
				// Step buttons add 10,000, 100,000, 500,000 or 1,000,000 to what is entered. For
				// example, with "120,000" shown and digitsOnly yielding 120000, the ten button
				// gives 100000 + 120000 = 220000, which the watcher regroups to "220,000" after
				// setText.
				long moneyValue = 0;
				if (viewId == R.id.oneButton) {
					moneyValue = 10000;
				} else if (viewId == R.id.tenButton) {
					moneyValue = 10000 * 10;
				} else if (viewId == R.id.fiftyButton) {
					moneyValue = 10000 * 50;
				} else if (viewId == R.id.hundredButton) {
					moneyValue = 10000 * 100;
				} else {
					// Any other id is ignored and the field is left unchanged.
					break;
				}
				try {
					String moneyText = moneyField.getText().toString();
					String digits = AppUtils.digitsOnly(moneyText);
					// An empty digit string skips parsing, so the step amount is used alone.
					if (digits.length() > 0) {
						long entered = Long.parseLong(digits);
						moneyValue += entered;
					}
				} catch (Exception e) {
					AppLog.v(this, e);
				}
				moneyField.setText(String.valueOf(moneyValue));
			}
			break;
		}
		default: {
			AppUtils.disableTemporarily(view);
			int viewId = view.getId();
			if (viewId == R.id.loadButton) {
				loadAccountInfo(false);
			} else if (viewId == R.id.allAmountButton) {
				try {
					BaseManager instance = ConnectionManager.getInstance();
					moneyField.setText(String.valueOf(instance.balance));
				} catch (Exception e) {
					AppLog.v(this, e);
				}
			} else if (viewId == R.id.withdrawButton) {
				FragmentManager fm = getParentFragmentManager();
				long amount = 0;
				try {
					amount = Long.parseLong(AppUtils.digitsOnly(moneyField.getText().toString()));
				} catch (Exception e) {
					AppLog.v(this, e);
				}
				if (amount <= 0) {
					showMessage(getString(R.string.enter_amount));
					break;
				}
				// The 10,000 minimum applies only when the site id or the base site id equals this
				// one value; other sites accept any positive amount.
				if (("doublemcme".equals(ServerConfig.siteId) || "doublemcme".equals(ServerConfig.baseSiteId)) && amount < 10000) {
					showMessage(getString(R.string.minimum_withdraw_amount));
					break;
				}
				MessageDialog confirmDialog = MessageDialog.newInstance(moneyField.getText().toString() + "원\n" + getString(R.string.confirm_withdraw), null, -1);
				if (confirmDialog == null) {
					break;
				}
				confirmDialog.listener = this;
				confirmDialog.show(fm, "CustomDialogFragment");
			} else {
				long moneyValue = 0;
				if (viewId == R.id.oneButton) {
					moneyValue = 10000;
				} else if (viewId == R.id.tenButton) {
					moneyValue = 10000 * 10;
				} else if (viewId == R.id.fiftyButton) {
					moneyValue = 10000 * 50;
				} else if (viewId == R.id.hundredButton) {
					moneyValue = 10000 * 100;
				} else {
					break;
				}
				try {
					String moneyText = moneyField.getText().toString();
					String digits = AppUtils.digitsOnly(moneyText);
					// Here an empty digit string reaches parseLong and throws; the catch logs it
					// and the step amount stands alone, matching the deposit branch.
					long entered = Long.parseLong(digits);
					moneyValue += entered;
				} catch (Exception e) {
					AppLog.v(this, e);
				}
				moneyField.setText(String.valueOf(moneyValue));
			}
			break;
		}
		}
	}
}
