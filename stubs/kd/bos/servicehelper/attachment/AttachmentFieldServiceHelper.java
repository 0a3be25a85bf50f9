// Stand-in for the host platform (kd.bos): files of attachment fields, read from their bd_attachment records.
package kd.bos.servicehelper.attachment;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.AttachmentDto;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AttachmentFieldServiceHelper {
    public static AttachmentDto getAttachmentInfoByAttPk(Object attPk) {
        DynamicObject attachment = BusinessDataServiceHelper.loadSingle(attPk, "bd_attachment");
        return new AttachmentDto(attachment.getString("name"), attachment.getString("url"), (Date) attachment.get("createtime"));
    }
}
