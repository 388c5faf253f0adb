package cn.wandersnail.ble;

/**
 * Stands in for EasyBLE (not served by any registry here): builds a Request.
 */
public class RequestBuilder {
    final Request request;

    RequestBuilder(Request request) {
        this.request = request;
    }

    public Request build() {
        return request;
    }
}
