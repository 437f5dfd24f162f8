/*
 * Helpers for attendance reports whose columns are keyed by attendance item ids with a trailing
 * underscore. Item ids are turned into such keys and back again. The data accuracy of the items
 * behind a set of keys is loaded with one query. The report's custom query parameter is split into
 * separate maps by each field's source type, and the maps are returned under fixed group names.
 */
package kd.wtc.wtte.business.attreport;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AttReportService {
    /**
     * Example: item 1024 becomes "1024_".
     */
    public static String attIdApp(long attItemId) {
        return attItemId + "_";
    }

    public static String attIdDel(String attId) {
        // Every underscore is removed, so "1024_" gives "1024".
        return attId.replace("_", "");
    }

    public static Map<String, Integer> queryAttItemTypeMap(Map<String, String> attitemMap) {
        // Every key must be a number with only underscores added, or Long.valueOf throws
        // NumberFormatException.
        Set<Long> keySet = attitemMap.keySet()
                .stream()
                .map(key -> Long.valueOf(attIdDel(key)))
                .collect(Collectors.toSet());
        DynamicObjectCollection dCollection = QueryServiceHelper.query("wtbd_attitem", "id,number , dataaccuracy", new QFilter[]{new QFilter("id", "in", keySet)});
        Map<String, Integer> map = new HashMap<>(16);
        for (DynamicObject dynamicObject : dCollection) {
            // Keys are rebuilt with attIdApp so they match the input keys; ids not found in
            // wtbd_attitem get no entry.
            map.put(attIdApp(dynamicObject.getLong("id")), dynamicObject.getInt("dataaccuracy"));
        }
        return map;
    }

    public static Map<String, Map<String, String>> getAttItemAndColumnMap(ReportQueryParam queryParam) {
        Map<String, Object> fieldMap = queryParam.getCustomParam();
        // Linked maps keep the order in which fields arrive. A repeated number replaces the stored
        // value but keeps its first position.
        Map<String, String> attItemMap = Maps.newLinkedHashMapWithExpectedSize(16);
        Map<String, String> managingScopeMap = Maps.newLinkedHashMapWithExpectedSize(16);
        Map<String, String> depempJobMap = Maps.newLinkedHashMapWithExpectedSize(16);
        Map<String, String> wtteInfoMap = Maps.newLinkedHashMapWithExpectedSize(16);
        Map<String, String> columnMap = Maps.newLinkedHashMapWithExpectedSize(16);
        Map<String, String> sortMap = Maps.newLinkedHashMapWithExpectedSize(16);
        Map<String, String> sortTypeMap = Maps.newLinkedHashMapWithExpectedSize(16);


        for (Map.Entry<String,Object> mapEntry : fieldMap.entrySet()) {
            // Each custom parameter value must be a map, or the cast fails. String.valueOf turns a
            // missing entry into the text "null".
            Map<String,Object> map = (Map<String, Object>) mapEntry.getValue();
            String fieldSourceType = String.valueOf(map.get("fieldSourceType"));
            String number = String.valueOf(map.get("number"));
            String name = String.valueOf(map.get("name"));
            switch (fieldSourceType){
                case "attiem": attItemMap.put(number, name); break;
                case "managingscope": managingScopeMap.put(number,name);break;
                case "depempjob": depempJobMap.put(number,name);break;
                // Fields of type "wtteinfo" and "normal" both go into the map returned under
                // "normal".
                case "wtteinfo":case "normal": columnMap.put(number,name);break;
                case "sort": sortMap.put(number,name);break;
                // For sort-type fields the stored value is the field's sorttype, not its name.
                case "sorttype": sortTypeMap.put(number, String.valueOf(map.get("sorttype")));break;
                // Fields with any other source type are dropped.
                default:break;
            }
        }
        Map<String, Map<String, String>> map = Maps.newHashMapWithExpectedSize(6);
        map.put("attiem", attItemMap);
        map.put("managingscope", managingScopeMap);
        map.put("depempjob", depempJobMap);
        map.put("wtteinfo", wtteInfoMap);
        map.put("normal", columnMap);
        map.put("sort", sortMap);
        map.put("sorttype", sortTypeMap);
        return map;
    }


}
