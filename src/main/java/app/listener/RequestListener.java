package app.listener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.net.NetPatterns;

/**
 * Volley callbacks of the public-IP requests (kind 0). The first answer is kept as the public
 * address, the other "PublicIP" requests are cancelled and the request lock is released. An error
 * leaves the other requests running.
 */
public final class RequestListener implements Response.Listener<String>, Response.ErrorListener {
    public final int kind;

    public RequestListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResponse(String response) {
        if (response == null || response.trim().length() == 0) {
            return;
        }
        if (NetPatterns.publicIp == null) {
            NetPatterns.publicIp = response.trim();
        }
        if (NetPatterns.requestQueue != null) {
            NetPatterns.requestQueue.cancelAll("PublicIP");
        }
        if (NetPatterns.lock.isHeldByCurrentThread()) {
            NetPatterns.lock.unlock();
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
