/*
 * Immutable pair of view ids needed to build attendance record tree nodes: the view to open or
 * update, and the view the request came from. Both are fixed by the constructor and there are no
 * setters.
 */
package kd.wtc.wtte.common.model;

import java.io.Serializable;

/**
 * 考勤记录树节点生成所需实体
 */
public class BuildTreeNodeBean implements Serializable {
    private static final long serialVersionUID = -4361789712842921257L;

    /**
     * 用于打开或更新的界面
     */
    private String openChildViewId;

    /**
     * 本次请求的来源界面
     */
    private String fromSourceViewId;

    public BuildTreeNodeBean(String openChildViewId, String fromSourceViewId) {
        this.openChildViewId = openChildViewId;
        this.fromSourceViewId = fromSourceViewId;
    }

    public String getOpenChildViewId() {
        return openChildViewId;
    }

    public String getFromSourceViewId() {
        return fromSourceViewId;
    }
}
