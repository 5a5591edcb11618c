/*
 * Mutable holder of a version string and a download URL; both fields start as empty strings, not
 * null, and toString wraps each in single quotes.
 */
package no.privenix.privenix.server;

public final class ServerApplicationInfo {
    public String version = "";
    public String downloadUrl = "";

    @Override
    public String toString() {
        return "ServerApplicationInfo{" +
                "version='" + version + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
