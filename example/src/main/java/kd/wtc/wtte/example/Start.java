/*
 * Command-line driver that reads leading options into a login, preloaded rows, a primary key and
 * form parameters, then dispatches the first other argument by its prefix to a task, upgrade,
 * listener, operation, import, service call or, by default, a form opened through Host. For a
 * form, each later argument is an action that act applies to the view returned by the previous
 * action, so child, parent and pick move the focus between forms. print always starts from the
 * first view and recurses into the forms it opened. JSON from the command line and the data file
 * passes through parse, value and toObject, which turn objects into DynamicObjects, arrays of
 * objects into entry collections, integers into longs and date-shaped text into Date.
 */
package kd.wtc.wtte.example;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.AbstractFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.report.ReportView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;
import standin.Store;

/**
 * The start: runs the host stand-in with every part registered.
 * <pre>
 * Start [--data file.json] [--user id] [--org id] [param:key=json|int:n ...] &lt;form number&gt; [action ...]
 * Start [--data file.json] task:&lt;name&gt; [param:key=json ...]
 * Start [--data file.json] upgrade:&lt;name&gt;
 * Start [--data file.json] import:&lt;entity&gt;   (the import page of an entity, its import plug-ins told)
 * Start [--data file.json] call:&lt;app&gt;.&lt;service&gt;#&lt;method&gt; [json argument ...]
 * Start [--data file.json] listener:&lt;name&gt; &lt;message id&gt; success|fail [json data]
 * Start [--data file.json] op:&lt;entity&gt;.&lt;operation&gt; &lt;json row&gt; ...   (an operation on rows, as an import runs it)
 * Start [--data file.json] importrows:&lt;bill number&gt; &lt;json row&gt; ...   (rows imported into a bill, then saved)
 * Start [--data file.json] --pk id &lt;form number&gt; [action ...]   (the form shows that stored object)
 * actions: set:field=json  set:field@row=json  click:key  item:toolbar/item  tab:tab/page  f7:field=json  link:field=row  store:entity  answer:Yes|No
 *          op:operation  close  check:tree=node  select:entry=[rows]  search:key=text  child[:number]  parent
 *          show:number (show a form from this one)
 *          rows:[pk,...]  rowclick:pk (in a form: rowclick:entry=row)  filter:field=json (lists: select rows, click a row, search a field)
 *          and on a report: query  row:n  link:field=n (rows count from 1)
 *          pick:[ids] (in a child list: returns those rows to the caller and closes)  taskclick (the newest task of the task centre)
 *          export (lists: export the rows to an .xlsx workbook and print it)
 * </pre>
 * The data file is {"entity": [ {row}, ... ]}; in a row a nested object is a reference (its entity is
 * "_entity" or the property name), an array of objects an entry, a "yyyy-MM-dd..." text a date.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        // A default login of user 1 and org 1 comes first, so --user and --org can each replace
        // one half while reading the other half from the current RequestContext.
        Host.login(1L, 1L);
        Map<String, Object> params = new HashMap<>();
        Object pk = null;
        // i is declared outside the loop because it must stop at the first argument that is not an
        // option, which then becomes the target.
        int i = 0;
        for (; i < args.length; i++) {
            if ("--data".equals(args[i])) {
                // Options that take a value advance i past it. --data rows are saved before any
                // target runs, so a form, task or operation can read them; the file is decoded as
                // UTF-8.
                load(new String(Files.readAllBytes(Paths.get(args[++i])), StandardCharsets.UTF_8));
            } else if ("--pk".equals(args[i])) {
                // Only the default form branch passes pk on, to Host.open; every other target
                // ignores it.
                pk = Long.valueOf(args[++i]);
            } else if ("--user".equals(args[i])) {
                Host.login(Long.parseLong(args[++i]), kd.bos.context.RequestContext.get().getOrgId());
            } else if ("--org".equals(args[i])) {
                Host.login(kd.bos.context.RequestContext.get().getCurrUserId(), Long.parseLong(args[++i]));
            } else if (args[i].startsWith("param:")) {
                putParam(params, args[i].substring(6));
            } else {
                break;
            }
        }
        // With no arguments, or only options, there is no target, so just the usage line is
        // printed.
        if (i >= args.length) {
            System.out.println("usage: Start [--data file.json] <form number | task:name | upgrade:name | listener:name | call:app.service#method> [...]");
            return;
        }
        // i now points past the target, and each branch reads its own arguments from there.
        String target = args[i++];
        if (target.startsWith("task:")) {
            for (; i < args.length; i++) {
                // Task arguments are parsed here rather than by putParam: the text up to the first
                // colon is dropped (param:days=3 gives key days) and the value keeps its JSON
                // shape, with no int:, date or reference conversion.
                String keyValue = args[i].substring(args[i].indexOf(':') + 1);
                int eq = keyValue.indexOf('=');
                params.put(keyValue.substring(0, eq), parse(keyValue.substring(eq + 1))); // job parameters stay JSON
            }
            // Parameters given before the target through param: are passed as well, already
            // converted by putParam.
            Host.runTask(target.substring(5), params);
            System.out.println("task " + target.substring(5) + " done");
            printStore();
        } else if (target.startsWith("upgrade:")) {
            System.out.println("upgrade " + target.substring(8) + " done: " + Host.runUpgrade(target.substring(8)));
            printStore();
        } else if (target.startsWith("listener:")) {
            // After the target come the message id, then success or fail, then optional JSON data,
            // which defaults to an empty map. Any word other than success counts as failure.
            Map<String, Object> data = i + 2 < args.length ? JSON.parseObject(args[i + 2]) : new HashMap<>();
            Host.notifyListener(target.substring(9), Long.valueOf(args[i]), "success".equals(args[i + 1]), data);
            System.out.println("listener " + target.substring(9) + " told message " + args[i] + " " + args[i + 1]);
            printStore();
        } else if (target.startsWith("op:")) {
            // op:entity.key runs the named operation; see operate for how entity and key are
            // split.
            operate(target.substring(3), Arrays.copyOfRange(args, i, args.length));
        } else if (target.startsWith("importrows:")) {
            // importrows reuses operate with the key import, which operate sends to
            // Host.importRows instead of Host.operate.
            operate(target.substring(11) + ".import", Arrays.copyOfRange(args, i, args.length));
        } else if (target.startsWith("import:")) {
            // The remaining arguments go to Host.startImport as plain strings, not parsed as JSON.
            print(Host.startImport(target.substring(7), Arrays.asList(Arrays.copyOfRange(args, i, args.length))));
        } else if (target.startsWith("call:")) {
            call(target.substring(5), Arrays.copyOfRange(args, i, args.length));
        } else {
            AbstractFormView view = Host.open(target, params, pk);
            // acting follows the focus moves made by the actions, while view stays the first form,
            // which print reports together with every form it opened.
            AbstractFormView acting = view;
            for (; i < args.length; i++) {
                acting = act(acting, args[i]);
            }
            print(view);
        }
    }

    /** Runs an operation on the rows given, their references read from the store, as an import does. */
    private static void operate(String entityAndKey, String[] jsonRows) {
        // The split is at the last dot, so an entity number containing dots keeps them: a.b.save
        // gives entity a.b and key save.
        String entity = entityAndKey.substring(0, entityAndKey.lastIndexOf('.'));
        String key = entityAndKey.substring(entityAndKey.lastIndexOf('.') + 1);
        // Each JSON row becomes a DynamicObject through toObject, with nested objects as
        // references and object arrays as entries, and is passed to Store.copy with 1. The rows
        // keep the order given.
        DynamicObject[] rows = Arrays.stream(jsonRows).map(r -> Store.copy(toObject(entity, JSON.parseObject(r)), 1))
                .toArray(DynamicObject[]::new);
        // The key import goes to Host.importRows; any other key is run by Host.operate with a new
        // OperateOption from create().
        kd.bos.entity.operate.result.OperationResult result = "import".equals(key) ? Host.importRows(entity, rows)
                : Host.operate(entity, key, kd.bos.form.operate.OperateOption.create(), rows);
        System.out.println("operation " + key + " on " + entity + ": " + (result.isSuccess() ? "success" : "failed"));
        result.getErrors().forEach(e -> System.out.println("  error: " + e));
        System.out.println("  saved: " + result.getSuccessPkIds());
        // Every stored row of the entity is printed after the result, so rows saved now appear
        // together with rows stored earlier.
        Store.table(entity).values().forEach(r -> System.out.println("    " + r.getDataStorage()));
    }

    /**
     * The split is at the first '=', so a JSON value may itself contain '='.
     */
    private static void putParam(Map<String, Object> params, String keyValue) {
        int eq = keyValue.indexOf('=');
        // The test for int: looks just after the '='. days=int:3 stores Integer 3, for parameters
        // read as an int, while days=3 goes through value and stores Long 3.
        if (keyValue.startsWith("int:", eq + 1)) {
            params.put(keyValue.substring(0, eq), Integer.valueOf(keyValue.substring(eq + 5)));
            return;
        }
        Object parsed = parse(keyValue.substring(eq + 1));
        // An array whose first element is an object stays a JSONArray instead of becoming an entry
        // collection. Any other value goes through value with the key as property name, so an
        // object becomes a reference whose entity is the key.
        boolean rows = parsed instanceof JSONArray && !((JSONArray) parsed).isEmpty() && ((JSONArray) parsed).get(0) instanceof JSONObject;
        params.put(keyValue.substring(0, eq), rows ? parsed : value(parsed, keyValue.substring(0, eq)));
    }

    /** A JSON value, or the plain text where it isn't JSON. */
    private static Object parse(String text) {
        // Where fastjson throws, the text itself is returned, so callers can pass unquoted words.
        try {
            return JSON.parse(text);
        } catch (RuntimeException e) {
            return text;
        }
    }

    /** Applies an action; returns the view the next action goes to (child: the form last shown, parent: back). */
    private static AbstractFormView act(AbstractFormView view, String action) {
        // The verb is the text before the first colon, and the key is the text before the first
        // '='. A value is parsed only when '=' is present, and it is converted by value using the
        // key without its @row suffix. For example, set:amount@2=5 gives key amount@2 and value
        // Long 5.
        int colon = action.indexOf(':');
        String verb = colon < 0 ? action : action.substring(0, colon);
        String rest = colon < 0 ? "" : action.substring(colon + 1);
        String key = rest.contains("=") ? rest.substring(0, rest.indexOf('=')) : rest;
        Object value = rest.contains("=") ? value(parse(rest.substring(rest.indexOf('=') + 1)), key.split("@")[0]) : null;
        switch (verb) {
            // show opens a form from this view but keeps the focus here; a later child action
            // moves to it.
            case "show":
                kd.bos.form.FormShowParameter shown = new kd.bos.form.FormShowParameter();
                shown.setFormId(rest);
                view.showForm(shown);
                break;
            case "child":
                // The opened views are searched from the newest back, so child, or child:number
                // when that form was opened more than once, picks the latest one. When nothing
                // matches, an exception is thrown.
                for (int v = view.getOpenedViews().size() - 1; v >= 0; v--) {
                    if (rest.isEmpty() || view.getOpenedViews().get(v).getFormNumber().equals(rest)) {
                        return view.getOpenedViews().get(v);
                    }
                }
                throw new IllegalArgumentException("no child form " + rest);
            case "parent":
                return (AbstractFormView) view.getParentView();
            case "set":
                // With field@row the value is set on that entry row index; without @ it is set on
                // the head field.
                if (key.contains("@")) {
                    view.getModel().setValue(key.split("@")[0], value, Integer.parseInt(key.split("@")[1]));
                } else {
                    view.getModel().setValue(key, value);
                }
                break;
            // The converted value is passed as text, so check:tree=5 checks the node "5", which is
            // String.valueOf of the Long 5.
            case "check":
                ((kd.bos.form.control.TreeView) view.getControl(key)).check(String.valueOf(value), true);
                break;
            case "select":
                // The raw text is parsed again because value would turn the integers into Longs,
                // which the Integer cast would reject. The first row listed gets the focus, or -1
                // when the list is empty.
                int[] rows = ((JSONArray) parse(rest.substring(rest.indexOf('=') + 1))).stream().mapToInt(o -> (Integer) o).toArray();
                ((kd.bos.form.control.EntryGrid) view.getControl(key)).selectRows(rows, rows.length > 0 ? rows[0] : -1);
                break;
            // Each id becomes a long, whatever number type JSON produced for it.
            case "rows":
                ((ListView) view).selectRows(((JSONArray) parse(rest)).stream().map(o -> ((Number) o).longValue()).toArray());
                break;
            case "rowclick":
                // On a list, rowclick takes a primary key. On any other form it takes entry=row
                // and clicks that row index of the entry grid.
                if (view instanceof ListView) {
                    ((ListView) view).rowClick(Long.valueOf(rest));
                } else {
                    ((kd.bos.form.control.EntryGrid) view.getControl(key)).rowClick(Integer.parseInt(rest.substring(rest.indexOf('=') + 1)));
                }
                break;
            case "filter":
                // filter converts a single value, or each array element, through value, so dates
                // and references are compared in the form the field stores, and it searches with
                // that one field.
                Object filterValue = parse(rest.substring(rest.indexOf('=') + 1));
                ((ListView) view).search(java.util.Collections.singletonMap(key, filterValue instanceof JSONArray
                        ? new java.util.ArrayList<>(((JSONArray) filterValue).stream().map(o -> value(o, key)).collect(java.util.stream.Collectors.toList()))
                        : new java.util.ArrayList<>(java.util.Collections.singletonList(value(filterValue, key)))));
                break;
            case "search":
                ((kd.bos.form.control.Search) view.getControl(key)).enter(rest.substring(rest.indexOf('=') + 1));
                break;
            case "click":
                view.click(key);
                break;
            case "store":
                // store only prints the rows of the entity named by key; the view is left
                // unchanged.
                Store.table(key).values().forEach(r -> System.out.println("  " + key + " " + r.getDataStorage()));
                break;
            case "link":
                // The row number comes from the converted value, a Long. A view that is not a
                // report is cast to ListView.
                if (view instanceof ReportView) {
                    ((ReportView) view).hyperLinkClick(key, ((Number) value).intValue());
                } else {
                    ((ListView) view).hyperLinkClick(key, ((Number) value).intValue());
                }
                break;
            case "item":
                // item and tab need a key of the form a/b: the part before the slash names the
                // toolbar or tab, and the part after it names the item or page.
                view.itemClick(key.split("/")[0], key.split("/")[1]);
                break;
            case "tab":
                view.selectTab(key.split("/")[0], key.split("/")[1]);
                break;
            case "f7":
                // The converted value is passed, so a JSON object becomes a reference and a number
                // becomes a Long; the row argument is -1.
                view.pickF7(key, value, -1);
                break;
            case "op":
                // Only success or failure of the operation is printed here.
                System.out.println("operation " + key + ": " + (view.invokeOperation(key).isSuccess() ? "success" : "failed"));
                break;
            case "close":
                view.close();
                break;
            case "taskclick":
                System.out.println("task click: cleared " + kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper.clickLastTask(view));
                break;
            case "answer":
                // The text must be the exact name of a MessageBoxResult constant, because valueOf
                // is case-sensitive.
                view.answerConfirm(kd.bos.form.MessageBoxResult.valueOf(rest));
                break;
            case "export":
                java.io.File file = ((ListView) view).exportFile();
                System.out.println("exported " + file.getName());
                // Only the first sheet is printed, each row as its cells joined by ' | ', with
                // hidden columns shown as (hidden). Any failure while opening or reading the
                // workbook is rethrown unchecked.
                try (org.apache.poi.xssf.usermodel.XSSFWorkbook book = new org.apache.poi.xssf.usermodel.XSSFWorkbook(file)) {
                    book.getSheetAt(0).forEach(r -> System.out.println("  | " + java.util.stream.StreamSupport.stream(r.spliterator(), false)
                            .map(c -> book.getSheetAt(0).isColumnHidden(c.getColumnIndex()) ? "(hidden)" : c.toString())
                            .collect(java.util.stream.Collectors.joining(" | "))));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                break;
            case "pick":
                // pick selects the ids, returns the selection to the caller, closes the list and
                // hands the focus back to the parent, so later actions apply to the form that
                // opened the list.
                ListView list = (ListView) view;
                list.selectRows(((JSONArray) parse(rest)).stream().map(o -> ((Number) o).longValue()).toArray());
                list.returnDataToParent(list.getSelectedRows());
                list.close();
                return (AbstractFormView) list.getParentView();
            case "query":
                ((ReportView) view).refresh();
                break;
            case "row":
                ((ReportView) view).rowClick(Integer.parseInt(key));
                break;
            default:
                // An unknown verb throws an exception, and the actions after it are never applied.
                throw new IllegalArgumentException("unknown action " + action);
        }
        return view;
    }

    private static void call(String target, String[] jsonArgs) {
        // The target has the form app.service#method. The text before '#' is split on dots, and
        // its first two parts are taken as app and service.
        String[] appAndName = target.substring(0, target.indexOf('#')).split("\\.");
        String methodName = target.substring(target.indexOf('#') + 1);
        // The method is looked up by name and argument count. Its generic parameter types then
        // drive how each JSON argument is parsed, so a List<Long> parameter receives Longs.
        Method method = Host.serviceMethod(appAndName[0], appAndName[1], methodName, jsonArgs.length);
        Object[] values = new Object[jsonArgs.length];
        for (int a = 0; a < jsonArgs.length; a++) {
            values[a] = JSON.parseObject(jsonArgs[a], method.getGenericParameterTypes()[a]);
        }
        Object result = Host.invokeService(appAndName[0], appAndName[1], methodName, values);
        // The result goes through show so that DynamicObjects print as their stored values, with
        // dates formatted as yyyy-MM-dd HH:mm:ss.
        System.out.println(methodName + " -> " + JSON.toJSONStringWithDateFormat(show(result), "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Recursively turns collections into arrays and DynamicObjects into insertion-ordered maps of
     * their stored values, so entries and references nested inside objects also print as maps.
     */
    private static Object show(Object result) {
        if (result instanceof java.util.Collection) {
            return ((java.util.Collection<?>) result).stream().map(Start::show).toArray();
        }
        if (result instanceof DynamicObject) {
            Map<String, Object> values = new java.util.LinkedHashMap<>();
            ((DynamicObject) result).getDataStorage().forEach((k, v) -> values.put(k, show(v)));
            return values;
        }
        return result;
    }

    private static void load(String json) {
        // Each top-level key is an entity number, and its rows are saved one at a time with
        // HRBaseServiceHelper.saveOne, in file order.
        JSONObject data = JSON.parseObject(json);
        for (String entity : data.keySet()) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
            for (Object row : data.getJSONArray(entity)) {
                helper.saveOne(toObject(entity, (JSONObject) row));
            }
        }
    }

    private static DynamicObject toObject(String entity, JSONObject row) {
        // When _entity is present it overrides the entity name and is not set as a property.
        // Nested values are converted with their own key as property name, so {"org": {"id": 5}}
        // sets a reference of entity org.
        DynamicObject obj = Store.newObject(row.containsKey("_entity") ? row.getString("_entity") : entity);
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (!"_entity".equals(e.getKey())) {
                obj.set(e.getKey(), value(e.getValue(), e.getKey()));
            }
        }
        return obj;
    }

    /**
     * These conversion rules are shared by data-file rows, operation rows, parameters and action
     * values. Integer and Long become Long, BigDecimal is kept as it is, and Boolean and other
     * text pass through unchanged.
     */
    private static Object value(Object json, String property) {
        if (json instanceof JSONObject) {
            return toObject(property, (JSONObject) json);
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            // Only the first element decides the shape: an empty array, or one of plain values,
            // becomes a List of converted elements rather than an entry collection.
            if (!array.isEmpty() && array.get(0) instanceof JSONObject) {
                DynamicObjectCollection rows = new DynamicObjectCollection(
                        new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(property));
                array.forEach(o -> rows.add(toObject(property, (JSONObject) o)));
                return rows;
            }
            return array.stream().map(o -> value(o, property)).collect(java.util.stream.Collectors.toList());
        }
        if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).longValue();
        }
        if (json instanceof BigDecimal) {
            return json;
        }
        // yyyy-MM-dd text, optionally followed by HH:mm or HH:mm:ss after a space or T, is parsed
        // into a Date by fastjson. Any other text stays a String.
        if (json instanceof String && ((String) json).matches("\\d{4}-\\d{2}-\\d{2}([ T]\\d{2}:\\d{2}(:\\d{2})?)?")) {
            return JSON.parseObject("\"" + json + "\"", java.util.Date.class);
        }
        return json;
    }

    private static void print(AbstractFormView view) {
        // A closed view is still printed, marked (closed), so the result of close or pick stays
        // visible.
        System.out.println("form " + view.getFormNumber() + (view.isClosed() ? " (closed)" : ""));
        System.out.println("  data: " + view.getModel().getDataEntity().getDataStorage());
        for (Map.Entry<String, Control> control : view.getControls().entrySet()) {
            if (control.getValue() instanceof Label) {
                System.out.println("  label " + control.getKey() + ": " + ((Label) control.getValue()).getText());
            } else if (control.getValue() instanceof kd.bos.form.container.TabPage) {
                System.out.println("  tab page " + control.getKey() + ": " + ((kd.bos.form.container.TabPage) control.getValue()).getText());
            }
        }
        view.getControlMetadata().forEach((k, v) -> System.out.println("  control " + k + ": " + v));
        view.getMessages().forEach(m -> System.out.println("  " + m));
        view.getVisibleStates().forEach((k, v) -> System.out.println("  visible " + k + ": " + v));
        view.getEnabledStates().forEach((k, v) -> System.out.println("  enabled " + k + ": " + v));
        view.getShownForms().forEach(p -> System.out.println("  shows " + p.getFormId() + " " + p.getCustomParams()));
        if (view.getReturnData() != null) {
            System.out.println("  returns " + view.getReturnData());
        }
        if (view instanceof ListView) {
            ((ListView) view).getRows().forEach(r -> System.out.println("  row " + r.getDataStorage()));
        }
        view.getControls().values().stream().filter(c -> c instanceof kd.bos.form.control.TreeView).forEach(c -> System.out.println(
                "  tree " + c.getKey() + ": " + ((kd.bos.form.control.TreeView) c).getNodes() + " focus "
                        + ((kd.bos.form.control.TreeView) c).getFocusNode()));
        // Each opened form prints its own full block after the parent's state and before the
        // parent's report rows.
        view.getOpenedViews().forEach(Start::print);
        if (view instanceof ReportView) {
            ((ReportView) view).getRows().forEach(r -> System.out.println("  row " + r.getDataStorage().entrySet().stream()
                    .filter(e -> e.getValue() != null).map(String::valueOf).collect(java.util.stream.Collectors.joining(", "))));
        }
    }

    private static void printStore() {
        // Prints a count and every stored row for each entity, including rows preloaded with
        // --data.
        for (String entity : Store.entities()) {
            System.out.println("  " + entity + ": " + Store.table(entity).size() + " rows");
            Store.table(entity).values().forEach(r -> System.out.println("    " + r.getDataStorage()));
        }
    }
}
