package kd.wtc.wtte.business.settle;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Returns Object because the implementation hands back either a prompt string or a list show
 * parameter.
 */
public interface AttSettleService {
    /**
     * 获取考勤档案信息f7
     * @param dynamicObject 数据对象
     * @return 列表控件
     */
    Object showAttFileInfoDetails(DynamicObject dynamicObject);
}
