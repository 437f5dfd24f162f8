/*
 * Shows, on a bill form, how one person's attendance item on one date was calculated, phase by
 * phase and step by step. When data is bound, it loads the stored calculation-plan JSON for the
 * person, date and version that the opening form passes in. It keeps only the buckets reachable
 * from the given parent ids and their ancestors, and reattaches them to their steps. It then fills
 * the header from the attendance record and the attendance file. It builds one anchor entry per
 * phase, with one child per step, and embeds two child forms per step into that phase's panel: a
 * parameter list and a raw-data list.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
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
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.business.accountplan.AccountPlanBuryPointUtil;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.jsondto.AccountPlanJsonDto;
import kd.wtc.wtbs.common.model.jsondto.BucketJsonDto;
import kd.wtc.wtbs.common.model.jsondto.PhaseJsonDto;
import kd.wtc.wtbs.common.model.jsondto.StepJsonDto;

import org.apache.commons.lang3.StringUtils;

/**
 * 计算步骤（从后台传递参数和查询数据，并且显示）单据插件. <br>
 */
public class CalCulateStepFormPlugin extends HRCoreBaseBillEdit {
	
	/**
	 * Shared logger; the parse, JSON-decode and missing-data branches below only log and carry on
	 * or return, so this is where those failures show up.
	 */
	private static final Log LOG = LogFactory.getLog(CalCulateStepFormPlugin.class);
	/**
	 * Resource project name passed to ResManager.loadKDString when the localized phase caption
	 * template is loaded.
	 */
	private static final String WTC_WTTE_FORMPLUGIN = "wtc-wtte-formplugin";
	/**
	 * Number of phase panels the form provides, keyed "calparameters1" to "calparameters9";
	 * beforeBindData hides exactly this many before any phase is drawn.
	 */
	private static final int MAX_TIME_SEQ_NUM = 9;// 最大大Sequnum

    /**
     * Helper over the history detail table, used unless the parent form is "wtte_recordreport".
     */
    private static HRBaseServiceHelper hisServiceHelper = new HRBaseServiceHelper("wtdtd_attrecorddetailhis");
    /**
     * Helper over the current detail table, used only when the parent form is "wtte_recordreport";
     * both helpers are queried with the same four filters.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtdtd_attrecorddetail");
	
    /**
     * Helper for the table holding the serialized calculation plan per person, owndate and
     * version.
     */
    private static HRBaseServiceHelper dataJsonHelper = new HRBaseServiceHelper("wtte_datajson");
    // 方案表ServiceHelper
    private static HRBaseServiceHelper accountPlanServiceHelper = new HRBaseServiceHelper("wtp_accountplan");
    // 计算步骤ServiceHelper
    private static HRBaseServiceHelper accountStepServiceHelper = new HRBaseServiceHelper("wtp_accountsteps");

