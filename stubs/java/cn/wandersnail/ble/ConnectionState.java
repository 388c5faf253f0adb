package cn.wandersnail.ble;

/**
 * Stands in for EasyBLE (not served by any registry here): the states a connection reports.
 */
public enum ConnectionState {
    DISCONNECTED,
    SERVICE_DISCOVERED,
    RELEASED
}
