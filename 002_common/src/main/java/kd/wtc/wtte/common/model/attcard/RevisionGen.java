package kd.wtc.wtte.common.model.attcard;

import java.io.Serializable;

/**
 * @Description 校验通过的修订生成项（RevisionGenResult 的 okList 元素）
 */
public class RevisionGen implements Serializable {

    private static final long serialVersionUID = 1L;
}
