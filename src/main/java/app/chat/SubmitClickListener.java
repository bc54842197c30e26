/*
 * Validates the login form and starts the login request when the submit button is tapped. It
 * clears the hint and builds a JSON payload from the form fields, the current captcha token and a
 * fixed product value. It then hands LoginRequest kind 0 to owner.runAsync, with SqliteEventTask
 * kind 0 (given the hint view and the captcha refresh task) as the callback.
 */
package app.chat;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

public final class SubmitClickListener implements View.OnClickListener
{
    public final ChatView owner;
    public final TextView hintView;
    public final EditText usernameField;
    public final EditText passwordField;
    public final EditText memberCodeField;
    public final String[] captchaToken;
    public final EditText captchaCodeField;
    public final RefreshTask captchaRefresh;

    public SubmitClickListener(ChatView owner, TextView hintView, EditText usernameField,
            EditText passwordField, EditText memberCodeField, String[] captchaToken,
            EditText captchaCodeField, RefreshTask captchaRefresh)
    {
        this.owner = owner;
        this.hintView = hintView;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.memberCodeField = memberCodeField;
        this.captchaToken = captchaToken;
        this.captchaCodeField = captchaCodeField;
        this.captchaRefresh = captchaRefresh;
    }

    @Override
    public final void onClick(View v)
    {
        hintView.setText("");
        // The username is trimmed before the empty check but the password is not, so a password
        // made only of spaces passes and is sent unchanged.
        if (usernameField.getText().toString().trim().isEmpty() ||
                passwordField.getText().toString().isEmpty())
        {
            hintView.setText("Kullan\u0131c\u0131 ad\u0131 ve \u015fifre girilmelidir.");
            return;
        }
        JSONObject payload = new JSONObject();
        try
        {
            payload.put("member_code", memberCodeField.getText().toString().trim());
            payload.put("username", usernameField.getText().toString().trim());
            payload.put("password", passwordField.getText().toString());
            // Slot 0 is read at tap time, so the latest token stored there is sent; a null value
            // makes put drop the captcha_token key.
            payload.put("captcha_token", captchaToken[0]);
            payload.put("captcha_code", captchaCodeField.getText().toString().trim());
            payload.put("product", "mmp");
        }
        catch (Exception ignored)
        {
        }
        owner.runAsync(new LoginRequest(owner, payload, 0),
                new SqliteEventTask(owner, hintView, captchaRefresh, 0));
    }
}
