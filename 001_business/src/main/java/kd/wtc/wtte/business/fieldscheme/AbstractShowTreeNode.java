/*
 * Supplies the nodes for the display-field tree: subclasses return a flat node list linked by
 * parentid, and they read from the shared FieldSchemeService, which must be set through
 * setBuildBoth before getTreeNodes is called.
 */
package kd.wtc.wtte.business.fieldscheme;

import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.wtc.wtte.common.model.BuildTreeNodeBean;

/**
 * 显示字段树的节点来源：给出一棵树的全部节点（以parentid相连），由BuildTreeNodeHandler组装
 */
public abstract class AbstractShowTreeNode {

    /**
     * 同时提供字段定义与考勤项目的服务
     */
    protected FieldSchemeService buildBoth;

    public void setBuildBoth(FieldSchemeService buildBoth) {
        this.buildBoth = buildBoth;
    }

    /**
     * 本次请求要显示的全部节点，根节点的parentid为空串
     */
    public abstract List<TreeNode> getTreeNodes(BuildTreeNodeBean treeNodeBean);
}
