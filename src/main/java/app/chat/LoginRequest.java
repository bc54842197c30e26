/*
 * Performs the login network calls as a ThrowingRunnable: kind 0 posts the credentials payload to
 * the login path, and any other kind posts it to the second-factor verification path, with
 * otherwise identical request arguments. Both throw an Exception with the server's error detail on
 * an unsuccessful response and save the returned token on success, leaving failure reporting to
 * whoever runs the task.
 */
package app.chat;

import org.json.JSONObject;

public final class LoginRequest implements ThrowingRunnable
{
    public final int kind;
    public final ChatView owner;
    public final JSONObject payload;

    public LoginRequest(ChatView owner, JSONObject payload, int kind)
    {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() throws Exception
    {
        switch (kind)
        {
            case 0:
                HttpResponse response = owner.api.request("POST",
                        "/api/auth/login",
                        payload,
                        "",
                        60000);
                // The body is parsed before the status check so that a failed response's JSON can
                // supply the error detail.
                JSONObject login = response.toJson();
                if (!response.isSuccessful())
                    throw new Exception(ChatView.errorDetail(login, "Giri\u015f yap\u0131lamad\u0131."));
                // When the server asks for a second factor, no token is saved; R.SwitchTask kind 8
                // is posted with the login response instead.
                if (login.optBoolean("two_factor_required", false))
                    owner.runOnUi(new R.SwitchTask(owner, 8, login));
                else
                    owner.saveToken(login.optString("token"));
                break;
            default:
                HttpResponse twoFactor = owner.api.request("POST",
                        "/api/auth/login/verify-two-factor",
                        payload,
                        "",
                        60000);
                JSONObject twoFactorResponse = twoFactor.toJson();
                if (!twoFactor.isSuccessful())
                {
                    throw new Exception(ChatView.errorDetail(twoFactorResponse,
                            "Do\u011frulama ba\u015far\u0131s\u0131z."));
                }
                // optString yields an empty string if token is absent, and that value is saved
                // unchanged.
                owner.saveToken(twoFactorResponse.optString("token"));
                break;
        }
    }
}
