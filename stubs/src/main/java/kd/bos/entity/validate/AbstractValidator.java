// Stand-in for the host platform's operation validator: it checks the data entities and gathers error messages.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    private String entityKey;
    private String operateKey;
    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private final List<String> errors = new ArrayList<>();
    private final Set<Integer> refused = new HashSet<>();

    /** Called by the host before validate(). */
    public void initialize(String entityKey, String operateKey, ExtendedDataEntity[] dataEntities) {
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.dataEntities = dataEntities;
    }

    public abstract void validate();

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(message);
        refused.add(dataEntity.getDataEntityIndex());
    }

    /** The indexes of the data entities refused, read by the host. */
    public Set<Integer> getRefusedIndexes() {
        return refused;
    }

    /** The error messages gathered, read by the host. */
    public List<String> getErrors() {
        return errors;
    }
}