	/**
	 * Runs before the form binds its data, so panels, header values and child forms are all set up
	 * before the page is first shown.
	 */
	@Override
	public void beforeBindData(final EventObject eventObject) {
	    super.beforeBindData(eventObject);
	    
	    // Hide every phase panel first; loadPhaseInfo makes a panel visible again only when its
	    // phase has at least one step, so phases without steps and unused slots stay hidden.
	    for(int i=1;i<=MAX_TIME_SEQ_NUM;i++) {
	        getView().setVisible(Boolean.FALSE, "calparameters"+i);
	    }
        
	    // The custom params must contain "parentIds", "personid", "attitemid", "owndate" and
	    // "versionid". parentIds is streamed below without a null check, and owndate is parsed as
	    // yyyy-MM-dd.
	    Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String parentFormId = this.getView().getFormShowParameter().getParentFormId();
        //父bucketId
        List<String> parentIds = (List<String>)customParams.get("parentIds");
        Long personId = (Long)customParams.get("personid");
        Long attItemId = (Long)customParams.get("attitemid");
        // 查询数据，根据owndate和personid确定数据
        String ownDate = (String)customParams.get("owndate");
        // Version id is compared as a string against both the JSON table and the detail record's
        // attmain.versionid.
        String version = (String)customParams.get("versionid");
        // 组装查询条件
        Date parse = null;
        // On a bad date string the ParseException is only logged, parse stays null, and the
        // owndate filters then compare against null.
        try {
            parse = new SimpleDateFormat("yyyy-MM-dd").parse(ownDate);
        } catch (ParseException e) {
            LOG.error(e);
        }
        QFilter dataJson_personQFilter = new QFilter("personid", "=", personId);
        QFilter ownDateQFilter = new QFilter("owndate", "=", parse);
        QFilter versionQFilter = new QFilter("version", "=", version);
        // At most one stored plan is expected for this person, date and version; if none is found,
        // the method ends with all phase panels still hidden.
        DynamicObject dataJsonObj = dataJsonHelper.loadDynamicObject(new QFilter[]{dataJson_personQFilter,ownDateQFilter,versionQFilter});
        if (Objects.nonNull(dataJsonObj)) {
            String dataJson = dataJsonObj.getString("datajson");
            AccountPlanJsonDto accountPlanJsonDto = null;
            try {
                // Decode failures are caught and logged so that the null check right after ends
                // the method quietly instead of failing the page.
                accountPlanJsonDto = (AccountPlanJsonDto) JsonUtil.decodeFromString(dataJson,AccountPlanJsonDto.class);
                LOG.info("accountPlanJsonDto->{},dataJson->{}", accountPlanJsonDto,dataJson);
            } catch (Exception exception) {
                LOG.error("jsonProcessingException_error", exception);
            }
            if (accountPlanJsonDto == null) {
                LOG.info("accountPlanJsonDto is null, personId={},attItemId={},ownDate={} ", personId, attItemId, ownDate);
                return;
            }
            //找到要显示的bucket组成的planDto
            List<BucketJsonDto> currentList = new ArrayList<>(16);//需要显示的bucket
            // Flat list of every bucket in the plan; getCurrentList searches it by bucket id.
            List<BucketJsonDto> allBucketJsonDto = accountPlanJsonDto.takeAllBucketJsonDto();
            
            // Each parent id is trimmed and parsed as a long, so every entry must be a decimal
            // number, for example " 1024" becomes 1024L.
            List<Long> parent = parentIds.stream().map(parentId-> Long.parseLong(parentId.trim())).collect(Collectors.toList());
            //递归找到所有要显示的bucket
            getCurrentList(currentList, allBucketJsonDto, parent);
            // Shared ancestors are reached once per descendant, so the same bucket can be added
            // several times; distinct keeps the first occurrence and drops the rest.
            currentList = currentList.stream().distinct().collect(Collectors.toList());
            
            //重新组装phaseJson 只显示有关联的bucket
            getCurrentPlanDto(accountPlanJsonDto, currentList);
            
            // Calls clear on the decoded plan; the phase list is read back from the same object a
            // few lines below.
            accountPlanJsonDto.clear();//清理引用，释放内存
            
            QFilter versionIdQFilter = new QFilter("attmain.versionid", "=", version);
            QFilter attItemIdQFilter = new QFilter("attitemid","=",attItemId);
            QFilter personQFilter = new QFilter("attmain.personid", "=", personId);
            //加载单据头信息
            DynamicObject recordDy;
            // The parent form decides the source table: "wtte_recordreport" reads current detail
            // rows, and any other parent reads the history table.
            if(HRStringUtils.equals("wtte_recordreport", parentFormId)) {
                recordDy = serviceHelper.loadDynamicObject(new QFilter[] {personQFilter, ownDateQFilter, versionIdQFilter, attItemIdQFilter});
            }else {
                recordDy = hisServiceHelper.loadDynamicObject(new QFilter[] {personQFilter, ownDateQFilter, versionIdQFilter, attItemIdQFilter});
            }
            // Phase list after getCurrentPlanDto, so each step now carries only the buckets that
            // are to be shown.
            List<PhaseJsonDto> phaseList = accountPlanJsonDto.getPhaseList();
            //设置单据头
            loadPersonInfo(recordDy, phaseList);
            //设置阶段
            List<AnchorItems> headerNode = Lists.newArrayListWithExpectedSize(16);
            // Builds the anchor tree into headerNode and embeds the child forms; initMao must run
            // afterwards so the anchor control receives the finished tree.
            loadPhaseInfo(phaseList, headerNode);
            initMao(headerNode);
        }
	}
    
	
	// 构建阶段ID与阶段名字的映射关系
    private void bulitPhaseNameMap(final List<PhaseJsonDto> phaseList, final Map<Long, String> phaseMap,
        final Map<Long, String> stepMap) {
        // Ids are gathered in phase order and then resolved to display names with one query for
        // phases and one for steps.
        List<Long> phaseIdList = Lists.newArrayListWithExpectedSize(16);
        List<Long> stepIdList = Lists.newArrayListWithExpectedSize(16);
        for (PhaseJsonDto phase : phaseList) {
            Long id = phase.getId();
            if (null != id) {
                phaseIdList.add(id);
                // The bury-point phase gets its name and its step's name from
                // AccountPlanBuryPointUtil; the phase query below uses putAll, so a returned row
                // with the same id replaces that name.
                Long buryPointPhaseId = AccountPlanBuryPointUtil.getPointPhaseId(true);
                if (id.equals(buryPointPhaseId)) {
                    phaseMap.put(id, AccountPlanBuryPointUtil.getPointPhaseName(true));
                    stepMap.put(AccountPlanBuryPointUtil.getPointStepId(true), AccountPlanBuryPointUtil.getPointStepName(true));
                }
            }
            // Step ids are collected even for phases whose own id is null.
            stepIdList.addAll(
                phase.getSteps().stream().map(StepJsonDto::getStepId).collect(Collectors.toList()));
        }
        // With no phases there is nothing to resolve, so both maps keep only what the loop put in.
        if (CollectionUtils.isEmpty(phaseList)) {
            return;
        }
        QFilter idQFilter = new QFilter("entryentity.id", "in", phaseIdList);
        // Collectors.toMap throws IllegalStateException if the query returns the same entry id
        // twice.
        phaseMap.putAll(Arrays
            .stream(accountPlanServiceHelper
                .queryOriginalArray("entryentity.id, entryentity.phasenamelang", new QFilter[] {idQFilter}))
            .collect(Collectors.toMap(ob -> ob.getLong("entryentity.id"),
                ob -> ob.getString("entryentity.phasenamelang"))));
        // Skip the step query when no phase had steps, leaving stepMap with at most the bury-point
        // entry.
        if (CollectionUtils.isEmpty(stepIdList)) {
            return;
        }
        // 2.查询步骤名称
        QFilter stepIdQFilter = new QFilter("id", "in", stepIdList);
        stepMap.putAll(Arrays
            .stream(accountStepServiceHelper.queryOriginalArray("id, name", new QFilter[] {stepIdQFilter}))
            .collect(Collectors.toMap(ob -> ob.getLong("id"), ob -> ob.getString("name"))));
    }
	
