// Stand-in for the host platform: a hyperlink click on a list field.
package kd.bos.form.events;

public class HyperLinkClickArgs {
    private final String fieldName;
    private final HyperLinkClickEvent hyperLinkClickEvent;

    public HyperLinkClickArgs(String fieldName, HyperLinkClickEvent hyperLinkClickEvent) {
        this.fieldName = fieldName;
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public String getFieldName() {
        return fieldName;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    /** The stand-in list has no default link action to cancel. */
    public void setCancel(boolean cancel) {
    }
}
