/*
 * Holds page numbers, control keys, cache keys and a row limit for the display-field forms.
 */
package kd.wtc.wtte.common.constants;

/**
 * description: 显示字段动态表单的常量
 */
public interface DisplayFieldConstants {

    String PAGE_WTTE_ADDDISPLAYFIELD = "wtte_adddisplayfield";

    String PAGE_WTTE_ADDSORTFIELD = "wtte_addsortfield";

    String PAGE_WTTE_DISPLAYFIELDMOVE = "wtte_displayfieldmove";

    /**
     * lab字段来源
     */
    String FIELD_SOURCE = "fieldsource";

    /**
     * lab字段名称
     */
    String FIELD_NAME = "fieldname";

    /**
     * lab字段值
     */
    String FIELD_VALUE = "fieldvalue";

    /**
     * lab字段名称
     */
    String FIELD_SORTNAME = "sortname";

    /**
     * lab字段值
     */
    String FIELD_SORTVALUE = "sortvalue";

    /**
     * Control keys for the tree, its search box and the column search box.
     */
    String KEY_TREEVIEW= "treeviewap";

    String KEY_TREESEARCH = "treesearchap";

    String KEY_COLUMN_SEARCH = "columnsearchap";

    String ADVCON_TOOLBAR_AP = "advcontoolbarap";

    String LBL_MOVETO = "lblmoveto";

    String BTN_DETERMINE = "btndetermine";

    String DO_ADDCOLUMN = "do_addcolumn";

    String DO_REMOVECOLUMN = "do_removecolumn";

    /**
     * The cache keys are upper-case text, unlike the lower-case control keys, so they cannot
     * collide with any of those names.
     */
    String CACHE_TREE = "CACHE_TREE_DATA";

    String CACHE_ROOT_NODE = "CACHE_ROOT_NODE";

    String CACHE_DISPLAYENTRY = "CACHE_DISPLAYENTRY";

    String CACHE_SORTENTRY = "CACHE_SORTENTRY";

    String RETURN_DISPLAYDATA = "displaydata";

    String HANDLEMOVETOCALLBACK = "handleMoveToCallback";

    String ROWNUMBER = "rownumber";

    String BTN_OK = "btnok";

    /**
     * A compile-time int constant, so 200 is copied into every class that reads it; changing it
     * requires recompiling those classes.
     */
    int MAX_ROW = 200;
}
