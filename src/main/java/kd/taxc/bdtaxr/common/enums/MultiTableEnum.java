/*
 * Names the declaration main table of each tax type, read through getDeclareMainTable.
 */
package kd.taxc.bdtaxr.common.enums;

/**
 * 申报主表
 */
public enum MultiTableEnum {
    TCVAT("tcvat_declare_main"),
    TCCIT("tccit_declare_main");

    private final String declareMainTable;

    MultiTableEnum(String declareMainTable) {
        this.declareMainTable = declareMainTable;
    }

    public String getDeclareMainTable() {
        return declareMainTable;
    }
}
