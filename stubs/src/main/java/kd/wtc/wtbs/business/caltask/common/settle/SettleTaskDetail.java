// Stand-in for the wtbs app's task framework: a settle task detail.
package kd.wtc.wtbs.business.caltask.common.settle;

import com.alibaba.fastjson.annotation.JSONField;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;

public class SettleTaskDetail extends WTCCalTaskDetailEntity {

    private static final long serialVersionUID = 1L;

    @JSONField(serialize = false)
    public WTCCalTaskDetailEntity getWTCCalTaskDetailEntity() {
        return this;
    }
}
