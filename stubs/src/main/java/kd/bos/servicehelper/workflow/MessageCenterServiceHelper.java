// Stand-in for the host platform's message centre: a sent message is kept as a wf_msg_message row (the message id),
// its title and content taken from the message or, when it names a template, from the msg_template row of that
// number (title, content) with each {field} replaced by the field of the message's business data row (a reference
// by its name).
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import standin.Store;

public class MessageCenterServiceHelper {

    /** Sends each message (under the id it carries, if any): {"success": true, "data": {"successMsgIds": [...]}}. */
    public static Map<String, Object> batchSendMessages(List<MessageInfo> messages) {
        ArrayList<Long> ids = new ArrayList<>();
        messages.forEach(message -> ids.add(sendMessage(message)));
        HashMap<String, Object> data = new HashMap<>();
        data.put("successMsgIds", ids);
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    public static long sendMessage(MessageInfo message) {
        DynamicObject row = Store.newObject("wf_msg_message");
        if (message.getId() != null) {
            row.set("id", message.getId());
        }
        String title = message.getTitle();
        String content = message.getContent();
        List<DynamicObject> templates = message.getTemplateNumber() == null ? new ArrayList<>()
                : Store.query("msg_template", new QFilter("number", "=", message.getTemplateNumber()));
        if (!templates.isEmpty()) {
            DynamicObject data = message.getEntityNumber() == null || message.getBizDataId() == null ? null
                    : Store.load(message.getEntityNumber(), message.getBizDataId());
            title = title == null ? fill(templates.get(0).getString("title"), data) : title;
            content = content == null ? fill(templates.get(0).getString("content"), data) : content;
        }
        row.set("title", title);
        row.set("content", content);
        row.set("type", message.getType());
        row.set("notifytype", message.getNotifyType());
        row.set("tag", message.getTag());
        row.set("entitynumber", message.getEntityNumber());
        row.set("bizdataid", message.getBizDataId());
        row.set("templatenumber", message.getTemplateNumber());
        row.set("receivers", String.valueOf(message.getUserIds()));
        row.set("senderid", message.getSenderId());
        row.set("contenturl", message.getContentUrl());
        Store.save(row);
        return row.getLong("id");
    }

    private static String fill(String text, DynamicObject data) {
        if (text == null || data == null) {
            return text;
        }
        String out = text;
        for (String field : data.getDataStorage().keySet()) {
            Object value = data.get(field);
            out = out.replace("{" + field + "}", String.valueOf(value instanceof DynamicObject
                    ? ((DynamicObject) value).get("name") : value));
        }
        return out;
    }
}
