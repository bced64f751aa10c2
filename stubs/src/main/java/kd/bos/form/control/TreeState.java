// Stand-in for the host platform: the selected nodes of a tree.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TreeState {
    private final List<Map<String, Object>> selectedNodes = new ArrayList<>();

    public List<Map<String, Object>> getSelectedNodes() {
        return selectedNodes;
    }
}
