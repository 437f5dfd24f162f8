/*
 * Checks attendance exception records and sends reminder messages for the ones that pass. The
 * urging method runs check to load the records and judge each one, producing one result map per
 * record. It then maps persons to system users and builds push records, one per attendance file,
 * in emptyExPushRecordAssignment and getExPushDy. It sends those through the message center in
 * sendMessage and raises per-record urging counts in urgingCount. The result lists and id sets are
 * created by the caller and filled or pruned in place as they pass from method to method: check
 * fills successRecordIdList, emptyExPushRecordAssignment removes user-less records from it, and
 * urgingCount reads it.
 */
package kd.wtc.wtte.business.ex;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Holds no per-call state; the three entity helpers are static and shared by every call.
 */
public class ExUrgingService {

    private final static Log LOG = LogFactory.getLog(ExUrgingService.class);
    /**
     * 异常记录
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_exrecord");

    /**
     * 催办推送记录
     */
    private static HRBaseServiceHelper exPushRecordServiceHelper = new HRBaseServiceHelper("wtte_expushrecord");

    /**
     * 催办记录
     */
    private static HRBaseServiceHelper urgingRecordServiceHelper = new HRBaseServiceHelper("wtte_exurgingrecord");

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static ExUrgingService exUrgingService;

    public static ExUrgingService getInstance() {
        if (exUrgingService == null) {
            exUrgingService = new ExUrgingService();
        }
        return exUrgingService;
    }

    /**
     * Returns true only when the query finds exactly one row per id in the set; a null result
     * counts as false, and fewer rows means some ids no longer exist.
     */
    public boolean checkExit(Set<Long> idSet) {
        DynamicObject[] collection = serviceHelper.query("id", new QFilter[]{new QFilter("id", "in", idSet)});
        return collection != null && collection.length == idSet.size();

    }


    /**
     * 异常记录明细单个催办校验
     */
    public List<Map<String, Object>> checkSingle(Long exRecordId) {
        Set<Long> personIdSet = Sets.newHashSetWithExpectedSize(1);
        List<Long> exRecordIdList = Lists.newArrayListWithExpectedSize(1);
        exRecordIdList.add(exRecordId);
        List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(1);
        List<Long> successRecordIdList = Lists.newArrayListWithExpectedSize(1);
        // The person set and success list filled by check are thrown away here. The returned list
        // has one map, or is empty when the record is not found.
        check(exRecordIdList, personIdSet,list,successRecordIdList);
        return list;
    }


    /**
     * 异常记录催办
     */
    public void urging(IFormView view, List<Long> exRecordIdList, DynamicObject msgTemplateDy) {
        Set<Long> personIdSet = Sets.newHashSetWithExpectedSize(exRecordIdList.size());
        List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(exRecordIdList.size());
        //校验成功记录
        List<Long> successRecordIdList = Lists.newArrayListWithExpectedSize(exRecordIdList.size());
        // check fills list, personIdSet and successRecordIdList in place and returns the loaded
        // records, which urgingCount later updates.
        DynamicObject[] collection = check(exRecordIdList, personIdSet,list, successRecordIdList);
        HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(4);
        // check adds a map only for records it loaded, so an empty list means none of the ids
        // matched. The dialog then reports the not-exist reason and closes without sending
        // anything.
        if (list.isEmpty()) {
            map.put("failreason", ExRecordKDStringHelper.notExit());
            view.returnDataToParent(map);
            view.close();
            return;
        }
        //查询人员对应的用户id
        Map<Long, Long> personIdToUserIdMap = getUser(personIdSet);
        //生成催办推送记录
        List<DynamicObject> exPushDyList = Lists.newArrayListWithExpectedSize(list.size());
        // Besides building and saving push records into exPushDyList, this removes records whose
        // person has no user from successRecordIdList. As a result, urgingCount only counts
        // records that got a receiver.
        int successNum = emptyExPushRecordAssignment(exPushDyList, list, personIdToUserIdMap, msgTemplateDy.getLong("id"), successRecordIdList);
        //保存、发送消息；更新催办推送记录
        if (!exPushDyList.isEmpty()) {
            //发送消息
            sendMessage(exPushDyList);
            //更新异常记录，增加催办次数
            urgingCount(collection,successRecordIdList);
        }
        // The parent receives every result map, including failed ones with their failreason and
        // tips, plus the success count.
        map.put("alldata", list);
        map.put("successnum", successNum);
        view.returnDataToParent(map);
        view.close();
    }

