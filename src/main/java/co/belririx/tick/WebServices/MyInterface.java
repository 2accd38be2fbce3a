package co.belririx.tick.WebServices;

/**
 * Callback of MyServices: the answer's body, or null when the request failed.
 */
public interface MyInterface {
    void getVolleyResponse(String response);
}
