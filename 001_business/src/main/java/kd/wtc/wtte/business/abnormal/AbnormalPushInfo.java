/*
 * Mutable holder for one push target: its type, message template id, recipient user id, attendance
 * file record as both id and loaded object, and a rapid-process entry. Equality and hashing use
 * only the template id and user id. Two instances with the same template and user therefore
 * collapse into one in a HashSet or map, even when their type, file or process differ.
 */
package kd.wtc.wtte.business.abnormal;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtte.common.abnormal.ExRecipientRapidProcess;

public class AbnormalPushInfo {

    private String type;
    private String messageTmpId;
    private String userId;
    private Long attFileBoId;
    private DynamicObject attFileBoDy;
    private ExRecipientRapidProcess process;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessageTmpId() {
        return messageTmpId;
    }

    /**
     * Changing this after the object is stored in a hash-based collection changes its hashCode, so
     * the collection can no longer find it.
     */
    public void setMessageTmpId(String messageTmpId) {
        this.messageTmpId = messageTmpId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ExRecipientRapidProcess getProcess() {
        return process;
    }

    public void setProcess(ExRecipientRapidProcess process) {
        this.process = process;
    }

    public DynamicObject getAttFileBoDy() {
        return attFileBoDy;
    }

    public void setAttFileBoDy(DynamicObject attFileBoDy) {
        this.attFileBoDy = attFileBoDy;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    /**
     * Compares only messageTmpId and userId, null-safely. The getClass check means an instance of
     * a subclass never equals an instance of this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AbnormalPushInfo info = (AbnormalPushInfo)o;
        return Objects.equals(messageTmpId, info.messageTmpId) && Objects.equals(userId, info.userId);
    }

    /**
     * Hashes the same two fields as equals, which keeps equal objects in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(messageTmpId, userId);
    }
}
