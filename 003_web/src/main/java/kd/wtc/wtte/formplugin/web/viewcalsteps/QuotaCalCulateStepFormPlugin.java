/*
 * Shows how one quota detail record was calculated, step by step. Before data binding it loads the
 * record from the current or history quota table, picks the matching stored calculation JSON and
 * decodes it into a plan of phases, steps and buckets. It keeps only the buckets reachable from
 * the record's source ids by walking parent links, and puts them back under their steps. It then
 * fills the person header fields and adds, inside the phase panel for each step, a parameter
 * subform and a bucket-list subform, plus anchor navigation. A Donothing operation with key
 * refresh pushes the view again.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.ai.util.JsonUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AnchorItems;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Donothing;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.jsondto.QuotaAccountPlanJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaBucketJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaPhaseJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaRuleJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaStepJsonDto;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountSteps;

import org.apache.commons.lang3.StringUtils;

public class QuotaCalCulateStepFormPlugin extends HRCoreBaseBillEdit {


    private static final Log LOG = LogFactory.getLog(QuotaCalCulateStepFormPlugin.class);

    private static final String WTC_WTTE_FORMPLUGIN = "wtc-wtte-formplugin";

    /**
     * Upper bound for hiding the panels calparameters1 to calparameters9 before binding;
     * loadPhaseInfo then reveals one panel per phase, numbering phases from 1.
     */
    private static final int MAX_TIME_SEQ_NUM = 9;

    /**
     * Shared static helper over the stored calculation JSON rows, which are looked up by person,
     * quota type, period number and version.
     */
    private static HRBaseServiceHelper dataJsonHelper = new HRBaseServiceHelper("wtte_quotadatajson");

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //设置关联的时间片段绑定选项卡不可见
        for (int i = 1; i <= MAX_TIME_SEQ_NUM; i++) {
            getView().setVisible(Boolean.FALSE, "calparameters" + i);
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //获取自定义参数
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        QFilter qFilter = new QFilter("id", "=", customParams.get("id"));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_quotadetail");
        // Only the presence of key_fromHis counts, not its value: any value reads the record from
        // the history table instead of the current one.
        if (customParams.containsKey("key_fromHis")) {
            helper = new HRBaseServiceHelper("wtte_quotadetahis");
        }
        DynamicObject reCoredHisObj = helper.loadDynamicObject(new QFilter[]{qFilter});
        String sourceAttItemIds = reCoredHisObj.getString("sourceattitemids");
        // sourceattitemids is a comma-separated list of bucket ids, and empty pieces are dropped:
        // for example "12,,34," gives ["12","34"]. Each piece is trimmed before parsing further
        // down.
        String[] split = sourceAttItemIds.split(",");
        List<String> parentIds = Arrays.stream(split)
                .filter(HRStringUtils::isNotEmpty)
                .collect(Collectors.toList());
        Long personId = reCoredHisObj.getLong("attfileid.attperson.id");
        Long attItemId = reCoredHisObj.getLong("attitemvid.id");
        // The generation time is formatted to a day string and parsed back, so the time of day is
        // dropped; if parsing fails, parse stays null and owndate is later set to null.
        String genTime = HRDateTimeUtils.format(reCoredHisObj.getDate("gentime"), "yyyy-MM-dd");
        String version = reCoredHisObj.getString("version");
        Date parse = null;
        try {
            parse = new SimpleDateFormat("yyyy-MM-dd").parse(genTime);
        } catch (ParseException parseException) {
            LOG.error(parseException);
        }
        Integer periodNum = reCoredHisObj.getInt("periodnum");
        Long qtTypeId = reCoredHisObj.getLong("qttypeid.id");
        Long attFileBid = reCoredHisObj.getLong("attfileid.id");
        QFilter dataJson_personQFilter = new QFilter("personid", "=", personId);
        QFilter qtTypeIdQfilter = new QFilter("qttypeid", "=", qtTypeId);
        QFilter periodNumQfilter = new QFilter("periodnum", "=", periodNum);
        QFilter versionQFilter = new QFilter("version", "=", version);
        DynamicObject dataJsonObj = null;
        DynamicObject[] dataJsonObjs = dataJsonHelper.loadDynamicObjectArray(new QFilter[]{dataJson_personQFilter, qtTypeIdQfilter, periodNumQfilter, versionQFilter});
        // If nothing matches this quota type and period, the query runs again with quota type 0
        // and period number 0, keeping the same person and version.
        if (dataJsonObjs.length == 0) {
            //原来的数据是0,重新查一遍
            QFilter deductChainTypeFilter = new QFilter("qttypeid", "=", 0L);
            QFilter deductChainPeriodNumFilter = new QFilter("periodnum", "=", 0L);
            dataJsonObjs = dataJsonHelper.loadDynamicObjectArray(new QFilter[]{dataJson_personQFilter, deductChainTypeFilter, deductChainPeriodNumFilter, versionQFilter});
        }
        if (dataJsonObjs != null && dataJsonObjs.length > 0) {
            // Takes the first row whose attendance file id equals the record's. A single row is
            // used even when its file differs, but with two or more rows and no match, dataJsonObj
            // stays null and nothing is rendered.
            for (int i = 0; i < dataJsonObjs.length; i++) {
                DynamicObject dynamicObject = dataJsonObjs[i];
                if (attFileBid.equals(dynamicObject.getLong("attfileid.id"))) {
                    dataJsonObj = dynamicObject;
                    break;
                }
                if (dataJsonObjs.length == 1) {
                    dataJsonObj = dataJsonObjs[0];
                }
            }
        }
        if (null != dataJsonObj) {
            String dataJson = dataJsonObj.getString("datajson");
            QuotaAccountPlanJsonDto quotaAccountPlanJsonDto = null;
            try {
                quotaAccountPlanJsonDto = (QuotaAccountPlanJsonDto) JsonUtil.decodeFromString(dataJson, QuotaAccountPlanJsonDto.class);
                LOG.info("quotaAccountPlanJsonDto->{},dataJson->{}", quotaAccountPlanJsonDto, dataJson);
            } catch (Exception jsonProcessingException) {
                LOG.error("jsonProcessingException_error", jsonProcessingException);
            }
            // Returning here leaves every calparameters panel hidden and adds no anchors.
            if (quotaAccountPlanJsonDto == null) {
                LOG.info("quotaAccountPlanJsonDto is null, personId={},attItemId={},genTime={} ", personId, attItemId, genTime);
                return;
            }
            List<QuotaBucketJsonDto> currentList = new ArrayList<>(16);
            List<QuotaBucketJsonDto> allBucketJsonDto = quotaAccountPlanJsonDto.takeAllBucketJsonDto();
            // A piece that is not numeric after trimming makes Long.parseLong throw
            // NumberFormatException.
            List<Long> parent = parentIds.stream().map(parentId -> Long.parseLong(parentId.trim())).collect(Collectors.toList());
            // These steps must run in this order: collect the buckets reachable from the source
            // ids, remove duplicates (which depends on the DTO's equals), and only then replace
            // each step's bucket list with the reduced set.
            getCurrentList(currentList, allBucketJsonDto, parent);
            currentList = currentList.stream().distinct().collect(Collectors.toList());
            getCurrentPlanDto(quotaAccountPlanJsonDto, currentList);
            quotaAccountPlanJsonDto.clear();
            List<QuotaPhaseJsonDto> phaseList = quotaAccountPlanJsonDto.getPhaseList();
            loadPersonInfo(reCoredHisObj, phaseList, parse);
            List<AnchorItems> headerNode = Lists.newArrayListWithExpectedSize(16);
            String type = (String) customParams.get("type");
            // Builds the anchor tree and the embedded subforms. headerNode is filled here and is
            // read only afterwards, by initMao.
            loadPhaseInfo(phaseList, headerNode, type);
            initMao(headerNode);
        }
    }

    /**
     * ii counts phases from 1 and jj counts steps inside a phase from 1, so the second step of
     * phase 3 is captioned "3.2 name". The phase anchor and all of its step anchors target the
     * same panel, calparameters plus ii.
     */
    private void loadPhaseInfo(List<QuotaPhaseJsonDto> phaseList, List<AnchorItems> headerNode, String type) {
        int ii = 1;
        String phaseLangName = ResManager.loadKDString("阶段%1$s: %2$s", "CalCulateStepFormPlugin_0", WTC_WTTE_FORMPLUGIN);
        for (QuotaPhaseJsonDto phase : phaseList) {
            int jj = 1;
            List<QuotaStepJsonDto> steps = phase.getSteps();
            AnchorItems phaseAnchor = new AnchorItems();
            String phaseName = String.format(Locale.ROOT, phaseLangName, ii, phase.getName());
            phaseAnchor.setCaption(phaseName);
            phaseAnchor.setTarget("calparameters" + ii);
            List<AnchorItems> stepNodes = new ArrayList<>(16);

            for (int i = 0; i < steps.size(); i++) {
                QuotaStepJsonDto stepJsonDto = steps.get(i);
                AnchorItems stepNode = new AnchorItems();
                String stepName = ii + "." + jj + " " + stepJsonDto.getName();
                stepNode.setCaption(stepName);
                stepNode.setTarget("calparameters" + ii);
                stepNodes.add(stepNode);
                List<Map<String, Object>> tempList = new ArrayList<>(16);
                List<QuotaBucketJsonDto> bucketDtoList = stepJsonDto.getBucketDto();
                // The loop index i is 0-based, so only the rows of the first step in a phase carry
                // the phase name.
                dealWithBucketDto(phaseName, i, stepName, tempList, bucketDtoList);
                tempList = tempList.stream().distinct().collect(Collectors.toList());

                // Made visible once per step, so a phase that has no steps keeps its panel hidden
                // even though its anchor is still added.
                getView().setVisible(true, "calparameters" + ii);
                // The parameter subform for step jj goes into the first flex of that step's pair
                // inside the phase panel.
                loadParmForm(createFlex(true, ii, jj), "wtte_quotaphasewithstep", tempList);

                String stepListFlex = createFlex(false, ii, jj);
                String attItemPage = "wtte_quotaattvalueraw";
                switch (type) {
                    case "LB-008":
                        boolean is = PreDataAccountSteps.QU_1140_S.equals(stepJsonDto.getStepId());
                        if (is) {
                            attItemPage = "wtte_quotaattvalueraw";
                        }
                        break;
                    default:
                        break;
                }
                loadForm(stepListFlex, attItemPage, bucketDtoList);
                jj++;
            }
            phaseAnchor.setItems(stepNodes);
            headerNode.add(phaseAnchor);
            ii++;
        }
    }

    /**
     * Gives each step two child flexes in the phase panel, with the parameter flex before the list
     * flex: for j = 1 the indexes are 0 and 1, and for j = 2 they are 2 and 3. This keeps the
     * pairs in step order.
     */
    private String createFlex(boolean isStep, int i, int j) {
        Container flexPanel = getView().getControl("calparameters" + i);
        int index;
        String newFlexKey;
        if (isStep) {
            index = (j - 1) * 2;
            newFlexKey = "stepflex" + i + j;
        } else {
            index = 2 * j - 1;
            newFlexKey = "steplistflex" + i + j;
        }
        // Any existing control with the same key is deleted first, so binding again replaces the
        // flex instead of adding a second one.
        flexPanel.deleteControls(new String[]{newFlexKey});
        FlexPanelAp childFlex = new FlexPanelAp();
        childFlex.setKey(newFlexKey);
        flexPanel.insertControls(index, Collections.singletonList(childFlex.createControl()));

        return newFlexKey;
    }

    /**
     * Builds one parameter row per bucket, holding the step name, the rule id and the rule source
     * entity. The ii parameter here is the 0-based step index, not the phase number.
     */
    private void dealWithBucketDto(String phaseName, int ii, String stepName, List<Map<String, Object>> tempList, List<QuotaBucketJsonDto> bucketDtoList) {
        for (QuotaBucketJsonDto bucketDto : bucketDtoList) {
            Long ruleVId = bucketDto.getParamId();
            String ruleSource = bucketDto.getEntityName();
            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(6);
            if (ii == 0) {
                paramMap.put("phasename", phaseName);
            }
            paramMap.put("stepname", stepName);
            paramMap.put("rulevid", ruleVId);
            paramMap.put("rulesource", ruleSource);
            List<QuotaRuleJsonDto> quotaRuleJsonDto = bucketDto.getQuotaRuleJsonDtoList();
            // When a bucket has rule entries, rulevid and rulesource are replaced by comma-joined
            // lists: for example, rules with ids 5 and 7 on entities a and b give "5,7" and "a,b".
            if (!CollectionUtils.isEmpty(quotaRuleJsonDto)) {
                paramMap.put("rulevid", StringUtils.join(quotaRuleJsonDto.stream().map(QuotaRuleJsonDto::getParamId).collect(Collectors.toList()), ","));
                paramMap.put("rulesource", StringUtils.join(quotaRuleJsonDto.stream().map(QuotaRuleJsonDto::getEntityName).collect(Collectors.toList()), ","));
            }
            tempList.add(paramMap);
        }
    }

    /**
     * Rebuilds every step's bucket list from the reduced set. All lists are cleared first, so
     * buckets that were not reached never remain under a step.
     */
    private void getCurrentPlanDto(QuotaAccountPlanJsonDto quotaAccountPlanJsonDto, List<QuotaBucketJsonDto> currentList) {
        List<QuotaPhaseJsonDto> phaseList = quotaAccountPlanJsonDto.getPhaseList();
        for (QuotaPhaseJsonDto phase : phaseList) {
            List<QuotaStepJsonDto> steps = phase.getSteps();
            for (QuotaStepJsonDto step : steps) {
                step.setBucketDto(null);
            }
        }
        for (QuotaPhaseJsonDto phase : phaseList) {
            List<QuotaStepJsonDto> steps = phase.getSteps();
            addStepData(currentList, steps);
        }
    }

    /**
     * A step with no matching bucket receives an empty list, not null, which the loops in
     * loadPhaseInfo and dealWithBucketDto rely on.
     */
    private void addStepData(List<QuotaBucketJsonDto> currentList, List<QuotaStepJsonDto> steps) {
        for (QuotaStepJsonDto step : steps) {
            List<QuotaBucketJsonDto> tempList = new ArrayList<>(16);
            Long stepId = step.getStepId();
            for (QuotaBucketJsonDto bucket : currentList) {
                Long bucketStepId = bucket.getStepId();
                // The ids are compared with equals rather than ==, because boxed Long values
                // outside the small-value cache are different objects even when their numbers are
                // equal.
                if (bucketStepId.equals(stepId)) {
                    tempList.add(bucket);
                }
            }
            step.setBucketDto(tempList);
        }
    }

    /**
     * Walks from the given bucket ids up through parentBucketId depth-first and adds each bucket
     * it visits. Ancestors shared by several buckets are added more than once; the caller removes
     * the duplicates.
     */
    private void getCurrentList(List<QuotaBucketJsonDto> currentList, List<QuotaBucketJsonDto> allBucketJsonDto, List<Long> parentIds) {

        for (Long lastId : parentIds) {
            List<QuotaBucketJsonDto> collect1 = allBucketJsonDto.stream().filter(bucket -> bucket.getBucketId().equals(lastId)).collect(Collectors.toList());
            // Only the first bucket with a matching id is kept, and an id that matches no bucket
            // makes get(0) throw IndexOutOfBoundsException.
            QuotaBucketJsonDto bucketJsonDto = collect1.get(0);
            currentList.add(bucketJsonDto);
            List<Long> parentBucketId = bucketJsonDto.getParentBucketId();
            if (!CollectionUtils.isEmpty(parentBucketId)) {
                getCurrentList(currentList, allBucketJsonDto, parentBucketId);
            }
        }
    }

    /**
     * Turns on highlighting on the anchor control and appends the phase anchors built by
     * loadPhaseInfo.
     */
    private void initMao(List<AnchorItems> headerNode) {
        AnchorControl anchorCtl = (AnchorControl) getView().getControl("anchorcontrolap");
        anchorCtl.setHighlight(true);
        anchorCtl.addItems(headerNode);
    }

    /**
     * Fills the header from the quota record and its attendance file: the attendance person, the
     * portrait, name, number, gender, the period date, the item name and code, the phase count,
     * and then the organisation fields.
     */
    private void loadPersonInfo(DynamicObject dynamicObject, List<QuotaPhaseJsonDto> phaseList, Date calculDate) {
        //加载人员信息
        IDataModel dataModel = this.getModel();
        //人员集合
        DynamicObject personDy = dynamicObject.getDynamicObject("attfileid.attperson");
        //人员信息
        personDy = AttendPersonServiceImpl.getInstance().queryAttendPersonByPersonId(personDy.getLong("id"));
        this.getView().getModel().setValue("attperson", personDy);
        //查询头像
        Map<String, Object> personInfoMap = HRPIMServiceImpl.getInstance().getPersonBaseInfo(personDy.getLong("id"));
        String headPic = (String) personInfoMap.get("headsculpture");
        String url = "/images/pc/emotion/default_person_82_82.png";
        // The default portrait is kept unless headsculpture is non-blank and is a different path.
        // A value starting with http, ignoring case, is used as it is; anything else is trimmed
        // and made into a full image URL.
        if (StringUtils.isNotBlank(headPic) && !"/images/pc/emotion/default_person_82_82.png".equals(headPic)) {
            url = (HRStringUtils.isEmpty(headPic) || HRStringUtils.startsWithIgnoreCase(headPic, "http")) ? headPic : UrlService.getImageFullUrl(headPic.trim());
        }
        ImageAp portrait = new ImageAp();
        portrait.setKey("personpicture");
        portrait.setImageKey(url);
        // The portrait is changed by sending new control metadata for personpicture, not by
        // setting a model value.
        this.getView().updateControlMetadata(portrait.getKey(), portrait.createControl());

        //加载人员姓名
        dataModel.setValue("personname", dynamicObject.get("attfileid.attperson.name"));
        //加载人员编号
        dataModel.setValue("personnumber", dynamicObject.get("attfileid.attperson.number"));
        //加载人员性别
        String sexName = personDy.getString("gender.name");
        dataModel.setValue("sex", sexName);
        //加载所属期
        dataModel.setValue("owndate", calculDate);

        dataModel.setValue("ittemname", dynamicObject.get("attitemvid.name"));
        dataModel.setValue("ittemcode", dynamicObject.get("attitemvid.number"));

        // stepsnum receives the number of phases, not the number of steps.
        dataModel.setValue("stepsnum", phaseList.size());

        //加载档案信息
        List<Object> idList = Lists.newArrayListWithExpectedSize(1);
        idList.add(dynamicObject.getLong("attfileid.id"));
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(null, idList);
        // Without an attendance file, the fields company, department, country, employment type,
        // number and the attendance tag stay unset.
        if (dynamicObjects == null || dynamicObjects.isEmpty()) {
            LOG.info("attfileDy  is null, attfileid = {}", dynamicObject.getLong("attfileid"));
            return;
        }
        DynamicObject attFileDy = dynamicObjects.get(0);
        //任职公司
        dataModel.setValue("company", attFileDy.get("org.name"));
        //部门信息
        dataModel.setValue("depempname", attFileDy.get("affiliateadminorg.name"));
        //国家地区
        dataModel.setValue("country", attFileDy.getString("dependency.name"));
        //任职受雇类型
        dataModel.setValue("dependencytype", attFileDy.get("dependencytype.name"));
        //工号
        dataModel.setValue("number", attFileDy.get("number"));
        //考勤标识
        DynamicObject attTag = attFileDy.getDynamicObject("atttag");
        if (null != attTag) {
            dataModel.setValue("atttag", attTag.getString("name"));
            String attendStatus = attTag.getString("attendstatus");
            // The tag's attendance status decides which of the two status badges is shown:
            // attnormal only for the normal code, attstop otherwise. When there is no tag, both
            // badges are left as they are.
            boolean isNormal = HRStringUtils.equals(AttStatusEnum.ATT_NORMAL.getCode(), attendStatus);
            getView().setVisible(isNormal, "attnormal");
            getView().setVisible(!isNormal, "attstop");
        }
    }

    private void stDateInfo(List<QuotaPhaseJsonDto> phaseList, IDataModel dataModel) {
        if (!phaseList.isEmpty()) {
            List<QuotaStepJsonDto> steps = phaseList.get(0).getSteps();
            if (!steps.isEmpty()) {
                QuotaStepJsonDto stepJsonDto = steps.get(0);
                List<QuotaBucketJsonDto> bucketDto = stepJsonDto.getBucketDto();
                if (!bucketDto.isEmpty()) {
                    QuotaBucketJsonDto bucketJsonDto = bucketDto.get(0);
                }
            }
        }
    }

    /**
     * Opens formId inside the container targetKey as a child of this page, passing the step's
     * bucket DTOs under the custom parameter "data".
     */
    private void loadForm(String targetKey, String formId, List<QuotaBucketJsonDto> dataList) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(formId);
        showParameter.setParentPageId(getView().getPageId());
        showParameter.setCustomParam("data", dataList);
        getView().showForm(showParameter);
    }

    /**
     * Opens the parameter subform in the container targetKey, passing the deduplicated parameter
     * rows under "paralist".
     */
    private void loadParmForm(String targetKey, String formId, List<Map<String, Object>> tempList) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(formId);
        showParameter.setParentPageId(getView().getPageId());
        showParameter.setCustomParam("paralist", tempList);
        getView().showForm(showParameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Donothing opation;
        // Only Donothing operations whose key is refresh are handled here; every other operation
        // passes through to the superclass unchanged.
        if (args.getSource() instanceof Donothing) {
            opation = (Donothing) args.getSource();
            if (HRStringUtils.equals(opation.getOperateKey(), "refresh")) {
                // The cast to FormView is needed because updateView is called on FormView, which
                // pushes the current view state to the client.
                FormView view = (FormView) this.getView();
                view.updateView();
            }
        }
    }
}
