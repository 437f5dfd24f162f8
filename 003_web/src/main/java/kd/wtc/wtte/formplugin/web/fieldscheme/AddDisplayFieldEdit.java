/*
 * Backs two pick-field dialogs, the display-field form "wtte_adddisplayfield" and the sort-field
 * form "wtte_addsortfield", told apart at runtime by the entity id. beforeBindData builds the
 * field tree and caches it in this view's page cache, then refills the "entryentity" grid from a
 * serialized list in the parent view's page cache. The add operation copies checked leaf nodes
 * from the tree into the grid, and the remove operation deletes selected rows. The move action
 * opens a modal whose returned row number repositions a contiguous selection. Confirming sends at
 * most 200 rows back to the parent and closes the dialog.
 */
package kd.wtc.wtte.formplugin.web.fieldscheme;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtte.business.fieldscheme.AbstractShowTreeNode;
import kd.wtc.wtte.business.fieldscheme.BuildTreeNodeHandler;
import kd.wtc.wtte.business.fieldscheme.DisplayFieldHelper;
import kd.wtc.wtte.business.fieldscheme.FieldSchemeService;
import kd.wtc.wtte.business.fieldscheme.FieldSchemeShowTreeNode;
import kd.wtc.wtte.common.constants.DisplayFieldConstants;
import kd.wtc.wtte.common.model.BuildTreeNodeBean;
import kd.wtc.wtte.common.utils.DisplayFieldHandleUtils;

/**
 * 添加显示字段/排序字段界面插件，从父界面缓存读取已选字段，确定后将数据返回父界面。
 */
public class AddDisplayFieldEdit extends AbstractTreeListPlugin implements TreeNodeClickListener, TreeNodeCheckListener, SearchEnterListener, DisplayFieldConstants {

    /**
     * Wires the tree's check listener, the confirm button, both search boxes and the toolbar.
     * Without these registrations, the click, search and itemClick handlers below would not be
     * called for these controls.
     */
    @Override
    public void registerListener(EventObject eventObject) {

        super.registerListener(eventObject);
        // 主表字段树 复选框监听
        TreeView treeView = (TreeView) this.getView().getControl("treeviewap");
        treeView.addTreeNodeCheckListener(this);

        Button saveBtn = (Button) this.getView().getControl("btndetermine");
        saveBtn.addClickListener(this);

        Search treeColumnSearch = (Search) this.getView().getControl("treesearchap");
        treeColumnSearch.addEnterListener(this);

        Search listColumnSearch = (Search) this.getView().getControl("columnsearchap");
        listColumnSearch.addEnterListener(this);

        this.addItemClickListeners(new String[]{"advcontoolbarap"});
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        // 构造左树
        createLeftTree();
        // 从父页面缓存回填已选数据
        WTCPageCache cache = new WTCPageCache(getView().getParentView());

        String entityId = getView().getEntityId();
        String resultStr = null;
        // 展示字段视图 || 排序字段视图
        if ("wtte_adddisplayfield".equals(entityId)) {
            // The cache belongs to the parent view, so the prefilled rows are whatever the parent
            // stored before opening this dialog.
            resultStr = cache.get("CACHE_DISPLAYENTRY", String.class);
        } else if ("wtte_addsortfield".equals(entityId)) {
            resultStr = cache.get("CACHE_SORTENTRY", String.class);
        }
        // No cached entry means the grid starts empty.
        if (resultStr == null) {
            return;
        }
        // 返回的界面数据放在本界面对应的字段中
        List<DynamicObject> dynamicObjects = (List<DynamicObject>) SerializationUtils.deSerializeFromBase64(resultStr);
        IDataModel dataModel = this.getModel();
        // Any entity id other than the display form takes the sort-field path here, unlike the
        // earlier lookup, which checks both ids explicitly.
        if ("wtte_adddisplayfield".equals(entityId)) {
            DisplayFieldHandleUtils.addEntryEntity(dynamicObjects, dataModel, "entryentity");
        }else {
            DisplayFieldHandleUtils.addSortEntryEntity(dynamicObjects, dataModel, "entryentity");
        }

        this.getView().updateView("entryentity");
    }

