/*
 * Collects keys for attendance settlement: form field names, entry and toolbar keys, button keys,
 * operation codes, status field names and count keys. Most members are interface String constants,
 * implicitly public static final and inlined into readers. The three pair lists and ADDOPLIST are
 * the exceptions: they are built at run time, and reading one of them initialises this interface,
 * which in turn loads SettleTypeEnum to fetch the codes.
 */
package kd.wtc.wtte.common.constants;

import java.util.Arrays;
import java.util.List;

import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;

/**
 * description: 考勤核算常量类
 */
public interface AttSettleConstants {

	/* 批量任务相关常量 */
    /*页面组织类型*/
	String ORGTYPE = "orgtype";

    /*考勤档案任务*/
	String EXPERSON = "experson";

    /*人员ID*/
	String FBASEDATAID = "fbasedataid";

    /*考勤档案版本*/
	String ATTFILEV = "attfilev";

    /*查看详情*/
	String VIEWPERDETAIL = "viewperdetail";

    /* 基础字段 */

    /*设置类型*/
    String FIELD_SETTLETYPE = "settletype";

    /*设置方式*/
    String FIELD_SETTLEMODE = "settlemode";

    /*考勤期间*/
    String FIELD_SETTLEPERIOD = "settleperiod";

    /*指定日期*/
    String FIELD_SPECIFYDATE = "specifydate";

    /*封存结束日期*/
    String FIELD_LOCKENDDATE = "lockenddate";

    /*封存开始日期*/
    String FIELD_LOCKBEGINDATE = "lockbegindate";

    /*封规则*/
    String FIELD_LOCKWAY = "lockway";

    /*设置状态*/
    String FIELD_SETTLESTATUS = "settlestatus";

    /*考勤任务*/
    String FIELD_TASK = "task";

    /*按组织设置*/
    String FIELD_BYORG = "byorg";

    /*按人员设置*/
    String FIELD_BYPERSON = "byperson";

    /*组织选择方式*/
    String FIELD_ORGCLASS = "orgclass";

    /*组织选择方式*/
    String FIELD_ORGCLASS_ID = "orgclass.id";

    /*考勤任务ID*/
    String FIELD_TASK_ID = "task.id";

    /*按考勤期间设置*/
    String FIELD_PERIODRADIOGROUP = "periodradiogroup";

    /*按人员设置*/
    String FIELD_PERSONRADIOGROUP = "personradiogroup";
    
    /*按人员设置ID*/
    String FBASEDATAID_ID = "fbasedataid.id";

    /*业务组织*/
    String ENTRY_ORGENTRY = "orgentry";

    /* 考勤期间分录 */
    String TOOLBAR_PERIODENTRY = "periodtoolbarap";

    /* 人员分录*/
    String TOOLBAR_PERSONTOOLBARAP = "persontoolbarap";

    /* 考勤期间分录 */
    String ENTRY_PERIODENTRY = "periodentry";

    /* 人员分录*/
    String ENTRY_PERSONENTRY = "personentry";

    /* 封存 */
    String BUTTON_FROZEN = "button_frozen";

    /* 解封 */
    String BUTTON_UNFROZEN = "button_unfrozen";

    /* 锁定 */
    String BUTTON_LOCK = "button_lock";

    /* 解锁 */
    String BUTTON_UNLOCK = "button_unlock";

    /* 归档 */
    String BUTTON_STORAGE = "button_storage";

    /* 反归档 */
    String BUTTON_UNSTORAGE = "button_unstorage";

    /* 按考勤期间添加 */
    String BUTTON_NEWENTRY_PERIOD = "newentry_period";

    /* 按人员添加 */
    String BUTTON_NEWENTRY_PERSON = "newentry_person";

    /* 按组织添加 */
    String BUTTON_NEWENTRY_ORG = "newentry_org";

    /* 封存 */
    String OP_FROZEN = "frozen";

    /* 解封 */
    String OP_UNFROZEN = "unfrozen";

    /* 锁定 */
    String OP_LOCK = "lock";

    /* 解锁 */
    String OP_UNLOCK = "unlock";

    /* 归档 */
    String OP_STORAGE = "storage";

    /* 反归档 */
    String OP_UNSTORAGE = "unstorage";

    /* 停止任务 */
    String OP_STOP = "stop";

