package cn.wandersnail.ble;

import java.util.UUID;

/**
 * Stands in for EasyBLE (not served by any registry here): hands out request builders.
 */
public class RequestBuilderFactory {

    public ChangeMtuBuilder getChangeMtuBuilder(int mtu) {
        Request request = new Request(Request.Type.CHANGE_MTU, null, null);
        request.mtu = mtu;
        return new ChangeMtuBuilder(request);
    }

    /**
     * Switches notifications of a characteristic on or off, locally and in its client
     * configuration descriptor.
     */
    public RequestBuilder getSetNotificationBuilder(UUID service, UUID characteristic, boolean enable) {
        Request request = new Request(Request.Type.SET_NOTIFICATION, service, characteristic);
        request.enable = enable;
        return new RequestBuilder(request);
    }

    public WriteCharacteristicBuilder getWriteCharacteristicBuilder(UUID service, UUID characteristic, byte[] value) {
        Request request = new Request(Request.Type.WRITE_CHARACTERISTIC, service, characteristic);
        request.value = value;
        return new WriteCharacteristicBuilder(request);
    }
}
