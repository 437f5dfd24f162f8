// Stand-in for the wtbs app's attendance-file F7 utilities: the authorised files of chosen file versions, the
// file F7 (opens the file list; sets the picked files on the field).
package kd.wtc.wtbs.business.util.attfilef7;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import standin.Store;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;

public class AttFileF7Utils {

    /** One authorisation a stored file version among the ids (versions not found are left out). */
    public static List<AttFileAuth> getAttFileAuthList(List<Long> attFileIds) {
        List<AttFileAuth> out = new ArrayList<>();
        for (DynamicObject file : AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id,boid", new ArrayList<>(attFileIds))) {
            AttFileAuth auth = new AttFileAuth();
            auth.setBoid(file.getLong("boid"));
            auth.setAttFile(WTCAttFileService.getAttFile(file));
            auth.setAttPerson(WTCAttFileService.getAttPerson(file));
            auth.setCmpEmp(WTCAttFileService.getCmpEmp(file));
            auth.setAssign(WTCAttFileService.getAssign(file));
            auth.setComputeCheck(WTCAttFileService.getComputeCheck(file));
            out.add(auth);
        }
        return out;
    }

    /** Opens the attendance file list (multi-select) with the files already picked; it calls back with the picks. */
    public static void openAttFileAuthCommon(Boolean multi, IFormView view, Class<?> pluginClass, Object plugin,
                                             Object[] selectedIds, String callbackKey, Object orgIds, Object filter,
                                             AttFileF7DateScope dateScope) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("wtp_attfilebase");
        parameter.setBillFormId("wtp_attfilebase");
        parameter.setMultiSelect(Boolean.TRUE.equals(multi));
        parameter.setCustomParam("selectedIds", selectedIds);
        if (dateScope != null) {
            parameter.setCustomParam("startDate", dateScope.getStartDate());
            parameter.setCustomParam("endDate", dateScope.getEndDate());
        }
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, callbackKey));
        view.showForm(parameter);
    }

    /** Sets the attendance files returned by the F7 (their ids) on a multi-select field. */
    public static void dealCallbackSetSelectRows(IDataModel model, Object returnData, String fieldKey) {
        if (returnData == null) {
            return;
        }
        List<Object> ids = new ArrayList<>();
        if (returnData instanceof Collection) {
            for (Object item : (Collection<?>) returnData) {
                ids.add(item instanceof DynamicObject ? ((DynamicObject) item).getPkValue() : item);
            }
        } else {
            ids.add(returnData);
        }
        DynamicObjectCollection files = new DynamicObjectCollection(new DynamicObjectType("wtp_attfilebase"));
        files.addAll(Store.query("wtp_attfilebase", new QFilter("id", "in", ids)));
        model.setValue(fieldKey, files);
    }
}
