/*
 * Keeps two parallel lists that add holds at equal length, so the index add returns addresses both
 * values; get reads the first list, and secondValues gives a read-only view of the second in
 * insertion order.
 */
package app.f.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PairedList<T, T2> {
    private List<T> first;
    private List<T2> second;

    public PairedList() {
        first = new ArrayList<T>();
        second = new ArrayList<T2>();
    }

    public int add(T item, T2 item2) {
        first.add(item);
        second.add(item2);
        assert first.size() == second.size();
        return first.size() - 1;
    }

    public T get(int index) {
        return first.get(index);
    }

    public int size() {
        return first.size();
    }

    public List<T2> secondValues() {
        return Collections.unmodifiableList(second);
    }
}
