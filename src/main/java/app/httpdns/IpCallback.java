/*
 * Receives one string: a resolved address, or the URL after a timeout.
 */
package app.httpdns;

public interface IpCallback {
    void onResult(String ip);
}
