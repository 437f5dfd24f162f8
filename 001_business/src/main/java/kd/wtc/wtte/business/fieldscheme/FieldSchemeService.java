/*
 * Queries field definitions and attendance items and turns them into TreeNode lists for the field
 * tree. Field definitions come from the entity given to the constructor, sorted by index.
 * Attendance items come from wtbd_attitem and are limited to current versions, and also to the
 * creating org once setOrgId has set a non-null value. getAttItemNodes returns a category node
 * followed by one leaf per item.
 */
package kd.wtc.wtte.business.fieldscheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 字段定义（显示方案可选字段）与考勤项目的查询服务
 */
public class FieldSchemeService {

    private static final Log LOG = LogFactory.getLog(FieldSchemeService.class);

    /**
     * 考勤项目分类节点id
     */
    public static final String ATT_ITEM_NODE_ID = "attitem";

    /**
     * These fields are loaded for each field definition; getFieldSchemeNodes reads id, name,
     * longnumber, isleaf and parent.id from them.
     */
    private static final String FIELD_SCHEME_PROPS = "id,name,number,longnumber,level,index,isleaf,parent";

    /**
     * This helper is bound once to the entity name given to the constructor.
     */
    private final HRBaseServiceHelper fieldSchemeHelper;

    /**
     * 显示方案的创建组织：只列出该组织的考勤项目
     */
    private Object orgId;

    public FieldSchemeService(String fieldSchemeEntity) {
        this.fieldSchemeHelper = new HRBaseServiceHelper(fieldSchemeEntity);
    }

    public void setOrgId(Object orgId) {
        this.orgId = orgId;
    }

    /**
     * 按id查询字段定义，ids为空时查询全部
     */
    public DynamicObject[] getFieldSchemeByIds(Set<Long> ids) {
        // A null set leaves the query without a filter, so every definition is returned.
        QFilter[] filters = ids == null ? null : new QFilter[]{new QFilter("id", "in", ids)};
        return fieldSchemeHelper.query(FIELD_SCHEME_PROPS, filters, "index asc");
    }

    /**
     * 按id查询考勤项目
     */
    public DynamicObject[] getAttItems(Set<Long> ids) {
        HRBaseServiceHelper attItemHelper = new HRBaseServiceHelper("wtbd_attitem");
        // Rows come back in query order with no sort, and ids go straight into the in filter.
        return attItemHelper.query("id,boid,number,name", new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 字段定义树节点：分类节点与字段节点
     */
    public List<TreeNode> getFieldSchemeNodes() {
        List<TreeNode> nodes = new ArrayList<>(16);
        for (DynamicObject scheme : getFieldSchemeByIds(null)) {
            TreeNode node = new TreeNode();
            node.setId(String.valueOf(scheme.getLong("id")));
            node.setText(scheme.getString("name"));
            node.setLongNumber(scheme.getString("longnumber"));
            node.setLeaf(scheme.getBoolean("isleaf"));
            long parentId = scheme.getLong("parent.id");
            // A parent id of 0 means the definition has no parent, so the node gets no parent id
            // and BuildTreeNodeHandler makes it a root.
            node.setParentid(parentId == 0 ? "" : String.valueOf(parentId));
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * 考勤项目树节点：“考勤项目”分类节点，其下为组织当前版本的考勤项目，显示为“名称/编码”
     */
    public List<TreeNode> getAttItemNodes() {
        List<TreeNode> nodes = new ArrayList<>(16);
        // The category node has an empty parent, so it becomes a root. Its id, ATT_ITEM_NODE_ID,
        // is the parent of every item node added below.
        TreeNode root = new TreeNode("", ATT_ITEM_NODE_ID, ResManager.loadKDString("考勤项目", "FieldSchemeService_0",
                "wtc-wtte-business", new Object[0]));
        nodes.add(root);
        QFilter filter = new QFilter("iscurrentversion", "=", Boolean.TRUE);
        if (orgId != null) {
            // Without an org, current-version items of every org are listed.
            filter.and(new QFilter("createorg.id", "=", orgId));
        }
        HRBaseServiceHelper attItemHelper = new HRBaseServiceHelper("wtbd_attitem");
        DynamicObject[] attItems = attItemHelper.query("id,number,name", new QFilter[]{filter}, "number asc");
        LOG.info("FieldSchemeService.getAttItemNodes org:{} items:{}", orgId, attItems.length);
        for (DynamicObject attItem : attItems) {
            TreeNode node = new TreeNode(ATT_ITEM_NODE_ID, String.valueOf(attItem.getLong("id")),
                    attItem.getString("name") + "/" + attItem.getString("number"));
            node.setLeaf(true);
            nodes.add(node);
        }
        return nodes;
    }
}
