// Stand-in for the host platform: the columns of a list's filter panel.
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {
    private final List<FilterColumn> schemeFilterColumns;
    private final List<FilterColumn> commonFilterColumns;
    private final List<FilterColumn> fastFilterColumns;

    public FilterContainerInitArgs(List<FilterColumn> scheme, List<FilterColumn> common, List<FilterColumn> fast) {
        this.schemeFilterColumns = scheme;
        this.commonFilterColumns = common;
        this.fastFilterColumns = fast;
    }

    public List<FilterColumn> getSchemeFilterColumns() {
        return schemeFilterColumns;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    public List<FilterColumn> getFastFilterColumns() {
        return fastFilterColumns;
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return new FilterContainerInitEvent(commonFilterColumns);
    }
}
