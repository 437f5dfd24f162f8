// Stand-in for the host platform's form data model base: a data entity with its entries.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public abstract class AbstractFormDataModel implements IDataModel {

    protected DynamicObject dataEntity;
    private boolean initializing;

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    public boolean isInitializing() {
        return initializing;
    }

    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] indexes = new int[valueSetter.getRows().size()];
        int i = 0;
        for (Object[] values : valueSetter.getRows()) {
            DynamicObject row = entry.addNew();
            for (int f = 0; f < valueSetter.getFields().size(); f++) {
                row.set(valueSetter.getFields().get(f), f < values.length ? values[f] : null);
            }
            indexes[i++] = entry.size() - 1;
        }
        return indexes;
    }
}
