/*
 * A lazy singleton that prepares item detail pages before binding. It always locks the unit field,
 * and on entities whose id contains trim it sets an empty adjustment type to add.
 */
package kd.wtc.wtte.business.revision;

import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 项目明细页面服务
 */
public class ItemInfoViewService {

    private static final String TYPE = "type";

    private static final String TYPE_ADD = "add";

    public static ItemInfoViewService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * The nested holder creates the single instance on the first call to getInstance.
     */
    private static class Instance {
        private static final ItemInfoViewService INSTANCE = new ItemInfoViewService();
    }

    /**
     * 绑定数据前：单位随考勤项目带出，不可手工修改；调整页面的调整方式默认为增加
     */
    public void beforeBindData(IFormView view) {
        view.setEnable(Boolean.FALSE, "itemunit");
        String entityId = view.getEntityId();
        // Only an empty type is replaced, so a value already in the model is kept.
        if (entityId.contains("trim") && HRStringUtils.isEmpty((String) view.getModel().getValue(TYPE))) {
            view.getModel().setValue(TYPE, TYPE_ADD);
        }
    }
}
