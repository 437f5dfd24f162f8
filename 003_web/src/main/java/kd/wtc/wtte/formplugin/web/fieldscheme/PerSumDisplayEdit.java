/*
 * Edit plugin for a display scheme form whose display-field and sort-field entries store only
 * field ids. Before binding, beforeBindData turns those ids into readable names and a source
 * module. It looks first in field scheme records, which are arranged as a parent-linked tree, and
 * then in attendance items. The displayadd and sortadd toolbar items serialize the current rows of
 * the matching entry into the page cache and open a modal picker. closedCallBack tells the two
 * pickers apart by action id, appends the returned rows through DisplayFieldHandleUtils and
 * refreshes the grid.
 */
package kd.wtc.wtte.formplugin.web.fieldscheme;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtte.business.fieldscheme.FieldSchemeService;
import kd.wtc.wtte.common.constants.DisplaySchemeConstants;
import kd.wtc.wtte.common.utils.DisplayFieldHandleUtils;

public class PerSumDisplayEdit extends HRDataBaseEdit implements DisplaySchemeConstants {

    /**
     * 注册工具栏点击监听
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Both toolbars route clicks to this plugin so that the displayadd and sortadd keys reach
        // itemClick.
        Toolbar mBar = this.getView().getControl("advcontoolbarap");
        mBar.addItemClickListener(this);
        Toolbar addBar = this.getView().getControl("advcontoolbarap1");
        addBar.addItemClickListener(this);
    }

    @Override
    public void afterCopyData(EventObject eventObject) {
        super.afterCopyData(eventObject);
        // Marks a copied bill with copyflag "0" on the show parameter, which afterBindData reads
        // back.
        getView().getFormShowParameter().setCustomParam("copyflag","0");
    }



    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // 获取字段名称id集合
        DynamicObjectCollection displayEntryEntity = getModel().getDataEntity().getDynamicObjectCollection("displayentryentity");
        // The ids are collected into a set, so a field that appears in several rows is looked up
        // once.
        Set<Long> fieldIds = displayEntryEntity.stream().map(dyn -> dyn.getLong("fieldvalue")).collect(Collectors.toSet());
        FieldSchemeService fieldSchemeService = new FieldSchemeService("wtte_fieldscheme");
        // 将字段名称id添加到Map<字段id, 字段信息>中方便查询
        DynamicObject[] attItems = fieldSchemeService.getAttItems(fieldIds);
        // Each map stays empty when its query returns nothing; Collectors.toMap throws
        // IllegalStateException if two records share an id.
        Map<Long, DynamicObject> attItemMap =  Maps.newHashMapWithExpectedSize(10);
        if (null != attItems && attItems.length > 0) {
            attItemMap = Arrays.stream(attItems).collect(Collectors.toMap(item -> item.getLong("id"), dyn -> dyn));
        }
        //查询字段方案
        DynamicObject[] fieldScheme = fieldSchemeService.getFieldSchemeByIds(null);
        // The same field scheme records feed both the id map and the tree that is used to find
        // each field's top-level module.
        Map<Long, DynamicObject> fieldSchemeMap =  Maps.newHashMapWithExpectedSize(10);
        if (null != fieldScheme && fieldScheme.length > 0) {
            fieldSchemeMap = Arrays.stream(fieldScheme).collect(Collectors.toMap(item -> item.getLong("id"), dyn -> dyn));
        }
        Map<String, TreeNode> treeNodeMap = getTreeNodeMap(fieldScheme);
        //显示字段
        for (int index = 0; index < displayEntryEntity.size(); index++) {
            Long fieldValueId = displayEntryEntity.get(index).getLong("fieldvalue");
            DynamicObject fieldValue = fieldSchemeMap.get(fieldValueId);
            // A field scheme match wins over an attendance item with the same id; a row that
            // matches neither keeps its current fieldname and fieldsource.
            if (null != fieldSchemeMap.get(fieldValueId)) {
                // 给字段名称赋值
                getModel().setValue("fieldname", fieldValue.getString("name"), index);
                // 获取字段隶属模块 到树列表顶层结点的名称
                TreeNode parentTreeNode = getParentTreeNode(treeNodeMap, String.valueOf(fieldValue.getLong("id")));
                // 给隶属模块赋值
                getModel().setValue("fieldsource", parentTreeNode.getText(), index);
            } else if (null != attItemMap.get(fieldValueId)) {
                // 给字段名称赋值
                DynamicObject attItem = attItemMap.get(fieldValueId);
                // 字段名拼接"名称/编码"
                String text = attItem.getString("name") + "/" + attItem.getString("number");
                // Attendance items get a name/number label, so name Overtime with number OT01
                // gives Overtime/OT01, and their source is set to the localized attendance item
                // label.
                String attItemSourceName = ResManager.loadKDString("考勤项目", "FieldSchemeService_0", "wtc-wtte-business",
                        new Object[0]);
                getModel().setValue("fieldname", text, index);
                // 设置隶属到面板
                getModel().setValue("fieldsource", attItemSourceName, index);
            }
        }
        //排序字段
        DynamicObjectCollection sortEntryEntity = getModel().getDataEntity().getDynamicObjectCollection("sortentryentity");
        for (int index = 0; index < sortEntryEntity.size(); index++) {
            Long fieldValueId = sortEntryEntity.get(index).getLong("sortvalue");
            DynamicObject fieldValue = fieldSchemeMap.get(fieldValueId);
            // Sort rows are resolved only against field scheme records; a sort value with no such
            // record keeps its current sortname.
            if (null != fieldSchemeMap.get(fieldValueId)) {
                // 给字段名称赋值
                getModel().setValue("sortname", fieldValue.getString("name"), index);
            }
        }
    }


    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        String billId = getModel().getValue("id").toString();
        String flag = (String)this.getView().getFormShowParameter().getCustomParam("copyflag");
   }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // The entry is cached before the picker opens, and the form id doubles as the close
        // callback's action id.
        switch (key) {
            case "displayadd":
                //显示方案 :  获取显示字段分录数据，数据暂存到缓存
                setEntryEntityCache("displayentryentity","CACHE_DISPLAYENTRY");
                showDisplayField("wtte_adddisplayfield");
                break;
            case "sortadd":
                // 排序方案 : 获取排序字段分录数据，数据暂存到缓存
                setEntryEntityCache("sortentryentity" ,"CACHE_SORTENTRY");
                showDisplayField("wtte_addsortfield");
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Both pickers return a map whose displaydata key holds the chosen rows; a null return is
        // ignored.
        Map<String, Object> returnDataMap = (Map<String, Object>)closedCallBackEvent.getReturnData();
        if (StringUtils.equals("wtte_adddisplayfield", closedCallBackEvent.getActionId())) {
            if ( closedCallBackEvent.getReturnData() != null ) {
                // 弹窗传回的参数，新增显示字段,返回数据键=》displaydata
                List<DynamicObject> returnData = (List<DynamicObject>)returnDataMap.get("displaydata");
                IDataModel dataModel = this.getModel();
                // DisplayFieldHandleUtils adds the new rows to the model, and updateView redraws
                // the grid so that they appear.
                DisplayFieldHandleUtils.addEntryEntity(returnData, dataModel, "displayentryentity");
                this.getView().updateView("displayentryentity");
            }
        } else if (StringUtils.equals("wtte_addsortfield", closedCallBackEvent.getActionId())) {
            // 弹窗传回的参数，新增排序字段 返回数据键=》displaydata
            if ( closedCallBackEvent.getReturnData() != null ) {
                List<DynamicObject> returnData = (List<DynamicObject>)returnDataMap.get("displaydata");
                IDataModel dataModel = this.getModel();
                DisplayFieldHandleUtils.addSortEntryEntity(returnData, dataModel, "sortentryentity");
                this.getView().updateView("sortentryentity");
            }
        }
    }

    /*打开弹出页面*/
    private void showDisplayField(String formId) {
        // Opens formId as a modal form with a close callback keyed by formId, and passes the
        // creating organization's id under the key wtte_fieldscheme, so createorg must be set on
        // the bill.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 处理弹窗的关闭回调
        showParameter.setCloseCallBack(new CloseCallBack(this, formId));
        Map<String,Object> value = Maps.newHashMapWithExpectedSize(16);
        value.put("wtte_fieldscheme",getModel().getDataEntity().getDynamicObject("createorg").get("id"));
        showParameter.setCustomParams(value);
        getView().showForm(showParameter);
    }

