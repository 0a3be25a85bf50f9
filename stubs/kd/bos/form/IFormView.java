// Stand-in for the host platform (kd.bos): a form shown on a page.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    String getPageId();

    IPageCache getPageCache();

    IDataModel getModel();

    <T> T getService(Class<T> serviceType);
}
