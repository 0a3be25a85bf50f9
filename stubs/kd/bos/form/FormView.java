// Stand-in for the host platform (kd.bos): a form on a page, with its page cache, its data model and its form rules.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.rule.RuleContainer;

public class FormView implements IFormView, IPageCache, IDataModel {
    private final String pageId;

    private final MainEntityType type;

    private final DynamicObject dataEntity;

    private final Map<String, String> pageCache = new HashMap<>();

    private final Map<Class<?>, Object> services = new HashMap<>();

    public FormView(String pageId, String formId) {
        this.pageId = pageId;
        this.type = EntityMetadataCache.getDataEntityType(formId);
        this.dataEntity = new DynamicObject(type);
        services.put(RuleContainer.class, new RuleContainer<>());
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IPageCache getPageCache() {
        return this;
    }

    @Override
    public IDataModel getModel() {
        return this;
    }

    @Override
    public <T> T getService(Class<T> serviceType) {
        return serviceType.cast(services.get(serviceType));
    }

    @Override
    public String get(String key) {
        return pageCache.get(key);
    }

    public void put(String key, String value) {
        pageCache.put(key, value);
    }

    /**
     * This stub ignores the includeEntry flag and returns the same object, entry rows included,
     * either way.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public IDataEntityProperty getProperty(String name) {
        return type.getAllEntities().values().stream().map(it -> it.getProperties().get(name))
                .filter(Objects::nonNull).findFirst().orElse(null);
    }

    /** no row has the focus here, so the first */
    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return 0;
    }
}
