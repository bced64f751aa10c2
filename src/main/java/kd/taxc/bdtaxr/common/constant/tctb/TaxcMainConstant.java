/*
 * Holds the entity number of the tax information form.
 */
package kd.taxc.bdtaxr.common.constant.tctb;

/**
 * 纳税信息常量
 */
public class TaxcMainConstant {
    public static final String ENTITYNAME = "tctb_tax_main";
}