	// 设置阶段
    private void loadPhaseInfo(List<PhaseJsonDto> phaseList, List<AnchorItems> headerNode) {
        // key是阶段或计算步骤id,value是名称
        Map<Long, String> phaseMap = Maps.newHashMapWithExpectedSize(16);
        Map<Long, String> stepMap = Maps.newHashMapWithExpectedSize(16);
        bulitPhaseNameMap(phaseList, phaseMap, stepMap);
        // phaseIndex both numbers the caption and picks the panel key, so phase 3 uses
        // "calparameters3".
        int phaseIndex = 1;
        // Localized template with the phase number as %1$s and the name as %2$s; for phase 2 named
        // X it yields that template filled with 2 and X.
        String phaseLangName = ResManager.loadKDString("阶段%1$s: %2$s", "CalCulateStepFormPlugin_0",
            WTC_WTTE_FORMPLUGIN, new Object[0]);
        for (PhaseJsonDto phase : phaseList) {
            int stepIndex = 1;
            List<StepJsonDto> steps = phase.getSteps();
            AnchorItems phaseAnchor = new AnchorItems();
            // 查询的服务器数据
            String phaseNameValue = phase.getName();
            Long id = phase.getId();
            if (null != id) {
                String name = phaseMap.get(id);
                if (!HRStringUtils.isEmpty(name)) {
                    phaseNameValue = name;
                }
            }
            String phaseName = String.format(Locale.ROOT, phaseLangName, phaseIndex, phaseNameValue);
            phaseAnchor.setCaption(phaseName);
            // Clicking a phase anchor scrolls to its panel; step anchors below point to the same
            // panel, not to their own flex.
            phaseAnchor.setTarget("calparameters" + phaseIndex);

            List<AnchorItems> stepNodes = new ArrayList<>(16);
            // ii is zero-based and always equals stepIndex - 1; dealWithBucketDto uses it to
            // detect the first step of a phase.
            for (int ii = 0; ii < steps.size(); ii++) {
                // 获取该阶段下边的每个步骤
                StepJsonDto stepJsonDto = steps.get(ii);
                AnchorItems stepNode = new AnchorItems();
                // 服务器数据
                Long stepId = stepJsonDto.getStepId();
                String stepNameValue = stepJsonDto.getName();
                if (null != stepId) {
                    String name = stepMap.get(stepId);
                    if (!HRStringUtils.isEmpty(name)) {
                        stepNameValue = name;
                    }
                }
                // Step caption is "phase.step name", for example the third step of phase 2 named Y
                // becomes "2.3 Y".
                String stepName = phaseIndex + "." + (stepIndex) + " " + stepNameValue;
                stepNode.setCaption(stepName);
                stepNode.setTarget("calparameters" + phaseIndex);
                stepNodes.add(stepNode);

                // 设置列表数据
                List<Map<String, Object>> tempList = new ArrayList<>(16);
                List<BucketJsonDto> bucketDtoList = stepJsonDto.getBucketDto();
                dealWithBucketDto(phaseName, ii, stepName, tempList, bucketDtoList);
                // One map is built per bucket, so buckets with the same rule and step produce
                // equal maps; distinct keeps a single row for each.
                tempList =  tempList.stream().distinct().collect(Collectors.toList());
                // 设置动态创建 flexpannel 包含计算步骤和步骤列表
                this.getView().setVisible(Boolean.TRUE, "calparameters" + phaseIndex);
                // The step flex is created before the list flex so that the list flex's insert
                // index lands right after it.
                String stepFlex = this.createFlex(true, phaseIndex, stepIndex);
                loadParmForm(stepFlex, "wtte_phasewithstep", tempList);

                // The first bucket's type picks the raw-data form: "0" selects the time-bucket
                // form, "1" selects the attendance-value form, and any other type or an empty list
                // embeds no list form.
                String type = bucketDtoList.isEmpty() ? null : bucketDtoList.get(0).getType();
                String stepListFlex = this.createFlex(false, phaseIndex, stepIndex);
                if (HRStringUtils.equals(type, "0")) {
                    loadForm(stepListFlex, "wtte_timebucketraw", bucketDtoList);
                } else if (HRStringUtils.equals(type, "1")) {
                    loadForm(stepListFlex, "wtte_attvalueraw", bucketDtoList);
                }
                stepIndex++;
            }
            phaseAnchor.setItems(stepNodes);
            headerNode.add(phaseAnchor);
            phaseIndex++;
        }
    }

