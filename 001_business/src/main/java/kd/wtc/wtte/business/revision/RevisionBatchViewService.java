/*
 * Backs the batch revision pages. It takes the org from the revision page that opened it, or from
 * RevisionViewService when there is none. Item detail pages open into flex containers, and each
 * container key and page id go into a page-cache map keyed by the batch entity id; the child views
 * in that map are then validated and their data collected. The chosen person ids are also kept in
 * the page cache: ids from the file selector are added, and ids picked in the person list are
 * removed before that list is refreshed.
 */
package kd.wtc.wtte.business.revision;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtte.common.constants.RevisionCommonConstants;

/**
 * 批量修订界面服务：考勤组织、项目明细子页面（可添加多个）、已选人员的缓存，以及项目明细的校验与取数
 */
public class RevisionBatchViewService implements RevisionCommonConstants {

    private static final Log LOG = LogFactory.getLog(RevisionBatchViewService.class);

    /**
     * 批量修订界面对应的项目明细页面
     */
    private static final Map<String, String> ITEM_INFO_PAGE = Maps.newHashMapWithExpectedSize(8);

    static {
        ITEM_INFO_PAGE.put("wtte_batchdaydetailtrim", "wtte_trimiteminfo");
        ITEM_INFO_PAGE.put("wtte_batchdaydetailreset", "wtte_resetiteminfo");
        ITEM_INFO_PAGE.put("wtte_batchdaydetailmove", "wtte_moveiteminfo");
        ITEM_INFO_PAGE.put(PAGE_WTTE_BATCHPERIODTRIM, PAGE_WTTE_PERIODTRIMITEMINFO);
        ITEM_INFO_PAGE.put(PAGE_WTTE_BATCHPERIODRESET, PAGE_WTTE_PERIODRESETITEMINFO);
        ITEM_INFO_PAGE.put(PAGE_WTTE_BATCHPERIODMOVE, PAGE_WTTE_PERIODMOVEITEMINFO);
    }

