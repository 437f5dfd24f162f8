/*
 * Search helpers for the add-display-field and add-sort-field pages. searchTreeNode reads the left
 * tree from the page cache, collects case-insensitive name matches depth-first and can focus one
 * of them. Two page-cache entries hold the last text and index, so searching the same text again
 * moves on to the next match. searchFieldName selects every matching row in the entry grid and
 * reads the sort-name field on the sort page.
 */
package kd.wtc.wtte.business.fieldscheme;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtte.common.constants.DisplayFieldConstants;

/**
 * 添加显示字段/排序字段界面的搜索：左树按节点名称搜索，右侧分录按字段名称搜索
 */
public class DisplayFieldHelper implements DisplayFieldConstants {

    /**
     * Holds the last searched text, which is compared with the next search to decide whether to
     * advance.
     */
    private static final String CACHE_SEARCH_TEXT = "CACHE_TREE_SEARCH_TEXT";

    /**
     * Holds the position of the last focused match, stored as text.
     */
    private static final String CACHE_SEARCH_INDEX = "CACHE_TREE_SEARCH_INDEX";

    private DisplayFieldHelper() {
    }

    /**
     * 在左树中搜索名称含搜索文本的节点；同一文本再次搜索时定位到下一个匹配节点
     *
     * @param searchText 搜索文本
     * @param view       添加字段界面
     * @param focusNode  是否在树上定位到匹配节点
     * @return 全部匹配节点
     */
    public static List<TreeNode> searchTreeNode(String searchText, IFormView view, boolean focusNode) {
        List<TreeNode> matches = new ArrayList<>(16);
        String rootNodeStr = view.getPageCache().get(CACHE_ROOT_NODE);
        // Blank text, or a page with no cached tree, returns an empty list and shows no message.
        if (HRStringUtils.isEmpty(searchText) || rootNodeStr == null) {
            return matches;
        }
        String text = searchText.trim();
        // The cache holds the serialized list of root nodes. Matches come in pre-order: a node
        // comes before its descendants, and siblings keep their cached order.
        collectMatches((List<TreeNode>) SerializationUtils.deSerializeFromBase64(rootNodeStr), text, matches);
        if (matches.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("未找到“{0}”对应的字段。", "DisplayFieldHelper_0",
                    "wtc-wtte-business", text));
            return matches;
        }
        if (focusNode) {
            int index = 0;
            // For example, with three matches and a cached index of 2 for the same text, (2 + 1) %
            // 3 = 0, which wraps to the first match. A different text restarts at 0.
            if (text.equals(view.getPageCache().get(CACHE_SEARCH_TEXT))) {
                index = (Integer.parseInt(view.getPageCache().get(CACHE_SEARCH_INDEX)) + 1) % matches.size();
            }
            // Both entries are written before focusing, so the next call with the same text goes
            // on from this index.
            view.getPageCache().put(CACHE_SEARCH_TEXT, text);
            view.getPageCache().put(CACHE_SEARCH_INDEX, String.valueOf(index));
            TreeView treeView = view.getControl(KEY_TREEVIEW);
            treeView.focusNode(matches.get(index));
        }
        return matches;
    }

    private static void collectMatches(List<TreeNode> nodes, String text, List<TreeNode> matches) {
        if (nodes == null) {
            return;
        }
        for (TreeNode node : nodes) {
            // Nodes without text are skipped but their children are still searched.
            if (node.getText() != null && node.getText().toLowerCase().contains(text.toLowerCase())) {
                matches.add(node);
            }
            // Recursion runs whether or not the parent matched, so a parent and its child can both
            // be listed.
            collectMatches(node.getChildren(), text, matches);
        }
    }

    /**
     * 在已选字段分录中选中字段名称含搜索文本的行
     */
    public static void searchFieldName(String searchText, IFormView view) {
        if (HRStringUtils.isEmpty(searchText)) {
            return;
        }
        // The sort page keeps names in FIELD_SORTNAME and every other page uses FIELD_NAME.
        String nameField = PAGE_WTTE_ADDSORTFIELD.equals(view.getEntityId()) ? FIELD_SORTNAME : FIELD_NAME;
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        List<Integer> found = new ArrayList<>(16);
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            String name = row.getString(nameField);
            // Only the search text is trimmed; row names are compared as stored, lower-cased.
            if (name != null && name.toLowerCase().contains(searchText.trim().toLowerCase())) {
                found.add(i);
            }
        }
        if (found.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("未找到“{0}”对应的字段。", "DisplayFieldHelper_0",
                    "wtc-wtte-business", searchText.trim()));
            return;
        }
        EntryGrid entryGrid = view.getControl("entryentity");
        // Every matching row index is passed to selectRows, and the first match is passed as the
        // second argument.
        entryGrid.selectRows(found.stream().mapToInt(Integer::intValue).toArray(), found.get(0));
    }
}