    /**
     * 更新催办记录的催办次数，没有催办记录的异常记录新建催办记录
     */
    private void urgingCount(DynamicObject[] collection,List<Long> successRecordIdList){
        // Collects the linked urging-record ids of the records that passed; records not in
        // successRecordIdList are left untouched.
        List<Long> urgingIdList = Lists.newArrayListWithExpectedSize(successRecordIdList.size());
        for (DynamicObject dy : collection) {
            if(successRecordIdList.contains(dy.getLong("id"))){
                urgingIdList.add(dy.getLong("exurgingrecord.id"));
            }
        }
        //查询已拥有的
        Set<String> exitKeySet = Sets.newHashSetWithExpectedSize(collection.length);
        //催办的数据
        DynamicObject[] urgingRecords = urgingRecordServiceHelper
                .query("id,urgingcount,attfilevid.id,attitemid.id,attitemvalue,punchcardpair.id,punchcardpoint,recorddate",
                        new QFilter[]{new QFilter("id", "in", urgingIdList)});
        // Each existing urging record gets its count raised by one and its key recorded. This
        // stops the loop below from creating a second record for the same file version, item,
        // punch pair, point and day.
        if(urgingRecords != null && urgingRecords.length > 0){
            for (DynamicObject urgingDy : urgingRecords) {
                String key = getKey(urgingDy);
                exitKeySet.add(key);
                urgingDy.set("urgingcount",urgingDy.getInt("urgingcount")+1);
            }
        }
        List<DynamicObject> insertUrgingList = Lists.newArrayListWithExpectedSize(collection.length);
        List<DynamicObject> updateExRecordList = Lists.newArrayListWithExpectedSize(collection.length);
        // One id is generated per loaded record and picked by the same index, so ids for skipped
        // records simply go unused.
        long[] ids = ID.genLongIds(collection.length);
        for (int index =0;index<collection.length; index++) {
            DynamicObject exRecordDy = collection[index];
            String key = getKey(exRecordDy);
            // A passing record whose key matches an existing urging record only has that record's
            // count raised. Otherwise a new urging record starting at count 1 is created and
            // linked back through exurgingrecord.
            if(successRecordIdList.contains(exRecordDy.getLong("id")) && !exitKeySet.contains(key)){
                //如果没有存在催办记录之中
                long id = ids[index];
                DynamicObject urgingDy = urgingRecordServiceHelper.generateEmptyDynamicObject();
                urgingDy.set("id",id);
                urgingDy.set("personid",exRecordDy.get("personid"));
                urgingDy.set("attfilevid",exRecordDy.get("attfilevid"));
                urgingDy.set("recorddate",exRecordDy.get("recorddate"));
                urgingDy.set("attitemid",exRecordDy.get("attitemid"));
                urgingDy.set("attitemvalue",exRecordDy.get("attitemvalue"));
                urgingDy.set("punchcardpair",exRecordDy.get("punchcardpair"));
                urgingDy.set("punchcardpoint",exRecordDy.getString("punchcardpoint"));
                urgingDy.set("urgingcount",1);
                insertUrgingList.add(urgingDy);
                exRecordDy.set("exurgingrecord",id);
                updateExRecordList.add(exRecordDy);
            }
        }
        // Existing urging records are updated, new ones saved, and the linked exception records
        // updated; the last two calls receive empty arrays when nothing is new.
        if(urgingRecords != null &&  urgingRecords.length>0){
            urgingRecordServiceHelper.update(urgingRecords);
        }
        urgingRecordServiceHelper.save(insertUrgingList.toArray(new DynamicObject[0]));
        serviceHelper.update(updateExRecordList.toArray(new DynamicObject[0]));
    }

