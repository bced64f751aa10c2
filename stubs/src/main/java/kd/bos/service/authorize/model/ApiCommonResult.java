// Stand-in for the host platform: the answer of an open-API service.
package kd.bos.service.authorize.model;

public class ApiCommonResult<T> {
    private final String errorCode;
    private final T data;

    public ApiCommonResult(String errorCode, T data) {
        this.errorCode = errorCode;
        this.data = data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public T getData() {
        return data;
    }
}
