// Stand-in for the host platform: one row of a DataSet.
package kd.bos.algo;

public interface Row {
    Long getLong(String field);
}
