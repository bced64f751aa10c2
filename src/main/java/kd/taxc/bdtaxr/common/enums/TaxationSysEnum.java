/*
 * Gives taxation system ids; CHAIN_MAINLAND has id 1.
 */
package kd.taxc.bdtaxr.common.enums;

/**
 * 税收制度
 */
public enum TaxationSysEnum {
    CHAIN_MAINLAND(1L);

    private final long id;

    TaxationSysEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