    /**
     * @param isStep 用于指定步骤和步骤列表的位置，步骤在偶数位，步骤列表在奇数位
     */
    private String createFlex(boolean isStep, int phaseIndex, int stepIndex) {
        Container flexPanel = (Container)getView().getControl("calparameters" + phaseIndex);
        int index;
        String newFlexKey;
        if (isStep) {
            // flex中步骤和步骤列表交替排列
            // 此处按照两个元素为一组实现
            index = (stepIndex - 1) * 2;
            newFlexKey = "stepflex" + phaseIndex + stepIndex;
        } else {
            // 确定每个元素在flex的位置
            // 同上 这两属性会紧挨着放
            index = 2 * stepIndex - 1;
            newFlexKey = "steplistflex" + phaseIndex + stepIndex;
        }
        // Removes any flex left with the same key before inserting, so binding again does not
        // stack duplicate containers.
        flexPanel.deleteControls(new String[] {newFlexKey});
        FlexPanelAp childFlex = new FlexPanelAp();
        childFlex.setKey(newFlexKey);
        // The new flex is inserted at the computed position; createFlex always runs for the step
        // before its list, so both indexes are already filled up to that point.
        flexPanel.insertControls(index, Collections.singletonList(childFlex.createControl()));
        return newFlexKey;
    }

