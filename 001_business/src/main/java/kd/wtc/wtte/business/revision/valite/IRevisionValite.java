package kd.wtc.wtte.business.revision.valite;

import java.util.List;

import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * 修订数据的一项校验
 */
public interface IRevisionValite<T extends RevisionValiteReq> {

    /**
     * 校验修订数据：不通过的行写入失败原因（failreason），错误信息加入errorMsg
     *
     * @return 全部通过时为true
     */
    boolean valite(List<String> errorMsg, T object);
}
