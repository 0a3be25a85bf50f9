// Stand-in for the host platform (kd.bos): the host's side of a tree entry grid, binding one page of rows.
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.BindingContext;
import kd.bos.form.IFormView;

public abstract class TreeEntryGrid {
    protected IFormView view;

    private String entryKey;

    /** places the control on a view, over the tree entry entryKey */
    public void setView(IFormView view, String entryKey) {
        this.view = view;
        this.entryKey = entryKey;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public String getEntryKey() {
        return entryKey;
    }

    public boolean isNeedPaged() {
        return false;
    }

    protected abstract int getRowCount();

    public abstract EntryData getEntryData(int rowCount, int startIndex, int endIndex, int pageCount, int pageRows,
                                           int currPageIndex, Boolean needPaged);

    /** binds page pageIndex (from 0) of pageRows rows, as the host does when the grid is shown or paged */
    public EntryData bindData(int pageIndex, int pageRows) {
        int rowCount = getRowCount();
        int startIndex = pageIndex * pageRows;
        int endIndex = Math.min(startIndex + pageRows, rowCount);
        int pageCount = (rowCount + pageRows - 1) / pageRows;
        return getEntryData(rowCount, startIndex, endIndex, pageCount, pageRows, pageIndex, isNeedPaged());
    }

    protected int getRuleCount() {
        return view.getService(RuleContainer.class).getRules().size();
    }

    /** the row's values by field; a reference shows its number */
    protected Object getRowBindValue(BindingContext bindingContext) {
        DynamicObject row = bindingContext.getDataEntity();
        Map<String, Object> values = new LinkedHashMap<>();
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            Object value = row.get(property.getName());
            values.put(property.getName(), value instanceof DynamicObject ? ((DynamicObject) value).getString("number") : value);
        }
        return values;
    }

    protected int getDataIndex() {
        return getModel().getEntryCurrentRowIndex(entryKey);
    }

    /** The host tells the form's plug-ins that the grid was bound; no plug-in listens in this stand-in. */
    protected void fireBindEntryGridDataEvent(List<RowDataEntity> rows, Map<String, Object> data, int startIndex) {
    }
}
