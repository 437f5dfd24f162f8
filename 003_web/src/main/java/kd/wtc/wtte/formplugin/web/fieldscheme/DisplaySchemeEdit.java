/*
 * Edit plugin for the display scheme form that keeps the frozen rows of the displayentryentity
 * grid as one block at the top and warns about duplicate display names. The index of the last
 * frozen row is kept in the page cache under "index". setFreColParam seeds it after load or copy,
 * propertyChanged moves it when a freeze box changes, and editSwitchByMove shifts it for the
 * delete and move toolbar items. When a display name is edited, its trimmed text in the request
 * locale is compared with all field names and with the other rows' display names, and a tip is
 * shown on a clash. Before close, the business-change flags on fieldvalue and sortvalue are
 * cleared in every entry collection.
 */
package kd.wtc.wtte.formplugin.web.fieldscheme;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.lang.Lang;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description  显示方案单据编辑插件
 */
public class DisplaySchemeEdit extends HRDataBaseEdit {
    /**
     * Scratch sets that getFieldAndDisplayNameList refills on each display name check; they hold
     * trimmed names and carry no state from one check to the next.
     */
    private Set<String> fieldNameList = new HashSet<>(16);
    private Set<String> disPlayNameList = new HashSet<>(16);
    /**
     * Entry properties whose edits beforeClosed marks as not business-changed, in every entry
     * collection that has them.
     */
    public static final String[] UNCHANGPROPS = {"fieldvalue","sortvalue"};

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Both toolbars route clicks to this plugin, so deleteentry, moveentryup and moveentrydown
        // can adjust the cached freeze boundary.
        Toolbar mBar = this.getView().getControl("advcontoolbarap");
        mBar.addItemClickListener(this);
        Toolbar addBar = this.getView().getControl("advcontoolbarap1");
        addBar.addItemClickListener(this);
    }


    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String key = evt.getItemKey();
        // This runs before the delete, so the selected row indexes still point at the rows being
        // removed and can be compared with the boundary.
        if ("deleteentry".equals(key)) {
            editSwitchByMove("1");
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        if ("moveentryup".equals(key)) {
            editSwitchByMove("2");
        } else if ("moveentrydown".equals(key)) {
            editSwitchByMove("3");
        }
    }

    @Override
    public void afterLoadData(EventObject eventObject) {
        super.afterLoadData(eventObject);
        setFreColParam();
    }

    @Override
    public void afterCopyData(EventObject eventObject) {
        super.afterCopyData(eventObject);
        setFreColParam();
    }

    /**
     * Caches the index of the highest row with freeze set, or -1 when no row is frozen; with rows
     * 0, 1 and 2 of five frozen it stores "2".
     */
    private void setFreColParam() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("displayentryentity");
        int index = -1;
        for (int i = 0; i < entryEntity.size(); i++) {
            if (entryEntity.get(i).getBoolean("freeze")) {
                index = i;
            }
        }
        this.getPageCache().put("index", String.valueOf(index));
    }

    /**
     * With flag true, sets freeze on every row above index; with flag false, clears it on every
     * row below index, so the frozen rows stay a prefix. Callers write the new boundary to the
     * cache first, so any freeze events raised by these setValue calls fail the checks in
     * propertyChanged and do not cascade.
     */
    private void editSwitchByClick(int index, boolean flag) {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("displayentryentity");
        for (int num = 0; num < entryEntity.size(); num++) {
            if (flag) {
                if (num < index) {
                    this.getModel().setValue("freeze", "1", num);
                }
            } else {
                if (num > index) {
                    this.getModel().setValue("freeze", "0", num);
                }
            }
        }
    }

    private void editSwitchByMove(String type) {
        EntryGrid entryGrid = this.getControl("displayentryentity");
        int[] selectRows = entryGrid.getSelectRows();
        String pageIndex = this.getView().getPageCache().get("index");
        // Without a cached boundary there is nothing to shift.
        if (pageIndex == null) {
            return;
        }
        int index = Integer.parseInt(pageIndex);
        switch (type) {
            case "1":// 1-删除，2-上移，3-下移
                for (int row : selectRows) {
                    // Each deleted row at or above the boundary pulls it up by one: boundary 3
                    // with rows 1 and 5 deleted becomes 2.
                    if (row <= index) {// 删除了前面的行，index下标要往前移动一位
                        index -= 1;
                    }
                }
                break;
            case "2":
                // A selected row equal to the boundary gets freeze set and pushes the boundary
                // down by one. Because index changes inside the loop, boundary 2 with rows 2 and 3
                // selected ends at 4.
                for (int row : selectRows) {
                    if (row == index) {
                        this.getModel().setValue("freeze", "1", row);
                        index += 1;
                    }
                }
                break;
            case "3":
                // The selected rows are boxed and visited in the reverse of the order
                // getSelectRows gives. Since index drops on each match, boundary 2 with rows 2 and
                // 3 selected (visited as 3, then 2) clears row 3, then row 2, and ends at 0.
                IntStream stream = Arrays.stream(selectRows);
                Stream<Integer> integerStream = stream.boxed();
                Integer[] integerRows = integerStream.toArray(Integer[]::new);
                Collections.reverse(Arrays.asList(integerRows));
                for (int row : integerRows) {
                    if (row == index + 1) {
                        this.getModel().setValue("freeze", "0", row);
                        index -= 1;
                    }
                }
                break;
            default:
        }
        // The result is written back for every type, including one that has no case.
        this.getPageCache().put("index", String.valueOf(index));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propName = args.getProperty().getName();
        // Only the first change in the set is read, and its new value is unboxed, so it must be a
        // non-null Boolean.
        if (propName.equals("freeze")) {
            ChangeData[] changeSet = args.getChangeSet();
            ChangeData changeData = changeSet[0];
            int row = changeData.getRowIndex();
            Boolean flag = (Boolean) changeData.getNewValue();
            // With no cached boundary, the changed row becomes the boundary whatever its new
            // value.
            if (this.getPageCache().get("index") == null) {
                this.getPageCache().put("index", String.valueOf(row));
                editSwitchByClick(row, flag);
            } else {
                // Ticking a row below the boundary moves the boundary there and freezes every row
                // above it: with 1 cached, ticking row 4 caches 4 and freezes rows 0 to 3.
                if (flag && Integer.parseInt(this.getPageCache().get("index")) < row) {
                    this.getPageCache().put("index", String.valueOf(row));
                    editSwitchByClick(row, flag);
                }
                // Unticking a row at or above the boundary moves the boundary to the row just
                // above it and unfreezes every row below: with 4 cached, unticking row 2 caches 1
                // and clears rows 3 and 4.
                if (!flag && Integer.parseInt(this.getPageCache().get("index")) >= row) {
                    this.getPageCache().put("index", String.valueOf(row - 1));
                    editSwitchByClick(row, flag);
                }
            }
        } else if (propName.equals("displayname")) {
            ChangeData[] changeSet = args.getChangeSet();
            ChangeData changeData = changeSet[0];
            int rowIndex = changeData.getRowIndex();
            // Display names are multilingual collections. Only the entry whose localeid equals the
            // request locale is compared, and a missing entry counts as an empty string.
            LocaleDynamicObjectCollection oldValueColl = (LocaleDynamicObjectCollection) changeData.getOldValue();
            String oldValue = "";
            if(oldValueColl.size() > 0) {
                oldValue = oldValueColl.stream().filter(dynamicObject -> dynamicObject.getString("localeid").equals(getLocaleLang())).findFirst().map(dynamicObject -> dynamicObject.getString(args.getProperty().getName())).orElse("");
            }
            LocaleDynamicObjectCollection newValueColl = (LocaleDynamicObjectCollection) changeData.getNewValue();
            String newValue = newValueColl.stream().filter(dynamicObject -> dynamicObject.getString("localeid").equals(getLocaleLang())).findFirst().map(dynamicObject -> dynamicObject.getString(args.getProperty().getName())).orElse("");
            // The check runs only when the trimmed current-language text differs, so edits to
            // other languages or to whitespace raise no tip.
            if (!HRStringUtils.equals(StringUtils.trimToEmpty(oldValue), StringUtils.trimToEmpty(newValue))) {
                checkDisplayName(StringUtils.trimToEmpty(newValue), rowIndex);
            }
        }

    }

    /**
     * Returns Locale.toString of the request language, in language_COUNTRY form such as zh_CN,
     * which is matched against localeid.
     */
    private String getLocaleLang(){
        RequestContext requestContext = RequestContext.get();
        Lang lang = requestContext.getLang();
        Locale locale = lang.getLocale();
        return locale.toString();
    }

    /**
     * 显示名称分录去重验证
     */
    private void checkDisplayName(String newValue, int rowIndex){
        // 获取对应的分录实体
        getFieldAndDisplayNameList(rowIndex);
        //是否重复的标记  true : 是
        boolean flag = false;
        // The field name set includes the edited row's own field name, so a display name equal to
        // its own row's field name is also reported.
        if (fieldNameList.contains(newValue)) {
            flag = true;
        }
        if(disPlayNameList.contains(newValue)) {
            flag = true;
        }
        // Only a tip is shown; the duplicate value stays in the model.
        if (flag) {

            this.getView().showTipNotification(String.format(ResManager.loadKDString("“显示名称”值“%s”已存在或与“字段名称”值重复，请输入其他值。",
                    "DisplaySchemeEdit_0", "wtc-wtte-formplugin" , new Object[0]),newValue));
        }
    }

    /**
     * 字段名称与分录历史所有的非当前行显示名称
     */
    private void getFieldAndDisplayNameList(int currentRow) {
        // 获取所有的分录行
        List<DynamicObject> dynamicObject = getEntryEntityDynamicObjects();
        // The sets are cleared first so that names from an earlier check do not linger.
        fieldNameList.clear();
        disPlayNameList.clear();
        for (int index =0;index < dynamicObject.size(); index ++){
            // 获取分录实体中历史字段名称
            String fieldName = dynamicObject.get(index).getString("fieldname");
            if (HRStringUtils.isNotEmpty(fieldName)) {
                fieldNameList.add(fieldName.trim());
            }
            // The edited row is skipped so that its own display name is not counted against
            // itself.
            if (index != currentRow){
                // 获取分录实体中非当前行的显示名称
                ILocaleString localeString = dynamicObject.get(index).getLocaleString("displayname");
                // getLocaleValue gives the current-language text; blank values are ignored.
                if (localeString.size() > 0 && StringUtils.isNotBlank(localeString.getLocaleValue())) {
                    disPlayNameList.add(localeString.getLocaleValue().trim() );
                }
            }
        }
    }

    /**
     * 获取分录实体所有的内容
     */
    private List<DynamicObject> getEntryEntityDynamicObjects() {
        EntryGrid entryGrid = getView().getControl("displayentryentity");
        EntryData entryData = entryGrid.getEntryData();
        // Rows are read from the grid control's entry data rather than from the model, and
        // Arrays.asList returns a fixed-size view over that array.
        DynamicObject[] dataEntity = entryData.getDataEntitys();
        return Arrays.asList(dataEntity);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        super.beforeClosed(beforeClosedEvent);
        beforeClosedEvent.setSkipNoField(true);
        DynamicObject dataEntity =  getModel().getDataEntity(true);
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        List<ICollectionProperty> collectionProperties = properties.getCollectionProperties(false);
        // For each entry collection, every row's business-changed bit is cleared for each
        // UNCHANGPROPS property that the collection has, so edits to those properties alone are
        // not reported as business changes on close.
        for (ICollectionProperty collectionProperty : collectionProperties) {
            DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection(collectionProperty.getName());
            DataEntityPropertyCollection treeEntryProperties = entryColl.getDynamicObjectType().getProperties();
            for (String propKey : UNCHANGPROPS) {
                IDataEntityProperty property = (IDataEntityProperty) treeEntryProperties.get(propKey);
                if (property != null) {
                    entryColl.forEach(entry -> entry.getDataEntityState().setBizChanged(property.getOrdinal(), false));
                }
            }
        }
    }
}
