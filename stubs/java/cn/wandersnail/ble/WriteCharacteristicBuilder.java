package cn.wandersnail.ble;

/**
 * Stands in for EasyBLE (not served by any registry here): builds a characteristic write.
 */
public class WriteCharacteristicBuilder extends RequestBuilder {
    WriteCharacteristicBuilder(Request request) {
        super(request);
    }

    public WriteCharacteristicBuilder setTag(String tag) {
        request.tag = tag;
        return this;
    }

    public WriteCharacteristicBuilder setWriteOptions(WriteOptions writeOptions) {
        request.writeOptions = writeOptions;
        return this;
    }
}
