/*
 * Settings screen for overnight deposits, order confirmation, demo mode, mileage exchange and
 * leverage. onCreateView binds the views, hides sections that ServerConfig does not enable and
 * restores the two locally stored switches. onResume refreshes the server-backed values and
 * subscribes to status and response events, and onPause removes the listener. Events go to a
 * main-looper Handler. Switch changes and button clicks either write local flags or send requests
 * through the ConnectionManager singleton, and the two button requests show progress once sent.
 */
package settings;

import app.dispatch.MessageDispatcher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import app.common.AppLog;

import java.util.ArrayList;

import app.connection.EventListener;

import app.event.ResponseEvent;
import app.event.StatusEvent;

import protocol.Packet;

import app.model.EnvKey;

import app.io.RequestWriter;

import app.net.DialogDismissListener;
import app.net.BaseDialogFragment;
import app.net.BaseFragment;
import app.net.AppUtils;

import app.config.ServerConfig;
import app.code.DateFormats;
import app.connection.ConnectionManager;
import app.deposit.ThousandsTextWatcher;
import app.util.TimeUtils;

public final class SettingsFragment extends BaseFragment
   implements EventListener, View.OnClickListener, DialogDismissListener, CompoundButton.OnCheckedChangeListener {
   public TextView futuresDepositText;
   public TextView foreignFuturesDepositText;
   public SwitchCompat overnightSwitch;
   public SwitchCompat orderConfirmSwitch;
   public SwitchCompat demoSwitch;
   public TextView minExchangeText;
   public EditText mileageAmountInput;
   public EditText exchangeAmountInput;
   public TextView leverageText;
   public AppCompatSpinner leverageSpinner;
   public Button confirmLeverageButton;
   /**
    * Messages are handled on the main thread by the dispatcher, whatever thread posts them;
    * onEvent is the sender.
    */
   public final Handler handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(11, this));

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      View view = inflater.inflate(2131492932, container, false);
      // As onClick shows, the first id submits a mileage exchange and the second copies the
      // mileage into the exchange field.
      int[] exchangeButtonIds = new int[]{2131296402, 2131296365};
      for (int id : exchangeButtonIds) {
         view.findViewById(id).setOnClickListener(this);
      }
      // The same id is looked up below as confirmLeverageButton, so one view gets both the
      // listener and the field.
      int[] leverageButtonIds = new int[]{2131296401};
      for (int id : leverageButtonIds) {
         view.findViewById(id).setOnClickListener(this);
      }
      View found = view.findViewById(2131296890);
      {
         this.overnightSwitch = (SwitchCompat)found;
         found = view.findViewById(2131296888);
         this.orderConfirmSwitch = (SwitchCompat)found;
         found = view.findViewById(2131296889);
         this.demoSwitch = (SwitchCompat)found;
         found = view.findViewById(2131296517);
         this.mileageAmountInput = (EditText)found;
         found = view.findViewById(2131296540);
         this.exchangeAmountInput = (EditText)found;
         found = view.findViewById(2131297077);
         this.futuresDepositText = (TextView)found;
         found = view.findViewById(2131297076);
         this.foreignFuturesDepositText = (TextView)found;
         found = view.findViewById(2131296950);
         this.minExchangeText = (TextView)found;
         found = view.findViewById(2131297002);
         this.leverageText = (TextView)found;
         found = view.findViewById(2131296865);
         this.leverageSpinner = (AppCompatSpinner)found;
         found = view.findViewById(2131296401);
      }

      // found holds the last lookup, the leverage confirm button.
      this.confirmLeverageButton = (Button)found;
      EditText mileageInput = this.mileageAmountInput;
      // Both amount fields get the same watcher type. onClick passes the text through
      // AppUtils.digitsOnly before parsing, so non-digit characters the watcher may leave are
      // removed first.
      mileageInput.addTextChangedListener(new ThousandsTextWatcher(1, mileageInput));
      EditText exchangeInput = this.exchangeAmountInput;
      exchangeInput.addTextChangedListener(new ThousandsTextWatcher(1, exchangeInput));

      // The overnight section shows only when both flags are set, and only then is
      // updateOvernightDeposit called, so its views are filled only when visible.
      if (ServerConfig.overnightSupported) {
         if (ServerConfig.overnightEnabled) {
            view.findViewById(2131296647).setVisibility(View.VISIBLE);
            this.updateOvernightDeposit();
         } else {
            view.findViewById(2131296647).setVisibility(View.GONE);
         }
      } else {
         view.findViewById(2131296647).setVisibility(View.GONE);
      }
      if (ServerConfig.mileageEnabled) {
         view.findViewById(2131296643).setVisibility(View.VISIBLE);
      } else {
         view.findViewById(2131296643).setVisibility(View.GONE);
      }

      if (ServerConfig.isTierTwo()) {
         view.findViewById(2131296641).setVisibility(View.VISIBLE);
      } else {
         view.findViewById(2131296641).setVisibility(View.GONE);
      }

      // This flag is stored inverted: a stored true shows the order-confirm switch off.
      // onCheckedChanged writes the inverse back, which keeps the flag and the switch consistent.
      boolean storedFlag = AppLog.getFlag("L7TBN0AVI6HZHY2AN9JRIZIQN0N9IQJRHZ2AN9IQSAJRISIZISARIS");
      this.orderConfirmSwitch.setChecked(storedFlag ^ true);
      storedFlag = AppLog.getFlag("P7D5LTM8LRL5MSLTN6M5M6L6LTM6N6LRMSLTM6M7N6MWM5MVM8L6");
      this.demoSwitch.setChecked(storedFlag);
      // Listeners are attached after setChecked, so restoring the saved states does not call
      // onCheckedChanged and write them again.
      this.overnightSwitch.setOnCheckedChangeListener(this);
      this.orderConfirmSwitch.setOnCheckedChangeListener(this);
      this.demoSwitch.setOnCheckedChangeListener(this);
      return view;
   }

   @Override
   public final void onPause() {
      super.onPause();
      ConnectionManager manager = ConnectionManager.getInstance();
      // Matches the addListener calls in onResume, so this fragment stops receiving events while
      // paused.
      manager.removeListener((EventListener)this);
   }

   @Override
   public final void onResume() {
      super.onResume();
      // The same ServerConfig conditions as in onCreateView decide which sections are refreshed,
      // so hidden sections are left alone.
      if (ServerConfig.overnightSupported && ServerConfig.overnightEnabled) {
         this.updateOvernightDeposit();
      }
      if (ServerConfig.mileageEnabled) {
         this.updateMileageText();
      }
      if (ServerConfig.isTierTwo()) {
         this.updateLeverageOptions();
      }

      ConnectionManager manager = ConnectionManager.getInstance();
      manager.addListener(StatusEvent.class, this);
      ConnectionManager sameManager = ConnectionManager.getInstance();
      sameManager.addListener(ResponseEvent.class, this);
   }

   public final void updateLeverageOptions() {
      // Returns early when getContext() is null, because the adapter below needs it.
      if (this.getContext() == null) {
         return;
      }

      // The controls are disabled and the adapter cleared first, so any early return below leaves
      // them disabled and empty.
      this.leverageSpinner.setEnabled(false);
      this.confirmLeverageButton.setEnabled(false);
      this.leverageSpinner.setAdapter(null);
      int current = ConnectionManager.getInstance().leverage;
      String currentStr = "1 : " + current;
      this.leverageText.setText(currentStr);
      // A leverageSelectable of zero leaves only the current ratio shown.
      if (ConnectionManager.getInstance().leverageSelectable != 0) {
         String lvgStr = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_ENABLE_LEVERAGE);
         if (lvgStr != null && !lvgStr.isEmpty()) {
            // Entries must be plain integers, because parseInt rejects surrounding spaces.
            // Example: current 100 with "50;100;200" gives the options "1 : 50" and "1 : 200".
            String[] values = lvgStr.split(";");
            ArrayList<String> options = new ArrayList();

            for(int i = 0; i < values.length; ++i) {
               String v = values[i];
               int lvgValue = Integer.parseInt(v);
               if (lvgValue != current) {
                  String itemStr = "1 : " + lvgValue;
                  options.add(itemStr);
               }
            }

            // If every entry equals the current leverage there is nothing to choose, and the
            // controls stay disabled.
            if (options.size() == 0) {
               return;
            }

            this.leverageSpinner.setEnabled(true);
            this.confirmLeverageButton.setEnabled(true);
            ArrayAdapter<String> adapter = new ArrayAdapter(this.getContext(), 17367049, options);
            this.leverageSpinner.setAdapter(adapter);
         }
      }
   }

   public final void updateMileageText() {
      // Fills the exchange source field with the current mileage. A null minimum is replaced by an
      // empty string so the formatted text does not show "null".
      this.mileageAmountInput.setText(String.valueOf(ConnectionManager.getInstance().mileage));
      String amtStr = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MIN_MILEAGE_EXCHANGE_ENABLE_AMOUNT);
      if (amtStr == null) {
         amtStr = "";
      }
      this.minExchangeText.setText(this.getString(2131886145, amtStr.trim()));
   }

   /**
    * Called from onCreateView before the switch listeners exist, and from onResume and the reply
    * handler after. The listener is taken off while the switch is set, so showing the server's
    * value sends no request.
    */
   public final void updateOvernightDeposit() {
      String futuresDepositStr = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_OVERNIGHT_DEPOSIT_FUTURES);
      this.futuresDepositText.setText(TimeUtils.format(futuresDepositStr) + DateFormats.prefix);
      String foreignFuturesDepositStr = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_OVERNIGHT_DEPOSIT_FOREIGN_FUTURES);
      this.foreignFuturesDepositText.setText(TimeUtils.format(foreignFuturesDepositStr) + DateFormats.prefix);
      boolean checked;
      // The switch is on for any nonzero overnightDeposit, negative values included.
      if (ConnectionManager.getInstance().overnightDeposit != 0) {
         checked = true;
      } else {
         checked = false;
      }
      this.overnightSwitch.setOnCheckedChangeListener(null);
      this.overnightSwitch.setChecked(checked);
      this.overnightSwitch.setOnCheckedChangeListener(this);
   }

   @Override
   public final void onEvent(Class eventType, Object param1, Object param2) {
      Handler target = this.handler;
      if (eventType == StatusEvent.class) {
         // Status events carry no payload. Response events are forwarded only when param1 is a
         // Packet, which travels as the message object.
         target.sendEmptyMessage(21);
      } else if (eventType == ResponseEvent.class && param1 instanceof Packet) {
         target.obtainMessage(22, param1).sendToTarget();
      }
   }

   @Override
   public final void onDialogDismiss(BaseDialogFragment widget, boolean z) {}

   @Override
   public final void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
      AppUtils.disableTemporarily(btnView);
      // Besides user toggles, this also runs for programmatic setChecked calls made after the
      // listeners were attached; updateOvernightDeposit detaches the listener around its own call.
      if (btnView == this.overnightSwitch) {
         ConnectionManager connectionManager = ConnectionManager.getInstance();
         try {
            RequestWriter req = new RequestWriter();
            // Every change of the overnight switch sends a request right away.
            req.sendEnableOvernight(isChecked);
            connectionManager.sendRequest(req);
         } catch (Exception e) {
            // A failed send is only logged, and the switch keeps its new position.
            AppLog.logException(connectionManager, e);
         }
      } else if (btnView == this.orderConfirmSwitch) {
         AppLog.setFlag("L7TBN0AVI6HZHY2AN9JRIZIQN0N9IQJRHZ2AN9IQSAJRISIZISARIS", (isChecked ^ true));
      } else if (btnView == this.demoSwitch) {
         AppLog.setFlag("P7D5LTM8LRL5MSLTN6M5M6L6LTM6N6LRMSLTM6M7N6MWM5MVM8L6", isChecked);
         // Also copies the new value into ServerConfig.demoMode, so code reading that field sees
         // the change without rereading the stored flag.
         ServerConfig.demoMode = isChecked;
      }

   }

   @Override
   public final void onClick(View btnView) {
      AppUtils.disableTemporarily(btnView);
      int id = btnView.getId();
      if (id == 2131296365) {
         // Copies the mileage text as shown, including any formatting, into the exchange field.
         this.exchangeAmountInput.setText(this.mileageAmountInput.getText());
      } else if (id == 2131296402) {
         // Both start at zero so that a parse failure still reaches the comparison below.
         long amount = 0L;
         long minAmount = 0L;

         try {
            // Example: "12,500" becomes 12500. If this parse throws, for instance on an empty
            // field, amount and minAmount both stay 0 and the check below rejects the request.
            amount = Long.parseLong(AppUtils.digitsOnly(this.exchangeAmountInput.getText().toString()));
            String minAmountStr = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MIN_MILEAGE_EXCHANGE_ENABLE_AMOUNT);
            // A missing or empty minimum leaves minAmount at 0, so any positive amount passes.
            if (minAmountStr != null && minAmountStr.length() > 0) {
               minAmount = Long.parseLong(minAmountStr);
            }
         } catch (Exception e) {
            AppLog.logException(this, e);
         }

         // The comparison is strict, so an amount equal to the minimum, such as 10000 against
         // 10000, is rejected.
         if (amount <= minAmount) {
            this.showMessage(this.getString(2131886449));
         } else {
            ConnectionManager connectionManager = ConnectionManager.getInstance();
            try {
               RequestWriter request = new RequestWriter();
               request.sendMileageExchange(amount);
               connectionManager.sendRequest(request);
            } catch (Exception e) {
               AppLog.logException(connectionManager, e);
               return;
            }

            // Progress is shown only when sendRequest returned without an exception.
            this.getBaseActivity().showProgress();
         }
      } else if (id == 2131296401) {
         try {
            // spinner items have the form "1 : <leverage>"
            String textLvg = (String)this.leverageSpinner.getSelectedItem();
            int pos = textLvg.indexOf(":");
            // Example: in "1 : 200" the ':' sits at index 2, so the substring is " 200", which
            // trims to "200".
            String leverageStr = textLvg.substring(pos + 1).trim();
            int leverage = Integer.parseInt(leverageStr);
            ConnectionManager connectionManager = ConnectionManager.getInstance();
            try {
               RequestWriter req = new RequestWriter();
               req.sendChangeLeverage(leverage);
               connectionManager.sendRequest(req);
            } catch (Exception e) {
               AppLog.logException(connectionManager, e);
               return;
            }
            this.getBaseActivity().showProgress();
         } catch (Exception e) {
            // A null selection or unparsable text ends here and is only logged, and no request is
            // sent.
            AppLog.logException(this, e);
         }
      }
   }
}
