package cn.wandersnail.ble;

/**
 * Stands in for EasyBLE (not served by any registry here): builds a request for a larger MTU.
 */
public class ChangeMtuBuilder extends RequestBuilder {
    ChangeMtuBuilder(Request request) {
        super(request);
    }
}
