// Stand-in for the host platform's request context: the current user and organisation.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;
    private long orgId;
    private final String traceId = Long.toHexString(System.nanoTime());

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public kd.bos.lang.Lang getLang() {
        // This stub always returns zh_CN, whereas the platform's context gives the language of the
        // current request.
        return kd.bos.lang.Lang.zh_CN;
    }

    public String getTraceId() {
        return traceId;
    }
}
