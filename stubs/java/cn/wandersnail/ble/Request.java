package cn.wandersnail.ble;

import java.util.UUID;

/**
 * Stands in for EasyBLE (not served by any registry here): one GATT operation, run in turn by a
 * Connection.
 */
public class Request {
    enum Type {CHANGE_MTU, SET_NOTIFICATION, WRITE_CHARACTERISTIC}

    final Type type;
    final UUID service;
    final UUID characteristic;
    int mtu;
    boolean enable;
    byte[] value;
    String tag;
    WriteOptions writeOptions = new WriteOptions.Builder().build();

    Request(Type type, UUID service, UUID characteristic) {
        this.type = type;
        this.service = service;
        this.characteristic = characteristic;
    }

    public void execute(Connection connection) {
        connection.execute(this);
    }
}