    /* 重试任务 */
    String OP_REPLAY = "replay";

    /* 流程图 */
    String OP_FLOWDIAGRAM = "flowdiagram";

    /* 任务详情*/
    String OP_TASKDETAIL = "taskdetail";

    /*上一个结算单据对象*/
    String OTHER_OLDSETTLEDY = "oldSettleDy";

    /*新设置的结算单据对象*/
    String OTHER_NEWSETTLEDY = "newSettleDy";

    /**
     * Holds the settle-type codes of FROZEN and UNFROZEN in that order, as
     * SettleTypeEnum.getSettleType returns them when this interface is initialised.
     */
    List<String> frozenAndUnFrozen = Arrays.asList(SettleTypeEnum.FROZEN.getSettleType(),
            SettleTypeEnum.UNFROZEN.getSettleType());

    List<String> lockAndUnLock = Arrays.asList(SettleTypeEnum.LOCK.getSettleType(),
            SettleTypeEnum.UNLOCK.getSettleType());

    List<String> storageAndUnStorage = Arrays.asList(SettleTypeEnum.STORAGE.getSettleType(),
            SettleTypeEnum.UNSTORAGE.getSettleType());
    /**
     * Lists the six operation codes from frozen to unstorage; stop, replay, flowdiagram and
     * taskdetail are left out. Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException, while set still replaces an element for everyone sharing it.
     */
    List<String> ADDOPLIST = Arrays.asList(OP_FROZEN, OP_UNFROZEN, OP_LOCK, OP_UNLOCK, OP_STORAGE, OP_UNSTORAGE);

    /**最新标志*/
    String LATEST = "latest";

    /**员工考勤期间*/
    String PER_ATT_PERIOD = "perattperiod";

    /** 封存状态*/
    String FROZEN_STATUS = "frozenstatus";
    /** 封存时间*/
    String FROZEN_DATE = "frozendate";

    /** 封存人*/
    String FROZEN_USER = "frozenuser";

    /** 锁定状态*/
    String LOCK_STATUS = "lockstatus";
    /** 锁定时间*/
    String LOCK_DATE = "lockdate";

    /** 锁定人*/
    String LOCK_USER = "lockuser";

    /** 归档状态*/
    String STORAGE_STATUS = "storagestatus";
    /** 归档时间*/
    String STORAGE_DATE = "storagedate";

    /** 归档人*/
    String STORAGE_USER = "storageuser";

    /**
     * Same value as OP_TASKDETAIL, so both names produce "taskdetail".
     */
    String TASK_DETAIL = "taskdetail";
    String ATT_PERIOD = "attperiod";
    String BUS_STATUS="busstatus";

    String ATTPERATTPERIODPK="attperattperiodpk";

    /**
     * Business status values are the strings "1" and "0"; compare them with equals.
     */
    String BUSSSTATUS_EFFECTIVE="1";//有效
    String BUSSSTATUS_INVALID="0";//无效

    //返回错误信息使用
    String ERR_MSG = "errMsg";
    /**
     * TASK_ID, like ERR_MSG above, is only a name string; nothing here fixes the type of the value
     * stored under it.
     */
    String TASK_ID = "taskId";
    /**
     * The click key "viewdetail" differs from VIEWPERDETAIL's "viewperdetail", so the two cannot
     * be swapped.
     */
    String VIEW_DETAIL_CLICK = "viewdetail";

    //批量数生成台账
    String TOTAL_FILE_NUM = "totalfilenum";
    /**
     * These count keys and NOT_RUN_FILE_NUM below are separate field names; nothing in this
     * interface ties their values together.
     */
    String RUN_FILE_NUM = "runfilenum";
    String SUCCESS_FILE_NUM = "successfilenum";
    String FAIL_FILE_NUM = "failfilenum";

    String NOT_RUN_FILE_NUM = "notrunfilenum";
    //点击形态
    String ATTFILE_CLICKTYPE = "attfile_clicktype";
    //查看详情任务点击事件
    String SETTLE_TASK_CLICK = "kd.wtc.wtte.formplugin.web.settle.SettleTaskClick";
    //组织类型
    String ORGCLASS_ID = "orgclass.id";
    //详情回调
    String SHOW_DETAIL_CALLBACK = "showdetailcallback";
}
