// Stand-in for the host platform: a validator of an operation; its error messages stop the operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private String operateKey;
    private final List<String> errors = new ArrayList<>();

    public abstract void validate();

    public void initialize(String operateKey, ExtendedDataEntity[] dataEntities) {
        this.operateKey = operateKey;
        this.dataEntities = dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public List<String> getErrors() {
        return errors;
    }

    /**
     * The entity is ignored here; the platform ties each message to that data entity.
     */
    public void addErrorMessage(ExtendedDataEntity entity, String message) {
        errors.add(message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity entity, String message) {
        errors.add(message);
    }
}
