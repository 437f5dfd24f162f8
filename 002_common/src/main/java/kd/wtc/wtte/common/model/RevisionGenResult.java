/*
 * Outcome of a check: RevisionGen items that passed go in okList, and each failure adds one
 * String-to-String map to errMsgList. Both lists start empty, not null, so callers can add to them
 * directly. The setters replace the whole list.
 */
package kd.wtc.wtte.common.model;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.wtc.wtte.common.model.attcard.RevisionGen;

/**
 * @Description 校验结果, 包括：校验通过(okList);校验失败(errMsgList)
 */
public class RevisionGenResult {
    private List<RevisionGen> okList = Lists.newArrayListWithExpectedSize(16);
    private List<Map<String, String>> errMsgList = Lists.newArrayListWithExpectedSize(16);

    public List<RevisionGen> getOkList() {
        return okList;
    }

    public void setOkList(List<RevisionGen> okList) {
        this.okList = okList;
    }

    public List<Map<String, String>> getErrMsgList() {
        return errMsgList;
    }

    public void setErrMsgList(List<Map<String, String>> errMsgList) {
        this.errMsgList = errMsgList;
    }
}