    @Override
    public void click(EventObject evt) {

        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "btndetermine":
                returnPageData();
                break;
            default:
                break;
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {

        super.itemClick(evt);
        String key = evt.getItemKey();
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity");
        // The selection is read before checking the key, so it is fetched for every toolbar item,
        // though only the move item uses it.
        int[] rows = entryGrid.getSelectRows();
        if ("lblmoveto".equals(key)) {
            //移动到
            if (rows.length <= 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "AddDisplayFieldEdit_0",
                        "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            moveTo(rows);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {

        super.afterDoOperation(args);
        // These run after the platform operation has finished, so the grid changes happen only for
        // the add and remove operations.
        switch (args.getOperateKey()) {
            case "do_addcolumn":
                addColumn(this.getView());
                break;
            case "do_removecolumn":
                removeColumn(this.getView());
                break;
            default:
                break;
        }
    }

    /**
     * 搜索标准实现
     *
     * @param searchEnterEvent
     */
    @Override
    public void search(SearchEnterEvent searchEnterEvent) {

        String searchText = searchEnterEvent.getText();
        Search search = (Search) searchEnterEvent.getSource();
        String key = search.getKey();
        // The tree box searches tree nodes, while the column box searches names in the grid. The
        // flag passed as true is forwarded to the helper as-is.
        if ("treesearchap".equals(key)) {
            // 树搜索
            DisplayFieldHelper.searchTreeNode(searchText, this.getView(),
                    true);
        } else if ("columnsearchap".equals(key)) {
            DisplayFieldHelper.searchFieldName(searchText, this.getView());
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {

        String actionId = evt.getActionId();
        // Only the move dialog's callback is handled. Other closing dialogs are ignored.
        switch (actionId) {
            case "handleMoveToCallback":
                SetMoveData(evt);
                break;
            default:
                break;
        }
    }

    // 勾选事件无需处理
    @Override
    public void treeNodeCheck(TreeNodeCheckEvent evt) {

    }

    /**
     * 把选中的数据植入展示字段
     *
     */
    private void addColumn(IFormView formView) {

        TreeView treeView = (TreeView) formView.getControl("treeviewap");
        // Works from checked nodes, not clicked ones, which is why treeNodeCheck can stay empty.
        List<String> selectNodeIds = treeView.getTreeState().getCheckedNodeIds();
        if (CollectionUtils.isEmpty(selectNodeIds)) {
            formView.showTipNotification(ResManager.loadKDString("请先选中数据。", "AddDisplayFieldEdit_1",
                    "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        WTCPageCache pageCache = new WTCPageCache(formView);
        String cacheTreeNodeStr = pageCache.get("CACHE_TREE_DATA", String.class);
        // The node map comes from the cache written in buildBillTreeNodes, keyed by node id, so a
        // node checked in the tree can be looked up without walking the tree.
        Map<String, TreeNode> nodeMap = (Map<String, TreeNode>) SerializationUtils.deSerializeFromBase64(cacheTreeNodeStr);

        Map<String, Integer> treeNodeTableRowMap;
        String entityId = getView().getEntityId();

        // The grid column holding the node id differs per form: fieldvalue for display fields and
        // sortvalue for sort fields.
        if ("wtte_adddisplayfield".equals(entityId)) {
            treeNodeTableRowMap = geTreeNodeBindTableRowMap(formView, "fieldvalue");
        } else {
            treeNodeTableRowMap = geTreeNodeBindTableRowMap(formView, "sortvalue");
        }
        IDataModel model = formView.getModel();
        for (String selectNodeId : selectNodeIds) {
            TreeNode selectNode = nodeMap.get(selectNodeId);
            TreeNode selectNodeParent = getParentTreeNode(nodeMap, selectNodeId);
            // Only leaf nodes that are not already in the grid become rows. Checked parent nodes
            // and fields already added are skipped silently.
            if (selectNode != null && selectNode.isLeaf() && !treeNodeTableRowMap.containsKey(selectNodeId)) {
                int detailIndex = model.createNewEntryRow("entryentity");
                if ("wtte_adddisplayfield".equals(entityId)) {
                    // The field source shown is the text of the node's top-level ancestor, not its
                    // direct parent.
                    model.setValue("fieldsource", selectNodeParent.getText(), detailIndex);
                    model.setValue("fieldname", selectNode.getText(), detailIndex);
                    model.setValue("fieldvalue", selectNode.getId(), detailIndex);

                } else if ("wtte_addsortfield".equals(entityId)) {
                    model.setValue("sortname", selectNode.getText(), detailIndex);
                    model.setValue("sortvalue", selectNode.getId(), detailIndex);
                }

                // Records the new row so the same node id is not added twice in one pass.
                treeNodeTableRowMap.put(selectNodeId, detailIndex);
            }
        }
    }

    /**
     * 获取树节点的父节点 （递归出第一层父节点）
     *
     * @param nodeMap
     * @param selectNodeId
     * @return
     */
    private TreeNode getParentTreeNode(Map<String, TreeNode> nodeMap, String selectNodeId) {

        // Recurses through parent ids until it reaches a node whose parent id equals the empty
        // string, and returns that node. For a root node, it returns the node itself.
        TreeNode selectNodeParent;
        selectNodeParent = nodeMap.get(selectNodeId);
        if (!"".equals(selectNodeParent.getParentid())) {
            selectNodeParent = getParentTreeNode(nodeMap, selectNodeParent.getParentid());
        }
        return selectNodeParent;
    }

    /**
     * 从展示字段清除数据
     *
     * @param formView
     */
    private void removeColumn(IFormView formView) {

        EntryGrid entryGrid = (EntryGrid) formView.getControl("entryentity");
        int[] rows = entryGrid.getSelectRows();
        // Deletes every selected row at once. With nothing selected, it only shows a tip.
        if (rows == null || rows.length == 0) {
            formView.showTipNotification(ResManager.loadKDString("请选中一行再进行操作。", "AddDisplayFieldEdit_2",
                    "wtc-wtte-formplugin", new Object[0]));
        } else {
            formView.getModel().deleteEntryRows("entryentity", rows);
            formView.updateView("entryentity");
        }
    }


    /**
     * @description 判断是否选中了数据
     * @param rowIndex 选中的行
     * @return boolean false,没选中时返回false
     */
    private boolean isSelectedData(int[] rowIndex) {

        // A guard that shows a tip and reports false when no rows are selected.
        if (rowIndex.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择操作的数据。", "AddDisplayFieldEdit_3",
                    "wtc-wtte-formplugin", new Object[0]));
            return false;
        }
        return true;
    }


    /**
     * @description 移动到
     * @param rows 移动之前的位置rows
     * @return boolean
     */
    private boolean moveTo(int[] rows) {
        boolean isSelected = isSelectedData(rows);
        if (!isSelected) {
            return false;
        }
        boolean flag = false;
        // Compares neighbouring entries in the order the grid returned them. For example, {1,2,4}
        // fails because 4 minus 2 is not 1, while {3,4,5} passes.
        for (int j = 0; j < rows.length - 1; j++) {
            if (rows[j + 1] - rows[j] != 1) {
                flag = true;
            }
        }
        if (flag) {
            this.getView().showTipNotification(ResManager.loadKDString("不支持非连续勾选字段移动，请连续勾选字段。", "AddDisplayFieldEdit_4",
                    "wtc-wtte-formplugin", new Object[0]));
            return false;
        }

        ShowFieldMovePage();
        return true;
    }

    /**
     * @description 打开移动字段界面
     */
    private void ShowFieldMovePage() {

        // The move dialog opens as a modal. Its result comes back through closedCallBack under the
        // action id "handleMoveToCallback".
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtte_displayfieldmove");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCaption(ResManager.loadKDString("移动字段", "AddDisplayFieldEdit_5", "wtc-wtte-formplugin",
                new Object[0]));
        CloseCallBack closeCallBack = new CloseCallBack(this, "handleMoveToCallback");
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }


    /**
     * 构造左侧字段树.
     */
    private void createLeftTree() {

        TreeView treeView = (TreeView) this.getView().getControl("treeviewap");
        buildBillTreeNodes(treeView);
        // Clears the model's changed flag once the tree has been added.
        this.getModel().setDataChanged(false);
    }


    /**
     * 构造字段树的节点并缓存树结构
     *
     * @param treeView TreeView控件
     */
    private void buildBillTreeNodes(TreeView treeView) {

        String entityId = this.getView().getEntityId();
        // Tree contents depend on both this form's entity id and the parent form's entity id.
        BuildTreeNodeBean treeNodeParam = new BuildTreeNodeBean(entityId, getView().getParentView().getEntityId());
        AbstractShowTreeNode showTreeNode = new FieldSchemeShowTreeNode();
        FieldSchemeService serviceInstance = new FieldSchemeService("wtte_fieldscheme");
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> map = formShowParameter.getCustomParams();
        // The org id is read from the custom parameter keyed "wtte_fieldscheme", the same key used
        // as the service's entity name.
        serviceInstance.setOrgId(map.get("wtte_fieldscheme"));
        showTreeNode.setBuildBoth(serviceInstance);

        BuildTreeNodeHandler buildHandler = new BuildTreeNodeHandler(showTreeNode, treeNodeParam);
        List<TreeNode> rootNodes = buildHandler.buildTreeNode();
        // 缓存树结构方便后面操作
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        Map<String, TreeNode> treeNodeMap = getTreeNodeMap(rootNodes);
        // Two cache entries are kept: a flat id-to-node map for lookups in addColumn, and the root
        // list.
        pageCache.put("CACHE_TREE_DATA", SerializationUtils.serializeToBase64(treeNodeMap));
        pageCache.put("CACHE_ROOT_NODE", SerializationUtils.serializeToBase64(rootNodes));
        treeView.addNodes(rootNodes);
    }

    /**
     * 递归获取树节点Map（id与节点组成的Map）
     *
     * @param rootNodes
     * @return Map
     */
    private Map<String, TreeNode> getTreeNodeMap(List<TreeNode> rootNodes) {

        // Flattens the tree depth-first into id-to-node pairs. If ids repeat, a node met later
        // overwrites an earlier one.
        Map<String, TreeNode> result = new HashMap<>(16);
        if (CollectionUtils.isEmpty(rootNodes)) {
            return result;
        }
        for (TreeNode treeNode : rootNodes) {
            result.put(treeNode.getId(), treeNode);
            List<TreeNode> children = treeNode.getChildren();
            if (CollectionUtils.isEmpty(children)) {
                continue;
            }
            result.putAll(getTreeNodeMap(treeNode.getChildren()));
        }
        return result;
    }

    /**
     * Maps each grid row's value in the given column to its row index. If a value appears twice,
     * the later row index is kept.
     */
    private static Map<String, Integer> geTreeNodeBindTableRowMap(IFormView formView, String fieldId) {

        // 分录中已有字段值与行号的对应关系
        Map<String, Integer> treeNodeTableRowMap = Maps.newHashMapWithExpectedSize(16);
        treeNodeTableRowMap.clear();
        DynamicObjectCollection entity
                = (DynamicObjectCollection) formView.getModel().getEntryEntity("entryentity");
        for (int i = 0; i < entity.size(); i++) {
            DynamicObject obj = (DynamicObject) entity.get(i);
            String nodeId = obj.getString(fieldId);
            treeNodeTableRowMap.put(nodeId, i);
        }
        return treeNodeTableRowMap;
    }

    /**
     * 返回父页面数据
     */
    private void returnPageData() {
        IFormView view = getView();
        List<DynamicObject> dynamicObjects = DisplayFieldHandleUtils.getEntryEntityDynamicObjects(view, "entryentity");
        // Rejects more than 200 rows and leaves the dialog open. Exactly 200 rows pass.
        if (dynamicObjects.size() > 200) {
            getView().showTipNotification(ResManager.loadKDString("每个显示方案最多显示200个字段，请重新调整。", "AddDisplayFieldEdit_6",
                    "wtc-wtte-formplugin", new Object[0]));
            return;
        }
        Map<String, Object> returnData = new HashMap<>(2);
        // The parent receives the grid rows under the key "displaydata", whichever of the two
        // forms is open.
        returnData.put("displaydata", dynamicObjects);
        getView().returnDataToParent(returnData);
        getView().close();
    }


    /**
     * 移动字段
     *
     * @param evt
     */
    private void SetMoveData(ClosedCallBackEvent evt) {
        // The current selection is read from the client entry state, because the modal has closed
        // by the time this runs.
        IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
        int[] rows = proxy.getEntryState("entryentity").getSelectedRows();
        Map<String, Object> returnData = (Map<String, Object>) evt.getReturnData();
        if (CollectionUtils.isEmpty(returnData)) {
            return;
        }
        Object rowNumber = returnData.get("rownumber");
        // Returns without moving when no number came back or when the target row is itself one of
        // the selected rows.
        if (null == rowNumber || intArrLookUpInt(rows, rowNumber.toString())) {
            return;
        }
        Integer row = Integer.parseInt(rowNumber.toString());
        // The dialog's number counts from 1 and row indexes count from 0. For example, rows {2,3}
        // with a target of 1 move up: row 2 goes to 0, then row 3 goes to 1. Because the moved
        // rows land above the others, the remaining indexes stay valid.
        if ((row - 1) < rows[0]) {
            //向上移动
            for (int i = 0; i < rows.length; i++) {
                moveToSpecLocation(rows[i], row + i - 1);
            }
        } else {
            // 向下移动
            for (int i = 0; i < rows.length; i++) {
                // Each pass moves whichever row now sits at rows[0], because deleting a row shifts
                // the next selected row into that slot. For example, rows {0,1} with a target of 5
                // turn A,B,C,D,E,F into C,D,E,A,B,F.
                moveToSpecLocation(rows[0], row - 1);
            }
        }
        // 移动之后根据移动时输入的行号，让移动元素选中
        EntryGrid control = (EntryGrid) getControl("entryentity");
        // 行号从0计数
        control.selectRows(row - 1);
    }

    /**
     * 判断移动的数字是否在要移动的行中  true:在， false：不在
     *
     * @param intArr   移动的数组
     * @param intValue 要移动到的行
     * @return
     */
    private static boolean intArrLookUpInt(int[] intArr, String intValue) {
        // Converts the 1-based target to 0-based and checks it against each selected index. For
        // example, a target of 3 matches a selected row 2.
        Integer row = Integer.parseInt(intValue) - 1;

        for (int intData : intArr)
            if (row.toString().equals(intData + "")) {
                return true;
            }
        return false;

    }

    /**
     * @description 移动行到指定位置
     * @param from 开始位置
     * @param to   结束位置
     */
    private void moveToSpecLocation(Integer from, Integer to) {
        // Null, negative or identical positions leave the grid unchanged.
        if (from == null || to == null || from < 0 || to < 0 || from.equals(to)) {
            return;
        }
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        // 防止超界，如果行号比最后一行还大，将其行号设为最后的行号
        if (to >= entryEntity.size()) {
            // Clamps against the size before deletion. Once the source row is removed, inserting
            // at that index appends the row at the end.
            to = entryEntity.size() - 1;
        }
        IDataModel model = getModel();
        model.beginInit();
        // Takes the row object before deleting it, so its values can be copied onto the newly
        // inserted row.
        DynamicObject fromObject = getModel().getEntryRowEntity("entryentity", from);
        model.deleteEntryRow("entryentity", from);
        DataEntityPropertyCollection properties = fromObject.getDataEntityType().getProperties();
        model.insertEntryRow("entryentity", to);
        for (IDataEntityProperty property : properties) {
            // All properties are copied except seq and id, which the inserted row keeps as its
            // own.
            if (!property.getName().equals("seq") && !property.getName().equals("id")) {
                model.setValue(property.getName(), fromObject.get(property), to);
            }
        }
        model.endInit();
        getView().updateView("entryentity");
        // Resets the changed flag after each single-row move.
        getModel().setDataChanged(false);
    }

}
