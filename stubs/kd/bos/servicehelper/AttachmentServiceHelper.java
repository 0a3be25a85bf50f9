// Stand-in for the host platform (kd.bos): attachment-panel files, read from their bos_attachment records.
package kd.bos.servicehelper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class AttachmentServiceHelper {
    public static AttachmentDto getAttachmentInfoByAttPk(Object attPk) {
        DynamicObject attachment = BusinessDataServiceHelper.loadSingle(attPk, "bos_attachment");
        return new AttachmentDto(attachment.getString("ffilename"), attachment.getString("fpath"), (Date) attachment.get("fcreatetime"));
    }
}
