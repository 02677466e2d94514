/*
 * Serializable record of one REST exchange. The request part is filled while the request is built,
 * and the response part after it is sent. Both parts exist from construction, and null fields are
 * left out of JSON, so an unset query, form or body does not appear.
 */
package jmms.testing.actions;

import java.util.Map;

import leap.lang.enums.Bool;
import leap.lang.json.JsonSetting;

@JsonSetting(ignoreNull = Bool.TRUE)
public class RestDetails {
    /**
     * Created up front because RestAction writes into these objects directly.
     */
    protected RequestDetails request = new RequestDetails();
    protected ResponseDetails response = new ResponseDetails();

    public RequestDetails getRequest() {
        return request;
    }

    public void setRequest(RequestDetails request) {
        this.request = request;
    }

    public ResponseDetails getResponse() {
        return response;
    }

    public void setResponse(ResponseDetails response) {
        this.response = response;
    }

    @JsonSetting(ignoreNull = Bool.TRUE)
    public static final class ResponseDetails {
        public Integer status;
        public Object body;
        public Map headers;
    }

    @JsonSetting(ignoreNull = Bool.TRUE)
    public static final class RequestDetails {
        public String method;
        public String uri;
        public Map query;
        public Map form;
        public Object body;
        public Map headers;
    }
}
