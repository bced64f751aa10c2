package kd.taxc.tctb.common.constant;

/**
 * 组织常量
 */
public class OrgConstant {
    /**
     * 中国税制
     */
    public static final long TAX_CHINA = 1L;
}
