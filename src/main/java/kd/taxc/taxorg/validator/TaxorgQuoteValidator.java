/*
 * Finds whether any org in a list is still referenced, by querying each referencing entity in
 * turn.
 */
package kd.taxc.taxorg.validator;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织是否仍被引用
 */
public class TaxorgQuoteValidator {
    /**
     * 第一个仍有这些组织数据的引用实体，没有时为null
     */
    public static QuoteOrgEntityEnum validatorTaxOrgQuote(List<Long> orgIds) {
        for (QuoteOrgEntityEnum quote : QuoteOrgEntityEnum.values()) {
            // Stops at the first entity with a match, so at most one message is reported.
            if (QueryServiceHelper.exists(quote.getEntityNumber(), new QFilter[]{new QFilter(quote.getOrgField(), "in", orgIds)})) {
                return quote;
            }
        }
        return null;
    }
}
