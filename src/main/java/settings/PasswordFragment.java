/*
 * Lets the user change a password. onCreateView inflates the form, registers this fragment as
 * click listener for two buttons and keeps the three text fields. onClick then either clears the
 * fields or validates them and sends a change request through the ConnectionManager singleton.
 * Each click first passes the clicked view to AppUtils.disableTemporarily.
 */
package settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.common.AppLog;

import app.io.RequestWriter;

import app.net.BaseFragment;
import app.net.AppUtils;

import app.connection.ConnectionManager;

public final class PasswordFragment extends BaseFragment implements View.OnClickListener {
   public EditText currentPasswordInput;
   public EditText newPasswordInput;
   public EditText confirmPasswordInput;

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      View view = inflater.inflate(2131492931, container, false);
      // Both ids are handled in onClick; a click from any other id does nothing beyond the
      // temporary disable.
      int[] btnIds = new int[]{2131296368, 2131296379};

      for(int i = 0; i < btnIds.length; ++i) {
         int id = btnIds[i];
         view.findViewById(id).setOnClickListener(this);
      }

      this.currentPasswordInput = (EditText)view.findViewById(2131296523);
      this.newPasswordInput = (EditText)view.findViewById(2131296532);
      this.confirmPasswordInput = (EditText)view.findViewById(2131296533);
      return view;
   }

   @Override
   public final void onPause() {
      super.onPause();
   }

   @Override
   public final void onResume() {
      super.onResume();
   }

   @Override
   public final void onClick(View view) {
      AppUtils.disableTemporarily(view);
      int id = view.getId();
      // This button only clears the three fields and sends nothing.
      if (id == 2131296379) {
         this.currentPasswordInput.setText("");
         this.newPasswordInput.setText("");
         this.confirmPasswordInput.setText("");
      } else if (id == 2131296368) {
         String password = AppUtils.trimText(this.currentPasswordInput);
         String newPassword = AppUtils.trimText(this.newPasswordInput);
         String confirmPassword = AppUtils.trimText(this.confirmPasswordInput);
         // Checks run in this order and stop at the first failure: empty current or new password,
         // new and confirm differing, new shorter than 4, then a character outside ASCII. Example:
         // a new password "abc" confirmed as "abc" passes the match test and fails on length 3. An
         // empty confirm field with a filled new password gets the mismatch message.
         if (password.length() != 0 && newPassword.length() != 0) {
            if (!newPassword.equals(confirmPassword)) {
               this.showMessage(this.getString(2131886268));
            } else if (newPassword.length() < 4) {
               this.showMessage(this.getString(2131886443));
            } else {
               char[] chars = newPassword.toCharArray();

               // only ASCII characters are accepted
               for(int i = 0; i < chars.length; ++i) {
                  char ch = chars[i];
                  // The test runs per UTF-16 char, so each surrogate half of a supplementary
                  // character also fails.
                  if (ch >= 128) {
                     this.showMessage(this.getString(2131886442));
                     return;
                  }
               }

               ConnectionManager connectionManager = ConnectionManager.getInstance();
               try {
                  RequestWriter request = new RequestWriter();
                  // Both values were trimmed, so leading or trailing spaces typed by the user are
                  // never sent.
                  request.sendChangePassword(password, newPassword);
                  connectionManager.sendRequest(request);
               } catch (Exception e) {
                  // A failed send is only logged, and the user gets no message.
                  AppLog.logException(connectionManager, e);
                  return;
               }
            }
         } else {
            this.showMessage(this.getString(2131886271));
         }
      }

   }
}
