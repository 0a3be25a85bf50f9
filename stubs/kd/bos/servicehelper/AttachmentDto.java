// Stand-in for the host platform (kd.bos): what is known of one attached file.
package kd.bos.servicehelper;

import java.util.Date;

public class AttachmentDto {
    private final String filename;

    private final String resourcePath;

    private final Date createTime;

    public AttachmentDto(String filename, String resourcePath, Date createTime) {
        this.filename = filename;
        this.resourcePath = resourcePath;
        this.createTime = createTime;
    }

    public String getFilename() {
        return filename;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public Date getCreateTime() {
        return createTime;
    }
}
