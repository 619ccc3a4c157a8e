/*
 * Click handler for a password recovery button. It checks that the account field holds an email
 * address or an all-digit number, and turns a number into an address by appending a fixed mail
 * domain. It then passes the address, a mail subject and the text of the page's password field to
 * a PasswordRecoveryDialog built from the app's mail server settings. Invalid input only shows a
 * format-error toast.
 */
package com.dravanix.app;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dravanix.MyApplication;
import com.dravanix.PasswordRecoveryDialog;
import com.dravanix.R;

class PasswordRecoveryClickListener implements View.OnClickListener {
    private final EditText emailInput;

    final ItemDetailFragment owner;

    PasswordRecoveryClickListener(ItemDetailFragment owner, EditText emailInput) {
        this.owner = owner;
        this.emailInput = emailInput;
    }

    @Override
    public void onClick(View v) {
        // Moving focus to the button first makes the edited fields lose focus, so their focus
        // listeners run before the input is read.
        v.requestFocusFromTouch();
        String emailAddress = emailInput.getText().toString();
        // An empty field gets the same toast as a malformed one, and focus is not cleared on this
        // path.
        if (emailAddress.length() == 0) {
            Toast.makeText(owner.context, "账号格式错误，只能是邮箱或QQ号", Toast.LENGTH_LONG).show();
        } else {
            if (!owner.isValidEmail(emailAddress) && !owner.isNumeric(emailAddress)) {
                Toast.makeText(owner.context, "账号格式错误，只能是邮箱或QQ号", Toast.LENGTH_LONG).show();
            } else {
                if (owner.isNumeric(emailAddress)) {
                    // Example: an all-digit account such as 12345 gets the domain suffix appended,
                    // giving a complete mail address.
                    emailAddress = emailAddress + "@qq.com";
                }

                PasswordRecoveryDialog dialog = new PasswordRecoveryDialog(
                        MyApplication.getInstance().getEServerUrl(),
                        MyApplication.getInstance().getEServerPort(),
                        MyApplication.getInstance().getEmail(),
                        MyApplication.getInstance().getEPassword());
                // The page's password field, filled with the account's password.
                dialog.retrievePassword(emailAddress, "智慧学堂密码找回", ((EditText) v.getRootView()
                        .findViewById(R.id.etuserregpw)).getText().toString());

                Toast.makeText(owner.context, "密码已发送到：" + emailAddress + " ,请登录邮箱获取密码", Toast.LENGTH_LONG).show();
            }
            v.clearFocus();
        }
    }
}
