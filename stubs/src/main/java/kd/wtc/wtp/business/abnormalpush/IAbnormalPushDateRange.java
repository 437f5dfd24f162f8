// Stand-in for the wtp app's extension point of abnormal push rules: the dates ("yyyy-MM-dd") a rule pushes.
package kd.wtc.wtp.business.abnormalpush;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IAbnormalPushDateRange {

    List<String> getDateRange(DynamicObject attFile, DynamicObject rule);
}