    /**
     * Adds one parameter row per bucket, holding the step caption, the bucket's rule version id
     * and its source entity name. Only rows of a phase's first step (ii == 0) also carry the phase
     * caption, so the phase name appears once per phase in the embedded list.
     */
    private void dealWithBucketDto(final String phaseName, final int ii, final String stepName,
        final List<Map<String, Object>> tempList, final List<BucketJsonDto> bucketDtoList) {
        // 组织步骤参数
        for (BucketJsonDto bucketDto : bucketDtoList) {
            Long ruleVId = bucketDto.getParamId();
            String ruleSource = bucketDto.getEntityName();
            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(6);
            if (ii == 0) {
                // 每个阶段第一个步骤添加阶段信息
                paramMap.put("phasename", phaseName);
            }
            paramMap.put("stepname", stepName);
            paramMap.put("rulevid", ruleVId);
            paramMap.put("rulesource", ruleSource);
            tempList.add(paramMap);
        }
    }

    /**
     * Two passes: first drop every step's buckets, then give each step only the buckets from
     * currentList that belong to it. Steps with no match end with an empty list rather than null,
     * which stDateInfo and loadPhaseInfo rely on.
     */
    private void getCurrentPlanDto(final AccountPlanJsonDto accountPlanJsonDto, final List<BucketJsonDto> currentList) {
        //清除所有步骤中的bucket信息
        List<PhaseJsonDto> phaseList = accountPlanJsonDto.getPhaseList();
        for(PhaseJsonDto phase : phaseList) {
            List<StepJsonDto> steps = phase.getSteps();
            for(StepJsonDto step : steps) {
                step.setBucketDto(null);
            }
        }
        //重新设置与步骤相连的bucket
        for(PhaseJsonDto phase : phaseList) {
            List<StepJsonDto> steps = phase.getSteps();
            addStepData(currentList, steps);
        }
    }

    /**
     * A step with a step entry id matches buckets by that entry id; a step without one falls back
     * to matching by step id. Buckets keep their order from currentList.
     */
    private void addStepData(final List<BucketJsonDto> currentList, final List<StepJsonDto> steps) {
        for(StepJsonDto step : steps) {
            List<BucketJsonDto> tempList = new ArrayList<>(16);
            Long stepId = step.getStepId();
            Long stepEntryId = step.getStepEntryId();
            for(BucketJsonDto bucket : currentList) {
                Long bucketStepId = bucket.getStepId();
                Long bocketStepEntryId = bucket.getStepEntryId();
                if(null == stepEntryId) {
                    if(bucketStepId.equals(stepId)) {
                        tempList.add(bucket);
                    }
                }else {
                 if(stepEntryId.equals(bocketStepEntryId)) {
                    tempList.add(bucket);
                }   
                }

                
            }
            step.setBucketDto(tempList);
        }
    }

    /**
     * Depth-first walk from the requested buckets up through their parent buckets. Each id must
     * exist in allBucketJsonDto, since get(0) is taken from the filtered list. For example, ids
     * [5] with bucket 5 having parent [3] and bucket 3 having no parent yield [5, 3].
     */
    private void getCurrentList(final List<BucketJsonDto> currentList, final List<BucketJsonDto> allBucketJsonDto,
        final List<Long> parentIds) {
        for(Long lastId : parentIds) {
            List<BucketJsonDto> collect = allBucketJsonDto.stream().filter(bucket->bucket.getBucketId().equals(lastId)).collect(Collectors.toList());
            BucketJsonDto bucketJsonDto = collect.get(0);
            currentList.add(bucketJsonDto);
            
            List<Long> parentBucketId = bucketJsonDto.getParentBucketId();
            if(!CollectionUtils.isEmpty(parentBucketId)) {
                //存在父bucket,递归形式进行查找
                getCurrentList(currentList, allBucketJsonDto, parentBucketId);
            }
        }

    }

