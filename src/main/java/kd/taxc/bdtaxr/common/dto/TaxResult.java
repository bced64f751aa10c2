/*
 * Pairs a success flag with a payload for the data service helpers to return; success(data) builds
 * the successful case.
 */
package kd.taxc.bdtaxr.common.dto;

/**
 * 服务调用结果
 */
public class TaxResult<T> {
    private final boolean success;
    private final T data;

    public TaxResult(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public static <T> TaxResult<T> success(T data) {
        return new TaxResult<>(true, data);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
