// Stand-in for the host platform: the outcome of an operation, with its error messages.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final boolean success;
    private final List<String> messages;

    public OperationResult(boolean success, List<String> messages) {
        this.success = success;
        this.messages = new ArrayList<>(messages);
    }

    public boolean isSuccess() {
        return success;
    }

    public List<String> getMessages() {
        return messages;
    }
}