    private void setEntryEntityCache(String entityName,String cacheFlag) {
        IFormView view = getView();
        List<DynamicObject> dynamicObjects = DisplayFieldHandleUtils.getEntryEntityDynamicObjects(view, entityName);
        WTCPageCache cache = new WTCPageCache(getView());
        // A non-empty entry is stored as a Base64 serialization of its rows; an empty or null list
        // stores null under the key instead.
        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            String cacheString = SerializationUtils.serializeToBase64(dynamicObjects);
            cache.put(cacheFlag, cacheString);
        } else {
            cache.put(cacheFlag, null);
        }
    }

    /**
     * 封装树列表结点信息至Map结构
     *
     * @param fieldScheme 封装的字段列表
     * @return 返回树列表结点id与结点的映射关系，用以查询结点信息
     */
    public Map<String, TreeNode> getTreeNodeMap(DynamicObject[] fieldScheme) {
        // Keys are the ids as strings so that they match TreeNode parent ids; a duplicate id makes
        // Collectors.toMap throw.
        return Arrays.stream(fieldScheme)
                .collect(Collectors.toMap(dyn -> String.valueOf(dyn.getLong("id")), this::buildTreeNode));
    }

    /**
     * 组装树列表结点
     *
     * @param dyn 打包的字段列表信息
     * @return Treenode树列表结点
     */
    private TreeNode buildTreeNode(DynamicObject dyn) {
        TreeNode treeNode = new TreeNode();
        treeNode.setId(String.valueOf(dyn.getLong("id")));
        treeNode.setText(dyn.getString("name"));
        treeNode.setLongNumber(dyn.getString("longnumber"));
        treeNode.setLeaf(dyn.getBoolean("isleaf"));
        // A parent id of 0 becomes an empty string, which getParentTreeNode treats as the root.
        long parentId = dyn.getLong("parent.id");
        treeNode.setParentid(parentId == 0 ? "" : String.valueOf(parentId));
        return treeNode;
    }

    /**
     * 获取顶层父节点
     */
    private TreeNode getParentTreeNode(Map<String, TreeNode> nodeMap, String selectNodeId) {
        // 获取树列表中的非根结点
        TreeNode selectNodeParent = nodeMap.get(selectNodeId);
        // Recurses upward until it reaches a node with an empty parent id: for node 30 with parent
        // 20, whose parent is the top node 10, it returns node 10. Every id on the chain must be
        // in the map, since a missing one yields null.
        if (!"".equals(selectNodeParent.getParentid())) {
            // 通过父节点id获取顶层分类节点
            selectNodeParent = getParentTreeNode(nodeMap, selectNodeParent.getParentid());
        }
        return selectNodeParent;
    }
}
