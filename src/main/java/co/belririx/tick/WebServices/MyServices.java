/*
 * Sends POST requests whose body is the given JSON string and reports the outcome through the
 * i_obj callback. All instances share one lazily created Volley queue tied to the application
 * context. Every request either succeeds, passing the body text, or fails, passing null.
 */
package co.belririx.tick.WebServices;

import android.content.Context;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.Charset;

import co.belririx.tick.Login;

/**
 * Posts a JSON body to the server with Volley and hands the answer's body to i_obj.
 */
public class MyServices {

    /**
     * Must be set before sendRequest; both listeners call it with no null check.
     */
    public MyInterface i_obj;
    /**
     * Static, so every MyServices shares one queue and one set of worker threads.
     */
    private static RequestQueue requestQueue;

    public void sendRequest(final String json, String url, Context context, View view) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers this on the main thread, so the callback may update
                        // views directly.
                        i_obj.getVolleyResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error's details are dropped, so a timeout, a bad status and no
                        // network all arrive as the same null.
                        i_obj.getVolleyResponse(null);
                    }
                }) {
            @Override
            public String getBodyContentType() {
                // Overrides the form-encoded default so the server reads the body as JSON.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Encodes the JSON as UTF-8 bytes to match the charset declared above.
                return json.getBytes(Charset.forName("UTF-8"));
            }
        };
        // Off, so repeated posts always reach the server instead of returning a stored answer.
        request.setShouldCache(false);
        getQueue(context).add(request);
    }

    /*------ the version check at start-up ------*/
    public void sendRequest0(String json, String url, Context context, View view) {
        // Goes through the same path as sendRequest, so it needs i_obj set the same way.
        sendRequest(json, url, context, view);
    }

    public static void showSnackBar(String message, View view, Context context) {
        Login.showSnackBar(message, view, context);
    }

    /**
     * Synchronized so two first calls cannot each build a queue. The application context keeps the
     * queue from holding on to an activity.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