    /**
     * Loads the finished phase and step tree into the anchor control that serves as the page's
     * table of contents.
     */
    private void initMao(final List<AnchorItems> headerNode) {
        // 设置目录树(使用锚点控件)
        AnchorControl anchorCtl = (AnchorControl)getView().getControl("anchorcontrolap");
        anchorCtl.setHighlight(true);// 高亮点击后的节点
        anchorCtl.addItems(headerNode);
    }

    /**
     * Fills the header fields from the detail record and the attendance file; the record must not
     * be null. attperson and owndate are set before stDateInfo runs, because its duty-shift branch
     * reads both back from the model.
     */
    private void loadPersonInfo(DynamicObject dynamicObject, List<PhaseJsonDto> phaseList) {
        IDataModel dataModel = getModel();
        DynamicObject personDy = dynamicObject.getDynamicObject("attmain.personid");
        // Replaces the record's person reference with the attend-person object queried by the same
        // id; the gender name is later read from this object.
        personDy = AttendPersonServiceImpl.getInstance().queryAttendPersonByPersonId(personDy.getLong("id"));
        getView().getModel().setValue("attperson", personDy);
        // 头像信息
        Map<String, Object> personInfoMap =
            HRPIMServiceImpl.getInstance().getPersonBaseInfo(personDy.getLong("id"));
        String headPic = (String)personInfoMap.get("headsculpture");
        // Default picture path. A non-blank custom picture that differs from it replaces it: paths
        // not starting with "http" (any case) are turned into full URLs through UrlService, and
        // http ones are used as-is.
        String url = "/images/pc/emotion/default_person_82_82.png";
        if (StringUtils.isNotBlank(headPic) && !"/images/pc/emotion/default_person_82_82.png".equals(headPic)) {
            url = !HRStringUtils.isEmpty(headPic) && !HRStringUtils.startsWithIgnoreCase(headPic, "http") ?
                UrlService.getImageFullUrl(headPic.trim()) : headPic;
        }
        ImageAp portrait = new ImageAp();
        portrait.setKey("personpicture");
        portrait.setImageKey(url);
        // The picture is applied by swapping the control's metadata, so the image key takes effect
        // on this view.
        getView().updateControlMetadata(portrait.getKey(), portrait.createControl());
        dataModel.setValue("personname", dynamicObject.get("attmain.personid.name"));
        dataModel.setValue("personnumber", dynamicObject.get("attmain.personid.number"));
        String sexName = personDy.getString("gender.name");
        dataModel.setValue("sex", sexName);
        dataModel.setValue("owndate",dynamicObject.get("owndate"));
        dataModel.setValue("ittemname", dynamicObject.get("attitemid.name"));
        dataModel.setValue("ittemcode", dynamicObject.get("attitemid.number"));
        // Header "stepsnum" shows the number of phases, not the number of steps.
        dataModel.setValue("stepsnum", phaseList.size());
        dataModel.setValue("calculatetime", dynamicObject.get("attmain.calculatedate"));
        // 设置日期类型日期属性和日期类型
        stDateInfo(phaseList, dataModel);
        // 设置考勤档案信息单据体
        List<Object> idList = Lists.newArrayListWithExpectedSize(1);
        idList.add(dynamicObject.getLong("attmain.attfileid"));
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(null, idList);
        // Without an attendance file, the company, organization, tag and status fields stay empty
        // and both status markers keep their default visibility.
        if (null == dynamicObjects || dynamicObjects.isEmpty()) {
            LOG.info("attfileDy  is null, attfileid = {}", dynamicObject.getLong("attmain.attfileid"));
            return;
        }
        DynamicObject attFileDy = dynamicObjects.get(0);
        dataModel.setValue("company", attFileDy.get("org.name"));
        dataModel.setValue("depempname", attFileDy.get("affiliateadminorg.name"));
        dataModel.setValue("country", attFileDy.getString("dependency.name"));
        dataModel.setValue("dependencytype", attFileDy.get("dependencytype.name"));
        dataModel.setValue("number", attFileDy.get("number"));
        DynamicObject attTag = attFileDy.getDynamicObject("atttag");
        if(null != attTag) {
            dataModel.setValue("atttag", attTag.getString("name"));
            String attendStatus = attTag.getString("attendstatus");//考勤状态
            // Exactly one of the two status markers is shown: "attnormal" when the tag's attend
            // status equals the normal code, otherwise "attstop".
            boolean isNormal = HRStringUtils.equals(AttStatusEnum.ATT_NORMAL.getCode(), attendStatus);
            this.getView().setVisible(isNormal, "attnormal");
            this.getView().setVisible(!isNormal, "attstop");
        }
        
    }

