/*
 * Copies the second values into a CharSequence array whose indexes match get's.
 */
package app.f.list;

public class SequenceList<T> extends PairedList<T, CharSequence> {
    public CharSequence[] secondValuesArray() {
        CharSequence[] result = new CharSequence[size()];
        secondValues().toArray(result);
        return result;
    }
}
