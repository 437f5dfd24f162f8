/*
 * Shows freeze details passed in by the opening form: before data binding it reads the custom
 * parameters startdate, enddate, frozenname and frozentime, builds a label for each through
 * WTCTipsFormService, and replaces the metadata of the same-named control so the value appears on
 * the page.
 */
package kd.wtc.wtte.formplugin.web.accountinfo;

import java.util.EventObject;
import java.util.Map;

import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.web.WTCTipsFormService;

/**
 * <p>
 * 说明：
 * 冻结相关信息界面
 * </p>
 **/
public class AttFrozenInfoPlugin extends HRDataBaseList {

    @Override
    public void beforeBindData(EventObject eventObject) {
        // The parent's binding runs first, then the controls are rebuilt; each label is created
        // and updated under the same key, so a parameter key must match its control key.
        super.beforeBindData(eventObject);
        // 获取界面传参
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // 创建开始日期
        LabelAp startDate = WTCTipsFormService.createLabel("startdate", (String)customParams.get("startdate"));
        // 创建结束日期
        LabelAp endDate = WTCTipsFormService.createLabel("enddate", String.valueOf(customParams.get("enddate")));
        // 创建人名称
        LabelAp frozenName = WTCTipsFormService.createLabel("frozenname", String.valueOf(customParams.get("frozenname")));
        // 创建时间
        LabelAp frozenTime = WTCTipsFormService.createLabel("frozentime", String.valueOf(customParams.get("frozentime")));
        // 动态加载
        this.getView().updateControlMetadata("startdate", startDate.createControl());
        this.getView().updateControlMetadata("enddate", endDate.createControl());
        this.getView().updateControlMetadata("frozenname", frozenName.createControl());
        this.getView().updateControlMetadata("frozentime", frozenTime.createControl());

    }
}
