// Stand-in for the host platform's tree control: the nodes added, the user's checks and clicks, the focused node.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {

    private final List<TreeNode> nodes = new ArrayList<>();
    private final TreeState treeState = new TreeState();
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private TreeNode focusNode;

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        checkListeners.add(listener);
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
    }

    public void addNodes(List<TreeNode> roots) {
        nodes.addAll(roots);
    }

    public void focusNode(TreeNode node) {
        focusNode = node;
    }

    public TreeState getTreeState() {
        return treeState;
    }

    // ---- what the host's caller reads and does

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public TreeNode getFocusNode() {
        return focusNode;
    }

    /** The user checks (or unchecks) a node. */
    public void check(String nodeId, boolean checked) {
        if (checked && !treeState.checked.contains(nodeId)) {
            treeState.checked.add(nodeId);
        } else if (!checked) {
            treeState.checked.remove(nodeId);
        }
        for (TreeNodeCheckListener listener : checkListeners) {
            listener.treeNodeCheck(new TreeNodeCheckEvent(this, nodeId, checked));
        }
    }

    /** The user clicks a node. */
    public void clickNode(String nodeId) {
        for (TreeNodeClickListener listener : clickListeners) {
            listener.treeNodeClick(new TreeNodeEvent(this, nodeId));
        }
    }

    /** The state of the tree on the client. */
    public static class TreeState {

        private final List<String> checked = new ArrayList<>();

        public List<String> getCheckedNodeIds() {
            return new ArrayList<>(checked);
        }
    }
}
