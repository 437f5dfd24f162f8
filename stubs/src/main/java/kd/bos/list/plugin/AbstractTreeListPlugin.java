// Stand-in for the host platform's tree list plug-in base.
package kd.bos.list.plugin;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {
}
