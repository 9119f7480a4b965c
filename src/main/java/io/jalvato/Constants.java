package io.jalvato;

public class Constants {

    /**
     * The API host. The system property "jalvato.host" points it elsewhere, such as a server on
     * this machine.
     */
    public static String getHost() {
        return System.getProperty("jalvato.host", "https://api.jalvato.io");
    }
}
