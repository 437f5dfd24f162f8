// Stand-in driver machinery for the host platform: registration, opening forms with their plug-ins, operations with their validators, tasks.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.OperateOption;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.message.api.IMsgEventListener;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportShowParameter;
import kd.bos.schedule.executor.AbstractTask;

/**
 * The host. Each part registers its plug-ins in {@code kd/wtc/wtte/<part>.properties}:
 * <pre>
 * &lt;number&gt;.plugins  = plug-in classes of a form, list or report number (comma separated)
 * &lt;number&gt;.entity   = the entity behind the form (default: the number itself)
 * &lt;number&gt;.kind     = form | list | report | bill (default: form); a report's plugins name its form plug-ins
 *                     and its query plug-in (an AbstractReportListDataPlugin); a bill opens new by a BillShowParameter
 * &lt;number&gt;.listplugins = the list plug-ins of a list whose bill has plug-ins of its own (then its plugins); a
 *                     BillShowParameter opens such a number as its bill; a number not a list shown as a list (a
 *                     ListShowParameter) runs only these, none when absent
 * &lt;entity&gt;.importplugins = import plug-ins of an entity, handed the import page's context when an import starts
 * &lt;number&gt;.filters  = a list's common filter fields (their default values filter it until the user searches)
 * &lt;number&gt;.toolbar.&lt;toolbar key&gt; = the entry an entry toolbar works on (its deleteentry, moveentryup, moveentrydown)
 * &lt;number&gt;.entry.&lt;entry key&gt; = the fields of that entry (where two entries hold rows)
 * &lt;entity&gt;.type.&lt;field&gt; = the type of a field where the store's values can't tell it (an entry's fields under
 *                     the entry key): integer (Integer, default 0), decimal (BigDecimal, default 0), boolean
 *                     (Boolean, default false), locale (multi-language: a stored row's value is an OrmLocaleValue,
 *                     a form model's the texts per language, a query's the current language's text), createorg
 *                     (the creating organisation: a new form's is the login organisation's bos_org row), billstatus
 *                     (a bill's status: a new form's is A, saved)
 * &lt;entity&gt;.mulbasedata = its multi-basedata fields (the type gives a MulBasedataProp for each)
 * &lt;entity&gt;.ref.&lt;field&gt; = the entity a basedata field of a form's model or a saved row refers to: an id set
 *                     to it becomes that row of the store (0: empty)
 * &lt;number&gt;.controls = key:Kind pairs for the controls the plug-ins cast (Kind: a simple name in
 *                     kd.bos.form.control, kd.bos.form.field, kd.bos.form.container or kd.bos.list, or a class name;
 *                     none: the form has no such control)
 * task.&lt;name&gt;       = a scheduled task class
 * listener.&lt;name&gt;   = a message centre listener class
 * service.&lt;app&gt;.&lt;name&gt; = the class behind a service other apps call by app and name
 * taskcategory.&lt;category&gt;.processor / .executor / .callback = a task category of the wtbs task framework:
 *                     its TaskFormProcessorService, its WTCShardingAbleTask run per sub-task and its
 *                     MainTaskLifeCycleCallBack (tasks, sub-tasks and details are rows of the entities
 *                     &lt;category&gt;task, &lt;category&gt;subtask and &lt;category&gt;taskdetail)
 * &lt;entity&gt;.op.&lt;operation key&gt;.validators = validator classes run before that operation on that entity
 * upgrade.&lt;name&gt;    = an upgrade service class (AbstractWtcTaskUpgrade)
 * &lt;entity&gt;.table   = the entity's physical table where it differs from t_&lt;entity&gt;
 * &lt;number&gt;.kind=sysparam: a system parameter form; it opens with, and saves to, the JSON data of the
 *                     bas_sysparameter row of its console (bas_sysparaconsole.formid) and the login organisation
 * </pre>
 */
public final class Host {

