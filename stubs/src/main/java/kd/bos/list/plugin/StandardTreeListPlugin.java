// Stand-in for the host platform: the standard tree list plug-in.
package kd.bos.list.plugin;

public class StandardTreeListPlugin extends AbstractTreeListPlugin {
}
