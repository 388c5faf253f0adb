package cn.wandersnail.ble;

/**
 * Stands in for EasyBLE (not served by any registry here): the settings of one connection.
 */
public class ConnectionConfiguration {
    int connectTimeoutMillis = 10000;
    int requestTimeoutMillis = 3000;

    /**
     * A connection whose services are not discovered by then is ended as DISCONNECTED.
     */
    public ConnectionConfiguration setConnectTimeoutMillis(int connectTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
        return this;
    }

    /**
     * A request that its GATT callback has not ended by then is ended, and the next one runs.
     */
    public ConnectionConfiguration setRequestTimeoutMillis(int requestTimeoutMillis) {
        this.requestTimeoutMillis = requestTimeoutMillis;
        return this;
    }

    /**
     * Has no effect: this replacement never reconnects, as the module asks.
     */
    public ConnectionConfiguration setAutoReconnect(boolean autoReconnect) {
        return this;
    }
}
