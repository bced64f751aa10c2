// Stand-in for the host platform: a bill opened from a list has closed.
package kd.bos.list.events;

import java.util.EventObject;

public class BillClosedCallBackEvent extends EventObject {
    public BillClosedCallBackEvent(Object source) {
        super(source);
    }
}
