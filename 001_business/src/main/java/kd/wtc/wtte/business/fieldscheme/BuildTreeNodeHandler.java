/*
 * Turns the flat node list from an AbstractShowTreeNode into a forest and returns its roots. Every
 * node is first indexed by id, then hung under its parent or made a root, and the roots keep the
 * order of the source list.
 */
package kd.wtc.wtte.business.fieldscheme;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtte.common.model.BuildTreeNodeBean;

/**
 * 组装字段树：把节点来源给出的节点按parentid挂到父节点下，返回根节点
 */
public class BuildTreeNodeHandler {

    private static final Log LOG = LogFactory.getLog(BuildTreeNodeHandler.class);

    private final AbstractShowTreeNode showTreeNode;

    private final BuildTreeNodeBean treeNodeBean;

    public BuildTreeNodeHandler(AbstractShowTreeNode showTreeNode, BuildTreeNodeBean treeNodeBean) {
        this.showTreeNode = showTreeNode;
        this.treeNodeBean = treeNodeBean;
    }

    public List<TreeNode> buildTreeNode() {
        List<TreeNode> nodes = showTreeNode.getTreeNodes(treeNodeBean);
        // The index is built first so that a child may come before its parent in the list. If two
        // nodes share an id, the later one replaces the earlier as the lookup target.
        Map<String, TreeNode> nodeMap = new LinkedHashMap<>(nodes.size());
        nodes.forEach(node -> nodeMap.put(node.getId(), node));
        List<TreeNode> roots = new ArrayList<>(16);
        for (TreeNode node : nodes) {
            TreeNode parent = nodeMap.get(node.getParentid());
            if (parent == null) {
                // 父节点不在本树中的节点作为根节点
                node.setParentid("");
                roots.add(node);
            } else {
                // addChild changes the shared node objects, so the returned roots carry the whole
                // tree below them.
                parent.addChild(node);
            }
        }
        // The log records only the count of nodes and roots, not their contents.
        LOG.info("BuildTreeNodeHandler view:{} from:{} nodes:{} roots:{}", treeNodeBean.getOpenChildViewId(),
                treeNodeBean.getFromSourceViewId(), nodes.size(), roots.size());
        return roots;
    }
}
