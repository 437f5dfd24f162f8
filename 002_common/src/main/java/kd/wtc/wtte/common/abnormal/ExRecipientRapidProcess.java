/*
 * Holds a navigation target that the static factories build, each filling one subset of the fields
 * and leaving the rest null: app and entity; app, entity and record key with VIEW status; or an
 * outside URL. There are no setters, so an instance keeps the values its factory gave it.
 */
package kd.wtc.wtte.common.abnormal;

import kd.bos.bill.OperationStatus;

public class ExRecipientRapidProcess {

    private String appName;
    private String entityNumber;
    private String pkId;
    private String outSysUrl;
    private OperationStatus operationStatus;

    public static ExRecipientRapidProcess buildListParamView(String appName,String entityNumber){
        ExRecipientRapidProcess exRecipientRapidProcess = new ExRecipientRapidProcess();
        exRecipientRapidProcess.appName = appName;
        exRecipientRapidProcess.entityNumber = entityNumber;
        return exRecipientRapidProcess;
    }

    /**
     * Takes pkId as the second argument, before entityNumber, unlike the other factories; it is
     * the only one that sets operationStatus, always to VIEW.
     */
    public static ExRecipientRapidProcess buildFormParamViewWithPkId(String appName,String pkId,String entityNumber){
        ExRecipientRapidProcess exRecipientRapidProcess = new ExRecipientRapidProcess();
        exRecipientRapidProcess.appName = appName;
        exRecipientRapidProcess.pkId = pkId;
        exRecipientRapidProcess.entityNumber = entityNumber;
        exRecipientRapidProcess.operationStatus = OperationStatus.VIEW;
        return exRecipientRapidProcess;
    }

    /**
     * Fills exactly the same fields as buildListParamView, so the two results cannot be told
     * apart; whether a list or a form is meant must be tracked outside this object.
     */
    public static ExRecipientRapidProcess buildFormParamView(String appName,String entityNumber){
        ExRecipientRapidProcess exRecipientRapidProcess = new ExRecipientRapidProcess();
        exRecipientRapidProcess.appName = appName;
        exRecipientRapidProcess.entityNumber = entityNumber;
        return exRecipientRapidProcess;
    }

    public static ExRecipientRapidProcess buildOutUrlView(String outSysUrl){
        ExRecipientRapidProcess exRecipientRapidProcess = new ExRecipientRapidProcess();
        exRecipientRapidProcess.outSysUrl = outSysUrl;
        return exRecipientRapidProcess;
    }

    public String getAppName() {
        return appName;
    }


    public String getEntityNumber() {
        return entityNumber;
    }


    public String getPkId() {
        return pkId;
    }

    public String getOutSysUrl() {
        return outSysUrl;
    }

    public OperationStatus getOperationStatus() {
        return operationStatus;
    }


}
