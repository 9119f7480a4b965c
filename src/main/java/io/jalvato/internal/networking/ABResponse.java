package io.jalvato.internal.networking;

/**
 * An HTTP answer. Status 1000 stands for a request that got no usable answer.
 */
public class ABResponse {
    public final int status;
    public final String body;

    public ABResponse(int status) {
        this(status, "");
    }

    public ABResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public boolean isFailed() {
        return status < 200 || status >= 300;
    }
}
