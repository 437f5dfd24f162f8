// Stand-in for the host platform's form data model: a data entity with its entries; setValue tells the listeners.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public abstract class AbstractFormDataModel implements IDataModel {

    protected DynamicObject dataEntity;
    private boolean initializing;
    private boolean dataChanged;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final List<IDataModelChangeListener> listeners = new ArrayList<>();
    private final Map<String, String> entryOfField = new HashMap<>();

    protected AbstractFormDataModel(String entityNumber) {
        this.dataEntity = new DynamicObject(new DynamicObjectType(entityNumber));
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // The argument is ignored here, so entry rows come back either way, whereas the platform
        // loads the entries only when it is true.
        return dataEntity;
    }

    /** Replaces the data entity (the host's load of a stored object). */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        DynamicObject row = rowOf(key, rowIndex);
        return row == null ? null : row.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        // a field of an entry is set in the entry's current row, as the platform does
        String entry = entryOfField.get(key);
        int row = entry == null ? -1 : getEntryCurrentRowIndex(entry);
        if (row >= 0) {
            setValue(key, value, row);
            return;
        }
        change(key, dataEntity, -1, value);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicObject row = rowOf(key, rowIndex);
        change(key, row == null ? dataEntity : row, rowIndex, value);
    }

    /** Names the fields of an entry, for rows that don't hold them yet (not a platform member). */
    public void setEntryFields(String entryKey, java.util.Collection<String> fields) {
        fields.forEach(field -> entryOfField.put(field, entryKey));
    }

    private void change(String key, DynamicObject target, int rowIndex, Object value) {
        value = standin.Host.reference(dataEntity.getDataEntityType().getName(), key, value);
        String holder = target.getDataEntityType().getName();
        value = standin.Host.typed(holder, key, value, false);
        Object old = target.get(key);
        if ("locale".equals(standin.Host.fieldType(holder, key))) {
            // a multi-language field's value in a model: its texts per language
            old = LocaleDynamicObjectCollection.of(key, old);
            value = LocaleDynamicObjectCollection.of(key, value);
        } else if (old instanceof Boolean && value instanceof String) {
            // a check box keeps a Boolean, as the platform converts "1"/"0" to the field's type
            value = "1".equals(value) || "true".equalsIgnoreCase((String) value);
        }
        PropertyChangedArgs args = new PropertyChangedArgs(() -> key,
                new ChangeData[]{new ChangeData(Math.max(rowIndex, 0), target, old, value)});
        if (!initializing) {
            for (IDataModelChangeListener listener : new ArrayList<>(listeners)) {
                listener.beforePropertyChanged(args);
            }
        }
        target.set(key, value);
        if (same(old, value)) {
            return;
        }
        dataChanged = true;
        if (initializing) {
            return;
        }
        for (IDataModelChangeListener listener : new ArrayList<>(listeners)) {
            listener.propertyChanged(args);
        }
    }

    /** A value set again as it was changes nothing (a reference: the same id). */
    private static boolean same(Object old, Object value) {
        if (old instanceof DynamicObject && value instanceof DynamicObject) {
            return java.util.Objects.equals(((DynamicObject) old).getPkValue(), ((DynamicObject) value).getPkValue());
        }
        return java.util.Objects.equals(old, value);
    }

    /** The entry row a field of an entry sits in: the entry whose rows hold the field, else the only entry. */
    private DynamicObject rowOf(String key, int rowIndex) {
        if (entryOfField.containsKey(key)) {
            return getEntryRowEntity(entryOfField.get(key), rowIndex);
        }
        DynamicObjectCollection only = null;
        int entries = 0;
        for (Object value : dataEntity.getDataStorage().values()) {
            if (value instanceof DynamicObjectCollection && !(value instanceof kd.bos.dataentity.entity.ILocaleString)) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                entries++;
                only = rows;
                if (rowIndex >= 0 && rowIndex < rows.size() && (rows.get(rowIndex).containsProperty(key)
                        || rows.getDynamicObjectType().getProperties().get(key) != null)) {
                    return rows.get(rowIndex);
                }
            }
        }
        if (entries == 1 && rowIndex >= 0 && rowIndex < only.size()) {
            return only.get(rowIndex);
        }
        return null;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, getEntryRowCount(entryKey) > 0 ? 0 : -1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        getEntryEntity(entryKey).addNew();
        return getEntryRowCount(entryKey) - 1;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        getEntryEntity(entryKey).remove(rowIndex);
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        int[] sorted = rowIndexes.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            deleteEntryRow(entryKey, sorted[i]);
        }
    }

    @Override
    public void insertEntryRow(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.add(Math.min(rowIndex, rows.size()), new DynamicObject(rows.getDynamicObjectType()));
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public void updateCache() {
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public void addDataModelChangeListener(IDataModelChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        int[] indexes = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            indexes[i] = createNewEntryRow(entryKey);
        }
        return indexes;
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] indexes = new int[valueSetter.getRows().size()];
        int i = 0;
        for (Object[] values : valueSetter.getRows()) {
            DynamicObject row = entry.addNew();
            for (int f = 0; f < valueSetter.getFields().size(); f++) {
                String field = valueSetter.getFields().get(f);
                row.set(field, standin.Host.reference(dataEntity.getDataEntityType().getName(), field, f < values.length ? values[f] : null));
            }
            indexes[i++] = entry.size() - 1;
        }
        return indexes;
    }
}