    /**
     * 设置日期类型日期属性和日期类型
     * @param phaseList
     * @param dataModel
     */
    private void stDateInfo(List<PhaseJsonDto> phaseList, IDataModel dataModel) {
        if(phaseList.isEmpty()) {
            return;
        }
        //找到第一个步骤，在数据来源中找到一个时间类型的
        List<StepJsonDto> steps = phaseList.get(0).getSteps();
        if(steps.isEmpty()) {
            return;
        }
        StepJsonDto stepJsonDto = steps.get(0);
        List<BucketJsonDto> bucketDto = stepJsonDto.getBucketDto();
        if(bucketDto.isEmpty()) {
            return;
        }
        BucketJsonDto bucketJsonDto = bucketDto.get(0);
        if(bucketJsonDto == null) {
            return;
        }
        if(null != bucketJsonDto.getDateAttribute()) {
            //有日期属性
            dataModel.setValue("dateatt", bucketJsonDto.getDateAttributeEntry() == null ? bucketJsonDto.getDateAttribute() : bucketJsonDto.getDateAttributeEntry().getName());
            Long dateType = bucketJsonDto.getDateType();
            // Zero counts as no date type, just like null, so no lookup is made.
            if(null != dateType && 0L != dateType) {
                //有日期类型
                HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_datetype");
                DynamicObject dateTypeDy = helper.queryOne(dateType);
                String dateTypeName = dateTypeDy != null ? dateTypeDy.getString("name") : null;
                dataModel.setValue("datetype", dateTypeName);
            }
        }else {
            // Reads back the person id and date that loadPersonInfo put on the model just before
            // this call.
            long attPersonId = dataModel.getDataEntity().getLong("attperson.id");
            Date ownDate = dataModel.getDataEntity().getDate("owndate");
            // Requests shifts for a single person over a one-day range, then picks that person's
            // shift for that day; when there is no shift, the fields stay unset.
            DutyShiftResponse dutyShifts = EvaluationServiceHelper.getDutyShifts(Collections.singletonList(attPersonId),
                ownDate, ownDate);
            Optional<DutyShift> dutyShiftOptional = dutyShifts.getDutyShift(attPersonId, ownDate);
            if (!dutyShiftOptional.isPresent()) {
                return;
            }
            DutyShift dutyShift = dutyShiftOptional.get();
            dataModel.setValue("dateatt", null != dutyShift.getDateAttribute() ? dutyShift.getDateAttribute().getName() : null);
            dataModel.setValue("datetype", dutyShift.getDateTypeModel() != null ? dutyShift.getDateTypeModel().getName() : null);
        }
       
    }

    /**
     * Embeds form formId inside the container targetKey on this page and passes the bucket list as
     * custom param "data".
     */
    private void loadForm(final String targetKey, final String formId,final List<BucketJsonDto> dataList) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(formId);
        showParameter.setParentPageId(this.getView().getPageId());
        showParameter.setCustomParam("data", dataList);
        this.getView().showForm(showParameter);
    }
    
    /**
     * Same embedding as loadForm, but passes the parameter rows as custom param "paralist" for the
     * "wtte_phasewithstep" form.
     */
    private void loadParmForm(final String targetKey, final String formId, final List<Map<String, Object>> tempList) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(formId);
        showParameter.setParentPageId(this.getView().getPageId());
        showParameter.setCustomParam("paralist", tempList);
        this.getView().showForm(showParameter);
    }
    
    /**
     * Handles the "refresh" operation by calling updateView on the FormView; other do-nothing
     * operations and all other operation types only go through the base class handling.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {  
        super.beforeDoOperation(args);
        if(args.getSource() instanceof Donothing) {
            Donothing opation = (Donothing)args.getSource();
            if(HRStringUtils.equals(opation.getOperateKey(),"refresh") ) {
                FormView view = (FormView)this.getView();
                view.updateView();
            }
        }
    }

    
}