    public static final String[] PARTS = {"002_common", "001_business", "004_quota", "003_web", "005_report"};
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.",
            "kd.bos.form.container.", "kd.bos.list.", "kd.bos.report."};

    private static Properties registry;
    private static volatile Map<String, Map<String, String>> fieldTypes;
    private static final AtomicInteger PAGES = new AtomicInteger();

    private Host() {
    }

    public static synchronized Properties registry() {
        if (registry == null) {
            registry = new Properties();
            for (String part : PARTS) {
                try {
                    Enumeration<URL> urls = Host.class.getClassLoader().getResources("kd/wtc/wtte/" + part + ".properties");
                    while (urls.hasMoreElements()) {
                        try (InputStream in = urls.nextElement().openStream()) {
                            registry.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                        }
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("can't read the registration of " + part, e);
                }
            }
            Map<String, Map<String, String>> types = new java.util.HashMap<>();
            for (String key : registry.stringPropertyNames()) {
                int at = key.indexOf(".type.");
                if (at > 0) {
                    types.computeIfAbsent(key.substring(0, at), k -> new java.util.HashMap<>())
                            .put(key.substring(at + 6), registry.getProperty(key).trim());
                }
            }
            fieldTypes = types;
        }
        return registry;
    }

    /** The type declared for a field of an entity ({@code <entity>.type.<field>}), or null. */
    public static String fieldType(String entity, String field) {
        Map<String, Map<String, String>> types = fieldTypes;
        if (types == null) {
            registry();
            types = fieldTypes;
        }
        Map<String, String> fields = types.get(entity);
        return fields == null ? null : fields.get(field);
    }

    /**
     * A value as a field of its declared type holds it on the platform: integer an Integer, decimal a BigDecimal,
     * boolean a Boolean; with {@code stored}, a multi-language text an OrmLocaleValue. Other values stay as they are.
     */
    public static Object typed(String entity, String field, Object value, boolean stored) {
        String type = value == null ? null : fieldType(entity, field);
        if (type == null) {
            return value;
        }
        switch (type) {
            case "integer":
                return value instanceof Number ? (Object) ((Number) value).intValue() : value;
            case "decimal":
                return value instanceof Number && !(value instanceof java.math.BigDecimal) ? new java.math.BigDecimal(value.toString()) : value;
            case "boolean":
                return value instanceof String ? (Object) ("1".equals(value) || "true".equalsIgnoreCase((String) value))
                        : value instanceof Number ? (Object) (((Number) value).intValue() != 0) : value;
            case "locale":
                return stored && value instanceof String ? new kd.bos.dataentity.entity.OrmLocaleValue((String) value) : value;
            case "createorg":
            case "billstatus":
                return value;
            default:
                throw new IllegalArgumentException("unknown field type " + type + " of " + entity + "." + field);
        }
    }

    /** The value a declared field holds before it is set: integer and decimal 0, boolean false; else null. */
    public static Object defaultValue(String entity, String field) {
        String type = fieldType(entity, field);
        return "integer".equals(type) ? (Object) 0 : "decimal".equals(type) ? java.math.BigDecimal.ZERO
                : "boolean".equals(type) ? Boolean.FALSE : null;
    }

    /** Sets the current user and organisation, as a login would. */
    public static void login(long userId, long orgId) {
        RequestContext.get().setCurrUserId(userId);
        RequestContext.get().setOrgId(orgId);
    }

    public static int nextPageNumber() {
        return PAGES.incrementAndGet();
    }

    public static boolean isRegistered(String number) {
        return number != null && registry().getProperty(number + ".plugins") != null;
    }

    private static List<String> list(String key) {
        String value = registry().getProperty(key, "").trim();
        List<String> out = new ArrayList<>();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                out.add(item.trim());
            }
        }
        return out;
    }

    /** The value a model keeps for a field: for a registered basedata field, the referred row of an id. */
    public static Object reference(String entity, String field, Object value) {
        String refEntity = registry().getProperty(entity + ".ref." + field);
        if (value instanceof DynamicObject || value instanceof java.util.Collection) {
            return stored(value);
        }
        if (refEntity == null) {
            return value;
        }
        long id = Store.toLong(value);
        if (id == 0L) {
            return null;
        }
        DynamicObject row = Store.load(refEntity, id);
        if (row == null) {
            row = Store.newObject(refEntity);
            row.set("id", id);
        }
        return row;
    }

    /** A reference given by its id alone is the stored row (in rows of a multi-basedata value too), as a model loads it. */
    private static Object stored(Object value) {
        if (value instanceof kd.bos.dataentity.entity.DynamicObjectCollection) {
            ((kd.bos.dataentity.entity.DynamicObjectCollection) value).forEach(row -> row.getDataStorage().replaceAll((k, v) -> stored(v)));
        } else if (value instanceof DynamicObject && ((DynamicObject) value).getDataStorage().keySet().equals(java.util.Collections.singleton("id"))) {
            DynamicObject row = Store.load(((DynamicObject) value).getDataEntityType().getName(), ((DynamicObject) value).getPkValue());
            return row == null ? value : row;
        }
        return value;
    }

    public static Control newControl(String number, String key) {
        for (String pair : list(number + ".controls")) {
            String[] kv = pair.split(":");
            if (kv[0].trim().equals(key)) {
                return "none".equals(kv[1].trim()) ? null : (Control) instantiate(controlClass(kv[1].trim()));
            }
        }
        return new Control();
    }

    /** The keys of a tab's pages: the form's controls registered as TabPage after that Tab (up to the next Tab), in order. */
    public static List<String> tabPages(String number, String tabKey) {
        List<String> keys = new ArrayList<>();
        String tab = null;
        for (String pair : list(number + ".controls")) {
            String[] kv = pair.split(":");
            if (kv[1].trim().equals("Tab")) {
                tab = kv[0].trim();
            } else if (kv[1].trim().equals("TabPage") && tabKey.equals(tab)) {
                keys.add(kv[0].trim());
            }
        }
        return keys;
    }

    private static String controlClass(String kind) {
        if (kind.contains(".")) {
            return kind;
        }
        for (String pkg : CONTROL_PACKAGES) {
            try {
                Class.forName(pkg + kind);
                return pkg + kind;
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new IllegalArgumentException("unknown control kind " + kind);
    }

    private static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't create " + className, e);
        }
    }

    public static AbstractFormView open(String number) {
        return open(number, java.util.Collections.emptyMap());
    }

    /** Opens a registered number (a list when its kind is list) with the custom parameters a caller passes. */
    public static AbstractFormView open(String number, Map<String, Object> customParams) {
        return open(number, customParams, null);
    }

    /** Opens a registered number; with a primary key, a form shows that stored object of its entity. */
    public static AbstractFormView open(String number, Map<String, Object> customParams, Object pkId) {
        FormShowParameter parameter;
        if (pkId != null) {
            BillShowParameter billParameter = new kd.bos.base.BaseShowParameter();
            billParameter.setPkId(pkId);
            parameter = billParameter;
        } else if ("bill".equals(registry().getProperty(number + ".kind"))) {
            BillShowParameter billParameter = new BillShowParameter();
            billParameter.setBillStatus(kd.bos.bill.BillOperationStatus.ADDNEW);
            parameter = billParameter;
        } else if ("list".equals(registry().getProperty(number + ".kind"))) {
            ListShowParameter listParameter = new ListShowParameter();
            listParameter.setBillFormId(number);
            parameter = listParameter;
        } else if ("report".equals(registry().getProperty(number + ".kind"))) {
            parameter = new ReportShowParameter();
        } else {
            parameter = new FormShowParameter();
        }
        parameter.setFormId(number);
        parameter.setCustomParams(customParams);
        deliver(parameter.getCustomParams());
        return open(parameter, null);
    }

    /** Opens a form as the platform does: plug-ins created, then their open events in order. */
    public static AbstractFormView open(FormShowParameter parameter, AbstractFormView parent) {
        String number = parameter.getFormId();
        if (parameter instanceof ListShowParameter && !isRegistered(number)) {
            number = ((ListShowParameter) parameter).getBillFormId();
        }
        boolean isList = parameter instanceof ListShowParameter
                || "list".equals(registry().getProperty(number + ".kind")) && !(parameter instanceof BillShowParameter);
        String entity = registry().getProperty(number + ".entity", number);
        boolean isReport = parameter instanceof ReportShowParameter || "report".equals(registry().getProperty(number + ".kind"));
        AbstractFormView view = isList ? new ListView() : isReport ? new ReportView() : new FormView();
        FormModel model = new FormModel(entity);
        for (String key : registry().stringPropertyNames()) {
            if (key.startsWith(number + ".entry.")) {
                model.setEntryFields(key.substring(number.length() + 7), list(key));
            }
        }
        view.init(parameter, number, entity, parent, model);
        // a list gets only its list plug-ins, never the edit plug-ins of a bill shown as a list
        boolean billList = isList && !"list".equals(registry().getProperty(number + ".kind"));
        String plugins = billList || isList && registry().getProperty(number + ".listplugins") != null ? ".listplugins" : ".plugins";
        for (String className : list(number + plugins)) {
            Object created = instantiate(className);
            if (created instanceof AbstractReportListDataPlugin) {
                ((ReportView) view).setDataPlugin((AbstractReportListDataPlugin) created);
                continue;
            }
            IFormPlugin plugin = (IFormPlugin) created;
            plugin.setView(view);
            view.getPlugins().add(plugin);
            model.addDataModelChangeListener(plugin);
        }
        EventObject event = new EventObject(view);
        for (IFormPlugin plugin : view.getPlugins()) {
            plugin.initialize();
        }
        for (IFormPlugin plugin : view.getPlugins()) {
            plugin.registerListener(event);
        }
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(view, parameter);
        for (IFormPlugin plugin : view.getPlugins()) {
            plugin.preOpenForm(preOpen);
        }
        if (preOpen.isCancel()) {
            view.getMessages().add("cancelled: " + preOpen.getCancelMessage());
            return view;
        }
        kd.bos.entity.datamodel.events.GetEntityTypeEventArgs typeArgs =
                new kd.bos.entity.datamodel.events.GetEntityTypeEventArgs(new kd.bos.entity.MainEntityType(entity));
        kd.bos.form.events.LoadCustomControlMetasArgs metaArgs = new kd.bos.form.events.LoadCustomControlMetasArgs(view);
        for (IFormPlugin plugin : view.getPlugins()) {
            plugin.getEntityType(typeArgs);
            plugin.loadCustomControlMetas(metaArgs);
        }
        if (typeArgs.getNewEntityType() != null) {
            model.setDataEntity(new DynamicObject(typeArgs.getNewEntityType()));
        }
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject stored = pk == null ? null : Store.load(entity, pk);
        if ("sysparam".equals(registry().getProperty(number + ".kind"))) {
            // a system parameter form shows the parameters saved for the login organisation
            SysParams.load(entity).forEach(model.getDataEntity()::set);
        }
        if (stored != null) {
            model.setDataEntity(stored);
            for (IFormPlugin plugin : view.getPlugins()) {
                plugin.afterLoadData(event);
            }
        } else {
            if (!isList && !isReport) {
                newData(model.getDataEntity());
            }
            for (IFormPlugin plugin : view.getPlugins()) {
                plugin.afterCreateNewData(event);
            }
        }
        for (IFormPlugin plugin : view.getPlugins()) {
            plugin.beforeBindData(event);
        }
        for (IFormPlugin plugin : view.getPlugins()) {
            plugin.afterBindData(event);
        }
        if (view instanceof ListView) {
            ((ListView) view).initFilter(list(number + ".filters"));
            ((ListView) view).refresh();
        }
        model.setDataChanged(false);
        return view;
    }

    /** A new form's data as the platform creates it: id 0, a declared creating organisation the login one, a bill status A. */
    private static void newData(DynamicObject data) {
        if (data.getPkValue() == null) {
            data.set("id", 0L);
        }
        String entity = data.getDataEntityType().getName();
        fieldTypes.getOrDefault(entity, java.util.Collections.emptyMap()).forEach((field, type) -> {
            if ("createorg".equals(type) && data.get(field) == null) {
                long orgId = RequestContext.get().getOrgId();
                DynamicObject org = Store.exists("bos_org") ? Store.load("bos_org", orgId) : null;
                if (org == null) {
                    org = Store.newObject("bos_org");
                    org.set("id", orgId);
                }
                data.set(field, org);
            } else if ("billstatus".equals(type) && data.get(field) == null) {
                data.set(field, "A");
            }
        });
    }

    /**
     * The custom parameters of a form to show as the platform hands them over: serialised with the page, so lists,
     * maps and beans arrive as JSON (JSONArray / JSONObject, a map's keys as texts, a whole number of 64 bits a Long),
     * dates as "yyyy-MM-dd HH:mm:ss" texts; plain values and data entities stay as they are.
     */
    public static void deliver(Map<String, Object> params) {
        params.replaceAll((key, value) -> {
            if (value instanceof java.util.Date) {
                return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) value);
            }
            boolean plain = value == null || value instanceof CharSequence || value instanceof Number
                    || value instanceof Boolean || value instanceof Enum || value instanceof DynamicObject
                    || value instanceof kd.bos.dataentity.entity.DynamicObjectCollection
                    || value instanceof com.alibaba.fastjson.JSON;
            return plain ? value : asJsonText(com.alibaba.fastjson.JSON.toJSON(value));
        });
    }

    /** A JSON value as JSON text reads back: object keys are texts, a whole number within 64 bits at most a Long. */
    private static Object asJsonText(Object json) {
        if (json instanceof Map) {
            com.alibaba.fastjson.JSONObject out = new com.alibaba.fastjson.JSONObject(new java.util.LinkedHashMap<>());
            ((Map<?, ?>) json).forEach((key, value) -> out.put(String.valueOf(key), asJsonText(value)));
            return out;
        }
        if (json instanceof List) {
            ((List<Object>) json).replaceAll(Host::asJsonText);
        }
        if (json instanceof java.math.BigInteger && ((java.math.BigInteger) json).bitLength() < 64) {
            return ((java.math.BigInteger) json).longValue();
        }
        return json;
    }

    /** Starts an import of an entity's data: the import page opens and the entity's import plug-ins get its context. */
    public static AbstractFormView startImport(String entity, List<String> startArgs) {
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("BillFormId", entity);
        AbstractFormView view = open("bos_importstart", params);
        for (String className : list(entity + ".importplugins")) {
            ((kd.bos.form.plugin.impt.BatchImportPlugin) instantiate(className)).setContext(RequestContext.get(),
                    new kd.bos.form.plugin.impt.ImportContext(view), startArgs);
        }
        return view;
    }

    /**
     * Imports rows into a bill as the platform's import does: each row in a bill model is handed to the bill's
     * plug-ins (afterImportData), which may fill or refuse it (their messages join the result's errors); the rows
     * kept are then saved by the entity's save operation, its validators first.
     */
    public static OperationResult importRows(String number, DynamicObject... rows) {
        String entity = registry().getProperty(number + ".entity", number);
        List<String> refusals = new ArrayList<>();
        List<DynamicObject> kept = new ArrayList<>();
        for (DynamicObject row : rows) {
            kd.bos.mvc.bill.BillModel model = new kd.bos.mvc.bill.BillModel(entity);
            model.setDataEntity(row);
            kd.bos.entity.datamodel.events.ImportDataEventArgs args = new kd.bos.entity.datamodel.events.ImportDataEventArgs(model);
            for (String className : list(number + ".plugins")) {
                Object plugin = instantiate(className);
                if (plugin instanceof kd.bos.form.plugin.AbstractFormPlugin) {
                    ((kd.bos.form.plugin.AbstractFormPlugin) plugin).afterImportData(args);
                }
            }
            if (args.isCancel()) {
                refusals.addAll(args.getCancelMessages());
            } else {
                kept.add(model.getDataEntity());
            }
        }
        OperationResult result = operate(entity, "save", OperateOption.create(), kept.toArray(new DynamicObject[0]));
        result.getErrors().addAll(0, refusals);
        if (!refusals.isEmpty()) {
            result.setSuccess(false);
        }
        return result;
    }

    /**
     * Runs an operation on data entities of an entity as the platform does: the validators registered as
     * {@code <entity>.op.<operation key>.validators} check them first and their errors go into the result;
     * save/submit and delete then go through the store for the entities no validator refused.
     */
    public static OperationResult operate(String entity, String operationKey, OperateOption option, DynamicObject... objects) {
        OperationResult result = new OperationResult();
        ExtendedDataEntity[] entities = new ExtendedDataEntity[objects.length];
        for (int i = 0; i < objects.length; i++) {
            entities[i] = new ExtendedDataEntity(objects[i], i);
        }
        Set<Integer> refused = new HashSet<>();
        for (String className : list(entity + ".op." + operationKey + ".validators")) {
            AbstractValidator validator = (AbstractValidator) instantiate(className);
            validator.initialize(entity, operationKey, entities);
            validator.validate();
            result.getErrors().addAll(validator.getErrors());
            refused.addAll(validator.getRefusedIndexes());
        }
        List<DynamicObject> valid = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            if (!refused.contains(i)) {
                valid.add(objects[i]);
            }
        }
        if ("save".equals(operationKey) && "sysparam".equals(registry().getProperty(entity + ".kind"))) {
            valid.forEach(parameters -> SysParams.save(entity, parameters));
        } else if ("save".equals(operationKey) || "submit".equals(operationKey)) {
            Store.save(valid.toArray(new DynamicObject[0]));
        } else if ("delete".equals(operationKey)) {
            List<Object> ids = new ArrayList<>();
            valid.forEach(o -> ids.add(o.getPkValue()));
            Store.delete(entity, ids);
        }
        valid.forEach(o -> result.getSuccessPkIds().add(o.getPkValue()));
        if (!refused.isEmpty()) {
            result.setSuccess(false);
            result.setMessage(String.join("\n", result.getErrors()));
        }
        return result;
    }

    /** The method of a registered service that takes that many arguments. */
    public static java.lang.reflect.Method serviceMethod(String app, String service, String method, int argCount) {
        String className = registeredClass("service." + app + "." + service);
        try {
            for (java.lang.reflect.Method m : Class.forName(className).getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == argCount) {
                    return m;
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("can't load " + className, e);
        }
        throw new IllegalArgumentException(app + "." + service + " has no " + method + " of " + argCount + " arguments");
    }

    /** Calls a registered service by app and name, as another app of the suite does. */
    public static Object invokeService(String app, String service, String method, Object... args) {
        java.lang.reflect.Method m = serviceMethod(app, service, method, args.length);
        try {
            Object target = java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null
                    : instantiate(m.getDeclaringClass().getName());
            return m.invoke(target, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Tells a registered message listener how a sent message ended, as the message centre does. */
    public static void notifyListener(String name, Long msgId, boolean success, Map<String, Object> data) {
        IMsgEventListener listener = (IMsgEventListener) instantiate(registeredClass("listener." + name));
        if (success) {
            listener.subSuccessMsgInfo(msgId, data);
        } else {
            listener.subFailMsgInfo(msgId, data);
        }
    }

    /** Runs a registered scheduled task in-process with the job's parameters. */
    public static void runTask(String name, Map<String, Object> params) {
        AbstractTask task = (AbstractTask) instantiate(registeredClass("task." + name));
        task.setTaskId(String.valueOf(Store.newId()));
        task.execute(RequestContext.get(), params);
    }

    /** A new instance of a class by its name. */
    public static Object newInstance(String className) {
        return instantiate(className);
    }

    /** A new instance of the class a registration key names, or null when nothing is registered under it. */
    public static Object newRegistered(String key) {
        String className = registry().getProperty(key);
        return className == null ? null : instantiate(className.trim());
    }

    /** Runs a registered upgrade service as the host does after an upgrade: its job, once, in-process. */
    public static boolean runUpgrade(String name) {
        return ((kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade) instantiate(registeredClass("upgrade." + name))).upgrade();
    }

    /** The entity registered with that physical table ({@code <entity>.table}), or null. */
    public static String entityOfTable(String table) {
        for (String key : registry().stringPropertyNames()) {
            if (key.endsWith(".table") && registry().getProperty(key).trim().equalsIgnoreCase(table)) {
                return key.substring(0, key.length() - ".table".length());
            }
        }
        return null;
    }

    /** The class a registration key names (task., listener., service.); an unregistered key is refused. */
    private static String registeredClass(String key) {
        String className = registry().getProperty(key);
        if (className == null) {
            throw new IllegalArgumentException("nothing registered as " + key);
        }
        return className;
    }
}