    public static RevisionBatchViewService getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static final RevisionBatchViewService INSTANCE = new RevisionBatchViewService();
    }

    /**
     * 批量修订界面的考勤组织：取打开它的修订界面的组织，没有时取默认组织
     */
    public void setOrgBatchPage(IFormView view) {
        IFormView parentView = view.getParentView();
        // Falls back when there is no parent view or the parent has no org value.
        Object org = parentView == null ? null : parentView.getModel().getValue("org");
        if (org != null) {
            view.getModel().setValue("org", org);
        } else {
            RevisionViewService.getInstance().setOrg(view, view.getPageId());
        }
    }

    /**
     * 打开第一个项目明细子页面
     */
    public void openSubPage(IFormView view, IFormPlugin plugin) {
        // The first page uses the bare FLEX_SUBFLEX key, and later pages add a number to it.
        showItemInfoPage(view, plugin, FLEX_SUBFLEX);
    }

    /**
     * 再添加一个项目明细子页面
     */
    public void addSubPage(IFormView view, IFormPlugin plugin) {
        Map<String, String> pageIdMap = getSubPageMap(view);
        // The search starts from the current count and steps past keys already taken. With
        // FLEX_SUBFLEX and FLEX_SUBFLEX1, count 2 is free, giving FLEX_SUBFLEX2. If FLEX_SUBFLEX1
        // was closed, leaving FLEX_SUBFLEX and FLEX_SUBFLEX2, count 2 is taken, so 3 is used.
        int index = pageIdMap.size();
        while (pageIdMap.containsKey(FLEX_SUBFLEX + index)) {
            index++;
        }
        showItemInfoPage(view, plugin, FLEX_SUBFLEX + index);
    }

    private void showItemInfoPage(IFormView view, IFormPlugin plugin, String targetKey) {
        String itemInfoPage = ITEM_INFO_PAGE.get(view.getEntityId());
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(itemInfoPage);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        // The callback carries the target key as its action id, and closeSub uses that id to drop
        // the entry.
        showParameter.setCloseCallBack(new CloseCallBack(plugin, targetKey));
        Map<String, String> pageIdMap = getSubPageMap(view);
        // The map is written to the cache before showForm and keyed by the batch entity id, so
        // each batch page type keeps its own map.
        pageIdMap.put(targetKey, showParameter.getPageId());
        new WTCPageCache(view).put(view.getEntityId(), pageIdMap);
        view.showForm(showParameter);
    }

    /**
     * 项目明细子页面关闭（删除）时移出缓存
     */
    public void closeSub(String actionId, IFormView view) {
        Map<String, String> pageIdMap = getSubPageMap(view);
        // The cache is written again only when the key was actually present.
        if (pageIdMap.remove(actionId) != null) {
            new WTCPageCache(view).put(view.getEntityId(), pageIdMap);
        }
    }

    /**
     * 控件标识与项目明细子页面pageId的对应关系
     */
    private Map<String, String> getSubPageMap(IFormView view) {
        // Returns a fresh LinkedHashMap copy, so a change takes effect only after the caller
        // writes the map back to the cache.
        Map<String, String> pageIdMap = new WTCPageCache(view).get(view.getEntityId(), Map.class);
        return pageIdMap == null ? new LinkedHashMap<>(4) : new LinkedHashMap<>(pageIdMap);
    }

    private List<IFormView> getSubViews(IFormView view) {
        List<IFormView> subViews = new ArrayList<>(4);
        for (String pageId : getSubPageMap(view).values()) {
            // Entries with an empty page id, or for which getView returns null, are skipped.
            IFormView subView = HRStringUtils.isEmpty(pageId) ? null : view.getView(pageId);
            if (subView != null) {
                subViews.add(subView);
            }
        }
        return subViews;
    }

    /**
     * 校验每个项目明细：考勤项目（转移时含被转移项目）与数值必填
     */
    public boolean checkAttItemInfo(IFormView view) {
        // Stops at the first failing sub page and shows a single error. It checks the item first,
        // then the target item on move pages, then the value.
        for (IFormView subView : getSubViews(view)) {
            DynamicObject info = subView.getModel().getDataEntity();
            String entityId = subView.getEntityId();
            // A page counts as a move page when its entity id is in MOVE_ITEM_SET, which decides
            // both the target check and the wording.
            boolean isMove = RevisionViewService.MOVE_ITEM_SET.contains(entityId);
            String error = null;
            if (isEmptyItem(info.get(KEY_ATTITEM))) {
                error = isMove ? RevisionKDStringHelper.attItemEmpty() : RevisionKDStringHelper.itemEmpty();
            } else if (isMove && isEmptyItem(info.get(KEY_ATTITEMTO))) {
                error = RevisionKDStringHelper.attItemToEmpty();
            } else if (info.get(KEY_VALUE) == null) {
                // The message depends on the page: move pages get one wording, pages whose entity
                // id contains reset another, and all others a third.
                error = isMove ? RevisionKDStringHelper.moveValueEmpty()
                        : entityId.contains("reset") ? RevisionKDStringHelper.reSetValueEmpty() : RevisionKDStringHelper.valueEmpty();
            }
            if (error != null) {
                view.showErrorNotification(error);
                return false;
            }
        }
        return true;
    }

    private static boolean isEmptyItem(Object attItem) {
        // An item field may hold one object or a multi-select collection, and an empty collection
        // counts as empty.
        return attItem == null || attItem instanceof DynamicObjectCollection && ((DynamicObjectCollection) attItem).isEmpty();
    }

    /**
     * 各项目明细子页面的数据（考勤项目、被转移项目、数值、单位、调整方式）
     */
    public List<DynamicObject> getAttItemInfo(IFormView view) {
        // The data comes back in the order of the cached container map.
        return getSubViews(view).stream().map(subView -> subView.getModel().getDataEntity()).collect(Collectors.toList());
    }

    /**
     * 把考勤档案F7选中的档案加入已选人员缓存
     */
    public void buildSuppleAttFileCache(Object[] attFileIds, WTCPageCache pageCache) {
        Set<Long> idSet = getPersonIds(pageCache);
        // Each id is parsed from its text, so any numeric type is accepted. The set keeps
        // insertion order and ignores duplicates.
        Arrays.stream(attFileIds).forEach(id -> idSet.add(Long.valueOf(id.toString())));
        pageCache.put(CACHE_ID, idSet);
        LOG.info("RevisionBatchViewService.buildSuppleAttFileCache persons:{}", idSet.size());
    }

    private static Set<Long> getPersonIds(WTCPageCache pageCache) {
        // Whatever the cache returns is rebuilt as a new set of Long through toString, so callers
        // can change it freely and then write it back.
        Set<?> cached = pageCache.get(CACHE_ID, Set.class);
        Set<Long> idSet = new LinkedHashSet<>(16);
        if (cached != null) {
            cached.forEach(id -> idSet.add(Long.valueOf(id.toString())));
        }
        return idSet;
    }

    /**
     * 删除已选人员列表中点选的人员，并刷新已选人员列表
     */
    public void deletePerson(IFormView view) {
        WTCPageCache pageCache = new WTCPageCache(view);
        String choose = pageCache.get(CACHE_CHOOSE_PERSON, String.class);
        // When nothing is chosen, or the cache holds the text of an empty array, the user gets a
        // prompt.
        if (HRStringUtils.isEmpty(choose) || "[]".equals(choose)) {
            view.showTipNotification(RevisionKDStringHelper.chooseData());
            return;
        }
        Set<Long> idSet = getPersonIds(pageCache);
        // The chosen ids are cached as bracketed comma-separated text; "[12, 34]" yields 12 and 34
        // after the brackets are stripped and each part is trimmed.
        for (String id : choose.replace("[", "").replace("]", "").split(",")) {
            idSet.remove(Long.valueOf(id.trim()));
        }
        pageCache.put(CACHE_ID, idSet);
        // The choice is cleared, so a later delete needs a new selection.
        pageCache.put(CACHE_CHOOSE_PERSON, null);
        String personPageId = pageCache.get(CACHE_PERSON_PAGEID, String.class);
        IFormView personView = personPageId == null ? null : view.getView(personPageId);
        if (personView instanceof IListView) {
            // The remaining ids are passed in the custom param id before the list is refreshed.
            personView.getFormShowParameter().setCustomParam("id", new ArrayList<>(idSet));
            ((IListView) personView).refresh();
        }
    }
}
