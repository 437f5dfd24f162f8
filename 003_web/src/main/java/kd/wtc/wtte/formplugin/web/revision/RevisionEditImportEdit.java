/*
 * Batch import plugin that disables the radio fields "radiofield1" and "radiofield2" on the import
 * context's view. It then hands over to the standard context setup.
 */
package kd.wtc.wtte.formplugin.web.revision;

import java.lang.reflect.Field;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.ReflectionUtils;

/**
 * @Description
 * 编辑修订导入插件
 */
public class RevisionEditImportEdit extends BatchImportPlugin {
    private static final Log LOG = LogFactory.getLog(RevisionEditImportEdit.class);
    
    @Override
    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        try {
            // The view is read from the context's private "view" field by reflection. If that
            // field is missing or can't be read, only a warning is logged and the import goes on
            // with the fields left enabled.
            Field view = ctx.getClass().getDeclaredField("view");
            ReflectionUtils.makeAccessible(view);
            IFormView formView = (IFormView) view.get(ctx);
            formView.setEnable(Boolean.FALSE, "radiofield1", "radiofield2");
            
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LOG.warn(e.getMessage());
        }
        return super.setContext(rc, ctx, startArgs);
    }
    
    
}
