// Stand-in for the host platform: the data of an open form, header fields and entries.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    Object getValue(String name);

    Object getValue(String name, int row);

    DynamicObjectCollection getEntryEntity(String entry);

    int[] batchCreateNewEntryRow(String entry, int count);

    void deleteEntryData(String entry);

    int getEntryCurrentRowIndex(String entry);

    DynamicObject getDataEntity();
}
