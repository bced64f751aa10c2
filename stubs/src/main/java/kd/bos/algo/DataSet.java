// Stand-in for the host platform: the rows a query returned, read once.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends AutoCloseable, Iterator<Row> {
    boolean isEmpty();

    DataSet copy();

    int count(String field, boolean distinct);

    @Override
    void close();
}
