// Stand-in for the host platform's import plug-in base: the host hands it the import's context when an import starts.
package kd.bos.form.plugin.impt;

import java.util.List;

import kd.bos.context.RequestContext;

public class BatchImportPlugin {

    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        return this;
    }
}