    /**
     * Joins the five values with no separator: file version 10, item 20, pair 30 and point 1 give
     * "1020301" followed by the yyyy-MM-dd day. urgingCount compares these keys across exception
     * and urging records, which read the same field paths.
     */
    private String getKey(DynamicObject dy) {
        //拼接key  考勤档案 + 考勤项目id + 打卡时间对 + 打卡点 + 异常日期
        String exRecordDateStr = DateUtils.formatDate(dy.getDate("recorddate"), "yyyy-MM-dd");
        return dy.getString("attfilevid.id") + dy.getString("attitemid.id") + dy.getString("punchcardpair.id") + dy.getString("punchcardpoint") + exRecordDateStr;
    }

    /**
     * 调用消息服务 发送消息
     */
    private void sendMessage(List<DynamicObject> exPushDyList) {
        // The push records are reloaded by id so referenced data such as the msgtemplate channel
        // and number and the receiver fields can be read.
        List<Long> idList = exPushDyList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        DynamicObject[] exPushRecords = exPushRecordServiceHelper.loadDynamicObjectArray(new QFilter("id", "in", idList).toArray());
        //检查是否有用的用户
        Set<Long> sysUserIds = Sets.newHashSetWithExpectedSize(exPushRecords.length);
        for (DynamicObject exPushRecord : exPushRecords) {
            DynamicObject receiverDy = exPushRecord.getDynamicObject("receiver");
            if (receiverDy != null) {
                sysUserIds.add(receiverDy.getLong("id"));
            }
        }
        //查询存在的系统用户
        HRBaseServiceHelper sysUser = new HRBaseServiceHelper("bos_user");
        // Receivers whose id is not found in bos_user are marked with push status 2 in the loop
        // below.
        DynamicObject[] userDataArr = sysUser
                .query("id", new QFilter[]{new QFilter("id", "in", sysUserIds)});
        Set<Long> sysUserIdSet = Sets.newHashSetWithExpectedSize(exPushRecords.length);
        for (DynamicObject dynamicObject : userDataArr) {
            sysUserIdSet.add(dynamicObject.getLong("id"));
        }


        String rapidProcessUrl = buildRapidProcessUrl();
        List<MessageInfo> messageInfoList = Lists.newArrayListWithExpectedSize(exPushRecords.length);
        Map<Long, Long> refMap = Maps.newHashMapWithExpectedSize(exPushRecords.length);
        // Message ids are generated up front so each one can be tied to its push record in refMap
        // and matched against the ids the message center reports as sent.
        long[] longs = ID.genLongIds(exPushRecords.length);
        String empty = "";
        for (int index = 0; index< exPushRecords.length; index ++) {
            DynamicObject exPushRecord = exPushRecords[index];
            MessageInfo message = new MessageInfo();
            message.setType("message");
            String msgChannel = exPushRecord.getString("msgtemplate.msgchannel");
            message.setNotifyType(msgChannel);
            // Status 1 is set for the mcenter channel; the receiver check right after can
            // overwrite it with 2.
            if(HRStringUtils.equals("mcenter", msgChannel)){
                //对接消息中心
                exPushRecord.set("pushstatus","1");
            }
            DynamicObject receiverDy = exPushRecord.getDynamicObject("receiver");
            if(receiverDy == null || !sysUserIdSet.contains(receiverDy.getLong("id"))){
                exPushRecord.set("pushstatus","2");
            }
            message.setTemplateNumber(exPushRecord.getString("msgtemplate.number"));
            String name1 = receiverDy != null ? receiverDy.getString("name") : empty;
            String number1 = receiverDy != null ? receiverDy.getString("number") : empty;
            LocaleString messContent = new LocaleString();
            messContent.setLocaleValue(ExRecordKDStringHelper.messageContent(name1, number1, exPushRecord.getString("exinfo")));
            message.setMessageContent(messContent);
            message.setBizDataId(exPushRecord.getLong("id"));
            message.setEntityNumber("wtte_expushrecord");
            List<Long> userIds = new ArrayList<>(10);
            userIds.add(exPushRecord.getLong("receiver.id"));
            message.setUserIds(userIds);
            message.setSenderId(UserServiceHelper.getCurrentUserId());
            message.setTag(ExRecordKDStringHelper.urging());
            LocaleString localeString = new LocaleString();
            localeString.setLocaleValue(ExRecordKDStringHelper.urging());
            message.setMessageTag(localeString);
            message.setTitle(ExRecordKDStringHelper.urging());
            message.setContentUrl(rapidProcessUrl);
            long ll = longs[index];
            message.setId(ll);
            refMap.put(exPushRecord.getLong("id"), ll);
            //编号中的"__"替换为接收人编号
            String number = exPushRecord.getString("number");
            // Every "__" becomes the receiver number wrapped in underscores, e.g. "EX__001" with
            // receiver number "P7" becomes "EX_P7_001".
            String newNumber = number.replaceAll("__", "_" + exPushRecord.getString("receiver.number") + "_");
            exPushRecord.set("number", newNumber);
            message.setNestBillno("wtte_expushrecord");
            messageInfoList.add(message);
        }
        Map<String, Object> stringObjectMap = MessageCenterServiceHelper.batchSendMessages(messageInfoList);
        List<Long> successId = Lists.newArrayListWithExpectedSize(exPushRecords.length);
        // Only a reply whose success flag is true yields sent ids; otherwise successId stays empty
        // and every push record below is marked status 2.
        if (stringObjectMap != null && stringObjectMap.get("success") != null &&
                (Boolean) stringObjectMap.get("success")) {
            HashMap<String, Object> data = (HashMap<String, Object>) stringObjectMap.get("data");
            if(data != null){
                successId = (ArrayList<Long>) data.get("successMsgIds");
            }
        }
        // A push record stores its message id only when that id is among the sent ones, and
        // otherwise gets status 2. A record already set to 2 above stays 2 even when sent. All
        // records, with their rewritten numbers, are then written back in one update.
        for (int index = 0; index < exPushRecords.length; index ++) {
            DynamicObject exPushRecord = exPushRecords[index];
            long id = exPushRecord.getLong("id");
            Long msgId = refMap.get(id);
            if(msgId != null && successId.contains(msgId)){
                exPushRecord.set("msgid",msgId);
            }else{
                exPushRecord.set("pushstatus","2");
            }
        }
        exPushRecordServiceHelper.update(exPushRecords);
    }

