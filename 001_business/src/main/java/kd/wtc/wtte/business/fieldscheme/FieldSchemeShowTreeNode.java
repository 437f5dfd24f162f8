/*
 * Supplies the nodes of the display-scheme field tree. Field definitions are always included. The
 * attendance-item category and its items are added only when the opening child view is the
 * add-display-field page, so any other page gets field definitions alone.
 */
package kd.wtc.wtte.business.fieldscheme;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.wtc.wtte.common.constants.DisplayFieldConstants;
import kd.wtc.wtte.common.model.BuildTreeNodeBean;

/**
 * 显示方案的字段树：添加显示字段时为字段定义加考勤项目，添加排序字段时只有字段定义
 */
public class FieldSchemeShowTreeNode extends AbstractShowTreeNode {

    @Override
    public List<TreeNode> getTreeNodes(BuildTreeNodeBean treeNodeBean) {
        // The service result is copied into a new list so that addAll does not change the list it
        // returned.
        List<TreeNode> nodes = new ArrayList<>(buildBoth.getFieldSchemeNodes());
        if (DisplayFieldConstants.PAGE_WTTE_ADDDISPLAYFIELD.equals(treeNodeBean.getOpenChildViewId())) {
            nodes.addAll(buildBoth.getAttItemNodes());
        }
        return nodes;
    }
}