    /**
     * 构造url
     */
    private static String buildRapidProcessUrl() {
        // Produces the domain context URL followed by formId, type, openStyle, appName and
        // entityNumber pairs joined by '&', with no trailing separator. Every message uses it as
        // its content URL.
        StringBuilder stringBuilder = new StringBuilder();
        char EQU = '=';
        char and = '&';
        stringBuilder.append(UrlService.getDomainContextUrl()).append("/?");
        stringBuilder.append("formId").append(EQU).append("wtbs_rapidprocess").append(and);
        stringBuilder.append("type").append(EQU).append("base").append(and);
        stringBuilder.append("openStyle").append(EQU).append("modal").append(and);
        //应用名
        stringBuilder.append("appName").append(EQU).append("wtss").append(and);
        stringBuilder.append("entityNumber").append(EQU).append("wtss_pcpersonhome");
        return stringBuilder.toString();

    }

    /**
     * 赋值催办推送记录，
     *
     * @return 成功数量
     */
    private int emptyExPushRecordAssignment(List<DynamicObject> exPushDyList, List<Map<String, Object>> list, Map<Long, Long> personIdToUserIdMap, long msgTemplateId,
                                            List<Long> successRecordIdList) {
        // Starts from the total and subtracts one for each record that failed a check or whose
        // person has no user. For example, 5 maps with 1 failure and 1 user-less person give 3.
        int successNum = list.size();
        //一个文件id 对应一个 推送记录
        Map<String, List<Map<String, Object>>> successMap = Maps.newHashMapWithExpectedSize(list.size());
        for (Map<String, Object> map : list) {
            Object reason = map.get("failreason");
            if (reason != null) {
                successNum--;
                continue;
            }
            // Persons missing from the lookup yield null, and a user id of 0 is also treated as
            // having no receiver.
            Long receiverId = personIdToUserIdMap.get((Long) map.get("personid"));
            if (receiverId == null || receiverId == 0) {
                successNum--;
                // map.get returns Object, so List.remove(Object) is chosen and the record id is
                // removed by value, not by index.
                successRecordIdList.remove(map.get("id"));
                continue;
            }
            // Grouping by attendance file id gives one push record per file: the 3 passing maps
            // above spread over 2 files would produce 2 push records.
            String key = String.valueOf(map.get("attfileid"));
            List<Map<String, Object>> subList = successMap.get(key);
            if (subList == null) {
                subList = Lists.newArrayListWithExpectedSize(4);
            }
            subList.add(map);
            successMap.put(key, subList);
        }
        // Also reached when every map failed, returning 0 without saving anything.
        if (successMap.isEmpty()) {
            return 0;
        }
        //赋值
        Set<Map.Entry<String, List<Map<String, Object>>>> entries = successMap.entrySet();
        Iterator<Map.Entry<String, List<Map<String, Object>>>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<Map<String, Object>>> next = iterator.next();
            List<Map<String, Object>> value = next.getValue();
            DynamicObject exPushDy = getExPushDy(value, personIdToUserIdMap, msgTemplateId);
            if (exPushDy != null) {
                exPushDyList.add(exPushDy);
            }
        }
        if (!exPushDyList.isEmpty()) {
            exPushRecordServiceHelper.save(exPushDyList.toArray(new DynamicObject[0]));
        }
        return successNum;
    }

    /**
     * 赋值单条催办推送记录
     */
    private static DynamicObject getExPushDy(List<Map<String, Object>> list, Map<Long, Long> personIdToUserIdMap, long msgTemplateId) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Receiver and name come from the first map only, so each group is taken to belong to a
        // single person.
        Map<String, Object> map1 = list.get(0);
        Long personId = (Long) map1.get("personid");
        Long receiver = personIdToUserIdMap.get(personId);
        if (receiver == null || receiver == 0) {
            return null;
        }
        DynamicObject exPushRecord = exPushRecordServiceHelper.generateEmptyDynamicObject();
        exPushRecord.set("name", ExRecordKDStringHelper.exPushName((String) map1.get("name")));
        exPushRecord.set("rectype", "A");
        exPushRecord.set("receiver", receiver);
        // A fresh empty wtte_expushrecord object is passed to the code rule service to produce the
        // number; sendMessage later rewrites its "__" part.
        exPushRecord.set("number", CodeRuleServiceHelper.getNumber("wtte_expushrecord",
                BusinessDataServiceHelper.newDynamicObject("wtte_expushrecord"), null));
        exPushRecord.set("msgtemplate", msgTemplateId);
        // Status 0 is the starting value that sendMessage may change to 1 or 2.
        exPushRecord.set("pushstatus", "0");
        exPushRecord.set("bizcreator",
                UserServiceHelper.getCurrentUser("name").getString("name") + "-" + UserServiceHelper.getCurrentUser("number").getString("number"));
        Date date = new Date();
        exPushRecord.set("pushtime", date);
        exPushRecord.set("createtime", date);
        //按异常日期汇总：日期：异常类型，次数大于1时追加次数
        Map<Date, Map<String, Integer>> exRecordMap =  new HashMap<>(16);
        // Counts records per day and per "formatted day + colon + exception type name" text. Two
        // records of the same type on one day become one entry with count 2.
        for (Map<String, Object> stringObjectMap : list) {
            Date recordDate = (Date)stringObjectMap.get("exdate");
            Map<String, Integer> keyToCountMap = exRecordMap.computeIfAbsent(recordDate, key -> new HashMap<>(16));
            String recordDateStr = (String)stringObjectMap.get("recorddate");
            String exName = (String)stringObjectMap.get("extypename");
            String sign = recordDateStr+"\uff1a" + exName;
            Integer count = keyToCountMap.get(sign);
            if (count == null){
                count = 0;
            }
            keyToCountMap.put(sign, count+1);
        }
        Map<Date, Map<String, Integer>> exRecordSortMap = new LinkedHashMap<>(16);

        //对key进行排序
        exRecordMap.entrySet().stream()
                .sorted(Collections.reverseOrder(Map.Entry.comparingByKey()))
                .forEachOrdered(param -> exRecordSortMap.put(param.getKey(), param.getValue()));
        Set<Map.Entry<Date, Map<String, Integer>>> entries = exRecordSortMap.entrySet();
        Iterator<Map.Entry<Date, Map<String, Integer>>> iterator = entries.iterator();
        StringBuilder exRecordMsg = new StringBuilder();
        while (iterator.hasNext()) {
            Map.Entry<Date, Map<String, Integer>> next = iterator.next();
            Map<String, Integer> value = next.getValue();
            if (value != null) {
                 Set<Map.Entry<String, Integer>> entries1 = value.entrySet();
                 Iterator<Map.Entry<String, Integer>> iterator1 = entries1.iterator();
                 while (iterator1.hasNext()) {
                     Map.Entry<String, Integer> next1 = iterator1.next();
                     String key = next1.getKey();
                     exRecordMsg.append(key);
                     Integer count = next1.getValue();
                     // The count suffix is added only for repeated entries, and each entry ends
                     // with a newline. exinfo thus holds one line per day and type, which
                     // sendMessage puts into the message content.
                     if (count != null && count > 1) {
                         exRecordMsg.append(ExRecordKDStringHelper.count(count));
                     }
                     exRecordMsg.append('\n');
                 }

            }
        }
        exPushRecord.set("exinfo", exRecordMsg.toString());
        return exPushRecord;
    }


    /**
     * 查询人员对应的用户id
     */
    private Map<Long, Long> getUser(Set<Long> personIdSet) {
        Map<Long, Long> personIdToUserId = Maps.newHashMapWithExpectedSize(personIdSet.size());
        List<Long> pids = new ArrayList<>(10);
        Map<String, List<Long>> idMaps = new HashMap<>(16);
        pids.addAll(personIdSet);
        //获取人员id
        idMaps.put("person", pids);
        LOG.info("ExUrgingService.getUser invokeHRMPService");
        // Sends the person ids to the hrpi person service under the "person" key. The reply is
        // read as "data" keyed by person id, with the user id stored under "user".
        Map<String, Map<Long, Map<String, Long>>> userMap = (Map<String, Map<Long, Map<String, Long>>>) WTCServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
        // A null reply yields an empty map, so every record is then counted as having no receiver.
        if (userMap == null) {
            LOG.info("ExUrgingService.getUser invokeHRMPService result is null");
            return personIdToUserId;
        }
        Map<Long, Map<String, Long>> userAllInfoMap = userMap.get("data");
        if (userAllInfoMap != null) {
            Set<Map.Entry<Long, Map<String, Long>>> userEntries = userAllInfoMap.entrySet();
            for (Map.Entry<Long, Map<String, Long>> userEntry : userEntries) {
                Long personId = userEntry.getKey();
                Map<String, Long> userInfo = userEntry.getValue();
                //用户id
                personIdToUserId.put(personId, userInfo.get("user"));
            }

        }
        return personIdToUserId;
    }




    private DynamicObject[] check(List<Long> exRecordIdList, Set<Long> personIdSet, List<Map<String, Object>> list,List<Long> successRecordIdList) {
        // Loads the full exception records; when none load, list stays empty and the null or empty
        // array is returned.
        DynamicObject[] collection = serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", exRecordIdList)});
        if (collection == null || collection.length == 0) {
            return collection;
        }
        Map<Long, DynamicObject> recordMap = Maps.newHashMapWithExpectedSize(exRecordIdList.size());
        //考勤档案boid集合
        Set<Long> attBoIdSet = Sets.newHashSetWithExpectedSize(exRecordIdList.size());

        for (DynamicObject record : collection) {
            attBoIdSet.add(record.getLong("attfileid.boid"));
            recordMap.put(record.getLong("id"), record);
        }
        //判断是否有档案权限 attFileMap考勤档案拥有的权限
        List<Long> attFileBoIdList = new ArrayList<>(attBoIdSet);
        // Permission and state lookups run once for all distinct file boids rather than once per
        // record.
        Map<Long, List<DynamicObject>> attFileMap = getPerAttInfo(attFileBoIdList);
        //状态
        Map<Long, Map<String, Object>> attStateInfoMap = getAttStateInfo(attFileBoIdList);
        // Results follow the caller's id order. Ids without a loaded record produce no map, and a
        // repeated id produces repeated maps.
        for (Long id : exRecordIdList) {
            //校验失败原因(推送失败)
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(exRecordIdList.size());
            map.put("id", id);
            DynamicObject record = recordMap.get(id);
            if (record == null) {
                continue;
            }
            //考勤档案boid
            long attFileBoId = record.getLong("attfileid.boid");
            //异常日期
            Date recordDate = record.getDate("recorddate");
            //异常结果
            DynamicObject attItemDy = record.getDynamicObject("attitemid");
            //是否已经确认 1=已确认
            if (HRStringUtils.equals("1",record.getString("confirmstatus"))){
                // Checks stop at the first failure, in this order: already confirmed, no
                // attendance item, no permitted file version covering the date, then file state.
                // Only a record passing all of them adds its person and id to the shared
                // collections.
                map.put("failreason", ExRecordKDStringHelper.sure());
                map.put("tips", ExRecordKDStringHelper.sureTips());
                //是否有异常结果
            } else if (HRObjectUtils.isEmpty(attItemDy)) {
                map.put("failreason", ExRecordKDStringHelper.notResultReason());
                map.put("tips", ExRecordKDStringHelper.notResultTips());
            } else if (!havePer(attFileMap, attFileBoId, recordDate)) {
                map.put("failreason", ExRecordKDStringHelper.notPer());
                map.put("tips", ExRecordKDStringHelper.notPerTips());
            } else {
                //校验考勤档案状态,是否冻结、封存、锁定
                boolean checkResult = checkAttState(attStateInfoMap, attFileBoId, recordDate, map);
                // checkAttState writes its own failreason into map, but returns false without one
                // when no state info exists for the file.
                if (checkResult) {
                    personIdSet.add(record.getDynamicObject("personid").getLong("id"));
                    successRecordIdList.add(record.getLong("id"));
                }
            }
            // These fields are filled for failed records too, so the parent can list them
            // alongside their reasons.
            map.put("personid", record.getLong("personid.id"));
            map.put("attfileid", record.getLong("attfileid.id"));
            map.put("attitemid", record.getLong("attitemid.id"));
            map.put("name", record.getString("personid.name"));
            map.put("number", record.getString("personid.number"));
            map.put("shiftdate", record.getDate("shiftdate"));
            //异常类型名称
            map.put("extypename", record.getString("exattributeid.name"));
            // Rounded to 2 places with HALF_DOWN: 1.235 becomes 1.23 and 1.236 becomes 1.24.
            map.put("attitemvalue", record.getBigDecimal("attitemvalue").setScale(2,RoundingMode.HALF_DOWN));
            map.put("timeunit", record.getString("attitemvid.unit"));
            map.put("confirmstatus", record.getString("confirmstatus"));
            //考勤档案boid
            map.put("boid", attFileBoId);
            map.put("exdate", recordDate);
            // exdate keeps the Date for grouping and sorting in getExPushDy, while recorddate is
            // the yyyy-MM-dd text used in the message lines.
            map.put("recorddate", DateUtils.formatDate(recordDate, "yyyy-MM-dd"));
            map.put("extypeid", record.getLong("exattributeid.id"));
            list.add(map);
        }
        return collection;
    }

    private boolean checkAttState(Map<Long, Map<String, Object>> attStatMap, Long attFileBoId, Date recordDate, Map<String, Object> map) {
        // Missing state info returns false with no failreason set, so the record neither succeeds
        // nor carries a reason.
        Map<String, Object> stateMap = attStatMap.get(attFileBoId);
        if (stateMap == null || stateMap.isEmpty()) {
            return false;
        }
        boolean checkResult = false;
        Date frozenStartDate = (Date) stateMap.get("frozenstartdate");
        Date frozenEndDate = (Date) stateMap.get("frozenenddate");
        Date lockTo = (Date) stateMap.get("lockto");
        Date storageTo = (Date) stateMap.get("storageto");

        // Frozen is tested first and needs both bounds. Sealed and locked follow, each matching a
        // record date on or before its bound, so a date covered by both reports sealed.
        if (Objects.nonNull(frozenStartDate) && Objects.nonNull(frozenEndDate) && WTCDateUtils.betweenDay(recordDate, frozenStartDate, frozenEndDate)) {
            map.put("failreason", ExRecordKDStringHelper.freeze());
            map.put("tips", ExRecordKDStringHelper.freezeTips());
        } else if (Objects.nonNull(storageTo) && recordDate.compareTo(storageTo) <= 0) {
            map.put("failreason", ExRecordKDStringHelper.seal());
            map.put("tips", ExRecordKDStringHelper.sealTips());
        } else if (Objects.nonNull(lockTo) && recordDate.compareTo(lockTo) <= 0) {
            map.put("failreason", ExRecordKDStringHelper.lock());
            map.put("tips", ExRecordKDStringHelper.lockTips());
        } else {
            checkResult =  true;
        }
        return checkResult;
    }

    private Map<Long, Map<String, Object>> getAttStateInfo(List<Long> attFileBoIdList) {
        // The result is keyed by file boid, with the frozen, lock and storage dates that
        // checkAttState reads.
        return (Map<Long, Map<String, Object>>) WTCServiceHelper.invokeWtcWtpBizService("IAttStateInfoService", "queryAttStateInfoByFileBoId", new Object[]{attFileBoIdList});
    }


    /**
     * 根据档案权限，考勤档案，目标时间  判断是否拥有权限
     */
    private boolean havePer(Map<Long, List<DynamicObject>> attFileMap, Long attFileBoId, Date recordDate) {
        // A boid absent from the permitted map means the user may see no version of that file.
        List<DynamicObject> attFileList = attFileMap.get(attFileBoId);
        if (attFileList == null) {
            return false;
        }
        for (DynamicObject attFileDy : attFileList) {
            Date bsed = attFileDy.getDate("bsed");
            Date bsled = attFileDy.getDate("bsled");
            // A version counts only when all three dates are present and the record date lies
            // inside its inclusive bsed to bsled range. With several versions, any one covering
            // the date is enough.
            if (recordDate != null && bsed != null && bsled != null && bsed.compareTo(recordDate) <= 0 && recordDate.compareTo(bsled) <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取考勤档案的权限
     */
    private Map<Long, List<DynamicObject>> getPerAttInfo(List<Long> attFileBoIdList) {
        // Fetches organisation permission for the current user on wtte_exrecord. The data-rule
        // call below uses the same app, entity and permission item arguments.
        HasPermOrgResult allPermOrg = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrg(UserServiceHelper.getCurrentUserId(), "wtte", "wtte_exrecord", "47150e89000000ac");
        AttFileQueryParam havePer = new AttFileQueryParam(false);
        // With permission on every organisation no org restriction is set; otherwise the query is
        // limited to the permitted org ids.
        if (!allPermOrg.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = allPermOrg.getHasPermOrgs();
            Set<Long> orgSetIds = Sets.newHashSetWithExpectedSize(hasPermOrgs.size());
            orgSetIds.addAll(hasPermOrgs);
            havePer.setOrgSetIds(orgSetIds);
        }
        QFilter dataRuleForBdProp = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(), "wtte", "wtte_exrecord", "attfilevid", "47150e89000000ac", null);

        QFilter selectId = new QFilter("boid", "in", attFileBoIdList);
        // The data rule for the attfilevid property, when one exists, is ANDed onto the boid
        // filter.
        if (dataRuleForBdProp != null) {
            selectId.and(dataRuleForBdProp);
        }
        havePer.setqFilter(selectId);
        // The query service's own auth check is switched off, so permission comes only from the
        // org set and filter built here.
        havePer.setAuthCheck(Boolean.FALSE);
        havePer.setBeCurrent(Boolean.FALSE);
        havePer.setProperties("id,boid,number,name,bsed,bsled");
        List<DynamicObject> havePerAttFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(havePer);
        Map<Long, List<DynamicObject>> map = Maps.newHashMapWithExpectedSize(havePerAttFileList.size());
        // Rows are grouped by boid, so a file with several rows maps to a list that havePer scans
        // for a covering date range.
        for (DynamicObject dy : havePerAttFileList) {
            //boid
            long boId = dy.getLong("boid");
            List<DynamicObject> list = map.get(boId);
            if (list == null) {
                list = Lists.newArrayListWithExpectedSize(16);
            }
            list.add(dy);
            map.put(boId, list);
        }
        return map;
    }

}
